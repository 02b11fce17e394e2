/*
 * Lays out a help overlay by pixel margins around a horizontal two-button row, a more-options
 * circle near the top-left and a bottom-right floating button. The caller passes the action bar
 * height as an intent extra, and onResume adds it to dimension resources to compute every
 * position, so the overlay lines up only while those dimensions match the screen behind it. Every
 * exit path clears the static BrivoTra.mhelpOverlayActivityisOpen flag, and the OK and back paths
 * also call BrivoTraUtil.setMyAccountHelp. Window transitions are turned off both on entry and on
 * pause.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.BrivoTra;
import com.brivotra.util.BrivoTraUtil;

public class HelpActivity extends Activity {

	View decorView;
	/**
	 * Starts at 1, but onResume overwrites it from the preference before the OK button background
	 * is built, so the initial value never reaches the screen.
	 */
	int covertToIntforthemeColor  =  1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity_layout);
		 
		decorView=getWindow().getDecorView();
		// Passing 0 for both animations turns off the opening transition; onPause repeats the call
		// for the closing one.
		overridePendingTransition(0, 0);

	}
	
	@Override
	protected void onResume() {
		
		// Layout is recomputed on every resume rather than once in onCreate, so each return to
		// this activity reapplies the margins and registers a new OK listener. A missing
		// "actionbarheight" extra defaults to 0, which shifts every top margin up by the action
		// bar height.
		Intent in = getIntent();
		Bundle b = in.getExtras(); 
		int actionbarheight= b.getInt("actionbarheight", 0); 
		int floatingActionButtonHeight = b.getInt("floatingActionButtonHeight", 0); 
		
		covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
		LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.pay_button_layout_transparent);
		// getDimension returns pixels as a float, and each cast truncates toward zero, so
		// fractional pixels from density scaling are dropped before the sums below.
		int buttonheight = (int)getResources().getDimension(R.dimen.myAccount_button_topmargin);
		int expensemessageTopMargin = (int)getResources().getDimension(R.dimen.myAccount_Expensedetails_topmargin);
		int expensemessageHeight = (int)getResources().getDimension(R.dimen.myAccount_Expensedetails_width);
		int dateMesssageTopMargin = (int)getResources().getDimension(R.dimen.myAccount_datemessage_topmargin);
		int dateMesssageHeight=(int)getResources().getDimension(R.dimen.myAccount_datemessage_width);
		int earnLineHeight = (int)getResources().getDimension(R.dimen.help_earn_button_line_height);
		int payLineHeight = (int)getResources().getDimension(R.dimen.help_pay_button_line_height);
		int newAccountLineHeight = (int)getResources().getDimension(R.dimen.help_new_account_button_line_height);
		int statusBarHeight = (int)getResources().getDimension(R.dimen.myAccount_status_bar_height);
		int buttonWidth = (int)getResources().getDimension(R.dimen.myAccount_button_width);
		int buttonHeight= (int)getResources().getDimension(R.dimen.myAccount_button_height);
		int buttonBetweenWidth= (int)getResources().getDimension(R.dimen.myAccount_space_between_earn_and_pay_button);
		
		 int newAccountWidth = (int)getResources().getDimension(R.dimen.createnewbutton_width_help);
		 int newAccountHeight = (int)getResources().getDimension(R.dimen.createnewbutton_height_help);
		 int newAccountbottomMargin = (int)getResources().getDimension(R.dimen.createnew_bottommargin_help);
		 int newAccountRightMargin = (int)getResources().getDimension(R.dimen.createnew_rightmargin_help);
		 
		 int moreOptionsLeftMargin = (int)getResources().getDimension(R.dimen.myAccount_moreoptions_left_margin);
		 int moreOptionsRightMargin = (int)getResources().getDimension(R.dimen.myAccount_moreoptions_right_margin);
		 int moreOptionsWidth = (int)getResources().getDimension(R.dimen.myAccount_moreoptions_circle_width);
		 int moreOptionsLineHeight = (int)getResources().getDimension(R.dimen.help_more_options_button_line_height);
		 
		 int newButtonLeftMargin = (int)getResources().getDimension(R.dimen.help_new_button_left_margin);
		 int newEntryTextRightmargin = (int)getResources().getDimension(R.dimen.help_new_text_right_margin);
		 int newButtonHeightMargin = (int)getResources().getDimension(R.dimen.help_new_button_height_margin);
		 int newEntryTextWidth = (int)getResources().getDimension(R.dimen.help_new_button_text_width);
		 
		 int payTextWidthmargin =(int)getResources().getDimension(R.dimen.help_pay_button_width_margin);
		 int earnTextHeightmargin =(int)getResources().getDimension(R.dimen.help_earn_text_margin);
		
		 int helpMargin = (int)getResources().getDimension(R.dimen.help_margin_due_to_status_bar);
		
		//transparent earn/pay button row
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Row top is the action bar plus the stacked heights above the row, pulled up by
		// helpMargin. Example: 56 + 16 + 8 + 40 + 4 + 20 − 24 = 120 px. The line and text
		// positions below repeat most of this sum, so a changed term here needs the same change
		// there.
		layoutParams.topMargin = actionbarheight+buttonheight+ expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin+dateMesssageHeight-helpMargin;
			
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(layoutParams);
		
		ImageButton floatinActionButtonLayout = (ImageButton)findViewById(R.id.imagebutton_transparent);
		RelativeLayout.LayoutParams floatinglayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Anchored to the bottom-right corner; the explicit width and height replace the
		// wrap_content passed to the constructor.
		floatinglayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		floatinglayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		floatinglayoutParams.bottomMargin =newAccountbottomMargin;
		floatinglayoutParams.rightMargin =newAccountRightMargin;
		floatinglayoutParams.width =newAccountWidth;
		floatinglayoutParams.height =newAccountHeight;
		floatinActionButtonLayout.setLayoutParams(floatinglayoutParams); 
		
		//layout below earn button
		View earnLineView = findViewById (R.id.earn_button_line);

		// Only margin-capable params can be moved this way; with any other params type the line
		// keeps its XML position.
		if(earnLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){

		    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) earnLineView.getLayoutParams();
		    // Subtracting earnLineHeight makes the line end at the row top, so it rises upward
		    // from the button. With the example row top of 120 and a 40 px line, the line starts
		    // at 80.
		    p.topMargin = actionbarheight+buttonheight+ expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin+dateMesssageHeight-earnLineHeight-helpMargin;
		    // Horizontal centre of the right-hand button: half the screen, plus half the gap, plus
		    // half a button. With a 1080 px screen, 40 px gap and 300 px button this gives 540 +
		    // 20 + 150 = 710. Integer division drops odd pixels.
		    p.leftMargin = (BrivoTraUtil.getScreenWidth()/2)+(buttonBetweenWidth/2)+(buttonWidth/2);
		    earnLineView.requestLayout();
		}
		
		//layout below pay button
				View payLineView = findViewById (R.id.pay_button_line);

				if(payLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){

				    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) payLineView.getLayoutParams();
				    // Adds buttonHeight instead of subtracting a line height, so this line starts
				    // at the bottom edge of the button row and hangs downward.
				    p.topMargin = actionbarheight+buttonheight+ expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin+dateMesssageHeight+buttonHeight;
				    // Mirror of the earn line, at the centre of the left-hand button: 540 − 20 −
				    // 150 = 370 with the numbers above.
				    p.leftMargin = (BrivoTraUtil.getScreenWidth()/2)-(buttonBetweenWidth/2)-(buttonWidth/2);
				    payLineView.requestLayout();
				}
		
		//layout below more options button
		View moreOptionsLineView = findViewById (R.id.more_options_button_line);
	
		if(moreOptionsLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){

		    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) moreOptionsLineView.getLayoutParams();
		    // Half a circle width below moreOptionsRightMargin, which is the same top offset the
		    // more-options message uses.
		    p.topMargin = moreOptionsWidth/2+moreOptionsRightMargin;
		    // Starts the line at the circle's right edge.
		    p.leftMargin =moreOptionsLeftMargin + moreOptionsWidth;
		    moreOptionsLineView.requestLayout();
		}
		
		TextView moreoptionsTextView=(TextView)findViewById( R.id. more_options_message);
		RelativeLayout.LayoutParams moreOptionsparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
				moreOptionsparams.topMargin = moreOptionsRightMargin;
				// The message begins where the line ends, with moreOptionsLineHeight used here as
				// a horizontal length.
				moreOptionsparams.leftMargin =moreOptionsLeftMargin+moreOptionsWidth+moreOptionsLineHeight;
				moreoptionsTextView.setLayoutParams(moreOptionsparams); 
				
		//layout below pay button
		TextView payTextView=(TextView)findViewById( R.id. pay_message);
		RelativeLayout.LayoutParams payTextparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Pay message sits directly under the pay line: the line's top plus payLineHeight.
		payTextparams.topMargin = actionbarheight+buttonheight+ expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin+dateMesssageHeight+buttonHeight+payLineHeight;
		// Left edge is one button width plus one full gap left of screen centre, e.g. 540 − 300 −
		// 40 = 200. The fixed width from payTextWidthmargin makes the text wrap inside it.
		payTextparams.leftMargin =(BrivoTraUtil.getScreenWidth()/2)-(buttonWidth)-(buttonBetweenWidth);
		payTextparams.width = payTextWidthmargin;
		payTextView.setLayoutParams(payTextparams);	
	
		//layout above earn button
		TextView earnTextView=(TextView)findViewById( R.id. earn_message);
				RelativeLayout.LayoutParams EarnTextparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				// Unlike the row top, this sum leaves out buttonheight and also subtracts the earn
				// line height and earnTextHeightmargin, so the message ends above the top of the
				// earn line. Example with a 12 px margin: 56 + 8 + 40 + 4 + 20 − 40 − 12 − 24 =
				// 52.
				EarnTextparams.topMargin = actionbarheight+expensemessageTopMargin+expensemessageHeight+dateMesssageTopMargin+dateMesssageHeight-earnLineHeight-earnTextHeightmargin-helpMargin;
				// Starts at screen centre, which puts the message over the right half where the
				// earn line is drawn.
				EarnTextparams.leftMargin =BrivoTraUtil.getScreenWidth()/2;
				earnTextView.setLayoutParams(EarnTextparams);
				
				//layout above newaccount button
				TextView entryTextView=(TextView)findViewById( R.id. entry_message);
				RelativeLayout.LayoutParams entryTextparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				
				 entryTextparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				 entryTextparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
				 // Bottom-anchored, so the bottom margin stacks the floating button's margin, its
				 // height and its line height to keep the text above both. Example: 16 + 56 + 40 =
				 // 112 px from the bottom.
				 entryTextparams.bottomMargin =newAccountbottomMargin+newAccountHeight+newAccountLineHeight;
				 entryTextparams.rightMargin =newEntryTextRightmargin;
				 entryTextparams.width =newEntryTextWidth;
				 entryTextView.setLayoutParams(entryTextparams);

		
		//button 
				Button button = (Button)findViewById(R.id.okButton);
				// Background is built from the theme color read from preferences at the top of
				// onResume.
				button.setBackground(BrivoTraUtil.okButtonBackImage(this,covertToIntforthemeColor));
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						

							// Clearing the static flag before finish keeps it false even before
							// onDestroy runs; onDestroy clears it again.
							BrivoTra.mhelpOverlayActivityisOpen=false;
							BrivoTraUtil.setMyAccountHelp(getApplicationContext());
							finish();
						}
				});
		
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		
		// Back mirrors the OK button: the flag is cleared and setMyAccountHelp is called before
		// the default handling closes the activity.
		BrivoTra.mhelpOverlayActivityisOpen = false;
		BrivoTraUtil.setMyAccountHelp(getApplicationContext());
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		
		// Covers exits that skip both OK and back, such as the system destroying the activity.
		BrivoTra.mhelpOverlayActivityisOpen = false;
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		// Paired with the call in onCreate, so leaving has no transition animation either.
		overridePendingTransition(0, 0);
		super.onPause();
	}



}
