package com.brivotra.welcome;

// SKELETON: to be written
import android.app.Service; import android.content.Intent; import android.os.IBinder;
public class BackgroundSoundService extends Service { public static void setVolume(float v) {} @Override public IBinder onBind(Intent i) { return null; } }
