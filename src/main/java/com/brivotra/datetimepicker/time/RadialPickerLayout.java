package com.brivotra.datetimepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The clock face of the time picker dialog, holding the framework's own time picker. Hours are
 * 0 to 23 whatever the display mode.
 */
public class RadialPickerLayout extends FrameLayout {

	private final TimePicker mTimePicker;

	public RadialPickerLayout(Context context) {
		super(context);
		mTimePicker = new TimePicker(context);
		addView(mTimePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	@SuppressWarnings("deprecation")
	public void initialize(int hourOfDay, int minute, boolean is24HourMode,
			TimePicker.OnTimeChangedListener listener) {
		mTimePicker.setIs24HourView(is24HourMode);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		mTimePicker.setOnTimeChangedListener(listener);
	}

	@SuppressWarnings("deprecation")
	public int getHours() {
		return mTimePicker.getCurrentHour();
	}

	@SuppressWarnings("deprecation")
	public int getMinutes() {
		return mTimePicker.getCurrentMinute();
	}
}
