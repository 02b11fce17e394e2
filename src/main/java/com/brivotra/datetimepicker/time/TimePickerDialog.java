package com.brivotra.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Time picker dialog: the clock (RadialPickerLayout) in 12- or 24-hour mode, with Cancel and Done.
 * Done hands the hour of day (0 to 23) and minute to the OnTimeSetListener. The same instance can
 * be shown again and again: each showing starts from the time given to newInstance.
 */
public class TimePickerDialog extends DialogFragment implements TimePicker.OnTimeChangedListener {

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private static final String KEY_HOUR_OF_DAY = "hour_of_day";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

	private OnTimeSetListener mCallback;
	private boolean mVibrate = true;
	private boolean mCloseOnSingleTapMinute;
	private RadialPickerLayout mTimePicker;
	private int mMinute;

	public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
		args.putInt(KEY_MINUTE, minute);
		args.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
		dialog.setArguments(args);
		dialog.mCallback = callback;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		mVibrate = vibrate;
	}

	/**
	 * True closes the dialog as soon as the minute is picked; false waits for Done.
	 */
	public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
		mCloseOnSingleTapMinute = closeOnSingleTapMinute;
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
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		mTimePicker = new RadialPickerLayout(getActivity());
		mMinute = args.getInt(KEY_MINUTE);
		mTimePicker.initialize(args.getInt(KEY_HOUR_OF_DAY), args.getInt(KEY_MINUTE),
				args.getBoolean(KEY_IS_24_HOUR_VIEW), this);
		root.addView(mTimePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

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
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTimePicker = null;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		tryVibrate();
		boolean minutePicked = minute != mMinute;
		mMinute = minute;
		if (mCloseOnSingleTapMinute && minutePicked) {
			onDoneButtonClick();
		}
	}

	private void onDoneButtonClick() {
		tryVibrate();
		if (mTimePicker != null) {
			// A value being typed into a spinner counts once the picker loses focus.
			mTimePicker.clearFocus();
			if (mCallback != null) {
				mCallback.onTimeSet(mTimePicker, mTimePicker.getHours(), mTimePicker.getMinutes());
			}
		}
		dismiss();
	}

	/**
	 * A short haptic tick, within the user's system setting for touch feedback.
	 */
	private void tryVibrate() {
		if (mVibrate && mTimePicker != null) {
			mTimePicker.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}
}
