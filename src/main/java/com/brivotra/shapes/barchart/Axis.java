package com.brivotra.shapes.barchart;

import java.util.List;

/**
 * An axis: its labelled values, an optional name, and whether a grid line is drawn across the chart
 * at each value. On the bottom axis a value is a column index; on the left axis it is an amount.
 */
public class Axis {
	private final List<AxisValue> mValues;
	private boolean mHasLines;
	private String mName;

	public Axis(List<AxisValue> values) {
		mValues = values;
	}

	public List<AxisValue> getValues() {
		return mValues;
	}

	public Axis setHasLines(boolean hasLines) {
		mHasLines = hasLines;
		return this;
	}

	public boolean hasLines() {
		return mHasLines;
	}

	public Axis setName(String name) {
		mName = name;
		return this;
	}

	public String getName() {
		return mName;
	}
}
