/*
 * Checks the account tab of the main screen. It covers the month's spending line, the weekly
 * column chart and the card that a column tap opens, and how the chart numbers its weeks at the
 * start of a year. It also checks the To Earn and To Pay overlays built from group expenses split
 * among three members. Expenses are written through Fixture before the main activity starts. Dates
 * are taken from the real clock, so the assertions branch on where those dates land.
 */
package com.brivotra.myaccount;

import static com.brivotra.myaccount.Fixture.daysAgo;
import static com.brivotra.myaccount.Fixture.idle;
import static com.brivotra.myaccount.Fixture.shot;
import static com.brivotra.myaccount.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.brivotra.BrivoTra;
import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.shapes.barchart.Column;
import com.brivotra.shapes.barchart.ColumnChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAccountOverviewTest {

	@Before
	public void setUp() {
		Fixture.freshApp();
	}

	@After
	public void tearDown() {
		DBAdapter.deInit();
	}

	// the legacy host runs the platform's reveal to its end (the native one needs a render thread)
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void monthTotalWeeklyChartAndWeekCard() throws Exception {
		Fixture.owner();
		Calendar today = Calendar.getInstance();
		Calendar lastWeek = daysAgo(7);
		Fixture.expense("Food", 300, today);
		Fixture.expense("Rent", 1200, lastWeek);
		Fixture.expense("Grocery", 150, lastWeek);
		Fixture.expense("Movie", 40, lastWeek);

		BrivoTra main = Fixture.startMain().get();
		View root = Fixture.myAccount(main).getView();
		// The entries from 7 days back (1200 + 150 + 40 = 1390) count toward this month only if
		// the month has not just turned; on the 5th they lie in the month before, and the line
		// reads Rs. 300.
		int thisMonth = 300 + (lastWeek.get(Calendar.MONTH) == today.get(Calendar.MONTH) ? 1390 : 0);
		assertEquals("Rs. " + thisMonth + " spent this month", text(root, R.id.expense_text));
		assertEquals("Hello Asha!", text(root, R.id.expense_message));
		assertFalse(root.findViewById(R.id.bar_empty_message).isShown());

		// weeks of this year only: last week's column leads unless it lies in last year
		ColumnChartView chart = root.findViewById(R.id.chart);
		List<Column> columns = chart.getColumnChartData().getColumns();
		// When the day 7 days back has a week number not below today's, as happens when it falls
		// in last year's final week, only this week's column is expected.
		boolean sameYear = lastWeek.get(Calendar.WEEK_OF_YEAR) < today.get(Calendar.WEEK_OF_YEAR);
		assertEquals(sameYear ? 2 : 1, columns.size());
		// This week's column is the last one in either case and holds only today's 300.
		assertEquals(300f, columns.get(columns.size() - 1).getValues().get(0).getValue(), 0f);
		// With a single column there is no last-week column to tap, so the rest of the test is
		// skipped.
		if (!sameYear) {
			return;
		}
		// The first column sums last week's three entries, 1200 + 150 + 40 = 1390.
		assertEquals(1390f, columns.get(0).getValues().get(0).getValue(), 0f);

		// a tap on last week's column (left half of the chart) opens its card
		Fixture.tap(chart, chart.getWidth() * 0.4f, chart.getHeight() * 0.5f);
		idle(600);
		// The card's maximum and minimum are that week's largest and smallest single entries, Rent
		// at 1200 and Movie at 40.
		assertEquals("Money spent in this week Rs.1390.0", text(root, R.id.total_amount));
		assertEquals("Maximium amount Rs. 1200.0 on Rent.", text(root, R.id.max_amount));
		assertEquals("Minimium amount Rs. 40.0 on Movie.", text(root, R.id.min_amount));
		assertEquals(true, root.findViewById(R.id.barChartCard).isShown());
	}

	@Test
	public void chartInTheSecondWeekOfTheYearStartsAtWeekOne() throws Exception {
		Fixture.owner();
		Calendar newYear = Calendar.getInstance();
		// This is day 1 of the current year at the current time of day; 7 days later always falls
		// in the year's second week, whatever day a week starts on.
		newYear.set(Calendar.DAY_OF_YEAR, 1);
		Calendar secondWeek = (Calendar) newYear.clone();
		secondWeek.add(Calendar.DAY_OF_MONTH, 7);
		Fixture.expense("Food", 100, newYear);
		Fixture.expense("Rent", 500, secondWeek);

		ActivityController<BrivoTra> main = Fixture.startMain();
		Fixture.myAccount(main.get()).mCalender = secondWeek; // the tab's clock in week 2
		// Pausing and resuming makes the tab rebuild its chart, now against the replaced calendar.
		main.pause().resume();
		ColumnChartView chart = Fixture.myAccount(main.get()).getView().findViewById(R.id.chart);
		List<Column> columns = chart.getColumnChartData().getColumns();
		// Week one's 100 comes first and week two's 500 second, so the chart starts at week one.
		assertEquals(2, columns.size());
		assertEquals(100f, columns.get(0).getValues().get(0).getValue(), 0f);
		assertEquals(500f, columns.get(1).getValues().get(0).getValue(), 0f);
	}

	@Test
	public void toEarnAndToPayAcrossGroups() throws Exception {
		int owner = Fixture.owner();
		int ravi = DBAdapter.insertNewMember("Ravi", "9876500001", "ravi@example.com");
		int meena = DBAdapter.insertNewMember("Meena", "9876500002", "meena@example.com");
		int goa = Fixture.group("Goa", 501, owner, ravi, meena);
		int flat = Fixture.group("Flat", 502, owner, ravi, meena);
		// In Goa, the 600 food is split three ways (200 each) and the 300 travel between the owner
		// and meena (150 each). In Flat, the 1000 rent is split two ways (500 each) and the 90
		// wifi three ways (30 each).
		Fixture.groupExpense(goa, ravi, "ravi@example.com", "Food", 600, owner, ravi, meena);
		Fixture.groupExpense(goa, owner, Fixture.OWNER_EMAIL, "Travel", 300, owner, meena);
		Fixture.groupExpense(flat, ravi, "ravi@example.com", "Rent", 1000, owner, ravi);
		Fixture.groupExpense(flat, owner, Fixture.OWNER_EMAIL, "Wifi", 90, owner, ravi, meena);

		BrivoTra main = Fixture.startMain().get();
		View root = Fixture.myAccount(main).getView();
		root.findViewById(R.id.to_earn_button).performClick();
		idle(300);
		shot(main, "my_account_to_earn");
		View overlay = main.findViewById(R.id.paymentlayout);
		// Only meena owes the owner anything: 150 from Goa plus 30 from Flat, 180 in all. Ravi's
		// 30 for the wifi is outweighed by the 500 the owner owes him in Flat, so he is not
		// listed.
		assertEquals("Rs. 180.00", text(overlay, R.id.total_payment_text));
		ListView members = overlay.findViewById(R.id.persons_name_payearnlist);
		assertEquals(1, members.getAdapter().getCount());
		View meenaRow = members.getChildAt(0);
		assertEquals("Meena Rs. 180.00", text(meenaRow, R.id.member) + " " + text(meenaRow, R.id.amount));

		meenaRow.findViewById(R.id.settleButton).performClick();
		idle(300);
		// ShadowDialog returns the most recently shown dialog, here the per-group split for the
		// tapped row.
		Dialog details = ShadowDialog.getLatestDialog();
		shot(details.getWindow().getDecorView(), "my_account_earn_details");
		ListView split = details.findViewById(R.id.need_to_settle);
		assertEquals("Goa Rs. 150.00", text(split.getChildAt(0), R.id.to_pay_group_name) + " " + text(split.getChildAt(0), R.id.to_pay_amount));
		assertEquals("Flat Rs. 30.00", text(split.getChildAt(1), R.id.to_pay_group_name) + " " + text(split.getChildAt(1), R.id.to_pay_amount));
		details.findViewById(R.id.ok).performClick();
		overlay.findViewById(R.id.okButton).performClick();
		// Once OK is pressed, the overlay is gone from the activity's views, so the lookup finds
		// nothing.
		assertNull(main.findViewById(R.id.paymentlayout));

		// Ravi: 200 for Goa, 500 less his 30 of the wifi for the flat
		root.findViewById(R.id.to_pay_button).performClick();
		idle(300);
		shot(main, "my_account_to_pay");
		overlay = main.findViewById(R.id.paymentlayout);
		assertEquals("Rs. 670.00", text(overlay, R.id.total_payment_text));
		View raviRow = ((ListView) overlay.findViewById(R.id.persons_name_payearnlist)).getChildAt(0);
		assertEquals(" To Ravi Rs. 670.00", text(raviRow, R.id.member) + " " + text(raviRow, R.id.amount));
		overlay.findViewById(R.id.okButton).performClick();
	}
}
