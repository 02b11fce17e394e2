package com.brivotra.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import com.brivotra.commonlayout.RevealFrameLayout;

/**
 * Circular reveal on every API level the app runs on.
 */
public class ViewAnimationUtils {

	/**
	 * Makes, without starting it, an animator that shows view inside a circle around
	 * (centerX, centerY), in the view's coordinates, whose radius goes from startRadius to
	 * endRadius. From Lollipop on the platform's reveal does it; before that the view's parent
	 * clips it, if the parent is a RevealFrameLayout.
	 */
	public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
			float startRadius, float endRadius) {
		Animator animator;
		if (Build.VERSION.SDK_INT >= 21) {
			animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
					startRadius, endRadius);
		} else {
			animator = createClipReveal(view, centerX, centerY, startRadius, endRadius);
		}
		return new SupportAnimator(animator, view, centerX, centerY, startRadius, endRadius);
	}

	private static Animator createClipReveal(final View view, final int centerX, final int centerY,
			float startRadius, float endRadius) {
		ValueAnimator animator = ValueAnimator.ofFloat(startRadius, endRadius);
		if (view.getParent() instanceof RevealFrameLayout) {
			final RevealFrameLayout parent = (RevealFrameLayout) view.getParent();
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					parent.setRevealClip(view, centerX, centerY, (Float) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					parent.setRevealClip(null, 0, 0, 0);
				}
			});
		}
		return animator;
	}
}
