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

	/** Runs the main thread until no AsyncTask is running or waiting and nothing is posted (at most 30 s). */
	public static void finish() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
