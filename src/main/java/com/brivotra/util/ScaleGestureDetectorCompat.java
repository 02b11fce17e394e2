/*
 * Reads span values for each axis from a ScaleGestureDetector across API levels. On API 11
 * (Honeycomb) or later each method returns the span for its axis. On older releases it falls back
 * to the single overall span, so X and Y then return the same value.
 */
package com.brivotra.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleGestureDetectorCompat {

    /**
     * The private constructor leaves only the static helpers usable.
     */
    private ScaleGestureDetectorCompat () { }

    @TargetApi(11)
    public static float getCurrentSpanX (ScaleGestureDetector obj) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? obj.getCurrentSpanX() : obj.getCurrentSpan();
    }

    @TargetApi(11)
    public static float getCurrentSpanY (ScaleGestureDetector obj) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? obj.getCurrentSpanY() : obj.getCurrentSpan();
    }

    @TargetApi(11)
    public static float getPreviousSpanX (ScaleGestureDetector obj) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? obj.getPreviousSpanX() : obj.getPreviousSpan();
    }

    @TargetApi(11)
    public static float getPreviousSpanY (ScaleGestureDetector obj) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? obj.getPreviousSpanY() : obj.getPreviousSpan();
    }
}
