package com.brivotra.shapes.barchart;

// SKELETON: to be written
import java.util.List;
public class Column { public Column(List<SubcolumnValue> v) {} public Column setHasLabels(boolean b) { return this; } public Column setHasLabelsOnlyForSelected(boolean b) { return this; } }
