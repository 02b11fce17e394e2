/*
 * Drives the account history screen with five expenses spread from 1 to 200 days back. It opens
 * History from the main screen's options grid, then checks each period, category, reset and
 * custom-date choice by the row count and total the screen shows. setUp rebuilds the app with an
 * owner before the test. Each action is followed by idle(...) before the screen is read.
 */
package com.brivotra.myaccount;

import static com.brivotra.myaccount.Fixture.daysAgo;
import static com.brivotra.myaccount.Fixture.idle;
import static com.brivotra.myaccount.Fixture.shot;
import static com.brivotra.myaccount.Fixture.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {

	@Before
	public void setUp() {
		Fixture.freshApp();
		Fixture.owner();
	}

	@After
	public void tearDown() {
		DBAdapter.deInit();
	}

	/** Rows, total and whether the custom dates show, as the user reads them. */
	private static String shown(History history) {
		// The row count comes from the adapter, not from the drawn children, so rows scrolled out
		// of view still count; ", dates" is added only while the date picker is shown.
		View screen = history.getWindow().getDecorView();
		return ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount() + " rows, "
				+ text(screen, R.id.totalAmount) + (history.findViewById(R.id.datepicker).isShown() ? ", dates" : "");
	}

	private static void period(History history, int position) {
		((Spinner) history.findViewById(R.id.time_category)).setSelection(position);
		// The idle gives the spinner's selection listener time to run before the list is read.
		idle(300);
	}

	@Test
	public void periodCategoryAndResetFilterTheList() throws Exception {
		Fixture.expense("Food", 100, daysAgo(1));
		Fixture.expense("Grocery", 250, daysAgo(3));
		Fixture.expense("Food", 80, daysAgo(20));
		Fixture.expense("Rent", 1000, daysAgo(40));
		Fixture.expense("Movie", 300, daysAgo(200));

		// from the more-options grid of the main screen
		BrivoTra main = Fixture.startMain().get();
		main.findViewById(R.id.imageView1).performClick();
		idle(500);
		GridView options = Fixture.myAccount(main).getView().findViewById(R.id.gridView);
		options.performItemClick(options.getChildAt(1), 1, 1);
		// Robolectric records a started activity instead of launching it, so the test builds
		// History itself from the Intent the fixture returns for it.
		History history = Robolectric.buildActivity(History.class, Fixture.started(History.class)).setup().get();
		idle(300);
		shot(history, "history_last_month");
		// The opening period keeps the entries from 1, 3 and 20 days back, 100 + 250 + 80 = 430;
		// the 40- and 200-day entries fall outside it.
		assertEquals("3 rows, Rs. 430", shown(history));

		period(history, 0);
		// Position 0 keeps only the 1- and 3-day entries (100 + 250); position 2 takes all five,
		// 100 + 250 + 80 + 1000 + 300 = 1730.
		assertEquals("2 rows, Rs. 350", shown(history));
		period(history, 2);
		assertEquals("5 rows, Rs. 1730", shown(history));

		history.findViewById(R.id.categoryButton).performClick();
		idle(600);
		GridView categories = history.findViewById(R.id.categoryGridView);
		// Tile 0 is the Food category, as the year-period total of 100 + 80 = 180 shows.
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		idle(600);
		shot(history, "history_food_last_year");
		assertEquals("2 rows, Rs. 180", shown(history));

		history.findViewById(R.id.resetButton).performClick();
		idle(300);
		// Reset restores both the opening period and the placeholder category label.
		assertEquals("3 rows, Rs. 430 Category", shown(history) + " " + text(history.getWindow().getDecorView(), R.id.categoryText));

		// custom: the list follows the dates shown (today to today at first), then the picked ones
		period(history, 3);
		// Both custom dates start at today and no entry is dated today, so the list is empty.
		assertEquals("0 rows, Rs. 0, dates", shown(history));
		Fixture.pickDate(history, history.findViewById(R.id.outputdate), daysAgo(45), "history_date_picker");
		Calendar late = Calendar.getInstance();
		late.set(2031, Calendar.JUNE, 1);
		Fixture.pickDate(history, history.findViewById(R.id.output), late, null);
		assertEquals("31-12-2028", text(history.getWindow().getDecorView(), R.id.output)); // years 1985 to 2028 only
		Fixture.pickDate(history, history.findViewById(R.id.output), daysAgo(30), null);
		shot(history, "history_custom");
		// Between 45 and 30 days back, only the 1000 entry from 40 days back falls inside.
		assertEquals("1 rows, Rs. 1000, dates", shown(history));
		period(history, 2);
		period(history, 3);
		// Leaving the custom period and returning keeps the picked dates instead of setting them
		// back to today.
		assertEquals("1 rows, Rs. 1000, dates", shown(history));
	}
}
