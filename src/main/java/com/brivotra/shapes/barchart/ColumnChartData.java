package com.brivotra.shapes.barchart;

// SKELETON: to be written
import java.util.List;
public class ColumnChartData { public ColumnChartData(List<Column> c) {} public void setAxisXBottom(Axis a) {} public void setAxisYLeft(Axis a) {} }
