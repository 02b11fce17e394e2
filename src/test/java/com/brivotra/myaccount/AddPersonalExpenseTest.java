package com.brivotra.myaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddPersonalExpenseTest {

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

	@Test
	public void addsAnExpense() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddNewPersonalEntry.class).putExtra("entry_type", 1);
		ActivityController<AddNewPersonalEntry> controller = Robolectric.buildActivity(AddNewPersonalEntry.class, intent).setup();
		AddNewPersonalEntry activity = controller.get();
		Screens.idle(100);
		Screens.shot(activity, "add_entry_empty");

		shadowOf(activity).clickMenuItem(R.id.done);
		assertEquals(activity.getString(R.string.no_expense_category), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.categoryButton).performClick();
		Screens.idle(600);
		Screens.shot(activity, "add_entry_categories");
		GridView grid = activity.findViewById(R.id.categoryGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Screens.idle(600);

		shadowOf(activity).clickMenuItem(R.id.done);
		assertEquals(activity.getString(R.string.no_expense_value), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.amountButton).performClick();
		Screens.idle(300);
		((EditText) activity.findViewById(R.id.expense_amount)).setText("250");
		activity.findViewById(R.id.amountButton).performClick();
		((EditText) activity.findViewById(R.id.expense_decription)).setText("Lunch");
		Screens.idle(300);

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -7);
		activity.findViewById(R.id.dateLayout).performClick();
		Screens.idle(100);
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
		View dialogView = picker.getDialog().getWindow().getDecorView();
		Screens.shot(dialogView, "add_entry_date_picker");
		Screens.find(dialogView, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		Screens.withText(dialogView, "OK").performClick();
		Screens.idle(100);

		activity.findViewById(R.id.timeLayout).performClick();
		Screens.idle(100);
		picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timepicker");
		dialogView = picker.getDialog().getWindow().getDecorView();
		Screens.shot(dialogView, "add_entry_time_picker");
		TimePicker time = Screens.find(dialogView, TimePicker.class);
		time.setCurrentHour(13);
		time.setCurrentMinute(5);
		Screens.withText(dialogView, "OK").performClick();
		Screens.idle(100);
		Screens.shot(activity, "add_entry_filled");

		shadowOf(activity).clickMenuItem(R.id.done);
		assertEquals(activity.getString(R.string.expense_added), ShadowToast.getTextOfLatestToast());
		Screens.idle(600);
		Screens.shot(activity, "add_entry_after_done");

		Cursor expense = DBAdapter.getAllData(DBAdapter.EXPENSE_TABLE_NAME);
		expense.moveToFirst();
		System.out.println("rows " + expense.getCount() + " " + expense.getString(0) + " " + expense.getString(1) + " " + expense.getString(2) + " " + expense.getString(3) + " " + expense.getString(4));
	}
}
