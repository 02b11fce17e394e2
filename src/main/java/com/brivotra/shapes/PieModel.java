package com.brivotra.shapes;

// SKELETON: to be written
public class PieModel { public PieModel(String label, float value, int color, String total, String amount) {} }
