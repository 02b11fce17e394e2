/*
 * Shows the second intro slide, then after WELCOME_PAGE_INTERVAL hands over to WelcomePage3 along
 * with the forwarded result request; pausing before that ends the intro and stops the music.
 */
package com.brivotra.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivotra.R;
import com.brivotra.util.CommonConstants;

public class WelcomePage2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage2);
		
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
	
	@Override
	public void onBackPressed() {
	}
	
	boolean isNextSlide = false;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(WelcomePage2.this, WelcomePage3.class);
		    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);			
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
			// Set after finish, yet onPause still reads it as true, because the framework runs
			// onPause later on this same thread.
			isNextSlide = true;
		}
	};
}
