package com.brivotra.shapes.barchart;

// SKELETON: to be written
public class AxisValue { public AxisValue(float v) {} public AxisValue setLabel(String l) { return this; } }
