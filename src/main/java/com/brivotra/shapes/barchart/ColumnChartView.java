package com.brivotra.shapes.barchart;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.view.View;
public class ColumnChartView extends View { public ColumnChartView(Context c, AttributeSet a) { super(c, a); } public void setOnValueTouchListener(ColumnChartOnValueSelectListener l) {} public void setValueSelectionEnabled(boolean b) {} public void setColumnChartData(ColumnChartData d) {} }
