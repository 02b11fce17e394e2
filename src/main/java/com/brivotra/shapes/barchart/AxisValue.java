package com.brivotra.shapes.barchart;

/**
 * A position on an axis and the text shown there (the value itself when no label is set).
 */
public class AxisValue {
	private final float mValue;
	private String mLabel;

	public AxisValue(float value) {
		mValue = value;
	}

	public float getValue() {
		return mValue;
	}

	public AxisValue setLabel(String label) {
		mLabel = label;
		return this;
	}

	public String getLabel() {
		return mLabel;
	}
}
