package com.brivotra.datetimepicker.date;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog: a header with the chosen date over the framework's own date picker, and
 * Cancel and Done buttons. Done hands the date to the OnDateSetListener; the month is zero-based,
 * as in Calendar. The same instance can be shown again and again: each showing starts from the
 * date given to newInstance. Only the years of setYearRange can be picked.
 */
public class DatePickerDialog extends DialogFragment implements DatePickerController,
		DatePicker.OnDateChangedListener {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	interface OnDateChangedListener {
		void onDateChanged();
	}

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";

	private OnDateSetListener mCallBack;
	private final Calendar mCalendar = Calendar.getInstance();
	private final ArrayList<OnDateChangedListener> mListeners = new ArrayList<OnDateChangedListener>();
	private int mMinYear = 1900;
	private int mMaxYear = 2100;
	private boolean mVibrate = true;
	private boolean mCloseOnSingleTapDay;
	private DatePicker mDatePicker;

	public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, monthOfYear);
		args.putInt(KEY_DAY, dayOfMonth);
		dialog.setArguments(args);
		dialog.mCallBack = callBack;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		mVibrate = vibrate;
	}

	public void setYearRange(int minYear, int maxYear) {
		if (maxYear < minYear) {
			throw new IllegalArgumentException("Year end must be larger than year start");
		}
		mMinYear = minYear;
		mMaxYear = maxYear;
		applyYearRange();
	}

	/**
	 * True closes the dialog as soon as a day is picked; false waits for Done.
	 */
	public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
		mCloseOnSingleTapDay = closeOnSingleTapDay;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		mCalendar.set(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
		mListeners.clear();

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		final TextView header = new TextView(getActivity());
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		header.setTextColor(Color.WHITE);
		header.setBackgroundColor(Color.rgb(0x45, 0x5A, 0x64));
		header.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		header.setPadding(pad, pad, pad, pad);
		root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		registerOnDateChangedListener(new OnDateChangedListener() {
			@Override
			public void onDateChanged() {
				header.setText(new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault())
						.format(mCalendar.getTime()));
			}
		});

		mDatePicker = new DatePicker(getActivity());
		if (Build.VERSION.SDK_INT >= 21) {
			mDatePicker.setFirstDayOfWeek(getFirstDayOfWeek());
		}
		applyYearRange();
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), this);
		LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(mDatePicker, pickerParams);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(getActivity());
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate();
				dismiss();
			}
		});
		buttons.addView(cancel);
		Button done = new Button(getActivity());
		done.setText(android.R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneButtonClick();
			}
		});
		buttons.addView(done);
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		updateDisplay();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mDatePicker = null;
	}

	private void onDoneButtonClick() {
		tryVibrate();
		if (mDatePicker != null) {
			// A value being typed into a spinner counts once the picker loses focus.
			mDatePicker.clearFocus();
		}
		if (mCallBack != null) {
			mCallBack.onDateSet(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
		}
		dismiss();
	}

	/**
	 * The framework picker reports each change; a change of the year alone is a year pick, any
	 * other change a day pick.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (year != mCalendar.get(Calendar.YEAR) && monthOfYear == mCalendar.get(Calendar.MONTH)
				&& dayOfMonth == mCalendar.get(Calendar.DAY_OF_MONTH)) {
			onYearSelected(year);
		} else {
			onDayOfMonthSelected(year, monthOfYear, dayOfMonth);
		}
	}

	private void applyYearRange() {
		if (mDatePicker == null) {
			return;
		}
		Calendar bound = Calendar.getInstance();
		bound.clear();
		bound.set(mMinYear, Calendar.JANUARY, 1);
		long min = bound.getTimeInMillis();
		bound.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
		long max = bound.getTimeInMillis();
		// The new bounds may lie wholly before or after the old ones, so widen first and narrow
		// after.
		mDatePicker.setMinDate(Math.min(min, mDatePicker.getMinDate()));
		mDatePicker.setMaxDate(max);
		mDatePicker.setMinDate(min);
	}

	private void updateDisplay() {
		for (OnDateChangedListener listener : mListeners) {
			listener.onDateChanged();
		}
	}

	@Override
	public SimpleMonthAdapter.CalendarDay getSelectedDay() {
		return new SimpleMonthAdapter.CalendarDay(mCalendar);
	}

	@Override
	public int getMinYear() {
		return mMinYear;
	}

	@Override
	public int getMaxYear() {
		return mMaxYear;
	}

	@Override
	public void onYearSelected(int year) {
		// Keeps the month; 29 February of a leap year becomes the 28th in another year.
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.YEAR, Math.max(mMinYear, Math.min(mMaxYear, year)));
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		tryVibrate();
		updateDisplay();
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		mCalendar.set(year, month, day);
		tryVibrate();
		updateDisplay();
		if (mCloseOnSingleTapDay) {
			onDoneButtonClick();
		}
	}

	@Override
	public void registerOnDateChangedListener(OnDateChangedListener listener) {
		mListeners.add(listener);
	}

	/**
	 * A short haptic tick, within the user's system setting for touch feedback.
	 */
	@Override
	public void tryVibrate() {
		if (mVibrate && mDatePicker != null) {
			mDatePicker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	@Override
	public int getFirstDayOfWeek() {
		return mCalendar.getFirstDayOfWeek();
	}
}
