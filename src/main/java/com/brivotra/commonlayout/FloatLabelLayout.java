package com.brivotra.commonlayout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one EditText. Its hint is shown inside the field while the field is empty and unfocused;
 * once it gets focus or text, the hint moves up into a small label above it.
 */
public class FloatLabelLayout extends LinearLayout {

	private final TextView mLabel;
	private EditText mEditText;
	private CharSequence mHint;

	public FloatLabelLayout(Context context) {
		this(context, null);
	}

	public FloatLabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLabel = new TextView(context);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mLabel.setVisibility(INVISIBLE);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (child instanceof EditText && mEditText == null) {
			mEditText = (EditText) child;
			mHint = mEditText.getHint();
			mLabel.setText(mHint);
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					updateLabel();
				}
			});
			mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					updateLabel();
				}
			});
			updateLabel();
		}
	}

	private void updateLabel() {
		boolean floating = mEditText.hasFocus() || mEditText.length() > 0;
		mLabel.setVisibility(floating ? VISIBLE : INVISIBLE);
		mEditText.setHint(floating ? null : mHint);
	}
}
