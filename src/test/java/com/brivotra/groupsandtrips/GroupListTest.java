/*
 * Tests the Groups and Trips tabs of the main screen and what a row's tap and long-press menu do,
 * with the stub server started and the owner signed up before each test. Groups are written
 * straight to the database in the same layout the new-group screen uses, then registered with the
 * server if a test needs it, and expenses are added with status 1. The tests check the row texts
 * and totals, a totals refresh that races a second new expense, the cap of 100 groups, registering
 * a trip the server has not taken when its row is tapped, the member overlay, and exiting a group.
 * Exiting sends the final report and a push, then an alarm deletes the group fifteen days later,
 * and the boot broadcast either deletes exited trips or arms their alarms again.
 */
package com.brivotra.groupsandtrips;

import static com.brivotra.groupsandtrips.GroupsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.RegisterGroup;
import com.brivotra.stubserver.StubServer;
import com.brivotra.util.BrivoTraUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/** The Groups and Trips lists and what a row's tap and long-press menu do. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;

	@Before
	public void signedUp() throws Exception {
		StubServer.start();
		signUp();
	}

	@After
	public void serverDown() {
		StubServer.stop();
	}

	/** A group as AddNewGroup stores it: the owner and these persons ({name, email, phone}) as members. */
	private int group(String name, int type, int status, String[]... persons) {
		// Tests pass status 1 for a group the server has taken and 0 for one it has not; rows with
		// status 0 show the retry mark.
		int gid = DBAdapter.insertNewGroup(name, type, OWNER_EMAIL, status);
		DBAdapter.insertMemberInGroup(DBAdapter.getOwnerId(), gid, -1);
		for (String[] p : persons) {
			int pid = DBAdapter.getPersonIdforPersonEmail(p[1]);
			// A person already stored under that e-mail is reused and never inserted twice; ids of
			// 0 or below count as not found.
			DBAdapter.insertMemberInGroup(pid > 0 ? pid : DBAdapter.insertNewMember(p[0], p[2], p[1]), gid, -1);
		}
		return gid;
	}

	/** Registers a stored group with the server, as AddNewGroup does. */
	private void register(int gid, int type, String name) throws Exception {
		ArrayList<String> emails = DBAdapter.getGroupMemberEmails(gid);
		ArrayList<Integer> ids = new ArrayList<Integer>(DBAdapter.getMemberIdsInAGroup(gid));
		String names = "", phones = "";
		for (int i = 0; i < ids.size(); i++) {
			names += (i > 0 ? "_!_" : "") + DBAdapter.getPersonNameforId(ids.get(i));
			// Names and phones are joined with "_!_", in member order; each phone is built from
			// the member's position, not read from the database.
			phones += (i > 0 ? "_!_" : "") + "98450000" + i;
		}
		new RegisterGroup(app(), emails, names, phones, gid, ids, type, name);
		finishBackground();
		// After the server has answered, status 1 is set as the main screen does on the
		// registration's answer.
		DBAdapter.updateGroupStatus(1, gid);
	}

	private static final String[] ASHA = { "Asha Rao", "asha.rao@example.com", "9845000001" };
	/**
	 * Each person is {name, e-mail, phone}; an empty phone here is shown as "Not Available" in the
	 * group info.
	 */
	private static final String[] BILAL = { "Bilal Khan", "bilal.khan@example.com", "" };

	private void expense(int gid, int payer, double amount, int... sharers) {
		String ids = "";
		for (int s : sharers)
			ids += (ids.isEmpty() ? "" : "_") + s;
		DBAdapter.insertExpenseIntoGroup("Food", amount, "", sharers.length, ids, gid, payer, new Time(0),
				BrivoTraUtil.getCurrentDate(), 1, DBAdapter.getMemberEmailforPerson(payer));
	}

	@Test
	public void listsShowInitialNameWhatIsOwedRetryMarkAndEmptyMessage() throws Exception {
		int owner = DBAdapter.getOwnerId();
		int flat = group("flatmates", 1, 1, ASHA);
		// The other member pays 300 split between the two, so the owner is to pay 150.00 and to
		// earn nothing.
		expense(flat, DBAdapter.getPersonIdforPersonEmail(ASHA[1]), 300, owner, DBAdapter.getPersonIdforPersonEmail(ASHA[1]));
		int lunch = group("office lunch", 1, 0, BILAL);
		// The owner pays 200 split two ways in a group with status 0: to earn 100.00, and the row
		// keeps its retry mark.
		expense(lunch, owner, 200, owner, DBAdapter.getPersonIdforPersonEmail(BILAL[1]));

		ActivityController<BrivoTra> main = main(1);
		View row = row(tab(main.get(), 1), "Flatmates");
		// The row shows the name's first letter and the name with its first letter in upper case.
		assertEquals("F", text(row, R.id.groupNameFirstLetter));
		assertEquals("150.00", text(row, R.id.toPay));
		assertEquals("00.00", text(row, R.id.toEarn));
		assertEquals(View.GONE, row.findViewById(R.id.retry_layout).getVisibility());
		row = row(tab(main.get(), 1), "Office lunch");
		assertEquals("100.00", text(row, R.id.toEarn));
		assertEquals(View.VISIBLE, row.findViewById(R.id.retry_layout).getVisibility());

		// The Trips tab has no rows, so it shows its empty-list message.
		TextView empty = tab(main.get(), 2).getView().findViewById(R.id.empty_message_group_frag);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(main.get().getString(R.string.empty_msg_no_trips), empty.getText().toString());
	}

	@Test
	public void anExpenseSignalledWhileTheLastTotalsAreNotYetShownIsCountedToo() throws Exception {
		int owner = DBAdapter.getOwnerId();
		int flat = group("flatmates", 1, 1, ASHA);
		int asha = DBAdapter.getPersonIdforPersonEmail(ASHA[1]);
		ActivityController<BrivoTra> main = main(1);
		GroupFragment groups = tab(main.get(), 1);
		row(groups, "Flatmates").performClick();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool's completed-task count at this point, so the loop below can tell when the first
		// recompute has finished.
		long done = pool.getCompletedTaskCount();
		expense(flat, owner, 100, owner, asha);
		// The preference flag tells the list that an expense was added, and onResume then works
		// out the totals again in the background.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_group_new_expense_added", true).commit();
		groups.onResume();
		// its totals are worked out but not yet shown when the next entry is signalled
		while (pool.getActiveCount() > 0 || pool.getCompletedTaskCount() == done)
			Thread.sleep(10);
		expense(flat, owner, 300, owner, asha);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_group_new_expense_added", true).commit();
		groups.onResume();
		finishBackground();
		// The owner pays 100 and 300, each split two ways, so the owner is to earn 50 plus 150,
		// which is 200.00.
		assertEquals("200.00", text(row(groups, "Flatmates"), R.id.toEarn));
	}

	@Test
	public void theHundredthGroupBringsTheLimitDialogInsteadOfANewOne() throws Exception {
		for (int i = 0; i < 100; i++)
			group("group " + i, 1, 1);
		ActivityController<BrivoTra> main = main(1);
		// With 100 groups stored, the add button shows the limit dialog and starts no activity.
		tab(main.get(), 1).getView().findViewById(R.id.imagebutton).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.get().getString(R.string.title_maximum_groups_limit), shadowOf(dialog).getTitle());
		assertEquals("You can have at most 100 groups.", shadowOf(dialog).getMessage());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void tappingATripTheServerHasNotTakenRegistersItAgain() throws Exception {
		int trip = group("goa", 2, 0, ASHA);
		ActivityController<BrivoTra> main = main(2);
		// Tapping a trip with status 0 shows the retry toast and opens nothing; the background
		// registration then gives it an owner id and status 1, and its retry mark is hidden.
		row(tab(main.get(), 2), "Goa").performClick();

		assertEquals(main.get().getString(R.string.try_create_group_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		finishBackground();
		assertTrue(DBAdapter.getGroupOwnerIDforGroupId(trip) > 0);
		assertEquals(1, DBAdapter.getGroupStatusforId(trip));
		assertEquals(View.GONE, row(tab(main.get(), 2), "Goa").findViewById(R.id.retry_layout).getVisibility());
	}

	@Test
	public void groupInfoFromTheLongPressMenuShowsEachMember() throws Exception {
		group("flatmates", 1, 1, ASHA, BILAL);
		ActivityController<BrivoTra> main = main(1);
		contextMenu(row(tab(main.get(), 1), "Flatmates"), "Group Info");

		View overlay = main.get().findViewById(R.id.groupmemberlayout);
		assertEquals("flatmates", ((TextView) overlay.findViewById(R.id.member_info_title_text)).getText().toString());
		ListView members = overlay.findViewById(R.id.group_member_info__list);
		// Three members, the owner and the two persons, with the person who has no phone at
		// position 2.
		assertEquals(3, members.getAdapter().getCount());
		View bilal = members.getAdapter().getView(2, null, members);
		assertEquals("Bilal Khan", text(bilal, R.id.member_name));
		assertEquals("bilal.khan@example.com", text(bilal, R.id.member_email));
		assertEquals("Not Available", text(bilal, R.id.member_phone));

		// OK removes the overlay from the screen.
		overlay.findViewById(R.id.okButton).performClick();
		assertNull(main.get().findViewById(R.id.groupmemberlayout));
	}

	@Test
	public void exitingAGroupDeactivatesItTellsTheServerAndItsAlarmDeletesIt() throws Exception {
		int gid = group("flatmates", 1, 1, ASHA);
		// The group is registered first, so the server can take the exit push.
		register(gid, 1, "flatmates");
		// the device's e-mail app, which gets the final report
		ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(gmail);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addDataScheme("mailto");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(gmail, mailto);
		ActivityController<BrivoTra> main = main(1);
		// Earlier broadcasts are cleared, so pushesTaken() counts only what follows.
		shadowOf(app()).clearBroadcastIntents();

		contextMenu(row(tab(main.get(), 1), "Flatmates"), "Exit Group");
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) explanation.findViewById(R.id.skip)).setChecked(true);
		pressButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_group_delete_confirmation_dialog", true));
		pressButton(DialogInterface.BUTTON_POSITIVE);
		finishBackground();

		// The group is made inactive, the report goes to the owner and the other member, and the
		// server answers one push.
		assertFalse(DBAdapter.isGroupActive(gid));
		Intent report = shadowOf(app()).getNextStartedActivity();
		assertEquals(gmail, report.getComponent());
		assertEquals(Arrays.asList(OWNER_EMAIL, "asha.rao@example.com"),
				Arrays.asList(report.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("the server took the DeleteGroup push", 1, pushesTaken());

		ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The deletion alarm is set about fifteen days ahead; firing it deletes the group, so its
		// id lookup gives -1, and a second push is answered.
		assertEquals(15, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / (double) DAY));
		alarms.fireAlarm(alarm);
		finishBackground();
		assertEquals(-1, groupId("flatmates"));
		assertEquals(2, pushesTaken());
	}

	/** How many of the app's pushes the server has answered so far. */
	private int pushesTaken() {
		int n = 0;
		// Counts the update broadcasts whose "status" extra is 1; any other status is not counted.
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("com.brivotra.UPDATE_GROUP_INFORMATION".equals(i.getAction()) && i.getIntExtra("status", 0) == 1)
				n++;
		return n;
	}

	@Test
	public void atBootTripsExitedFifteenDaysAgoLeaveTheOpenListAndTheOthersAreRearmed() throws Exception {
		int old = group("old trip", 2, 1, ASHA);
		int recent = group("recent trip", 2, 1, ASHA);
		// One trip was exited sixteen days ago and one three days ago, both with deletion status
		// 1.
		DBAdapter.updateGroupDeletionStatus(old, 1, System.currentTimeMillis() - 16 * DAY);
		DBAdapter.updateGroupDeletionStatus(recent, 1, System.currentTimeMillis() - 3 * DAY);
		ActivityController<BrivoTra> main = main(2);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		finishBackground();
		assertEquals(-1, groupId("old trip"));
		assertNull(row(tab(main.get(), 2), "Old trip"));
		assertTrue(row(tab(main.get(), 2), "Recent trip") != null);
		ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// At boot the older trip is deleted and leaves the list, while the recent one gets an
		// alarm 15 minus 3, that is 12, days ahead.
		assertEquals(12, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / (double) DAY));

		// Firing the re-armed alarm deletes the recent trip and removes its row.
		alarms.fireAlarm(alarm);
		finishBackground();
		assertEquals(-1, groupId("recent trip"));
		assertNull(row(tab(main.get(), 2), "Recent trip"));
	}
}
