/*
 * Robolectric tests for the panel that a group screen's floating button opens to add, edit and
 * delete group entries, at a fixed screen size and density. Each test builds a GroupFixture group,
 * opens its screen, and then uses fill to open the panel and set category, amount, payer and the
 * sharers left out. The dates the pickers would answer are passed straight to the panel's
 * callbacks. Saves are checked in the group expense rows, recent activity, the weekly bar chart
 * and the screen's list rows. After Background.finish the stored sync status is checked, and after
 * deliverToB the same entry is read from the group found by the owner's id.
 */
package com.brivotra.groupsandtrips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.host.Background;
import com.brivotra.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The floating button of a group: adding, editing and deleting entries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddNewGroupEntryTest {

	@After
	public void stopServer() {
		// Runs after every test, failed or not, so no stub server outlives its test.
		StubServer.stop();
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		// The fields are set in local time, and seconds and milliseconds are zeroed so values
		// match stored entry dates. The month is zero-based as in Calendar, so 2 pairs with
		// Calendar.MARCH.
		Calendar c = Calendar.getInstance();
		c.set(year, month, day, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Fills the panel the floating button opens; sharers are the members' positions to leave out. */
	private static AddNewGroupEntry fill(GroupInformation a, int category, String amount, int payer, int... notSharing) {
		a.findViewById(R.id.groupEntryButton).performClick();
		// The panel is the view with the floatingButton id. It is returned so callers can answer
		// its date and time callbacks directly.
		AddNewGroupEntry entry = a.findViewById(R.id.floatingButton);
		((Spinner) a.findViewById(R.id.entryCategory)).setSelection(category);
		((EditText) a.findViewById(R.id.entryAmount)).setText(amount);
		((Spinner) a.findViewById(R.id.entryPayer)).setSelection(payer);
		// Sharers are unticked after payer and amount are set, by their child position in the
		// sharers layout.
		for (int member : notSharing)
			((CheckBox) ((LinearLayout) a.findViewById(R.id.entrySharers)).getChildAt(member)).setChecked(false);
		return entry;
	}

	private static Cursor entry(int gid) {
		Cursor c = DBAdapter.getMemberExpensesforOneGroup(gid);
		// Fails the test if the group has no entry, and otherwise leaves the cursor on the first
		// row.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void anExpenseAddedWithTheFloatingButtonIsStoredShownAndSent() throws Exception {
		GroupFixture f = new GroupFixture(1);
		GroupInformation a = f.open();
		AddNewGroupEntry entry = fill(a, 1, "120.50", 0, 2); // Grocery paid by Asha, shared with Bob
		assertEquals(View.VISIBLE, entry.mChild.getVisibility());
		((EditText) a.findViewById(R.id.entryDescription)).setText("Vegetables");
		a.findViewById(R.id.entryDate).performClick();
		GroupFixture.idle();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag(AddNewGroupEntry.DATEPICKER_TAG));
		// The picker callbacks are answered directly instead of through the dialogs. Only the date
		// picker's fragment is checked to exist.
		entry.onDateSet(null, 2024, Calendar.MARCH, 5); // the date and time the pickers answer
		entry.onTimeSet(null, 19, 30);
		a.findViewById(R.id.entrySave).performClick();

		Cursor c = entry(f.gid);
		int id = c.getInt(c.getColumnIndex("group_expense_id"));
		// Two of three members share the entry, so the count is 2, and their ids are joined with
		// "_". Status 0 means not yet synced.
		assertEquals("Grocery|120.5|Vegetables|2|" + f.owner + "_" + f.bob + "|" + f.owner + "|asha@example.com|" + at(2024, 2, 5, 19, 30) + "|0",
				text(c, "group_expense_type") + "|" + c.getDouble(c.getColumnIndex("group_expense_value")) + "|"
						+ text(c, "group_expense_description") + "|" + text(c, "group_expense_bourne_by_count") + "|"
						+ text(c, "group_expense_bourne_by_ids") + "|" + text(c, "group_expense_person_id") + "|"
						+ text(c, "group_expense_payee_email_id") + "|" + text(c, "group_expense_date") + "|"
						+ text(c, "group_expense_status"));
		Cursor r = DBAdapter.getRecentActivities();
		assertTrue(r.moveToLast());
		// The recent activity row records the payer's id, the category, group flag 1, the amount
		// and new-entry flag 1.
		assertEquals(f.owner + "|Grocery|1|120.5|1", text(r, "recent_activity_who_paid") + "|" + text(r, "recent_activity_paid_for")
				+ "|" + text(r, "recent_activity_is_group") + "|" + text(r, "recent_activity_amount") + "|" + text(r, "recent_activity_is_new_entry"));
		Calendar week = Calendar.getInstance();
		week.setTimeInMillis(at(2024, 2, 5, 19, 30));
		// The bar chart is keyed by week of year, and the whole 120.5 falls in the entry's week.
		assertEquals(120.5f, DBAdapter.getBarChartforLastWeeks().get(week.get(Calendar.WEEK_OF_YEAR)), 0.001f);
		assertEquals(View.GONE, entry.mChild.getVisibility());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("pref_group_new_expense_added", false));
		// The list row shows the amount without its fraction, so 120.50 appears as "Rs. 120".
		assertEquals("[Paid by Asha|Grocery|Tue, 05 Mar 2024 |Rs. 120|]", GroupFixture.rows(a).toString());

		Background.finish(); // the server's answer marks it synced
		assertEquals(1, DBAdapter.getGroupExpenseStatusforId(id));
		f.deliverToB();
		Cursor b = entry(DBAdapter.getGroupIdforGroupOwnerID(f.ownerId));
		assertEquals("Grocery|120.5|" + at(2024, 2, 5, 19, 30), text(b, "group_expense_type") + "|"
				+ b.getDouble(b.getColumnIndex("group_expense_value")) + "|" + text(b, "group_expense_date"));
	}

	/** Taps a row and picks an item of its menu (Edit 0, Delete 1, Details 2). */
	private static void rowMenu(GroupInformation a, String row, int item) {
		// The row is found by its visible text. clickOnItem picks from the list of the dialog the
		// tap opened.
		GroupFixture.row(a, row).performClick();
		GroupFixture.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		GroupFixture.idle();
	}

	@Test
	public void anEditedAndADeletedExpenseChangeHereAndOnTheServer() throws Exception {
		GroupFixture f = new GroupFixture(1);
		GroupInformation a = f.open();
		// fill returns the panel, so the date can be set before saving. No time callback is
		// answered for these entries.
		fill(a, 0, "90", 0).onDateSet(null, 2024, Calendar.MAY, 1); // Food, Asha, all three
		a.findViewById(R.id.entrySave).performClick();
		fill(a, 6, "600", 1).onDateSet(null, 2024, Calendar.MAY, 2); // Rent, Bob, all three
		a.findViewById(R.id.entrySave).performClick();
		Background.finish();

		rowMenu(a, "Food", 0);
		AddNewGroupEntry entry = a.findViewById(R.id.floatingButton);
		assertEquals(View.VISIBLE, entry.mChild.getVisibility());
		// Edit refills the panel from the stored entry, with all three sharers ticked and the date
		// text made by joining the date view's texts with the separators removed.
		assertEquals("90|Food|Asha|true true true|Wed, 01 May 2024", ((EditText) a.findViewById(R.id.entryAmount)).getText() + "|"
				+ ((Spinner) a.findViewById(R.id.entryCategory)).getSelectedItem() + "|"
				+ ((Spinner) a.findViewById(R.id.entryPayer)).getSelectedItem() + "|" + sharing(a) + "|"
				+ GroupFixture.texts(a.findViewById(R.id.entryDate)).replace("|", ""));
		((EditText) a.findViewById(R.id.entryAmount)).setText("150");
		((CheckBox) ((LinearLayout) a.findViewById(R.id.entrySharers)).getChildAt(2)).setChecked(false);
		a.findViewById(R.id.entrySave).performClick();
		Background.finish();
		rowMenu(a, "Rent", 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Background.finish();

		assertEquals("[Paid by Asha|Food|Wed, 01 May 2024 |Rs. 150|]", GroupFixture.rows(a).toString());
		Cursor c = entry(f.gid);
		// After sync the edited entry holds 150 shared by two, with status 1.
		assertEquals("150.0|" + f.owner + "_" + f.bob + "|1", c.getDouble(c.getColumnIndex("group_expense_value")) + "|"
				+ text(c, "group_expense_bourne_by_ids") + "|" + text(c, "group_expense_status"));
		f.deliverToB();
		c = DBAdapter.getMemberExpensesforOneGroup(DBAdapter.getGroupIdforGroupOwnerID(f.ownerId));
		// The other copy of the group holds only the edited Food entry, with a share count of 2,
		// so the delete reached it too.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Food|150.0|2", text(c, "group_expense_type") + "|" + c.getDouble(c.getColumnIndex("group_expense_value"))
				+ "|" + text(c, "group_expense_bourne_by_count"));
	}

	private static String sharing(GroupInformation a) {
		LinearLayout sharers = a.findViewById(R.id.entrySharers);
		String s = "";
		for (int i = 0; i < sharers.getChildCount(); i++)
			s += (i > 0 ? " " : "") + ((CheckBox) sharers.getChildAt(i)).isChecked();
		return s;
	}

	@Test
	public void aSettlementIsStoredAsPaidToOneMember() throws Exception {
		GroupFixture f = new GroupFixture(1);
		GroupInformation a = f.open();
		fill(a, 0, "50", 1);
		((android.widget.RadioButton) a.findViewById(R.id.radioSettlement)).setChecked(true);
		// Choosing settlement hides the sharer list.
		assertEquals(View.GONE, a.findViewById(R.id.entrySharers).getVisibility());
		((Spinner) a.findViewById(R.id.entryPaidTo)).setSelection(0); // Bob pays Asha
		a.findViewById(R.id.entrySave).performClick();
		Cursor c = entry(f.gid);
		// A settlement is stored as "Settled" with a share count of 0. Its sharer ids hold only
		// the member paid to, and the person id is the payer.
		assertEquals("Settled|50.0|0|" + f.owner + "|" + f.bob, text(c, "group_expense_type") + "|"
				+ c.getDouble(c.getColumnIndex("group_expense_value")) + "|" + text(c, "group_expense_bourne_by_count") + "|"
				+ text(c, "group_expense_bourne_by_ids") + "|" + text(c, "group_expense_person_id"));
		// Settlements add nothing to the weekly spending chart.
		assertEquals(0, DBAdapter.getBarChartforLastWeeks().size());
	}

	@Test
	public void incompleteEntriesAreRefusedAndADeactivatedGroupTakesNone() throws Exception {
		GroupFixture f = new GroupFixture(1);
		GroupInformation a = f.open();
		// Each refused save shows its own toast and leaves the panel open, so the next check can
		// fill it again.
		fill(a, 0, "", 0);
		a.findViewById(R.id.entrySave).performClick();
		assertEquals(a.getString(R.string.no_expense_value), ShadowToast.getTextOfLatestToast());
		fill(a, 0, "30", 0, 0, 1, 2);
		a.findViewById(R.id.entrySave).performClick();
		assertEquals(a.getString(R.string.no_sharer_selected), ShadowToast.getTextOfLatestToast());
		((android.widget.RadioButton) a.findViewById(R.id.radioSettlement)).setChecked(true);
		((Spinner) a.findViewById(R.id.entryPaidTo)).setSelection(0); // Asha pays Asha
		a.findViewById(R.id.entrySave).performClick();
		assertEquals(a.getString(R.string.settle_with_self), ShadowToast.getTextOfLatestToast());
		// None of the three refused saves wrote a row.
		assertEquals(0, DBAdapter.getMemberExpensesforOneGroup(f.gid).getCount());

		a.onBackPressed(); // closes the panel, not the screen
		assertEquals(View.GONE, ((AddNewGroupEntry) a.findViewById(R.id.floatingButton)).mChild.getVisibility());
		DBAdapter.updateGroupDeletionStatus(f.gid, 1, System.currentTimeMillis()); // deactivated by its owner
		// Pausing and resuming makes the screen check the group's status again and show the
		// deactivation dialog.
		f.screen.pause().resume();
		AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) told.findViewById(R.id.skip)).setChecked(true); // do not show again
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GroupFixture.idle();
		// Confirming with "do not show again" ticked moves the status from 1 to 2. After that the
		// floating button no longer opens the panel.
		assertEquals(2, DBAdapter.getGroupDeletionStatus(f.gid));
		a.findViewById(R.id.groupEntryButton).performClick();
		assertEquals(View.GONE, ((AddNewGroupEntry) a.findViewById(R.id.floatingButton)).mChild.getVisibility());
	}
}
