package com.brivotra.shapes.barchart;

// SKELETON: to be written
import java.util.List;
public class Axis { public Axis(List<AxisValue> v) {} public Axis setHasLines(boolean b) { return this; } public Axis setName(String n) { return this; } }
