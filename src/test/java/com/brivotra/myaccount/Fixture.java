package com.brivotra.myaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Time;
import java.time.Duration;
import java.util.Calendar;

/**
 * What the My Account tests share: the app's data as its own screens store it, the main screen
 * started as the app starts it, the user's taps, and a PNG of a screen under target/screens/.
 */
final class Fixture {

	static final String OWNER_EMAIL = "asha@example.com";

	private Fixture() {
	}

	/** A fresh database, as on a new install (the database helper is static in the app). */
	static void freshApp() {
		DBAdapter.deInit();
		DBAdapter.init(RuntimeEnvironment.getApplication());
		new BrivoTraUtil(RuntimeEnvironment.getApplication());
	}

	/** The owner as sign-up stores it (it looks the e-mail up first, which opens the database). */
	static int owner() {
		DBAdapter.getData(OWNER_EMAIL).close();
		return DBAdapter.insertOwnerInformation("Asha", "9876543210", OWNER_EMAIL);
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** A personal expense as AddNewPersonalEntry stores it: expense row and bar-chart row. */
	static void expense(String category, int value, Calendar when) {
		Time time = new Time(when.getTimeInMillis());
		DBAdapter.insertExpenseData(category, value, "", time, when.getTimeInMillis());
		DBAdapter.insertExpenseIntoBarChart(value, category, when.get(Calendar.WEEK_OF_YEAR), time, when.getTimeInMillis());
	}

	/** A group of type 1 as the group screens store it; the owner is one of its members. */
	static int group(String name, int serverId, int... members) {
		int gid = DBAdapter.insertNewGroup(name, 1, OWNER_EMAIL, 1);
		DBAdapter.insertGroupOwnerInformation(gid + "", serverId + "");
		for (int member : members) {
			DBAdapter.insertMemberInGroup(member, gid, serverId);
		}
		return gid;
	}

	/** A synced group expense paid by payer and shared evenly by sharers. */
	static void groupExpense(int gid, int payer, String payerEmail, String category, double value, int... sharers) {
		StringBuilder ids = new StringBuilder();
		for (int sharer : sharers) {
			ids.append(ids.length() == 0 ? "" : "_").append(sharer);
		}
		long now = System.currentTimeMillis();
		DBAdapter.insertExpenseIntoGroup(category, value, "", sharers.length, ids.toString(), gid, payer,
				new Time(now), now, 1, payerEmail);
	}

	static ActivityController<BrivoTra> startMain() throws InterruptedException {
		ActivityController<BrivoTra> main = Robolectric.buildActivity(BrivoTra.class).setup();
		myAccount(main.get());
		return main;
	}

	/** The My Account tab once its loading task (group totals, chart) has finished. */
	static MyAccountsFragment myAccount(BrivoTra main) throws InterruptedException {
		MyAccountsFragment found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyAccountsFragment) {
				found = (MyAccountsFragment) f;
			}
		}
		for (int i = 0; i < 250 && found.mIsCalculating; i++) {
			Thread.sleep(20);
			idle(20);
		}
		idle(100);
		return found;
	}

	/** The next activity the app started of the given class (others, such as help, are passed over). */
	static Intent started(Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + type.getSimpleName());
	}

	/** Lets the main looper run for the given time, so posted work and animations go on. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	/** Taps the view that opens the date picker, turns the picker to the day and taps OK. */
	static void pickDate(FragmentActivity activity, View opener, Calendar day, String shot) {
		opener.performClick();
		idle(100);
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
		View dialog = picker.getDialog().getWindow().getDecorView();
		find(dialog, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		if (shot != null) {
			shot(dialog, shot);
		}
		withText(dialog, "OK").performClick();
		idle(300);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView withText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void shot(Activity activity, String name) {
		shot(activity.getWindow().getDecorView(), name);
	}

	/** Draws the view twice a frame apart (so running animations show their state) into a PNG. */
	static void shot(View view, String name) {
		Bitmap bitmap = null;
		for (int pass = 0; pass < 2; pass++) {
			bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			idle(20);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
