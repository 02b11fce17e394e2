package com.brivotra.datetimepicker.date;

// SKELETON: to be written
public class SimpleMonthAdapter { public static class CalendarDay { int year, month, day; } }
