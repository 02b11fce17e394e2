/*
 * A Robolectric test that adds one personal expense from the My Account tab through
 * AddNewPersonalEntry and follows the form from start to finish. It checks the toast for a missing
 * category and then the one for a missing amount. It then fills category, amount, description,
 * date and time and saves. After that it checks the expense, recent-activity and bar-chart rows,
 * the partly cleared form, and the month total on My Account. Screens are saved as PNGs along the
 * way through Fixture.shot.
 */
package com.brivotra.myaccount;

import static com.brivotra.myaccount.Fixture.idle;
import static com.brivotra.myaccount.Fixture.shot;
import static com.brivotra.myaccount.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Native graphics mode makes view.draw paint real pixels for the PNGs, and the fixed 360x640dp
 * xhdpi screen keeps their size and layout the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddPersonalExpenseTest {

	@Before
	public void setUp() {
		// Each test starts from a new database holding only the owner; tearDown deInits the static
		// helper so that the next test does not reuse it.
		Fixture.freshApp();
		Fixture.owner();
	}

	@After
	public void tearDown() {
		DBAdapter.deInit();
	}

	@Test
	public void addsAnExpenseFromMyAccount() throws Exception {
		ActivityController<BrivoTra> main = Fixture.startMain();
		View myAccount = Fixture.myAccount(main.get()).getView();
		myAccount.findViewById(R.id.imagebutton).performClick();
		// Main is paused while the entry screen is in front and resumed once that screen has
		// finished.
		main.pause();
		AddNewPersonalEntry entry = Robolectric.buildActivity(AddNewPersonalEntry.class,
				Fixture.started(AddNewPersonalEntry.class)).setup().get();
		idle(100);

		// Saving an empty form reports the missing category first; the amount check comes only
		// after a category has been picked.
		shadowOf(entry).clickMenuItem(R.id.done);
		assertEquals(entry.getString(R.string.no_expense_category), ShadowToast.getTextOfLatestToast());

		entry.findViewById(R.id.categoryButton).performClick();
		idle(600);
		shot(entry, "add_expense_categories");
		GridView grid = entry.findViewById(R.id.categoryGridView);
		// Grid position 6 is the category that is saved as "Rent", as the expense row shows below.
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		idle(600);
		assertFalse("the grid closes after a pick", grid.isShown());
		shadowOf(entry).clickMenuItem(R.id.done);
		assertEquals(entry.getString(R.string.no_expense_value), ShadowToast.getTextOfLatestToast());

		// The first tap on the amount button opens the amount field and the second tap closes it
		// again after the text has been set.
		entry.findViewById(R.id.amountButton).performClick();
		idle(300);
		((EditText) entry.findViewById(R.id.expense_amount)).setText("1250");
		entry.findViewById(R.id.amountButton).performClick();
		((EditText) entry.findViewById(R.id.expense_decription)).setText("December rent");

		// the first of this month, so it counts in My Account's month total whatever today is
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		Fixture.pickDate(entry, entry.findViewById(R.id.dateLayout), day, "add_expense_date_picker");
		entry.findViewById(R.id.timeLayout).performClick();
		idle(100);
		View clock = ((DialogFragment) entry.getSupportFragmentManager().findFragmentByTag("timepicker"))
				.getDialog().getWindow().getDecorView();
		TimePicker time = Fixture.find(clock, TimePicker.class);
		// The hour is on the 24-hour scale: 13 with minute 5 is shown as "1:05 PM".
		time.setCurrentHour(13);
		time.setCurrentMinute(5);
		shot(clock, "add_expense_time_picker");
		Fixture.withText(clock, "OK").performClick();
		idle(600);
		shot(entry, "add_expense_filled");
		assertEquals("1:05 PM", text(entry.getWindow().getDecorView(), R.id.timeText));

		shadowOf(entry).clickMenuItem(R.id.done);
		assertEquals(entry.getString(R.string.expense_added), ShadowToast.getTextOfLatestToast());
		// The hour and minute are set only after saving, so that the calendar can be compared with
		// the stored date.
		day.set(Calendar.HOUR_OF_DAY, 13);
		day.set(Calendar.MINUTE, 5);
		Cursor expense = DBAdapter.getAllData(DBAdapter.EXPENSE_TABLE_NAME);
		assertEquals(1, expense.getCount());
		expense.moveToFirst();
		assertEquals("Rent", expense.getString(expense.getColumnIndex(DBAdapter.EXPENSE_COLUMN_STRING)));
		assertEquals(1250, expense.getInt(expense.getColumnIndex(DBAdapter.EXPENSE_COLUMN_VALUE)));
		assertEquals("December rent", expense.getString(expense.getColumnIndex(DBAdapter.EXPENSE_DESCRIPTION)));
		assertEquals("13:05:00", expense.getString(expense.getColumnIndex(DBAdapter.EXPENSE_TIME)));
		// Both sides are compared in whole minutes, because day keeps the seconds of the moment it
		// was created: for example, 13:05:42.123 and 13:05:00.000 both fall in the same minute
		// after dividing by 60000.
		assertEquals(day.getTimeInMillis() / 60000, expense.getLong(expense.getColumnIndex(DBAdapter.EXPENSE_DATE)) / 60000);
		Cursor recent = DBAdapter.getRecentActivities();
		recent.moveToFirst();
		// The amount is read as a double, so 1250 comes out as "1250.0".
		assertEquals("Rent 1250.0", recent.getString(recent.getColumnIndex(DBAdapter.RECENT_ACTIVITIES_PAID_FOR)) + " "
				+ recent.getDouble(recent.getColumnIndex(DBAdapter.RECENT_ACTIVITIES_AMOUNT)));
		Cursor bar = DBAdapter.getAllData(DBAdapter.BAR_CHART_TABLE_NAME);
		bar.moveToFirst();
		// The bar-chart row is filed under the WEEK_OF_YEAR of the picked day.
		assertEquals(day.get(Calendar.WEEK_OF_YEAR), bar.getInt(bar.getColumnIndex(DBAdapter.BAR_CHART_WEEK)));
		assertEquals(1250, bar.getInt(bar.getColumnIndex(DBAdapter.BAR_CHART_AMOUNT)));

		// ready for the next one: amount and category cleared, the rest kept
		idle(600);
		shot(entry, "add_expense_done");
		View form = entry.getWindow().getDecorView();
		// Only the amount is cleared after saving; the amount and category labels go back to their
		// default words.
		assertEquals("", text(form, R.id.expense_amount));
		assertEquals("Amount Category", text(form, R.id.amountText) + " " + text(form, R.id.categoryText));

		shadowOf(entry).clickMenuItem(android.R.id.home);
		assertEquals(true, entry.isFinishing());
		main.resume();
		// Waits for My Account to finish recalculating after the resume before its month total is
		// read.
		Fixture.myAccount(main.get());
		assertEquals("Rs. 1250 spent this month", text(myAccount, R.id.expense_text));
	}
}
