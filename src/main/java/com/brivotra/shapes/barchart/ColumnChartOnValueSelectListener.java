package com.brivotra.shapes.barchart;

// SKELETON: to be written
public interface ColumnChartOnValueSelectListener { void onValueSelected(int c, int s, SubcolumnValue v); void onValueDeselected(); }
