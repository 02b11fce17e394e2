package com.brivotra.animation;

// SKELETON: to be written
import android.view.View;
public class ViewAnimationUtils { public static SupportAnimator createCircularReveal(View v, int cx, int cy, float r0, float r1) { return null; } }
