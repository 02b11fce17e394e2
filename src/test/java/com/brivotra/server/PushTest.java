package com.brivotra.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Device;
import com.brivotra.host.Gcm;
import com.brivotra.stubserver.StubServer;
import com.brivotra.util.BrivoTraUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void up() throws Exception {
		StubServer.start();
	}

	@After
	public void down() {
		StubServer.stop();
	}

	/** A signed-up device (owner row and my_preferences, as sign-up leaves them), registered through RegisterUser. */
	private void signUp(String deviceId, String name, String email) throws Exception {
		Device.use(app, deviceId);
		new BrivoTraUtil(app);
		DBAdapter.insertOwnerInformation(name, "555" + deviceId.substring(0, 4), email);
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		new RegisterUser(app);
		Gcm.runService(app);
	}

	@Test
	public void groupAndEntriesCreatedOnAArriveOnB() throws Exception {
		signUp("3500000000000B", "Bob", "bob@example.com");
		signUp("3500000000000A", "Ann", "ann@example.com");
		// device A makes a trip with Bob, as AddNewGroup does, and registers it
		int bobOnA = DBAdapter.insertNewMember("Bob", "5553500", "bob@example.com");
		int gid = DBAdapter.insertNewGroup("Goa", 2, "ann@example.com", 0);
		DBAdapter.insertMemberInGroup(DBAdapter.getOwnerId(), gid, -1);
		DBAdapter.insertMemberInGroup(bobOnA, gid, -1);
		new RegisterGroup(app, new ArrayList<>(Arrays.asList("ann@example.com", "bob@example.com")), "Ann_!_Bob",
				"5553500_!_5553500", gid, new ArrayList<>(Arrays.asList(DBAdapter.getOwnerId(), bobOnA)), 2, "Goa");
		Background.finish();
		int ownerId = DBAdapter.getGroupOwnerIDforGroupId(gid);
		assertTrue(ownerId > 0);

		Device.use(app, "3500000000000B");
		assertEquals(1, Gcm.deliverMessages(app));
		int gidB = DBAdapter.getGroupIdforGroupOwnerID(ownerId);
		assertEquals("Goa", DBAdapter.getGroupNameforId(gidB));
		assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), DBAdapter.getGroupMemberEmails(gidB));
	}
}
