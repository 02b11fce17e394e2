package com.brivotra.shapes.barchart;

/**
 * Told by a ColumnChartView which bar a tap landed on, or that a tap missed every bar.
 */
public interface ColumnChartOnValueSelectListener {

	public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

	public void onValueDeselected();
}
