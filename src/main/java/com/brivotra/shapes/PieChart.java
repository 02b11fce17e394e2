/*
 * Sums the slice values, then draws each slice as a clockwise arc from twelve o'clock sized by its
 * share, covers the centre with a white circle and writes the selected slice's texts there.
 * Drawing, touch hit-testing and the accessibility description all read the one selected index,
 * and each change to it invalidates the view.
 */
package com.brivotra.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brivotra.R;

import java.util.ArrayList;

/**
 * Donut chart of each member's share of a group's expenses. A touch on a slice selects it; the
 * centre shows the selected member, the member's amount and the group total. Touches may also be
 * handed on by a parent (GroupInformation passes every touch of its CoordinatorLayout), so the
 * position is taken from the screen coordinates of the event.
 */
public class PieChart extends View {

	private ArrayList<PieModel> mPieData = new ArrayList<PieModel>();
	private Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private int mSelected = -1;
	/**
	 * Six density-independent pixels: how far the selected slice reaches out, and the margin
	 * getRadius leaves so that slice still fits.
	 */
	private float mSelectionOffset;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectionOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		mHolePaint.setColor(Color.WHITE);
		mTextPaint.setColor(0xFF212121);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void clearChart() {
		mPieData.clear();
		mSelected = -1;
		setContentDescription(null);
		invalidate();
	}

	public void addPieSlice(PieModel slice) {
		mPieData.add(slice);
		// Only the first slice with a positive value is selected automatically; for values 0, 5, 3
		// that is index 1, since a zero slice has no arc.
		if (mSelected < 0 && slice.getValue() > 0) {
			select(mPieData.size() - 1);
		}
		invalidate();
	}

	private float getTotalValue() {
		float total = 0;
		for (PieModel m : mPieData) {
			total += m.getValue();
		}
		return total;
	}

	private void select(int index) {
		mSelected = index;
		PieModel m = mPieData.get(index);
		setContentDescription(String.format(getResources().getString(R.string.pie_selected_slice), m.getLegendLabel(),
				m.getMemberAmount(), m.getTotalAmount()));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float total = getTotalValue();
		// With no positive total nothing is drawn and the sweep division below would divide by
		// zero, so the touch is left unhandled.
		if (!isShown() || total <= 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Screen coordinates minus the view's screen position give the point relative to the
		// centre even when a parent passes on its own event.
		float x = event.getRawX() - location[0] - getWidth() / 2f;
		float y = event.getRawY() - location[1] - getHeight() / 2f;
		float radius = getRadius();
		float distance = (float) Math.sqrt(x * x + y * y);
		if (distance > radius || distance < radius * 0.55f) {
			return false;
		}
		// Angle measured clockwise from the top, where the first slice starts
		float angle = (float) Math.toDegrees(Math.atan2(y, x)) + 90f;
		// atan2 runs from -180 to 180 with 0 at the right; after the shift, straight left gives
		// 270 and upper left gives -45, wrapped to 315.
		if (angle < 0) {
			angle += 360f;
		}
		float start = 0;
		for (int i = 0; i < mPieData.size(); i++) {
			float sweep = mPieData.get(i).getValue() / total * 360f;
			if (angle >= start && angle < start + sweep) {
				select(i);
				return true;
			}
			start += sweep;
		}
		return false;
	}

	private float getRadius() {
		// A 300 by 200 pixel view with a 12 pixel offset and no padding gets 100 - 12 = 88.
		return Math.min(getWidth(), getHeight()) / 2f - mSelectionOffset - getPaddingTop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = getTotalValue();
		if (total <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = getRadius();
		// -90 is twelve o'clock on the canvas, the same start the touch angle uses, so both walks
		// meet the slices at the same angles.
		float start = -90f;
		for (int i = 0; i < mPieData.size(); i++) {
			PieModel m = mPieData.get(i);
			float sweep = m.getValue() / total * 360f;
			float r = (i == mSelected) ? radius + mSelectionOffset : radius;
			mRect.set(cx - r, cy - r, cx + r, cy + r);
			mSlicePaint.setColor(m.getColor());
			canvas.drawArc(mRect, start, sweep, true, mSlicePaint);
			start += sweep;
		}
		float hole = radius * 0.55f;
		canvas.drawCircle(cx, cy, hole, mHolePaint);

		if (mSelected >= 0) {
			PieModel m = mPieData.get(mSelected);
			// Text sizes follow the hole so the lines fit inside it; bold is switched off again
			// because the paint is reused.
			mTextPaint.setTextSize(hole * 0.28f);
			mTextPaint.setFakeBoldText(true);
			canvas.drawText(m.getLegendLabel(), cx, cy - hole * 0.2f, mTextPaint);
			mTextPaint.setFakeBoldText(false);
			canvas.drawText("Rs. " + m.getMemberAmount(), cx, cy + hole * 0.15f, mTextPaint);
			mTextPaint.setTextSize(hole * 0.2f);
			canvas.drawText("of Rs. " + m.getTotalAmount(), cx, cy + hole * 0.45f, mTextPaint);
		}
	}
}
