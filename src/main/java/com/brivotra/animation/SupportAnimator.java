package com.brivotra.animation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A circular reveal made by ViewAnimationUtils.createCircularReveal. Each one runs once; reverse()
 * gives a new one that shrinks the circle back.
 */
public class SupportAnimator {

	/**
	 * Callbacks of the reveal. A cancelled reveal gets onAnimationCancel, then onAnimationEnd.
	 */
	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationEnd();

		void onAnimationCancel();

		void onAnimationRepeat();
	}

	private final Animator mAnimator;
	private final View mView;
	private final int mCenterX;
	private final int mCenterY;
	private final float mStartRadius;
	private final float mEndRadius;

	SupportAnimator(Animator animator, View view, int centerX, int centerY, float startRadius,
			float endRadius) {
		mAnimator = animator;
		mView = view;
		mCenterX = centerX;
		mCenterY = centerY;
		mStartRadius = startRadius;
		mEndRadius = endRadius;
	}

	public boolean isRunning() {
		return mAnimator.isRunning();
	}

	/**
	 * A new, not yet started reveal of the same view around the same centre, with the radii
	 * swapped.
	 */
	public SupportAnimator reverse() {
		return ViewAnimationUtils.createCircularReveal(mView, mCenterX, mCenterY, mEndRadius, mStartRadius);
	}

	public void setDuration(int durationMs) {
		mAnimator.setDuration(durationMs);
	}

	public void setInterpolator(Interpolator interpolator) {
		mAnimator.setInterpolator(interpolator);
	}

	public void addListener(final AnimatorListener listener) {
		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat();
			}
		});
	}

	public void start() {
		mAnimator.start();
	}

	public void cancel() {
		mAnimator.cancel();
	}
}
