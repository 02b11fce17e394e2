package com.brivotra.circualreveal.widget;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.widget.FrameLayout;
public class FrameLayoutCompat extends FrameLayout { public FrameLayoutCompat(Context c, AttributeSet a) { super(c, a); } }
