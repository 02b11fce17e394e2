package com.brivotra.datetimepicker.time;

// SKELETON: to be written
import android.content.Context; import android.widget.FrameLayout;
public class RadialPickerLayout extends FrameLayout { public RadialPickerLayout(Context c) { super(c); } }
