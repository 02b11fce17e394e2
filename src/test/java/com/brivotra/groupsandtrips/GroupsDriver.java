package com.brivotra.groupsandtrips;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/** Drives the groups and trips screens of a signed-up device for the tests. */
final class GroupsDriver {

	static final String OWNER_EMAIL = "ravi@example.com";

	private GroupsDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device signed up and registered earlier (owner row, help seen, GCM id), with its device id. */
	static void signUp() {
		Application app = app();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("350000000000001");
		DBAdapter.deInit();
		DBAdapter.init(app);
		DBAdapter.insertOwnerInformation("Ravi Kumar", "9845012345", OWNER_EMAIL);
		app.getSharedPreferences(BrivoTraUtil.HELP_PREFERENCES, 0).edit().putBoolean("myAccounthelp", true)
				.putBoolean("grouphelp", true).putBoolean("triphelp", true).commit();
		BrivoTraUtil.setRegID(app, "reg-350000000000001");
	}

	/** The main screen, on the given tab (1 groups, 2 trips). */
	static ActivityController<BrivoTra> main(int tab) throws InterruptedException {
		ActivityController<BrivoTra> main = Robolectric.buildActivity(BrivoTra.class).setup();
		((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(tab, false);
		finishBackground();
		return main;
	}

	static GroupFragment tab(BrivoTra main, int tab) {
		return (GroupFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
	}

	/** The list row showing this group name, or null. */
	static View row(GroupFragment tab, String name) {
		RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.groupName)))
				return row;
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Leaves main for the screen it started, and comes back to main when that screen has finished. */
	static void away(ActivityController<?> main) {
		main.pause().stop();
	}

	static void back(ActivityController<?> main) throws InterruptedException {
		main.restart().start().resume();
		finishBackground();
	}

	/** Lets the app's AsyncTasks run and their results reach the main thread, until all is done. */
	static void finishBackground() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || BrivoTraUtil.isContactLoaderRunning
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Long-presses a row and picks the context-menu item with this title. */
	static void contextMenu(View row, String title) {
		row.performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	static void pressButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The local group id of the group with this name, or -1. */
	static int groupId(String name) {
		Cursor c = DBAdapter.getGroupInfoCursor(3);
		int gid = -1;
		while (c.moveToNext())
			if (name.equals(c.getString(c.getColumnIndex("group_name"))))
				gid = c.getInt(c.getColumnIndex("group_id"));
		c.close();
		return gid;
	}

	/** Writes what the screen shows to target/screens/name.png (with NATIVE graphics). */
	static void screenshot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Starts, as Android would, the activity the given one asked for last. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not started: " + cls.getSimpleName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
