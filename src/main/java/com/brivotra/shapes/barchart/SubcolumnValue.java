package com.brivotra.shapes.barchart;

// SKELETON: to be written
public class SubcolumnValue { public SubcolumnValue(float v, int c, int w) {} public int getWeekNumber() { return 0; } public int getColor() { return 0; } }
