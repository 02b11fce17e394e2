package com.brivotra.circualreveal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Overlay container for a card that opens with a circular reveal (the more-options grid, the
 * bar-chart details). It is shown, brought to the front and hidden by the screen that owns it.
 */
public class FrameLayoutCompat extends FrameLayout {

	public FrameLayoutCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
