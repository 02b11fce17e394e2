package com.brivotra.welcome;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.brivotra.R;

/**
 * Plays the intro music in a loop while the splash and the intro slides run. WelcomePage starts
 * it on the first launch; WelcomePage or a slide left early stops it.
 */
public class BackgroundSoundService extends Service {

	/**
	 * Static so WelcomePage3 can lower the volume without binding. Null while no music plays.
	 */
	static MediaPlayer mPlayer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = MediaPlayer.create(this, R.raw.intro_music);
		// create returns null when the device cannot play the file; the intro then runs silently.
		if (mPlayer != null) {
			mPlayer.setLooping(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
		return START_NOT_STICKY;
	}

	/**
	 * Sets the music's volume (0 to 1). Does nothing when the service is not playing, e.g. after a
	 * slide has stopped it.
	 */
	public static void setVolume(float volume) {
		if (mPlayer != null) {
			mPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
