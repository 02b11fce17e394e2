/*
 * Tests for creating a group or a trip from the main screen's tabs through AddNewGroup, using
 * GroupsDriver's static helpers, with a StubServer started and a sign-up done before each test and
 * the server stopped after it. create clicks the tab's add button, builds the AddNewGroup screen
 * that was started, types the name, picks contacts and taps Done. It then waits for background
 * work, brings the main screen back and looks the group up by name. The checks cover the stored
 * owner and members, the group's registration on the server, recent activity, and which tab lists
 * each group.
 */
package com.brivotra.groupsandtrips;

import static com.brivotra.groupsandtrips.GroupsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Creating a group or a trip: the tab's button, AddNewGroup, members from the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddNewGroupTest {

	@Before
	public void signedUp() throws Exception {
		StubServer.start();
		signUp();
	}

	@After
	public void serverDown() {
		StubServer.stop();
	}

	/** From the tab's button: name and members, then Done; back on main once it has finished. */
	private int create(ActivityController<BrivoTra> main, int tab, String name, String... contacts) throws Exception {
		// The main screen is taken away before AddNewGroup is built, and brought back only after
		// background work finishes. Done must finish AddNewGroup at once.
		tab(main.get(), tab).getView().findViewById(R.id.imagebutton).performClick();
		away(main);
		AddNewGroup addNewGroup = started(main.get(), AddNewGroup.class).get();
		((EditText) addNewGroup.findViewById(R.id.group_name)).setText(name);
		pick(addNewGroup, contacts);
		shadowOf(addNewGroup).clickMenuItem(R.id.done);
		assertTrue(addNewGroup.isFinishing());
		finishBackground();
		back(main);
		return groupId(name);
	}

	@Test
	public void aGroupAndATripAreStoredRegisteredAndListedInTheirTabs() throws Exception {
		ActivityController<BrivoTra> main = main(1);
		int group = create(main, 1, "Flatmates", "Asha Rao", "Bilal Khan");

		// Groups of type 1 are the group tab's; trips are read with type 2.
		Cursor g = DBAdapter.getGroupInfoCursor(1);
		assertTrue(g.moveToNext());
		assertEquals(OWNER_EMAIL, g.getString(g.getColumnIndex("group_owner_email")));
		g.close();
		// the owner and the two picked, as persons of their own
		assertEquals(Arrays.asList(OWNER_EMAIL, "asha.rao@example.com", "bilal.khan@example.com"),
				DBAdapter.getGroupMemberEmails(group));
		assertEquals("Bilal Khan", DBAdapter.getName("bilal.khan@example.com"));
		// the server took it (its group id came back) and the group is marked as on the server
		assertTrue(DBAdapter.getGroupOwnerIDforGroupId(group) > 0);
		assertEquals(1, DBAdapter.getGroupStatusforId(group));
		Cursor recent = DBAdapter.getRecentActivities();
		assertTrue(recent.moveToLast());
		assertEquals(1, recent.getInt(recent.getColumnIndex("recent_activity_is_add_new_group")));
		assertEquals("Flatmates", recent.getString(recent.getColumnIndex("recent_activity_group_name")));
		recent.close();
		// A row shows the first letter of the group's name.
		assertEquals("F", text(row(tab(main.get(), 1), "Flatmates"), R.id.groupNameFirstLetter));

		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2, false);
		int trip = create(main, 2, "goa", "Dev Mehta");
		// A trip with one picked contact has two members, the owner and that contact.
		assertEquals(2, DBAdapter.getGroupMemberEmails(trip).size());
		assertEquals(1, DBAdapter.getGroupStatusforId(trip));
		// The trip typed as "goa" is listed as "Goa", and only under the trip tab.
		assertNotNull(row(tab(main.get(), 2), "Goa"));
		assertNull(row(tab(main.get(), 1), "Goa"));
		assertNotNull(row(tab(main.get(), 1), "Flatmates"));
	}

	@Test
	public void anEmptyNameIsRefusedWithAMessage() throws Exception {
		// Type 2 is passed in the intent directly, so no main screen is needed.
		AddNewGroup addNewGroup = Robolectric.buildActivity(AddNewGroup.class,
				new Intent().putExtra("entry_type", 2)).setup().get();
		pick(addNewGroup, "Asha Rao");
		((EditText) addNewGroup.findViewById(R.id.group_name)).setText("   ");
		shadowOf(addNewGroup).clickMenuItem(R.id.done);

		// A name of only spaces counts as empty. The screen stays open and no trip is stored.
		assertEquals(addNewGroup.getString(R.string.no_group_name), ShadowToast.getTextOfLatestToast());
		assertFalse(addNewGroup.isFinishing());
		assertEquals(0, DBAdapter.getTotalNumberOfGroups(2));
	}
}
