package com.brivotra.commonlayout;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.widget.FrameLayout;
public class RevealFrameLayout extends FrameLayout { public RevealFrameLayout(Context c, AttributeSet a) { super(c, a); } }
