/*
 * Robolectric tests of how a device gets registered: the device is signed up through TestDevices,
 * the GCM stub makes a registration id, Gcm.runService delivers it to the app's GCMIntentService,
 * and the result lands in preferences, the stub server and the local database. The stub server is
 * started before each test and stopped after it. The static registered e-mail is cleared after
 * each test so that it never carries into the next one.
 */
package com.brivotra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.brivotra.BrivoTra;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Gcm;
import com.brivotra.stubserver.StubServer;
import com.brivotra.util.BrivoTraUtil;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@After
	public void stopServer() {
		StubServer.stop();
		BrivoTra.mRegisteredEmail = null;
	}

	@Test
	public void registerUserRegistersThisDeviceOnTheServerAndGcmCanUnregisterIt() throws Exception {
		TestDevices.register(app, "3500000000000A", "Ann", "ann@example.com");

		String regId = GCMRegistrar.getRegistrationId(app);
		// The stub's register makes ids "gcm-" plus a UUID, so this prefix shows the id came back
		// through the REGISTRATION broadcast.
		assertTrue(regId.startsWith("gcm-"));
		assertEquals(regId, BrivoTraUtil.getRegID(app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertFalse(((Controller) app).isRegistering);

		GCMRegistrar.unregister(app);
		// unregister only sends a broadcast, and runService is what hands it to GCMIntentService;
		// without this call the on-server flag would stay true.
		Gcm.runService(app);
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void validationRegistersAnUnknownDeviceAndStoresAKnownOnesData() throws Exception {
		TestDevices.signUp(app, "3500000000000A", "Ann", "ann@example.com");
		BrivoTra.mRegisteredEmail = "ann@example.com"; // as BrivoTra keeps it after sign-up

		new ServerHandler(app).CheckStartCondition(); // "install": it registers the device
		Background.finish();
		// runService counts the GCMIntentService intents it handled, so 1 means exactly one
		// registration was asked for.
		assertEquals(1, Gcm.runService(app)); // once
		String regId = BrivoTraUtil.getRegID(app);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		new ServerHandler(app).CheckStartCondition(); // "update": the server's record is stored
		// Waits until the app's AsyncTasks have finished and their results have reached the main
		// thread, so the device row is written before it is read.
		Background.finish();
		Cursor device = DBAdapter.getAllData(DBAdapter.DEVICE_TABLE);
		assertTrue(device.moveToFirst());
		assertEquals("3500000000000A", device.getString(device.getColumnIndex(DBAdapter.KEY_DEVICE_IMEI)));
		assertEquals("Ann", device.getString(device.getColumnIndex(DBAdapter.KEY_DEVICE_NAME)));
		assertEquals("ann@example.com", device.getString(device.getColumnIndex(DBAdapter.KEY_DEVICE_EMAIL)));
		assertEquals(regId, device.getString(device.getColumnIndex(DBAdapter.KEY_DEVICE_REGID)));
		device.close();
	}
}
