package com.brivotra.myaccount;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.sql.Time;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		DBAdapter.deInit();
		DBAdapter.init(app);
		new BrivoTraUtil(app);
	}

	@After
	public void tearDown() {
		DBAdapter.deInit();
	}

	private static long daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 5);
		return c.getTimeInMillis();
	}

	private static void expense(String category, int value, int daysAgo) {
		DBAdapter.insertExpenseData(category, value, "", new Time(daysAgo(daysAgo)), daysAgo(daysAgo));
	}

	private static void pickDate(History history, View dateView, int daysAgo) {
		dateView.performClick();
		Screens.idle(100);
		DialogFragment picker = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("datepicker");
		View dialog = picker.getDialog().getWindow().getDecorView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Screens.find(dialog, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		Screens.withText(dialog, "OK").performClick();
		Screens.idle(300);
	}

	private static String state(History history) {
		ListView list = history.findViewById(R.id.listview);
		return list.getAdapter().getCount() + " " + ((TextView) history.findViewById(R.id.totalAmount)).getText()
				+ " dates:" + history.findViewById(R.id.datepicker).isShown();
	}

	@Test
	public void filters() {
		expense("Food", 100, 1);
		expense("Food", 250, 3);
		expense("Rent", 1000, 40);
		expense("Movie", 300, 200);

		History history = Robolectric.buildActivity(History.class).setup().get();
		Screens.idle(300);
		Screens.shot(history, "history_last_month");
		System.out.println("last month " + state(history));

		Spinner spinner = history.findViewById(R.id.time_category);
		spinner.setSelection(0);
		Screens.idle(300);
		System.out.println("last week " + state(history));
		spinner.setSelection(2);
		Screens.idle(300);
		System.out.println("last year " + state(history));

		history.findViewById(R.id.categoryButton).performClick();
		Screens.idle(600);
		GridView grid = history.findViewById(R.id.categoryGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Screens.idle(600);
		Screens.shot(history, "history_food_year");
		System.out.println("food year " + state(history));

		history.findViewById(R.id.resetButton).performClick();
		Screens.idle(300);
		System.out.println("reset " + state(history));

		spinner.setSelection(3);
		Screens.idle(300);
		System.out.println("custom " + state(history));
		pickDate(history, history.findViewById(R.id.outputdate), 45);
		pickDate(history, history.findViewById(R.id.output), 30);
		Screens.shot(history, "history_custom");
		System.out.println("custom picked " + state(history));
		spinner.setSelection(2);
		Screens.idle(300);
		spinner.setSelection(3);
		Screens.idle(300);
		System.out.println("custom again " + state(history));
	}
}
