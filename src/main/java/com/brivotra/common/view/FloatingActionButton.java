package com.brivotra.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.brivotra.util.BrivoTraUtil;

/**
 * Round, raised button in the accent colour of the theme chosen in the settings, showing an icon
 * in its centre.
 */
public class FloatingActionButton extends ImageButton {

	private static final int ELEVATION_DP = 6;
	private static final int PRESSED_RIPPLE_COLOR = 0x66FFFFFF;

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER);
		applyThemeColor();
		if (Build.VERSION.SDK_INT >= 21) {
			// The oval background gives the shadow its round outline.
			setElevation(ELEVATION_DP * getResources().getDisplayMetrics().density);
		}
	}

	private void applyThemeColor() {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(BrivoTraUtil.getAccentThemeColor(getContext(),
				BrivoTraUtil.colorFromPreference(getContext())));
		if (Build.VERSION.SDK_INT >= 21) {
			setBackground(new RippleDrawable(ColorStateList.valueOf(PRESSED_RIPPLE_COLOR), circle, null));
		} else {
			setBackground(circle);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The theme colour may have been changed in the settings while this screen was hidden.
		if (visibility == VISIBLE) {
			applyThemeColor();
		}
	}
}
