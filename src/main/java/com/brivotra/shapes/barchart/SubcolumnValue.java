package com.brivotra.shapes.barchart;

/**
 * One bar of a column: its value, its colour and the week of the year it stands for.
 */
public class SubcolumnValue {
	private final float mValue;
	private final int mColor;
	private final int mWeekNumber;

	public SubcolumnValue(float value, int color, int weekNumber) {
		mValue = value;
		mColor = color;
		mWeekNumber = weekNumber;
	}

	public float getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}

	public int getWeekNumber() {
		return mWeekNumber;
	}
}
