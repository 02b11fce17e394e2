/*
 * Shows the first intro slide for WELCOME_PAGE_INTERVAL, then replaces itself with WelcomePage2.
 * It forwards the result request it received from WelcomePage, so the last slide answers
 * WelcomePage directly. Leaving early cancels the timer, closes the slide and stops the intro
 * music.
 */
package com.brivotra.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivotra.R;
import com.brivotra.util.CommonConstants;

public class WelcomePage1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage1);
		
		mHandler.sendEmptyMessageDelayed(1, CommonConstants.WELCOME_PAGE_INTERVAL);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        if (!isNextSlide) {
            mHandler.removeMessages(1);
            finish();
            stopService(WelcomePage.svc);
        }
    }
	
	/**
	 * Back is ignored, so the slide can only move on by its timer or end by being paused.
	 */
	@Override
	public void onBackPressed() {
	}
	
	boolean isNextSlide = false;
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(WelcomePage1.this, WelcomePage2.class);			
		    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(i);
			isNextSlide = true;
			finish();
			overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
		}
	};
}
