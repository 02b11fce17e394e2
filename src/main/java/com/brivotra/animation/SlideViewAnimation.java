package com.brivotra.animation;

// SKELETON: to be written
import android.view.View; import android.view.animation.Animation;
public class SlideViewAnimation extends Animation { public SlideViewAnimation(View v, int d, int t) {} public int getHeight() { return 0; } public void setHeight(int h) {} }
