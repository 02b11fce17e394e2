package com.brivotra.common.view;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.widget.ImageButton;
public class FloatingActionButton extends ImageButton { public FloatingActionButton(Context c, AttributeSet a) { super(c, a); } }
