/*
 * Last intro slide: fades the background music in four steps, then returns RESULT_OK to
 * WelcomePage through the forwarded request, or RESULT_CANCELED when it is left early.
 */
package com.brivotra.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivotra.R;
import com.brivotra.util.CommonConstants;

public class WelcomePage3 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage3);

		// Queues volume steps at 2000, 2500, 3000 and 3500 ms, which set 0.20, 0.15, 0.10 and 0.05
		// in turn.
		for (int i = 0; i < 4; i++) {
			mHandler.sendEmptyMessageDelayed(0, (SOUND_INTERVAL + (i * 500)));
		}
		mHandler.sendEmptyMessageDelayed(1, CommonConstants.WELCOME_PAGE_INTERVAL);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isNextSlide) {
			setResult(RESULT_CANCELED);
			mHandler.removeMessages(1);
			finish();
			stopService(WelcomePage.svc);
		}
	}

	@Override
	public void onBackPressed() {
	}

	boolean isNextSlide = false;

	int SOUND_INTERVAL = 2000;

	float volume = (float) 0.20;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				BackgroundSoundService.setVolume(volume);
				volume -= 0.05F;
				break;
			case 1:
				// This result goes to WelcomePage, which stops the music and opens the sign-up
				// page.
				setResult(RESULT_OK);
				finish();
				isNextSlide = true;
				break;
			default:
				break;
			}
		}
	};

}
