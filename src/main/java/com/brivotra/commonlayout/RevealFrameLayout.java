package com.brivotra.commonlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that can clip one child to a circle. Before Lollipop, ViewAnimationUtils' reveal
 * grows or shrinks that circle; at other times it is a plain FrameLayout.
 */
public class RevealFrameLayout extends FrameLayout {

	private final Path mRevealPath = new Path();
	private View mRevealTarget = null;

	public RevealFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clips child to the circle of the given radius around (centerX, centerY), in the child's
	 * coordinates; a null child removes the clip.
	 */
	public void setRevealClip(View child, int centerX, int centerY, float radius) {
		mRevealTarget = child;
		mRevealPath.reset();
		if (child != null) {
			mRevealPath.addCircle(child.getLeft() + centerX, child.getTop() + centerY, radius, Path.Direction.CW);
		}
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != mRevealTarget) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int saveCount = canvas.save();
		canvas.clipPath(mRevealPath);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saveCount);
		return result;
	}
}
