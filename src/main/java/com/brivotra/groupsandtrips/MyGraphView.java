/*
 * Custom view that draws a pie chart. The constructor copies the slice values, used directly as
 * sweep angles in degrees, and sums them into total. onDraw draws the slices one after another
 * inside a fixed square, each in a palette color chosen by index. It draws a single white disc
 * instead when there is no data or the sum is near zero.
 */
package com.brivotra.groupsandtrips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;
import java.util.Random;

/**
 * Class that will plot the graph of the PieChart with values
 * Can change the color of each Pie-Chart here.
 */
public class MyGraphView extends View {
    public final static int BLUE = 0xFF0000FF;
    public final static int CYAN = 0xFF00FFFF;
    public final static int GREEN = 0xFF00FF00;
    public final static int LTGRAY = 0xFFCCCCCC;
    public final static int MAGENTA = 0xFFFF00FF;
    public final static int RED = 0xFFFF0000;
    public final static int WHITE = 0xFFFFFFFF;
    public final static int YELLOW = 0xFFFFFF00;
    private float value_degree[];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed bounds in view pixels, so the chart does not scale with the view.
     */
    RectF rectf = new RectF(120, 120, 380, 380);
    float startAngle = 0;
    boolean empty = false;
    HashMap<Integer, String> mMemberMap = null;

    /**
     * Palette of 20 colors; slice i uses entry i modulo 20, so a 21st slice repeats the first
     * color.
     */
    int[] DynamicColor = {0xFF1DE9B6, 0xFF009688, 0xFFEF5350, 0xFF42A5F5,
            0xFFB388FF, 0xFF8C9EFF, 0xFFFF8A80, 0xFFFF80AB, 0xFFEA80FC,
            0xFFFFCDD2, 0xFFF8BBD0, 0xFFCE93D8, 0xFFE040FB, 0xFF80CBC4,
            0xFFB2EBF2, 0xFF18FFFF, 0xFF40C4FF, 0xFFCDDC39, 0xFFA5D6A7,
            0xFFCDDC39,};

    public MyGraphView(Context context, float[] graphData,
                       HashMap<Integer, String> mMember) {
        super(context);

        mMemberMap = new HashMap<Integer, String>(mMember);

        // A null data array leaves value_degree null and total zero, so onDraw takes the
        // white-disc branch and never reads the array.
        if (graphData == null) {
            empty = true;
            total = 0;
        } else {
            value_degree = new float[graphData.length];
            for (int i = 0; i < graphData.length; i++) {
                value_degree[i] = graphData[i];
                this.total += value_degree[i];
            }
        }

    }

    /**
     * Field initializers run before the constructor body, so this zero is set before the loop adds
     * to it.
     */
    float total = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.total < 0.0001f) {
            paint.setColor(WHITE);
            canvas.drawArc(rectf, 0, 360, true, paint);
        } else {
            // start angle accumulates per draw
            startAngle = 0;

            for (int i = 0; i < value_degree.length; i++) {

                // The member map needs a key for every slice index; get returns null for a missing
                // one.
                mMemberMap.get(i).split("_");

                if (i == 0) {
                    Random r = new Random();
                    Color.argb(0, r.nextInt(256), r.nextInt(256),
                            r.nextInt(256));

                    paint.setColor(DynamicColor[i % DynamicColor.length]);
                    canvas.drawArc(rectf, 0, value_degree[i], true, paint);
                } else {
                    Random r = new Random();
                    Color.argb(0, r.nextInt(256), r.nextInt(256),
                            r.nextInt(256));
                    // Each slice starts where the previous one ended; for values 90, 180 and 90
                    // the slices start at 0, 90 and 270 degrees.
                    startAngle += value_degree[i - 1];
                    paint.setColor(DynamicColor[i % DynamicColor.length]);
                    canvas.drawArc(rectf, startAngle, value_degree[i], true, paint);
                }
            }
        }
    }
}
