/*
 * Shows a help overlay for a group or trip list. It places a button over the first row below the
 * action bar, a line and a message beneath that row, a more-options line and message, and a
 * message above the bottom-right floating button. onResume reads the action bar height and a
 * groupType extra, computes margins from dimension resources, then picks trip or group texts by
 * groupType. The same groupType decides whether the OK and back paths call setTripHelp or
 * setGroupHelp. Both paths, and onDestroy, clear BrivoTra.mhelpOverlayActivityisOpen, and
 * transitions are off on entry and pause.
 */
package com.brivotra.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.BrivoTra;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

public class HelpGroupActivity extends Activity {
	
	int covertToIntforthemeColor=1;
	/**
	 * Set from the extras in onResume and read later by the click listener and onBackPressed. A
	 * value other than TYPE_TRIP or TYPE_GROUP leaves the layout's own texts in place and calls
	 * neither help setter, though the flag is still cleared.
	 */
	int groupType=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_group_activity_layout);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {

		Intent in = getIntent();
		Bundle b = in.getExtras();
		int actionbarheight = b.getInt("actionbarheight", 0);
		 // Defaults to 0 when the extra is absent.
		 groupType =b.getInt("groupType", 0);
		 int groupEachItemHeight= b.getInt("groupEachItemHeight",
				 0);

		int floatingActionButtonHeight = b.getInt(
				"floatingActionButtonHeight", 0);

		covertToIntforthemeColor = BrivoTraUtil
				.colorFromPreference(this);

		int groupItemLineHeight = (int) getResources().getDimension(
				R.dimen.help_pay_button_line_height);
		int newAccountLineHeight = (int) getResources().getDimension(
				R.dimen.help_new_account_button_line_height);
		int statusBarHeight = (int) getResources().getDimension(
				R.dimen.myAccount_status_bar_height);

		int newAccountWidth = (int) getResources().getDimension(
				R.dimen.createnewbutton_width_help);
		int newAccountHeight = (int) getResources().getDimension(
				R.dimen.createnewbutton_height_help);
		int newAccountbottomMargin = (int) getResources().getDimension(
				R.dimen.createnew_bottommargin_help);
		int newAccountRightMargin = (int) getResources().getDimension(
				R.dimen.createnew_rightmargin_help);

		int moreOptionsLeftMargin = (int) getResources().getDimension(
				R.dimen.myAccount_moreoptions_left_margin);
		int moreOptionsRightMargin = (int) getResources().getDimension(
				R.dimen.myAccount_moreoptions_right_margin);
		int moreOptionsWidth = (int) getResources().getDimension(
				R.dimen.myAccount_moreoptions_circle_width);
		int moreOptionsLineHeight = (int) getResources().getDimension(
				R.dimen.help_more_options_button_line_height);
		
		
		// The padding term is multiplied by zero, so the row height is the item-height dimension
		// alone. The button, line and message positions below all depend on this one value.
		int groupListItemHeight = (int) getResources().getDimension(
				R.dimen.group_list_each_item_height) +(int) getResources().getDimension(
				R.dimen.group_list_each_item_padding)*0;
		int grouphelpItemtextViewmargin = (int) getResources().getDimension(
				R.dimen.group_list_help_message_padding);
		int groupCreateTextHeightPadding = (int) getResources().getDimension(
				R.dimen.group_create_text_height_padding);
		
		

		int newButtonLeftMargin = (int) getResources().getDimension(
				R.dimen.help_new_button_left_margin);
		int helpMarginDueToStatusBar = (int) getResources().getDimension(
				R.dimen.help_margin_due_to_status_bar);
		int newEntryTextRightmargin = (int) getResources().getDimension(
				R.dimen.help_new_text_right_margin);
		int newEntryTextWidth = (int) getResources().getDimension(
				R.dimen.help_new_button_text_width);

		Button buttonLayout = (Button) findViewById(R.id.group_item_button_transparent);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The row starts directly under the action bar, and its height is fixed to one list row so
		// the button covers exactly that row.
		layoutParams.topMargin = actionbarheight;
		layoutParams.height=groupListItemHeight;
		
		buttonLayout.setLayoutParams(layoutParams);

		ImageButton floatinActionButtonLayout = (ImageButton) findViewById(R.id.imagebutton_transparent);
		RelativeLayout.LayoutParams floatinglayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		floatinglayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		floatinglayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		floatinglayoutParams.bottomMargin = newAccountbottomMargin;
		floatinglayoutParams.rightMargin = newAccountRightMargin;
		floatinglayoutParams.width = newAccountWidth;
		floatinglayoutParams.height = newAccountWidth;
		floatinActionButtonLayout.setLayoutParams(floatinglayoutParams);

		// line below the group item
		View payLineView = findViewById(R.id.group_item_button_line);

		if (payLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) payLineView
					.getLayoutParams();
			// The line starts at the bottom edge of that row, e.g. 56 + 72 = 128 px, at the
			// horizontal centre of the screen.
			p.topMargin = actionbarheight +  groupListItemHeight;
			p.leftMargin = (BrivoTraUtil.getScreenWidth() / 2);
			payLineView.requestLayout();
		}
		// layout below more options button
		View moreOptionsLineView = findViewById(R.id.more_options_button_line);

		if (moreOptionsLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) moreOptionsLineView
					.getLayoutParams();
			// Same formula as in HelpActivity: half a circle width below moreOptionsRightMargin,
			// starting at the circle's right edge.
			p.topMargin = moreOptionsWidth / 2 + moreOptionsRightMargin;
			p.leftMargin = moreOptionsLeftMargin + moreOptionsWidth;
			moreOptionsLineView.requestLayout();
		}

		TextView moreoptionsTextView = (TextView) findViewById(R.id.more_options_message);
		RelativeLayout.LayoutParams moreOptionsparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
		moreOptionsparams.topMargin = moreOptionsRightMargin;
		// Text begins after the line, with moreOptionsLineHeight used as its horizontal length.
		moreOptionsparams.leftMargin = moreOptionsLeftMargin
				+ moreOptionsWidth + moreOptionsLineHeight;
		moreoptionsTextView.setLayoutParams(moreOptionsparams);

		// message below the group item line
		TextView groupItemTextView = (TextView) findViewById(R.id.group_item_message);
		RelativeLayout.LayoutParams groupItemTextparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	
		// Below the line: row bottom plus the line height, which reuses
		// help_pay_button_line_height, e.g. 128 + 40 = 168. Equal left and right margins inset the
		// full-width text on both sides.
		groupItemTextparams.topMargin = actionbarheight+groupListItemHeight+groupItemLineHeight;
		groupItemTextparams.leftMargin = grouphelpItemtextViewmargin;
		 groupItemTextparams.rightMargin = grouphelpItemtextViewmargin;
		groupItemTextView.setLayoutParams(groupItemTextparams);
		// layout above new account button
		TextView entryTextView = (TextView) findViewById(R.id.entry_message);
		RelativeLayout.LayoutParams entryTextparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		entryTextparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		entryTextparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Stacks the button margin, button height and line height, so the message clears both the
		// floating button and its line.
		entryTextparams.bottomMargin = newAccountbottomMargin
				+ newAccountHeight + newAccountLineHeight;
		entryTextparams.rightMargin = newEntryTextRightmargin;
		entryTextparams.width = newEntryTextWidth;
		entryTextView.setLayoutParams(entryTextparams);

		// 2 = trip, 1 = group
		if (groupType == CommonConstants.TYPE_TRIP) {
			entryTextView.setText(getResources().getString(
					R.string.trip_create_help_message));
			groupItemTextView.setText(getResources().getString(
					R.string.trip_item_help_message));
			moreoptionsTextView.setText(getResources().getString(
					R.string.more_options_trip_help_message));
		} else if (groupType == CommonConstants.TYPE_GROUP) {
			entryTextView.setText(getResources().getString(
					R.string.group_create_help_message));
			groupItemTextView.setText(getResources().getString(
					R.string.group_item_help_message));
			moreoptionsTextView.setText(getResources().getString(
					R.string.more_options_group_help_message));
		}
		Button button = (Button) findViewById(R.id.okButton);
		// Theme color comes from the preference read earlier in this method.
		button.setBackground(BrivoTraUtil.okButtonBackImage(
				this, covertToIntforthemeColor));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener reads the field at click time, so it sees the groupType set by the
				// latest onResume.
				if (groupType == CommonConstants.TYPE_TRIP) {

					BrivoTraUtil.setTripHelp(getApplicationContext());
				} else if (groupType == CommonConstants.TYPE_GROUP) {

					BrivoTraUtil.setGroupHelp(getApplicationContext());
				}
				// The flag is cleared after the type-specific setter and before finish; onDestroy
				// clears it again.
				BrivoTra.mhelpOverlayActivityisOpen = false;
				finish();
			}
		});

		super.onResume();
	}

	@Override
	public void onBackPressed() {

		// Back does the same bookkeeping as OK before the default handling closes the activity.
		if (groupType == CommonConstants.TYPE_TRIP) {

			BrivoTraUtil.setTripHelp(getApplicationContext());
		} else if (groupType == CommonConstants.TYPE_GROUP) {

			BrivoTraUtil.setGroupHelp(getApplicationContext());
		}
		BrivoTra.mhelpOverlayActivityisOpen = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		// Covers exits that skip both OK and back.
		BrivoTra.mhelpOverlayActivityisOpen = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Matches the call in onCreate, so closing has no animation.
		overridePendingTransition(0, 0);
		super.onPause();
	}

}
