/*
 * Chooses between the intro and going straight on, based on the is_first flag in the shared
 * preferences file. Returning users reach the next activity after 300 ms. First-time users see a
 * rotating image and hear music from BackgroundSoundService; after WELCOME_PAGE_INTERVAL the
 * slides WelcomePage1, WelcomePage2 and WelcomePage3 start, launched for a result. The slides
 * forward that result back here: RESULT_OK stops the music and opens the sign-up page, and any
 * other result just closes this activity. Handler messages drive every timed step, and isNextSlide
 * tells onPause whether the pause belongs to that chain or is an exit.
 */
package com.brivotra.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brivotra.R;
import com.brivotra.BrivoTra;
import com.brivotra.util.CommonConstants;

public class WelcomePage extends FragmentActivity {
    public static final String LOG_TAG = "WelcoePage";
    /**
     * Static so the slide activities can stop the same music service through WelcomePage.svc.
     */
    public static Intent svc = null;
    public String MY_PREFERENCES = "my_preferences";
    private boolean isAlreadyStartLoginActvity = false;
    ImageView welcomeImageView = null;
    ImageView img = null;
    /**
     * Set once the first slide is launched, so the pause that follows doesn't tear down the intro.
     */
    boolean isNextSlide = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences reader = getApplicationContext()
                .getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_page);

        // Defaults to true when the key is absent, so a fresh install takes the intro path; the
        // sign-up page later writes false.
        boolean mIsfirstLaunch = reader.getBoolean("is_first", true);
        if (mIsfirstLaunch == false) {
            mHandler.sendEmptyMessageDelayed(0, 300);
        } else {
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
            img = (ImageView) findViewById(R.id.welcomeImageView);
            img.startAnimation(rotate);

            svc = new Intent(this, BackgroundSoundService.class);
            startService(svc);
            mHandler.sendEmptyMessageDelayed(1, CommonConstants.WELCOME_PAGE_INTERVAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving before the slides start ends the intro. The pending slide or main-screen message
        // is dropped and the music stopped. svc stays null when the intro never ran.
        if (!isNextSlide) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            finish();
            if (svc != null)
                stopService(svc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK arrives only when WelcomePage3 finishes on its timer; if a slide is left early
        // the result is cancelled and the intro ends here without the sign-up page.
        if (resultCode == Activity.RESULT_OK) {
            stopService(svc);
            startLoginActivity();
        } else {
            finish();
        }
    }

    public void startLoginActivity() {
        if (!isAlreadyStartLoginActvity) {
            isAlreadyStartLoginActvity = true;
            Intent intent = new Intent(this,
                    WelcomeSignUpPage.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i;
            switch (msg.what) {
                // Returning-user path: open the next activity with a fade and close this one.
                case 0:
                    startActivity(new Intent(WelcomePage.this, BrivoTra.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    break;
                // First-launch path: request code 101 passes down the slides through
                // FLAG_ACTIVITY_FORWARD_RESULT, so WelcomePage3's result lands in onActivityResult
                // here.
                case 1:
                    i = new Intent(WelcomePage.this, WelcomePage1.class);
                    startActivityForResult(i, 101);
                    isNextSlide = true;
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                default:
                    break;
            }
        }
    };
}
