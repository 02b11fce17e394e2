package com.brivotra.server;

import android.app.Application;

import com.brivotra.database.DBAdapter;
import com.brivotra.host.Device;
import com.brivotra.host.Gcm;
import com.brivotra.util.BrivoTraUtil;

/** Devices for the tests: each its own data, signed up as the sign-up page leaves it. */
final class TestDevices {

	private TestDevices() {
	}

	/** Makes deviceId the running device, with its owner row and my_preferences as sign-up writes them. */
	static void signUp(Application app, String deviceId, String name, String email) throws Exception {
		Device.use(app, deviceId);
		new BrivoTraUtil(app);
		DBAdapter.insertOwnerInformation(name, "555" + name, email);
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
	}

	/** Signs up and registers the device as sign-up does (RegisterUser, GCM's answer run by the host). */
	static void register(Application app, String deviceId, String name, String email) throws Exception {
		signUp(app, deviceId, name, email);
		new RegisterUser(app);
		Gcm.runService(app);
	}
}
