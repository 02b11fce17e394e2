package com.brivotra.datetimepicker.time;

// SKELETON: to be written
import android.support.v4.app.DialogFragment;
public class TimePickerDialog extends DialogFragment { public interface OnTimeSetListener { void onTimeSet(RadialPickerLayout v, int h, int m); }
 public static TimePickerDialog newInstance(OnTimeSetListener l, int h, int m, boolean is24, boolean v) { return new TimePickerDialog(); } public void setVibrate(boolean v) {} public void setCloseOnSingleTapMinute(boolean b) {} }
