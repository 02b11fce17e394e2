package com.brivotra.shapes;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.view.View;
public class PieChart extends View { public PieChart(Context c, AttributeSet a) { super(c, a); } public void clearChart() {} public void addPieSlice(PieModel m) {} }
