package com.brivotra.shapes;

/**
 * One slice of the PieChart: the member's name, the slice size, its colour, and the texts the
 * chart shows when the slice is selected (the group total and the member's amount).
 */
public class PieModel {

	private String mLegendLabel;
	private float mValue;
	private int mColor;
	private String mTotalAmount;
	private String mMemberAmount;

	public PieModel(String legendLabel, float value, int color, String totalAmount, String memberAmount) {
		mLegendLabel = legendLabel;
		mValue = value;
		mColor = color;
		mTotalAmount = totalAmount;
		mMemberAmount = memberAmount;
	}

	public String getLegendLabel() {
		return mLegendLabel;
	}

	public float getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}

	public String getTotalAmount() {
		return mTotalAmount;
	}

	public String getMemberAmount() {
		return mMemberAmount;
	}
}
