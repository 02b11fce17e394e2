/*
 * The device's scheduler, as the host gives it under Robolectric: lets the app's AsyncTasks run
 * and their results reach the (paused) main thread, until nothing is left to do.
 */
package com.brivotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

public final class Background {

	private Background() {
	}

	/**
	 * Runs the main thread until no AsyncTask is running and nothing is posted, seen for 100 ms on
	 * end (a task being handed to a pool thread shows as neither for a moment); at most 30 s.
	 */
	public static void finish() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			boolean busy = pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
