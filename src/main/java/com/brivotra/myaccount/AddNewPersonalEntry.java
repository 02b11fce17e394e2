/*
 * Records one personal expense entered through a form with an amount, a category, a description, a
 * date and a time. onCreate wires the views and sets the date and time to now; the pickers, the
 * category grid and the amount panel then update shared fields such as mtime, Date_Time and
 * mWeekNumber. updateTime and updateDate both end in updateTimeinMilis, so the stored timestamp
 * and week number always follow the last picker change. The Done menu item checks the category and
 * amount, passes everything to three DBAdapter inserts, and then resets the amount and category
 * for the next entry.
 */
package com.brivotra.myaccount;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.adapter.CategoryAdapter;
import com.brivotra.animation.SlideViewAnimation;
import com.brivotra.common.view.FloatingActionButton;
import com.brivotra.database.DBAdapter;
import com.brivotra.datetimepicker.date.DatePickerDialog;
import com.brivotra.datetimepicker.time.RadialPickerLayout;
import com.brivotra.datetimepicker.time.TimePickerDialog;
import com.brivotra.util.BrivoTraUtil;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/*
 * Activity for entering a personal expense.
 */

public class AddNewPersonalEntry extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener ,TimePickerDialog.OnTimeSetListener{
	public static final String TIMEPICKER_TAG = "timepicker";
	
	public static final String DATEPICKER_TAG = "datepicker";
	
	private TextView output;
	private TextView outputdate;
	/**
	 * Epoch milliseconds for the chosen date and time, rebuilt by updateTimeinMilis and stored
	 * with each expense.
	 */
	private long Date_Time;
	private int minute;
	private int hour;
	private int Month;
	private int Year;
	private int Day;
	/**
	 * Week of year for the chosen date, also rebuilt by updateTimeinMilis and passed to the bar
	 * chart insert.
	 */
	private int mWeekNumber;
	private Date mdate;
	/**
	 * Time of day built by updateTime from the picked hour and minute; saved as the expense time
	 * on Done.
	 */
	private Time mtime;
	private TextView personCount;
	private EditText mExpenseValue;
	private LinearLayout mDateLayout;
	private LinearLayout mTimeLayout;
	Date exp_date;
	Time exp_time;
	public int exp_val;
	public String exp_type;
	int mCurrentX = 0;
	int mCurrentY = 0;
	int lastindexX = mCurrentX, lastindexY = mCurrentY;
	private FloatingActionButton mCategoryFloatButton = null;
	private FloatingActionButton mAmountFloatButton = null;
	LinearLayout mCategoryView = null;
	CategoryAdapter mCategoryAapter = null;
	GridView mCategoryGrid = null;
	/**
	 * Starts as the category_height dimension, then holds the height reported by the last closing
	 * slide so the next opening slide can reuse it.
	 */
	int mCategoryViewHeight = 0;
	/**
	 * Grid position of the last tapped category; -1 until the first tap, and not reset by
	 * clearEnteredText.
	 */
	private int mCategoryItemPosition = -1;
	private EditText mDescriptionEditText = null;
	private TextView mCategoryText = null;

	private RelativeLayout amountLayout = null;
	/**
	 * Starts at 0 and is filled from the closing slide of the amount panel, then fed back to the
	 * next opening slide.
	 */
	int mAmountViewHeight = 0;
	private TextView mAmountText = null;

	private LinearLayout layout = null;

	/**
	 * Theme color index read from preferences in onCreate and used to pick the action bar
	 * background.
	 */
	int covertToIntforthemeColor = 1;

	Calendar mCalender;

	DatePickerDialog fromdate;

	static final int TIME_DIALOG_ID = 1111;
	static final int DATE_DIALOG_ID = 1112;

	/*
	 * ******************************************** Function Name: onCreate
	 * function Input parameters:Bundle savedInstanceState
	 * Return value:Nothing Description: Used to input the user information
	 * ********************************************
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_personal_entry);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().setDisplayShowHomeEnabled(false);

		covertToIntforthemeColor = BrivoTraUtil
				.colorFromPreference(AddNewPersonalEntry.this);
		getActionBar().setBackgroundDrawable(
				BrivoTraUtil.themeBackGroudImage(AddNewPersonalEntry.this,
						covertToIntforthemeColor));

		output = (TextView) findViewById(R.id.timeText);
				
		outputdate = (TextView) findViewById(R.id.dateText);

		mExpenseValue = (EditText) findViewById(R.id.expense_amount);

		mCategoryFloatButton = (FloatingActionButton) findViewById(R.id.categoryButton);
		mCategoryView = (LinearLayout) findViewById(R.id.category_grid_view);
		mCategoryGrid = (GridView) findViewById(R.id.categoryGridView);
		mCategoryAapter = new CategoryAdapter(this);
		mCategoryGrid.setAdapter(mCategoryAapter);

		// Initial height for the first slide-open of the category panel, before any closing slide
		// has measured one.
		mCategoryViewHeight = this.getResources().getDimensionPixelSize(
				R.dimen.category_height);
		mCategoryView.setVisibility(View.GONE);

		mDescriptionEditText = (EditText) findViewById(R.id.expense_decription);

		mCategoryText = (TextView) findViewById(R.id.categoryText);

		mAmountFloatButton = (FloatingActionButton) findViewById(R.id.amountButton);
		amountLayout = (RelativeLayout) findViewById(R.id.amountLayout);
		amountLayout.setVisibility(View.GONE);

		mAmountText = (TextView) findViewById(R.id.amountText);
		mDateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		mTimeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		mCalender = Calendar.getInstance();
		
		// Both pickers start at the current date and time and are reused by the click listeners
		// below, so each tap reopens the same dialog instance.
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				AddNewPersonalEntry.this, mCalender.get(Calendar.YEAR),
				mCalender.get(Calendar.MONTH),
				mCalender.get(Calendar.DAY_OF_MONTH), true);
		
		TimePickerDialog timePickerDialog = TimePickerDialog
				.newInstance(AddNewPersonalEntry.this,
						mCalender.get(Calendar.HOUR_OF_DAY),
						mCalender.get(Calendar.MINUTE), false, true);

		// Fields are seeded from the same Calendar so the first updateTime and updateDate calls
		// show and store "now".
		hour = mCalender.get(Calendar.HOUR_OF_DAY);
		minute = mCalender.get(Calendar.MINUTE);
		Month = mCalender.get(Calendar.MONTH);
		Year = mCalender.get(Calendar.YEAR);
		Day = mCalender.get(Calendar.DAY_OF_MONTH);
		mWeekNumber = mCalender.get(Calendar.WEEK_OF_YEAR);
		
		// updateTime must run so mtime is set before Done can save it; updateDate then recomputes
		// Date_Time with all five fields in place.
		updateTime(hour, minute);
		updateDate(Day, Month, Year, hour, minute);

		mCategoryFloatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCategory();
			}
		});

		mAmountFloatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAmount();

			}
		});

		mTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// The options are reapplied before every show, and the tag lets the fragment
				// manager tell this dialog apart from the date picker.
				timePickerDialog.setVibrate(true);
				timePickerDialog.setCloseOnSingleTapMinute(false);
				timePickerDialog.show(getSupportFragmentManager(),
						TIMEPICKER_TAG);
				
			}
		});

		mDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				datePickerDialog.setVibrate(true);
				datePickerDialog.setYearRange(1985, 2028);
				datePickerDialog.setCloseOnSingleTapDay(false);
				datePickerDialog.show(getSupportFragmentManager(),
						DATEPICKER_TAG);
			}
		});

	}
	
	
	/*
	 * ******************************************** Function Name:
	 * onOptionsItemSelected function Input parameters:MenuItem item Return
	 * value:boolean param Description: Used to on options item selected
	 * ********************************************
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean param = false;
		// Returns true for Up and for a saved entry; a rejected Done returns false and keeps every
		// entered value.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			param = true;
			break;

		case R.id.done:
			final String amount = mExpenseValue.getText().toString();
			final String description = mDescriptionEditText.getText()
					.toString();
			final String category = mCategoryText.getText().toString();

			// Category is checked before amount, so only one toast shows per press; the text
			// counts as unset when it is empty or exactly "Category".
			if (category.isEmpty()|| category.matches("Category")) {
				Toast.makeText(
						AddNewPersonalEntry.this,
						getResources().getString(
								R.string.no_expense_category),
						Toast.LENGTH_SHORT).show();
				param = false;
			}

			else if (amount.isEmpty()|| amount.matches("Amount")) {
				Toast.makeText(
						AddNewPersonalEntry.this,
						getResources().getString(
								R.string.no_expense_value),
						Toast.LENGTH_SHORT).show();
				param = false;
			}
			else{
				// Amount is parsed as a whole number, e.g. "250" gives 250, and the same value
				// goes to all three inserts.
				exp_val = Integer.parseInt(amount);
				exp_type = mCategoryText.getText().toString().trim();
				exp_time = mtime;

				DBAdapter.insertExpenseData(exp_type, exp_val, description,
						exp_time, Date_Time);

				// The recent-activities row takes its category name from the adapter array at the
				// last tapped grid position, not from the category TextView.
				DBAdapter.insertExpenseIntoRecentActivities(-1,
						CategoryAdapter.mCategoryText[mCategoryItemPosition],
						0, exp_val, 1, 0, 0, 0, 0, exp_time.toString(),
						Date_Time, 0, 0);

				// The bar chart insert also gets mWeekNumber, so it reflects the date chosen in
				// the picker, not the date the entry was saved.
				DBAdapter.insertExpenseIntoBarChart(exp_val, exp_type,
						mWeekNumber, exp_time, Date_Time);

				Toast.makeText(
						AddNewPersonalEntry.this,
						getResources().getString(
								R.string.expense_added),
						Toast.LENGTH_LONG).show();
				// Runs only after all three inserts have been called.
				clearEnteredText();
				param = true;
				
			}
			
			break;

		default:
			param = super.onOptionsItemSelected(item);
			break;
		}
		return param;

	}

	/**
	 * Puts the amount and category back to their placeholder texts, so Done is rejected again
	 * until both are chosen once more. The description, date and time are kept.
	 */
	private void clearEnteredText() {
		mExpenseValue.setText("");
		mAmountText.setText(getResources().getString(R.string.amount));
		mCategoryText.setText(getResources().getString(R.string.category));
		mCategoryFloatButton.setImageDrawable(getResources().getDrawable(
				R.drawable.category_white_24dp));
	}

	/*
	 * ******************************************** Function Name: onResume
	 * function Input parameters:Nothing Return value:Nothing Description: Used
	 * to on resume ********************************************
	 */

	protected void onResume() {
		super.onResume();
	}


	/*
	 * ******************************************** Function Name: onDestroy
	 * function Input parameters:Nothing Return value:Nothing Description: Used
	 * to on destroy ********************************************
	 */

	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * ******************************************** Function Name:
	 * onCreateOptionsMenu function Input parameters:Menu menu Return
	 * value:Boolean param Description: Used to on create options menu
	 * ********************************************
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.done, menu);
		return true;

	}
	/*
	 * ******************************************** Function Name: onPause
	 * function Input parameters:Nothing Return value:Nothing Description: Used
	 * to on pause ********************************************
	 */

	protected void onPause() {
		super.onPause();
	}
	/*
	 * ******************************************** Function Name: updateTime
	 * function Input parameters:int hours,int mins Return value:Nothing
	 * Description: updateTime ********************************************
	 */
	private void updateTime(int hours, int mins) {

		// Starts from a Time at epoch 0 and sets only the hour and minute, so the stored value
		// carries just the picked time of day.
		mtime = new Time(0);
		mtime.setHours(hours);
		mtime.setMinutes(mins);

		String timeSet = "";
		// Turns 24-hour time into 12-hour text: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM,
		// and 1 to 11 stay AM.
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		String minutes = "";
		// Pads minutes below ten, so 9:05 shows as "9:05" and not "9:5".
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		// Reads the hour and minute fields, not these locals, which have already been changed for
		// display; onTimeSet sets those fields before it calls here.
		updateTimeinMilis();

		// Append in a StringBuilder
		String aTime = hours + ":" + minutes;

		output.setText(new StringBuilder(aTime).append(" ").append(timeSet));
	}

	/*
	 * ******************************************** Function Name: updateDate
	 * function Input parameters:int intDay, int intMonth, int intYear, int
	 * Hour, int min Return value:Nothing Description:
	 * updateDate ********************************************
	 */
	private void updateDate(int intDay, int intMonth, int intYear, int Hour,
			int min) {

		// Copies the arguments into the fields first, because updateTimeinMilis reads the fields.
		Year = intYear;
		Month = intMonth;
		Day = intDay;
		hour = Hour;
		minute = min;

		updateTimeinMilis();

		BrivoTraUtil.setdate(intYear, intMonth, intDay);
		
		// Shows day-month-year; Month is zero-based as in Calendar, so January (0) shows as 1.
		outputdate.setText(new StringBuilder().append(String.valueOf(Day)).append("-").append(String.valueOf(Month + 1))
				.append("-").append(String.valueOf(Year)));
	}

	/*
	 * ******************************************** Function Name:
	 * updateTimeinMilis function Input parameters:Nothing Return value:Nothing
	 * Description: updateTimeinMilis ********************************************
	 */
	private void updateTimeinMilis() {

		// Only year, month, day, hour and minute are set, so seconds and milliseconds keep the
		// clock values from this call.
		Calendar newDate = Calendar.getInstance();
		newDate.set(Year, Month, Day, hour, minute);
		Date_Time = newDate.getTimeInMillis();
		// Week number comes from the chosen date, so changing the date can move the expense to
		// another week.
		mWeekNumber = newDate.get(Calendar.WEEK_OF_YEAR);

	}

	/*
	 * ******************************************** Function Name: onTimeSet
	 * function Input parameters:RadialPickerLayout view, int hourOfDay,
	 * int minutes Return value:Nothing Description: onTimeSet
	 * ********************************************
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes) {

		hour = hourOfDay;
		minute = minutes;

		// updateTime also refreshes Date_Time and mWeekNumber through updateTimeinMilis.
		updateTime(hour, minute);

	}

	/*
	 * ******************************************** Function Name: onDateSet
	 * function Input parameters:DatePickerDialog datePickerDialog, int intYear,
	 * int intMonth, int intDay Return value:Nothing Description:
	 * onDateSet ********************************************
	 */
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog,
			int intYear, int intMonth, int intDay) {

		Day = intDay;
		Month = intMonth;
		Year = intYear;

		// Passes the current hour and minute along so the recomputed timestamp keeps the time
		// already chosen.
		updateDate(Day, Month, Year, hour, minute);
	}

	/*
	 * ******************************************** Function Name: showCategory
	 * function Input parameters:Nothing Return value:Nothing Description:
	 * showCategory ********************************************
	 */

	private void showCategory() {

		// Visible panel: a slide with flag 1 runs and its height is kept. Otherwise: a slide with
		// flag 0 runs, using the saved height.
		if (mCategoryView.getVisibility() == LinearLayout.VISIBLE) {
			final SlideViewAnimation a = new SlideViewAnimation(mCategoryView,
					500, 1);
			mCategoryViewHeight = a.getHeight();
			mCategoryView.startAnimation(a);
		} else {
			final SlideViewAnimation a = new SlideViewAnimation(mCategoryView,
					500, 0);
			a.setHeight(mCategoryViewHeight);
			mCategoryView.startAnimation(a);

		}

		// Hides the keyboard that the description field may have opened, so it does not cover the
		// grid.
		setHideSoftKeyboard(mDescriptionEditText);
		// Set to VISIBLE in both branches so the slide animation has a view to draw on.
		mCategoryView.setVisibility(View.VISIBLE);
		// The item listener is set again on each call; the newest one replaces the last.
		mCategoryGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Stores the position for the recent-activities insert on Done, and shows
						// that category's white icon and name.
						mCategoryItemPosition = position;
						mCategoryFloatButton.setImageBitmap(null);
						mCategoryFloatButton
								.setImageDrawable(getResources()
										.getDrawable(
												CategoryAdapter.mCategoryWhiteImageId[position]));
						mCategoryText
								.setText(CategoryAdapter.mCategoryText[position]);
						// Closes the panel after a pick by starting the same closing slide used by
						// the toggle above, and keeps its height.
						if (mCategoryView.getVisibility() == LinearLayout.VISIBLE) {
							final SlideViewAnimation a = new SlideViewAnimation(
									mCategoryView, 500,
									1);
							mCategoryViewHeight = a.getHeight();
							mCategoryView.startAnimation(a);
						}

					}
				});

	}

	/*
	 * ******************************************** Function Name: showAmount
	 * function Input parameters:Nothing Return value:Nothing Description:
	 * showAmount ********************************************
	 */
	private void showAmount() {
		// Closing hides the keyboard and copies any typed amount onto the label; an empty field
		// leaves the label unchanged.
		if (amountLayout.getVisibility() == LinearLayout.VISIBLE) {
			final SlideViewAnimation a = new SlideViewAnimation(amountLayout,
					200, 1);
			setHideSoftKeyboard(mExpenseValue);
			mAmountViewHeight = a.getHeight();
			amountLayout.startAnimation(a);

			final String amt = mExpenseValue.getText().toString();

			if (!amt.equals("")) {
				mAmountText.setText(amt);
			}
		} else {
			final SlideViewAnimation a = new SlideViewAnimation(amountLayout,
					200, 0);
			// Opening reuses the height saved by the last closing slide, which is 0 before the
			// panel has ever closed.
			a.setHeight(mAmountViewHeight);
			amountLayout.startAnimation(a);
			// Forces the keyboard up for the amount field so the user can type at once.
			setShowSoftKeyboard(mExpenseValue);

		}

		// Set to VISIBLE after either branch so the slide animation runs on a shown view.
		amountLayout.setVisibility(View.VISIBLE);
	}

	/*
	 * ******************************************** Function Name:
	 * setHideSoftKeyboard function Input parameters: EditText editText. Return
	 * value: Nothing. Description: This function is used to hide the soft key
	 * board.
	 * ********************************************
	 */
	private void setHideSoftKeyboard(EditText editText) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden by using the window token of the given field, so that field must
		// be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/*
	 * ******************************************** Function Name:
	 * setShowSoftKeyboard function Input parameters: EditText editText. Return
	 * value: Nothing. Description: This function is used to show the soft key
	 * board.
	 * ********************************************
	 */
	private void setShowSoftKeyboard(EditText editText) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even if the field does not yet have focus.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

}
