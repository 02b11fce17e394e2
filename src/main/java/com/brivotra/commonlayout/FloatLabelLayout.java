package com.brivotra.commonlayout;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.widget.LinearLayout;
public class FloatLabelLayout extends LinearLayout { public FloatLabelLayout(Context c) { super(c); } public FloatLabelLayout(Context c, AttributeSet a) { super(c, a); } }
