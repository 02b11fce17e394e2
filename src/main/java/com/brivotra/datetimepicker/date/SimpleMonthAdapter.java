package com.brivotra.datetimepicker.date;

import java.util.Calendar;

/**
 * Holds the day type the date picker hands its views; the month view itself is the framework's.
 */
public class SimpleMonthAdapter {

	/**
	 * A day of the calendar; month is zero-based as in Calendar.
	 */
	public static class CalendarDay {
		int year;
		int month;
		int day;

		public CalendarDay(Calendar calendar) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}
}
