package com.brivotra.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel open or closed by animating its height.
 * Type 1 closes: from the height the view has when this is built (getHeight) down to nothing, and
 * the view is GONE at the end. Type 0 opens: the view is made VISIBLE at once, nearly flat, and
 * grows to the height given by setHeight, or to its natural height when that is 0.
 */
public class SlideViewAnimation extends Animation {

	private final View mView;
	private final int mType;
	private int mHeight;

	public SlideViewAnimation(View view, int durationMs, int type) {
		mView = view;
		mType = type;
		mHeight = view.getHeight();
		setDuration(durationMs);
		if (mType == 0) {
			// One pixel rather than none, because some systems drop the animation of a view with
			// no height.
			mView.getLayoutParams().height = 1;
			mView.setVisibility(View.VISIBLE);
			mView.requestLayout();
		}
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		if (mType == 0 && mHeight <= 0) {
			int room = parentWidth;
			if (mView.getParent() instanceof View) {
				View parent = (View) mView.getParent();
				room -= parent.getPaddingLeft() + parent.getPaddingRight();
			}
			if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
				room -= lp.leftMargin + lp.rightMargin;
			}
			mView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(room, 0), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeight = mView.getMeasuredHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (interpolatedTime >= 1f) {
			lp.height = mHeight;
			if (mType == 1) {
				mView.setVisibility(View.GONE);
			}
		} else if (mType == 1) {
			lp.height = (int) (mHeight * (1 - interpolatedTime));
		} else {
			lp.height = Math.max((int) (mHeight * interpolatedTime), 1);
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
