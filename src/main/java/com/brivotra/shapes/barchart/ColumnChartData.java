package com.brivotra.shapes.barchart;

import java.util.List;

/**
 * What a ColumnChartView draws: the columns, and the bottom and left axes (null for none).
 */
public class ColumnChartData {
	private final List<Column> mColumns;
	private Axis mAxisXBottom;
	private Axis mAxisYLeft;

	public ColumnChartData(List<Column> columns) {
		mColumns = columns;
	}

	public List<Column> getColumns() {
		return mColumns;
	}

	public void setAxisXBottom(Axis axis) {
		mAxisXBottom = axis;
	}

	public Axis getAxisXBottom() {
		return mAxisXBottom;
	}

	public void setAxisYLeft(Axis axis) {
		mAxisYLeft = axis;
	}

	public Axis getAxisYLeft() {
		return mAxisYLeft;
	}
}
