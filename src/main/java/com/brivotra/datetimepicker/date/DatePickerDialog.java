package com.brivotra.datetimepicker.date;

// SKELETON: to be written
import android.support.v4.app.DialogFragment;
public class DatePickerDialog extends DialogFragment { public interface OnDateSetListener { void onDateSet(DatePickerDialog d, int y, int m, int day); } interface OnDateChangedListener { void onDateChanged(); }
 public static DatePickerDialog newInstance(OnDateSetListener l, int y, int m, int d, boolean v) { return new DatePickerDialog(); } public void setVibrate(boolean v) {} public void setYearRange(int a, int b) {} public void setCloseOnSingleTapDay(boolean b) {} }
