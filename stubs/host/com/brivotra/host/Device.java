/*
 * The device's side of the app's data, as the host gives it:
 * linkDataDir makes /data/data/com.brivotra (a path the app hard-codes) the app's data directory,
 * as on a device. use(context, deviceId) makes this run a given device: its device id
 * (TelephonyManager) and its own data (database, preferences), kept per device for the run, so
 * one test can act as two devices in turn (DBAdapter is set up again on the device's data).
 * Finish a device's screens before switching.
 */
package com.brivotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;

import com.brivotra.database.DBAdapter;

import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Device {

	private static Context app;
	private static String current;
	private static Path store;

	private Device() {
	}

	public static void linkDataDir(Context context) throws IOException {
		Path link = Paths.get("/data/data", context.getPackageName());
		Path target = context.getDataDir().toPath();
		if (Files.isSymbolicLink(link) && Files.readSymbolicLink(link).equals(target))
			return;
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link); // a link left by an earlier run (a directory here is refused)
		Files.createSymbolicLink(link, target);
	}

	public static void use(Context context, String deviceId) throws Exception {
		if (app != context.getApplicationContext()) { // a new run: its data belongs to the first device used
			app = context.getApplicationContext();
			current = null;
			store = Files.createTempDirectory("devices");
		}
		if (!deviceId.equals(current)) {
			closeDatabase();
			QueuedWork.waitToFinish();
			Path data = context.getDataDir().toPath();
			if (current != null)
				moveChildren(data, store.resolve(current));
			moveChildren(store.resolve(deviceId), data);
			ShadowContextImpl.reset(); // drop the preferences read from the other device's files
			current = deviceId;
		}
		DBAdapter.init(context.getApplicationContext());
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		linkDataDir(context);
	}

	private static void closeDatabase() throws Exception {
		Field helper = DBAdapter.class.getDeclaredField("mDBHelper");
		helper.setAccessible(true);
		if (helper.get(null) != null)
			((SQLiteOpenHelper) helper.get(null)).close();
		DBAdapter.deInit();
	}

	private static void moveChildren(Path from, Path to) throws IOException {
		Files.createDirectories(to);
		if (!Files.isDirectory(from))
			return;
		for (File child : from.toFile().listFiles())
			Files.move(child.toPath(), to.resolve(child.getName()));
	}
}
