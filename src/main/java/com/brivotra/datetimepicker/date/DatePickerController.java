/*
 * Lists the calls date-picker views make on their host: read the selected day, year bounds and
 * week start, report picks, register listeners and vibrate.
 */
package com.brivotra.datetimepicker.date;

interface DatePickerController {

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    public int getMinYear();

    public int getMaxYear();

    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public void tryVibrate();

    public int getFirstDayOfWeek();
}
