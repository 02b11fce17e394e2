package com.brivotra.shapes.barchart;

import java.util.List;

/**
 * One column of the chart, made of its sub-columns side by side. Labels show each value above its
 * bar, either always or only while the column is selected.
 */
public class Column {
	private final List<SubcolumnValue> mValues;
	private boolean mHasLabels;
	private boolean mHasLabelsOnlyForSelected;

	public Column(List<SubcolumnValue> values) {
		mValues = values;
	}

	public List<SubcolumnValue> getValues() {
		return mValues;
	}

	public Column setHasLabels(boolean hasLabels) {
		mHasLabels = hasLabels;
		return this;
	}

	public boolean hasLabels() {
		return mHasLabels;
	}

	public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
		mHasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
		return this;
	}

	public boolean hasLabelsOnlyForSelected() {
		return mHasLabelsOnlyForSelected;
	}
}
