package com.brivotra.animation;

// SKELETON: to be written
import android.view.animation.Interpolator;
public abstract class SupportAnimator { public interface AnimatorListener { void onAnimationStart(); void onAnimationEnd(); void onAnimationCancel(); void onAnimationRepeat(); }
 public abstract boolean isRunning(); public abstract SupportAnimator reverse(); public abstract void setDuration(int ms); public abstract void addListener(AnimatorListener l); public abstract void setInterpolator(Interpolator i); public abstract void start(); public abstract void cancel(); }
