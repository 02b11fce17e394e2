package com.brivotra.shapes.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Column chart: the columns of a ColumnChartData side by side over a zero base line, the left axis
 * with its labels and grid lines, the bottom axis with one label under each column, and the axis
 * names. A tap on a column (anywhere above its slot's base line) is reported to the listener as
 * that column's value; a tap beside every column is reported as a deselection.
 */
public class ColumnChartView extends View {

	/**
	 * Share of a column's slot taken by its bars; the rest is the gap between columns.
	 */
	private static final float FILL_RATIO = 0.6f;

	/**
	 * Set from the loading task's thread as well as the UI thread, so it is read once per draw or
	 * touch.
	 */
	private volatile ColumnChartData mData;
	private ColumnChartOnValueSelectListener mListener;
	private boolean mValueSelectionEnabled;
	private int mSelectedColumn = -1;
	private int mTouchedColumn = -1;
	private int mTouchedSubcolumn = -1;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final Paint mBasePaint = new Paint();
	private final float mMargin;
	private final RectF mContent = new RectF();
	private final RectF mBar = new RectF();

	public ColumnChartView(Context context) {
		this(context, null);
	}

	public ColumnChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(Color.rgb(0x61, 0x61, 0x61));
		mNamePaint.setTextSize(textSize);
		mNamePaint.setColor(Color.rgb(0x42, 0x42, 0x42));
		mNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mNamePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(Color.rgb(0x21, 0x21, 0x21));
		mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		mLinePaint.setStrokeWidth(1);
		mBasePaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
		mBasePaint.setStrokeWidth(2);
	}

	public void setOnValueTouchListener(ColumnChartOnValueSelectListener listener) {
		mListener = listener;
	}

	/**
	 * With selection enabled a tapped column stays selected (and shows its labels if it has them
	 * only for the selected column) until a tap misses every column.
	 */
	public void setValueSelectionEnabled(boolean enabled) {
		mValueSelectionEnabled = enabled;
		if (!enabled) {
			mSelectedColumn = -1;
		}
	}

	/**
	 * May be called from any thread; the chart redraws with the new data.
	 */
	public void setColumnChartData(ColumnChartData data) {
		mData = data;
		mSelectedColumn = -1;
		postInvalidate();
	}

	public ColumnChartData getColumnChartData() {
		return mData;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ColumnChartData data = mData;
		if (data == null) {
			return;
		}
		computeContent(data);
		float top = maxValue(data);
		Axis axisY = data.getAxisYLeft();
		Axis axisX = data.getAxisXBottom();
		float textHeight = -mTextPaint.ascent();

		if (axisY != null) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			for (AxisValue value : axisY.getValues()) {
				float y = toY(value.getValue(), top);
				if (axisY.hasLines()) {
					canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
				}
				canvas.drawText(labelOf(value), mContent.left - mMargin, y + textHeight / 2, mTextPaint);
			}
			if (axisY.getName() != null) {
				float x = getPaddingLeft() + textHeight;
				float y = mContent.centerY();
				canvas.save();
				canvas.rotate(-90, x, y);
				canvas.drawText(axisY.getName(), x, y, mNamePaint);
				canvas.restore();
			}
		}

		List<Column> columns = data.getColumns();
		float slot = columns.isEmpty() ? 0 : mContent.width() / columns.size();
		if (axisX != null) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			float y = mContent.bottom + mMargin + textHeight;
			for (AxisValue value : axisX.getValues()) {
				float x = mContent.left + slot * (value.getValue() + 0.5f);
				canvas.drawText(labelOf(value), x, y, mTextPaint);
			}
			if (axisX.getName() != null) {
				canvas.drawText(axisX.getName(), mContent.centerX(), y + mMargin + textHeight, mNamePaint);
			}
		}
		canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mBasePaint);

		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			boolean labels = column.hasLabels()
					|| (column.hasLabelsOnlyForSelected() && i == mSelectedColumn);
			List<SubcolumnValue> values = column.getValues();
			for (int j = 0; j < values.size(); j++) {
				SubcolumnValue value = values.get(j);
				barRect(i, j, columns.size(), values.size(), value.getValue(), top);
				mBarPaint.setColor(value.getColor());
				canvas.drawRect(mBar, mBarPaint);
				if (labels) {
					canvas.drawText(format(value.getValue()), mBar.centerX(), mBar.top - mMargin / 2, mValuePaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ColumnChartData data = mData;
		if (data == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			findTouched(data, event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int downColumn = mTouchedColumn;
			int downSubcolumn = mTouchedSubcolumn;
			findTouched(data, event.getX(), event.getY());
			if (mTouchedColumn >= 0 && mTouchedColumn == downColumn && mTouchedSubcolumn == downSubcolumn) {
				if (mValueSelectionEnabled) {
					mSelectedColumn = mTouchedColumn;
					invalidate();
				}
				if (mListener != null) {
					mListener.onValueSelected(mTouchedColumn, mTouchedSubcolumn,
							data.getColumns().get(mTouchedColumn).getValues().get(mTouchedSubcolumn));
				}
			} else {
				if (mSelectedColumn >= 0) {
					mSelectedColumn = -1;
					invalidate();
				}
				if (mListener != null) {
					mListener.onValueDeselected();
				}
			}
			mTouchedColumn = -1;
			performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTouchedColumn = -1;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Sets mTouchedColumn and mTouchedSubcolumn to the bar whose slot holds the point, or -1.
	 */
	private void findTouched(ColumnChartData data, float x, float y) {
		mTouchedColumn = -1;
		mTouchedSubcolumn = -1;
		computeContent(data);
		List<Column> columns = data.getColumns();
		if (y < mContent.top - mMargin || y > mContent.bottom + mMargin) {
			return;
		}
		float top = maxValue(data);
		for (int i = 0; i < columns.size(); i++) {
			List<SubcolumnValue> values = columns.get(i).getValues();
			for (int j = 0; j < values.size(); j++) {
				barRect(i, j, columns.size(), values.size(), values.get(j).getValue(), top);
				if (x >= mBar.left && x <= mBar.right) {
					mTouchedColumn = i;
					mTouchedSubcolumn = j;
					return;
				}
			}
		}
	}

	/**
	 * The plot area inside the axis labels and names. Only the part of the view its parent shows is
	 * used, so a chart taller than the room left for it keeps its axis on screen.
	 */
	private void computeContent(ColumnChartData data) {
		float textHeight = -mTextPaint.ascent() + mTextPaint.descent();
		int height = getHeight();
		if (getParent() instanceof View) {
			int shown = ((View) getParent()).getHeight() - getTop();
			if (shown > 0 && shown < height) {
				height = shown;
			}
		}
		float left = getPaddingLeft();
		Axis axisY = data.getAxisYLeft();
		if (axisY != null) {
			float widest = 0;
			for (AxisValue value : axisY.getValues()) {
				widest = Math.max(widest, mTextPaint.measureText(labelOf(value)));
			}
			left += widest + mMargin * 2;
			if (axisY.getName() != null) {
				left += textHeight + mMargin;
			}
		}
		float bottom = height - getPaddingBottom() - mMargin;
		Axis axisX = data.getAxisXBottom();
		if (axisX != null) {
			bottom -= textHeight + mMargin;
			if (axisX.getName() != null) {
				bottom -= textHeight + mMargin;
			}
		}
		mContent.set(left, getPaddingTop() + textHeight + mMargin, getWidth() - getPaddingRight() - mMargin, bottom);
	}

	private void barRect(int column, int subcolumn, int columns, int subcolumns, float value, float top) {
		float slot = mContent.width() / columns;
		float barWidth = slot * FILL_RATIO / subcolumns;
		float left = mContent.left + slot * column + slot * (1 - FILL_RATIO) / 2 + barWidth * subcolumn;
		mBar.set(left, toY(value, top), left + barWidth, mContent.bottom);
	}

	private float toY(float value, float top) {
		return mContent.bottom - mContent.height() * value / top;
	}

	/**
	 * The scale top: the largest column value or left-axis value, so every bar and label fits.
	 */
	private static float maxValue(ColumnChartData data) {
		float max = 0;
		for (Column column : data.getColumns()) {
			for (SubcolumnValue value : column.getValues()) {
				max = Math.max(max, value.getValue());
			}
		}
		if (data.getAxisYLeft() != null) {
			for (AxisValue value : data.getAxisYLeft().getValues()) {
				max = Math.max(max, value.getValue());
			}
		}
		return max > 0 ? max : 1;
	}

	private String labelOf(AxisValue value) {
		return value.getLabel() != null ? value.getLabel() : format(value.getValue());
	}

	private static String format(float value) {
		if (value == (long) value) {
			return String.valueOf((long) value);
		}
		return String.format("%.1f", value);
	}
}
