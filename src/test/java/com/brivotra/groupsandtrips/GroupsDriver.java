package com.brivotra.groupsandtrips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Device;
import com.brivotra.host.Gcm;
import com.brivotra.server.RegisterUser;
import com.brivotra.util.BrivoTraUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the groups and trips screens of a signed-up device for the tests. */
final class GroupsDriver {

	static final String OWNER_EMAIL = "ravi@example.com";

	private GroupsDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device that signed up earlier (owner row, help seen) and registered with the server. */
	static void signUp() throws Exception {
		Application app = app();
		Device.use(app, "350000000000001");
		new BrivoTraUtil(app);
		DBAdapter.getData(OWNER_EMAIL).close(); // as the sign-up page looks for the e-mail first
		DBAdapter.insertOwnerInformation("Ravi Kumar", "9845012345", OWNER_EMAIL);
		app.getSharedPreferences("my_preferences", 0).edit().putBoolean("is_first", false).commit();
		app.getSharedPreferences(BrivoTraUtil.HELP_PREFERENCES, 0).edit().putBoolean("myAccounthelp", true)
				.putBoolean("grouphelp", true).putBoolean("triphelp", true).commit();
		new RegisterUser(app);
		Gcm.runService(app);
		finishBackground();
	}

	/** The main screen, on the given tab (1 groups, 2 trips). */
	static ActivityController<BrivoTra> main(int tab) throws Exception {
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
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.groupName)))
				return list.getChildAt(i);
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Main stops while a screen it started is in front, and resumes when that one has finished. */
	static void away(ActivityController<?> main) {
		main.pause().stop();
	}

	static void back(ActivityController<?> main) throws Exception {
		main.restart().start().resume();
		finishBackground();
	}

	static void finishBackground() throws InterruptedException {
		Background.finish();
	}

	/** Long-presses a row and picks the context-menu item with this title. */
	static void contextMenu(View row, String title) {
		row.performLongClick();
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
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

	/** Starts, as Android would, the activity this one asked for last. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("not started: " + cls.getSimpleName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** AddNewGroup's "Add members": the picker it opens, and its request. */
	static ContactPicker openPicker(AddNewGroup addNewGroup) throws Exception {
		addNewGroup.findViewById(R.id.add_members).performClick();
		IntentForResult request = shadowOf(addNewGroup).peekNextStartedActivityForResult();
		ContactPicker picker = Robolectric.buildActivity(ContactPicker.class, request.intent).setup().get();
		finishBackground();
		return picker;
	}

	/** Picks these contacts and comes back to AddNewGroup with them. */
	static void pick(AddNewGroup addNewGroup, String... names) throws Exception {
		ContactPicker picker = openPicker(addNewGroup);
		for (String name : names)
			contactRow(picker, name).performClick();
		shadowOf(picker).clickMenuItem(R.id.done);
		IntentForResult request = shadowOf(addNewGroup).getNextStartedActivityForResult();
		shadowOf(addNewGroup).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** The picker's row of this contact, scrolled into view. */
	static View contactRow(ContactPicker picker, String name) {
		ListView list = picker.findViewById(R.id.lst_contactList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ContactPicker.SingleContact) list.getAdapter().getItem(i)).name.equals(name))
				return contactRow(picker, i);
		throw new AssertionError("no contact " + name);
	}

	static View contactRow(ContactPicker picker, int position) {
		ListView list = picker.findViewById(R.id.lst_contactList);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static CheckedTextView contactName(View contactRow) {
		return (CheckedTextView) ((ViewGroup) contactRow).getChildAt(0);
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
}
