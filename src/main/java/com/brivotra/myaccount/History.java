/*
 * Shows a list of expense records and their total, filtered by a time range and an optional
 * category. The range comes from a spinner of preset periods or from two date pickers, and the
 * category from a sliding grid. Every path sets the shared bounds mStarttime and mEndtime in epoch
 * milliseconds and reads the category label. It then calls DBAdapter.getOwnExpenseData and hands
 * the rows to showList, which rebuilds the list adapter and adds up the amounts. DBAdapter.init is
 * called before the spinner gets its listener and its initial selection, so the database is set up
 * before any query runs.
 */
package com.brivotra.myaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivotra.R;
import com.brivotra.adapter.CategoryAdapter;
import com.brivotra.animation.SlideViewAnimation;
import com.brivotra.common.view.FloatingActionButton;
import com.brivotra.database.DBAdapter;
import com.brivotra.datetimepicker.date.DatePickerDialog;
import com.brivotra.util.BrivoTraUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class History extends FragmentActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Positions of the entries in the time_category spinner array; inflatingFromSpinner switches
	 * on them, so their order must match that array.
	 */
	private final int LAST_WEEK = 0;
	private final int LAST_MONTH = 1;
	private final int LAST_YEAR = 2;
	private final int CUSTOM = 3;
	private FloatingActionButton mCategoryFloatButton=null,mResetButton=null;
	private EditText mDescriptionEditText;
	private TextView mCategoryText,mDisplayAmount;
	private ListView mListView;
	private Spinner mSpinner;
	LinearLayout mDatePicker=null;
	RelativeLayout mCategoryView=null;
	CategoryAdapter mCategoryAapter=null;
	GridView mCategoryGrid=null;
	/**
	 * Index of the grid cell last tapped in the category grid, or -1 if none has been tapped.
	 */
	private int mCategoryItemPosition = -1;
	private TextView mFromDate;
	private TextView mToDate;
	private Button mRetrieve;
	/**
	 * Day, month and year of the custom from and to dates in Calendar form; months are zero-based
	 * and get +1 only in the labels.
	 */
	private int mFromYear,mToYear;
	private int mFromMonth,mToMonth;
	private int mFromDay,mToDay;
	public Context mContext;
	private DBAdapter dbhelper;
	/**
	 * Bounds of the current query, written by the date helpers, the spinner presets and reset, and
	 * read by every query.
	 */
	long mStarttime;
	long mEndtime;
	int mChoosentime;
	public static final String DATEPICKER_TAG = "datepicker";
	DatePickerDialog fromdate;
	/**
	 * The theme color index is read from preferences once and turned into colors by BrivoTraUtil;
	 * the two heights are saved when a panel collapses so it can expand back to the same size.
	 */
	int mCategoryViewHeight=0,mDatePickerViewHeight=0,covertToIntforthemeColor=1;
	/**
	 * Bounds set from today's date in onCreate (00:00 to 23:59), which the reset button puts back.
	 */
	private long mOriginalStartTime,mOriginalEndTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.history);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		covertToIntforthemeColor =  BrivoTraUtil.colorFromPreference(this);

		getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this, covertToIntforthemeColor));
		mContext=this;
		mDisplayAmount = (TextView) findViewById(R.id.totalAmount);
		mDisplayAmount.setTextColor(BrivoTraUtil.changeInttoColor(mContext, covertToIntforthemeColor));

		mDatePicker = (LinearLayout) findViewById(R.id.datepicker);
		final DatePickerDialog.OnDateSetListener from_dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog fromDatePickerDialog, int year, int month, int day) {
				updateDate(day, month, year);
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				String Category = mCategoryText.getText().toString();

				// The placeholder label "Category" means nothing was picked, so an empty filter
				// string is passed instead.
				if (Category.equals("Category")) {

					Category = "";
				}
				Calendar c = Calendar.getInstance();
				c.set(mToYear, mToMonth, mToDay, 23, 59);
				mEndtime = c.getTimeInMillis();

				if (mStarttime > mEndtime) {

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_date), Toast.LENGTH_LONG).show();

				}
				list = DBAdapter.getOwnExpenseData(mStarttime, mEndtime, Category);
				showList(list);
			}
		};
		final DatePickerDialog.OnDateSetListener to_dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePickerDialog toDatePickerDialog, int year, int month, int day) {

				updateToDate(day, month, year);

				ArrayList<HashMap> list = new ArrayList<HashMap>();
				String Category = mCategoryText.getText().toString();
				if (Category.equals("Category")) {

					Category = "";
				}
				Calendar c = Calendar.getInstance();
				// Mirrors the from-date listener: the start bound is rebuilt at 00:00 of the
				// stored from-date before the query runs.
				c.set(mFromYear, mFromMonth, mFromDay, 0, 0);
				mStarttime = c.getTimeInMillis();

				if (mStarttime > mEndtime) {

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.invalid_date), Toast.LENGTH_LONG).show();

				}
				list = DBAdapter.getOwnExpenseData(mStarttime, mEndtime, Category);
				showList(list);

			}
		};
		mFromDate = (TextView) findViewById(R.id.outputdate);
		mFromDate.setTextColor(BrivoTraUtil.changeInttoColor(mContext, covertToIntforthemeColor));
		// Both pickers open on today's date, and the same Calendar also seeds the initial from and
		// to labels.
		Calendar c = Calendar.getInstance();
		final DatePickerDialog fromDatePickerDialog = DatePickerDialog.newInstance(from_dateListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);

		
			// Sets mStarttime to 00:00 today and fills the from label; that value is kept as the
			// reset start.
			updateDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
			mOriginalStartTime = mStarttime;
		
		mFromDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				fromDatePickerDialog.setVibrate(true);
				// Limits the years the picker offers; both dialogs use the same range and the same
				// fragment tag.
				fromDatePickerDialog.setYearRange(1985, 2028);
				fromDatePickerDialog.setCloseOnSingleTapDay(false);
				fromDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			}
		});
		
		mToDate = (TextView) findViewById(R.id.output);
		mToDate.setTextColor(BrivoTraUtil.changeInttoColor(mContext, covertToIntforthemeColor));
		final DatePickerDialog toDatePickerDialog = DatePickerDialog.newInstance(to_dateListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);

		
			// Sets mEndtime to 23:59 today, so the reset range covers the whole of today.
			updateToDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
			mOriginalEndTime = mEndtime;
		
		mToDate.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				toDatePickerDialog.setVibrate(true);
				toDatePickerDialog.setYearRange(1985, 2028);
				toDatePickerDialog.setCloseOnSingleTapDay(false);
				toDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
				
			}
		});
		
		mCategoryFloatButton = (FloatingActionButton) findViewById(R.id.categoryButton);
		
		mCategoryView=(RelativeLayout)findViewById(R.id.category_grid_view);
		mCategoryGrid=(GridView)findViewById(R.id.categoryGridView);
		mCategoryAapter=new CategoryAdapter(this);
		mCategoryGrid.setAdapter(mCategoryAapter);
		mCategoryViewHeight=getResources().getDimensionPixelSize(R.dimen.category_height);
		mCategoryView.setVisibility(View.GONE);
		mCategoryText = (TextView) findViewById(R.id.categoryText);
		mCategoryFloatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showCategory();
				
				
			}
		});
		mResetButton=(FloatingActionButton)findViewById(R.id.resetButton);
		mResetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset puts back the saved bounds and the placeholder label, which inflateList
				// treats as no category filter.
				mStarttime = mOriginalStartTime;
				mEndtime = mOriginalEndTime;
				mCategoryFloatButton.setImageDrawable(getResources().getDrawable(R.drawable.category_white_24dp));
				mCategoryText.setText("Category");
				mSpinner.setSelection(LAST_MONTH);
				// setSelection does not fire the listener when the position is unchanged
				if (mSpinner.getSelectedItemPosition() == LAST_MONTH) {
					
					// inflatingFromSpinner then replaces the restored bounds with the last-month
					// range ending now and runs the query.
					inflatingFromSpinner(LAST_MONTH);
				} else {
					
					mSpinner.setSelection(LAST_MONTH);
				}
			}
		});
		// Uses the application context so the database helper does not hold on to this activity.
		DBAdapter.init(getApplicationContext());
		mSpinner = (Spinner) findViewById(R.id.time_category);
		// Tints the spinner background in the theme color.
		mSpinner.getBackground().setColorFilter(BrivoTraUtil.changeInttoColor(this, covertToIntforthemeColor), PorterDuff.Mode.SRC_ATOP);
		mSpinner.setOnItemSelectedListener(this);

		mListView = (ListView) findViewById(R.id.listview);
	

		// Entries come from R.array.time_category, and the same layout is used for the closed
		// spinner and its dropdown rows.
		ArrayAdapter<CharSequence> timeadapter = ArrayAdapter.createFromResource(this, R.array.time_category,
				R.layout.dropdown_list_item);

		timeadapter.setDropDownViewResource(R.layout.dropdown_list_item);
		mSpinner.setAdapter(timeadapter);
		// Starts on the last-month preset; the listener set above runs the first query once the
		// selection is delivered.
		mSpinner.setSelection(LAST_MONTH);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Expands the custom date panel to the height saved by hideDatePicker; that height stays 0
	 * until the panel has been collapsed once.
	 */
	private void showDatePicker() {
		final SlideViewAnimation a =new SlideViewAnimation(mDatePicker, 100, 0);
		a.setHeight(mDatePickerViewHeight);
		mDatePicker.startAnimation(a);
		
		
	}
	/**
	 * Collapses the panel only when it is visible and saves the height the animation reports, for
	 * the next expand.
	 */
	private void hideDatePicker(){
		
	if(mDatePicker.getVisibility() == View.VISIBLE){
			final SlideViewAnimation a =new SlideViewAnimation(mDatePicker, 100, 1);
			mDatePickerViewHeight = a.getHeight();
			mDatePicker.startAnimation(a);
		}
		
	}
	/**
	 * Toggles the category grid: it collapses if visible and saves its height, otherwise it
	 * expands to the saved height, which starts at the category_height dimension.
	 */
	private void showCategory() {
		
		if(mCategoryView.getVisibility() == View.VISIBLE){
			final SlideViewAnimation a =new SlideViewAnimation(mCategoryView, 500, 1);
			mCategoryViewHeight = a.getHeight();
			mCategoryView.startAnimation(a);
		}else {
			final SlideViewAnimation a =new SlideViewAnimation(mCategoryView, 500, 0);
			a.setHeight(mCategoryViewHeight);
			mCategoryView.startAnimation(a);
		}
		mCategoryView.setVisibility(View.VISIBLE);
		// The click listener is attached again on each toggle, replacing the previous one.
		mCategoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				// The position indexes CategoryAdapter's parallel arrays of white icons and
				// category names, so the button icon and the label stay matched.
				mCategoryItemPosition = position;
				mCategoryFloatButton.setImageBitmap(null);
				mCategoryFloatButton.setImageDrawable(getResources().getDrawable(
						CategoryAdapter.mCategoryWhiteImageId[position]));
				mCategoryText.setText(CategoryAdapter.mCategoryText[position]);
				if(mCategoryView.getVisibility() == View.VISIBLE){
					final SlideViewAnimation a =new SlideViewAnimation(mCategoryView, 500, 1);
					mCategoryViewHeight = a.getHeight();
					mCategoryView.startAnimation(a);
				}
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				String Category = mCategoryText.getText().toString();
				if (Category.equals("Category")) {

					Category = "";
				}
				
				// Queries with the new category and the current bounds, whichever way they were
				// last set.
				list = DBAdapter.getOwnExpenseData(mStarttime, mEndtime, Category);
				showList(list);

			}
		});
		
	}
	
/**
 * The action bar home arrow closes the activity; other items go to the default handling.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {

	boolean result = false;
	switch (item.getItemId()) {
	case android.R.id.home:
			finish();
			result = true;
			break;
	
		
	default:
		result = super.onOptionsItemSelected(item);
	}
	return result;
}
@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Each spinner selection recomputes the bounds and runs the query.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		inflatingFromSpinner(position);
	
	}
	
	/**
	 * For the presets, the end is the current instant and the start is the same time of day, one
	 * week, month or year earlier. Calendar's lenient set rolls out-of-range fields over: day 3
	 * minus 7 gives day -4, which lands on the 27th of a 31-day previous month, and month 0 minus
	 * 1 gives December of the previous year.
	 */
	private void inflatingFromSpinner(int position){
		Calendar c = Calendar.getInstance();
		mEndtime = c.getTimeInMillis();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

			switch (position) {
			case LAST_WEEK:
				c.set(year, month, day - 7);
				mStarttime = c.getTimeInMillis();
				hideDatePicker();
				break;
			case LAST_MONTH:
				c.set(year, month - 1, day);
				mStarttime = c.getTimeInMillis();
				hideDatePicker();
				break;
			case LAST_YEAR:
				c.set(year - 1, month, day);
				mStarttime = c.getTimeInMillis();
				hideDatePicker();
				break;
			case CUSTOM:
				// Applies the stored custom dates again, so the bounds go back to the full-day
				// picker range before the panel opens.
				updateDate(mFromDay, mFromMonth, mFromYear);
				updateToDate(mToDay, mToMonth, mToYear);
				showDatePicker();
				break;
			default:
				break;
			}
		
		// Runs for every position, including values that match no case, using whatever bounds are
		// set.
		inflateList();
		
	}
	private void inflateList(){
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		String Category = mCategoryText.getText().toString();
		// the placeholder label means no category filter
		if (Category.equals("Category")) {

			Category = "";
		}
		list = DBAdapter.getOwnExpenseData(mStarttime, mEndtime, Category);
		showList(list);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Looks up the category label again and queries with its text exactly as shown, using the
	 * current bounds.
	 */
	@Override
	public void onClick(View v) {

		ArrayList<HashMap> list = new ArrayList<HashMap>();
		mCategoryText = (TextView) findViewById(R.id.categoryText);
		String Category = mCategoryText.getText().toString();

		list = DBAdapter.getOwnExpenseData(mStarttime, mEndtime, Category);
		showList(list);

	}

	/**
	 * Binds each row map, read through the keys expense_type, expense_value, expense_date and
	 * description, to a list item, and reuses views through a tagged ViewHolder.
	 */
	public class ListviewAdapter extends BaseAdapter {
		Activity activity;
		private SimpleDateFormat dateformatter;
		public ArrayList<HashMap> list;

		public ListviewAdapter(Activity activity, ArrayList<HashMap> list) {
			this.activity = activity;
			this.list = list;

		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = activity.getLayoutInflater();

			// Inflates only when no recycled view is given; the holder stored as the tag lets
			// later calls skip the findViewById lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.my_account_history_list_item, null);
				holder = new ViewHolder();
				holder.categoryIcon = (ImageButton) view.findViewById(R.id.e_type);
				holder.amountText = (TextView) view.findViewById(R.id.e_amount);
				holder.dateText = (TextView) view.findViewById(R.id.e_date);
				holder.categoryNameText = (TextView) view.findViewById(R.id.category);
				holder.descriptionText = (TextView) view.findViewById(R.id.category_description);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// English weekday, two-digit day, short month name and four-digit year, followed by a
			// trailing space.
			dateformatter = new SimpleDateFormat("E, dd MMM yyyy ", Locale.ENGLISH);
			HashMap map = new HashMap();
			map = list.get(position);

			String Category = map.get("expense_type").toString();
			holder.categoryIcon.setImageDrawable(BrivoTraUtil.getCategoryImageDrawable(Category));
			holder.categoryIcon.setBackgroundDrawable(BrivoTraUtil.getCategoryCircularBackground(Category, mContext));
			holder.amountText.setText(String.format(getResources().getString(R.string.display_amount), map.get("expense_value")));
			// expense_date must be a Date or a Number, the types that DateFormat.format accepts.
			holder.dateText.setText(dateformatter.format(map.get("expense_date")));
			// An empty description hides its line, so a recycled view never shows text left over
			// from another row.
			if(!map.get("description").toString().equals("")){
				holder.descriptionText.setText(map.get("description").toString());
				holder.descriptionText.setVisibility(View.VISIBLE);
			} else{
				holder.descriptionText.setVisibility(View.GONE);
			}
			
			holder.categoryNameText.setText(Category);
			
			return view;
		}

		private class ViewHolder {
			ImageButton categoryIcon;
			TextView amountText;
			TextView dateText;
			TextView categoryNameText,descriptionText;
		}

	}

	/**
	 * Builds a new adapter on every call and recomputes the total: rows worth 120 and 80 show 200,
	 * and an empty list shows 0.
	 */
	private void showList(ArrayList<HashMap> list) {
		ListviewAdapter adapter = new ListviewAdapter(this, list);
		mListView.setAdapter(adapter);

		mListView.invalidate();
		int amount =0;
		for(HashMap map:list){ 
			// Each expense_value must be an Integer, or the cast throws a ClassCastException.
			amount = amount+ (Integer)map.get("expense_value");
		}
		mDisplayAmount.setText(String.format(getResources().getString(R.string.display_amount),amount));

	}

	/**
	 * Saves the from-date fields and sets the start bound to 00:00 of that day; the label adds 1
	 * to the month, so day 5 of month index 2 reads 5-3 followed by the year.
	 */
	private void updateDate(int day, int month, int year) {
		mFromYear = year;
		mFromMonth = month;
		mFromDay = day;

		Calendar newDate = Calendar.getInstance();
		newDate.set(year, month, day, 0, 0);
		mStarttime = newDate.getTimeInMillis();
		mFromDate.setText(new StringBuilder().append(String.valueOf(day)).append("-").append(String.valueOf(month + 1)).append("-")
				.append(String.valueOf(year)));

	}

	private void updateToDate(int day, int month, int year) {
		mToYear = year;
		mToMonth = month;
		mToDay = day;

		Calendar newDate = Calendar.getInstance();
		// 23:59 keeps the chosen day inside the range, so a from and to date on the same day still
		// cover that day.
		newDate.set(year, month, day, 23, 59);
		mEndtime = newDate.getTimeInMillis();
		mToDate.setText(new StringBuilder().append(String.valueOf(day)).append("-").append(String.valueOf(month + 1)).append("-")
				.append(String.valueOf(year)));
	}

}
