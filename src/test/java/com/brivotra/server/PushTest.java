/*
 * Runs two devices, A and B, in one Robolectric process against the stub server. Setup registers
 * both devices and has A create and register a two-member group. Each test makes A send group or
 * entry pushes, then switches to B and delivers the queued GCM messages. Results on B are read
 * from B's database, from the notifications held by the shadow NotificationManager and from the
 * broadcasts the application recorded. ownerId is the key that finds the same group on either
 * device.
 */
package com.brivotra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.host.Device;
import com.brivotra.host.Gcm;
import com.brivotra.stubserver.StubServer;
import com.brivotra.util.BrivoTraUtil;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Changes made on device A (Ann) reach device B (Bob) through the server and GCM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {
	private static final String A = "3500000000000A", B = "3500000000000B";
	/**
	 * These are both emails joined with _, the form the entry contents use to list the people an
	 * entry is split among.
	 */
	private static final String BOTH = "ann@example.com_bob@example.com";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * tripOnA is the group's local id on A; ownerId comes from getGroupOwnerIDforGroupId, and B's
	 * getGroupIdforGroupOwnerID maps it back to B's own copy of the group.
	 */
	private int tripOnA, ownerId;

	@Before
	public void tripOfAnnAndBob() throws Exception {
		StubServer.start();
		TestDevices.register(app, B, "Bob", "bob@example.com");
		// A is registered last, and the inserts that follow are made on A.
		TestDevices.register(app, A, "Ann", "ann@example.com");
		// Ann makes the trip "Goa" with Bob as AddNewGroup does, and registers it with the server
		int bob = DBAdapter.insertNewMember("Bob", "555Bob", "bob@example.com");
		tripOnA = DBAdapter.insertNewGroup("Goa", 2, "ann@example.com", 0);
		DBAdapter.insertMemberInGroup(DBAdapter.getOwnerId(), tripOnA, -1);
		DBAdapter.insertMemberInGroup(bob, tripOnA, -1);
		new RegisterGroup(app, new ArrayList<>(Arrays.asList("ann@example.com", "bob@example.com")), "Ann_!_Bob",
				"555Ann_!_555Bob", tripOnA, new ArrayList<>(Arrays.asList(DBAdapter.getOwnerId(), bob)), 2, "Goa");
		// ownerId is read only after Background.finish, since it comes from the group's
		// registration.
		Background.finish();
		ownerId = DBAdapter.getGroupOwnerIDforGroupId(tripOnA);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** Ann sends an entry as the group screen does; returns its local id on A. */
	private int sendEntry(String status, int localId, String contents) throws Exception {
		// A negative localId means a new entry: a 300 Food expense split two ways is first
		// inserted on A, with a fixed date that B must keep.
		if (localId < 0)
			localId = DBAdapter.insertExpenseIntoGroup("Food", 300, "", 2, "", tripOnA, DBAdapter.getOwnerId(),
					new java.sql.Time(0), 1700000000000L, 0, "ann@example.com");
		// A new entry is sent under its local id; edits and deletes send the server id mapped from
		// the local one, which A holds once the first send completes.
		String id = status.equals("NewEntry") ? "" + localId : "" + DBAdapter.getExpenseServerIdForLocalId(ownerId, localId);
		String now = BrivoTraUtil.getCurrentTime(), today = "" + BrivoTraUtil.getCurrentDate();
		// The contents are ~~~-separated fields led by the payer's email, which the
		// capitalised-email test relies on.
		new SendPushNotification(app, "", "", "", "" + tripOnA, contents, "Goa", "" + ownerId, id, status, now,
				"1700000000000", now, today);
		Background.finish();
		// Returning the local id lets a later EditEntry or DeleteEntry refer to the same entry.
		return localId;
	}

	private int deliverToB() throws Exception {
		// This leaves B in use, so a test that sends again from A must call Device.use for A
		// first.
		Device.use(app, B);
		return Gcm.deliverMessages(app);
	}

	private static String title(int id) {
		// "notification" is the NotificationManager service name; the shadow keeps each posted
		// notification by id, and each kind of push is read back under the id it posts with.
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification");
		return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
	}

	private int broadcasts(String action) {
		// The count covers every broadcast with this action since the test began, so tests that
		// send in stages take a count first and compare the difference.
		return sent(action).size();
	}

	private List<Intent> sent(String action) {
		List<Intent> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}

	@Test
	public void newTripAndEntryFromAArriveOnB() throws Exception {
		assertTrue(ownerId > 0);
		int entry = sendEntry("NewEntry", -1, "ann@example.com~~~Food~~~300.0~~~2~~~" + BOTH + "~~~12pm~~~today");
		assertTrue(DBAdapter.getExpenseServerIdForLocalId(ownerId, entry) > 0); // A keeps the server's id

		// Two messages reach B: the group's registration and the entry.
		assertEquals(2, deliverToB());
		int trip = DBAdapter.getGroupIdforGroupOwnerID(ownerId);
		assertEquals("Goa", DBAdapter.getGroupNameforId(trip));
		assertEquals("ann@example.com", DBAdapter.getGroupOwnerEmail(trip));
		// The emails are compared as sets, so the order of members does not matter.
		assertEquals(new HashSet<>(Arrays.asList("ann@example.com", "bob@example.com")),
				new HashSet<>(DBAdapter.getGroupMemberEmails(trip)));
		assertEquals("Goa", title(3));
		Cursor expenses = DBAdapter.getMemberExpensesforOneGroup(trip);
		assertTrue(expenses.moveToFirst());
		assertEquals(300, expenses.getInt(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_VALUE)));
		// On B the payer is resolved by email to B's own person id for that address.
		assertEquals(DBAdapter.getPersonIdforPersonEmail("ann@example.com"),
				expenses.getInt(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_PERSON_COLUMN_ID)));
		// The date set on A arrives unchanged.
		assertEquals(1700000000000L, expenses.getLong(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_DATE)));
		expenses.close();
		assertEquals("Add Entry: Goa", title(0));
		assertEquals(1, broadcasts("com.brivotra.SERVER_UPDATE"));
		assertEquals(1, broadcasts("com.brivotra.SERVER_UPDATE_ENTRY"));
	}

	/** Texts shown under view, in order. */
	private static void texts(View view, List<String> out) {
		// Only TextViews that are shown are kept; children are visited in index order, so the
		// texts of one list row stay together.
		if (view instanceof TextView && view.isShown())
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void theOpenTripsTabShowsThePushedTripAndItsEntry() throws Exception {
		sendEntry("NewEntry", -1, "ann@example.com~~~Food~~~300.0~~~2~~~" + BOTH + "~~~12pm~~~today");
		Device.use(app, B);
		int flat = DBAdapter.insertNewGroup("Flat", 1, "bob@example.com", 1); // Bob's own group, on the other tab
		DBAdapter.insertMemberInGroup(DBAdapter.getOwnerId(), flat, -1);
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread without a handler are collected instead of ending the
		// run; the previous handler is restored in finally, and the list is checked after that.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// The activity is built and its pager set to index 2 before any push arrives, so that
			// tab is on screen while B takes the pushes in.
			BrivoTra screen = Robolectric.buildActivity(BrivoTra.class).setup().get();
			((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2, false);
			Background.finish();

			assertEquals(2, Gcm.deliverMessages(app)); // the trip and its entry
			Background.finish();
			View decor = screen.getWindow().getDecorView();
			// The whole window is drawn to a bitmap and saved under target; the assertions read
			// the views, not the image.
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/push-trips-tab.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			List<String> shown = new ArrayList<>();
			texts(decor, shown);
			// The group row is found by its name, and its amount is the second shown text after
			// it.
			int trip = shown.indexOf("Goa");
			assertTrue(shown.toString(), trip >= 0);
			assertEquals("150.00", shown.get(trip + 2)); // Bob owes half of Ann's 300
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list prints any collected exceptions when the check fails.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void editedDeletedAndSettledEntriesFromAReachB() throws Exception {
		int entry = sendEntry("NewEntry", -1, "ann@example.com~~~Food~~~300.0~~~2~~~" + BOTH + "~~~12pm~~~today");
		// The edit is sent before B receives anything, so B gets the group, the new entry and the
		// edit in one delivery.
		sendEntry("EditEntry", entry, "ann@example.com~~~Taxi & tolls~~~450.0~~~2~~~" + BOTH + "~~~12pm~~~today");
		assertEquals(3, deliverToB());
		int trip = DBAdapter.getGroupIdforGroupOwnerID(ownerId);
		Cursor expenses = DBAdapter.getMemberExpensesforOneGroup(trip);
		assertTrue(expenses.moveToFirst());
		// After the edit, B holds a single row with the edited type and the amount 450.
		assertEquals("Taxi & tolls", expenses.getString(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_TYPE)));
		assertEquals(450, expenses.getInt(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_VALUE)));
		expenses.close();

		Device.use(app, A);
		sendEntry("DeleteEntry", entry, "ann@example.com");
		// A settlement is sent as an entry typed Settled with a count of 0 and only B's email in
		// the split field.
		sendEntry("NewEntry", -1, "ann@example.com~~~Settled~~~250.0~~~0~~~bob@example.com~~~12pm~~~today");
		// The snapshot is taken before delivery because the count already includes the broadcasts
		// from the first delivery.
		int refreshes = broadcasts("com.brivotra.SERVER_UPDATE_ENTRY");
		assertEquals(2, deliverToB());
		expenses = DBAdapter.getMemberExpensesforOneGroup(trip);
		assertTrue(expenses.moveToFirst()); // only the settlement is left
		assertEquals("Settled", expenses.getString(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_TYPE)));
		assertFalse(expenses.moveToNext());
		expenses.close();
		assertEquals("Delete Entry: Goa", title(2));
		assertEquals(refreshes + 2, broadcasts("com.brivotra.SERVER_UPDATE_ENTRY")); // the delete's, the settlement's
		List<Intent> refreshed = sent("com.brivotra.SERVER_UPDATE_ENTRY");
		// The newest refresh belongs to the settlement and carries isSettlement set to true.
		assertTrue(refreshed.get(refreshed.size() - 1).getBooleanExtra("isSettlement", false));
	}

	@Test
	public void emailsKeptWithCapitalsOnAFindTheirPersonsOnB() throws Exception {
		// Ann's contact reads Bob@example.com; Bob pays in the trip made with it
		tripOnA = DBAdapter.insertNewGroup("Pune", 2, "ann@example.com", 0);
		// The member email is capitalised here, while the id beside it is looked up with the
		// lowercase address.
		new RegisterGroup(app, new ArrayList<>(Arrays.asList("ann@example.com", "Bob@example.com")), "Ann_!_Bob",
				"555Ann_!_555Bob", tripOnA, new ArrayList<>(Arrays.asList(DBAdapter.getOwnerId(),
						DBAdapter.getPersonIdforPersonEmail("bob@example.com"))), 2, "Pune");
		Background.finish();
		ownerId = DBAdapter.getGroupOwnerIDforGroupId(tripOnA);
		sendEntry("NewEntry", -1, "Bob@example.com~~~Taxi~~~300.0~~~2~~~ann@example.com_Bob@example.com~~~12pm~~~today");

		assertEquals(3, deliverToB()); // Goa, Pune and its entry
		int trip = DBAdapter.getGroupIdforGroupOwnerID(ownerId), bob = DBAdapter.getOwnerId();
		// B keeps the member emails in lowercase, so the set matches the lowercase addresses.
		assertEquals(new HashSet<>(Arrays.asList("ann@example.com", "bob@example.com")),
				new HashSet<>(DBAdapter.getGroupMemberEmails(trip)));
		Cursor expenses = DBAdapter.getMemberExpensesforOneGroup(trip);
		assertTrue(expenses.moveToFirst());
		// The capitalised payer email still resolves to B's owner, and the borne-by ids are joined
		// with _ in the order of the split list.
		assertEquals(bob, expenses.getInt(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_PERSON_COLUMN_ID)));
		assertEquals(DBAdapter.getPersonIdforPersonEmail("ann@example.com") + "_" + bob,
				expenses.getString(expenses.getColumnIndex(DBAdapter.GROUP_EXPENSE_COLUMN_EXPENSE_BOURNE_BY_IDS)));
		expenses.close();
	}

	@Test
	public void tripDeletedOnAIsDeactivatedOnB() throws Exception {
		String now = BrivoTraUtil.getCurrentTime(), today = "" + BrivoTraUtil.getCurrentDate();
		// Group deletion uses the shorter SendPushNotification form, which names the group and its
		// owner id with the DeleteGroup status.
		new SendPushNotification(app, "" + tripOnA, "AddingGroup", "Goa", "" + ownerId, "DeleteGroup", "", "", now, today);
		Background.finish();

		// B receives the group's registration and then its deletion, after which the group reads
		// as inactive.
		assertEquals(2, deliverToB());
		int trip = DBAdapter.getGroupIdforGroupOwnerID(ownerId);
		assertFalse(DBAdapter.isGroupActive(trip));
		assertEquals("Delete Group: Goa", title(5));
		assertEquals(1, broadcasts("com.brivotra.DEACTIVATE_GROUP_SERVER_UPDATE"));
	}

	@Test
	public void aNewDeviceWithTheSameEmailWipesTheOldOne() throws Exception {
		// A third device signs up with B's email.
		TestDevices.register(app, "3500000000000C", "Bob", "bob@example.com");

		assertEquals(2, deliverToB()); // the trip, then the warning
		assertEquals("Warning", title(6));
		// B's owner email is blanked, its copy of the group removed, its preferences file deleted
		// and its GCM server registration cleared.
		assertEquals("", DBAdapter.getOwnerEmail());
		assertEquals(-1, DBAdapter.getGroupIdforGroupOwnerID(ownerId));
		assertFalse(new File(app.getDataDir(), "shared_prefs/my_preferences.xml").exists());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
