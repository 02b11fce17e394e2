package com.brivotra.shapes.barchart;

// SKELETON: to be written
public class ChartUtils { public static int COLOR_INDEX = 0; public static int nextColor() { return 0; } }
