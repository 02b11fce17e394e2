package com.brivotra.common.view;

// SKELETON: to be written
import android.content.Context; import android.util.AttributeSet; import android.support.v4.view.ViewPager; import android.widget.HorizontalScrollView;
public class SlidingTabLayout extends HorizontalScrollView { public SlidingTabLayout(Context c, AttributeSet a) { super(c, a); } public void setViewPager(ViewPager p) {} public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {} public void setTabCount(int n) {} }
