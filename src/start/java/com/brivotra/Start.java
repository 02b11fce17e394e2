package com.brivotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.brivotra.host.Device;
import com.brivotra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, as Android would, and lets it go on by itself: with the
 * server stand-in (stubs/server) running, it launches the manifest's launcher activity, runs the clock, starts and finishes the activities and
 * services the app asks for (results and FLAG_ACTIVITY_FORWARD_RESULT included), and writes a PNG
 * of each screen it shows to target/start/NN-Activity.png. It stops once the app has been still for
 * a while (on a first launch: at the sign-up screen, waiting for the user).
 *
 * Not part of the test suite; it asserts nothing. Run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static final long STEP_MS = 100;
	/** A screen is photographed this long after it comes to the front (or when it goes). */
	private static final long SHOT_DELAY_MS = 1000;
	/** The run ends when nothing has changed for this long. */
	private static final long QUIET_MS = 10000;
	private static final String DEVICE_ID = "356938035643809";

	private final File mOut = new File("target/start");
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowApplication mShadowApp = shadowOf(RuntimeEnvironment.getApplication());
	private final List<Screen> mStack = new ArrayList<Screen>();
	private final Map<ComponentName, ServiceController<? extends Service>> mServices = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private final Set<Animation> mSizedAnimations = Collections.newSetFromMap(new IdentityHashMap<Animation, Boolean>());
	private long mNow = 0;
	private int mShots = 0;

	/** One activity of the back stack. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		boolean resumed;
		boolean stopped;
		Screen resultTo;
		int requestCode = -1;
		boolean resultPending;
		int resultCode;
		Intent resultData;
		long shownAt;
		boolean shot;
	}

	@Test
	public void run() throws Exception {
		mOut.mkdirs();
		for (File old : mOut.listFiles()) {
			old.delete();
		}
		// The app's server: its stand-in, reached through the server names stubs/hosts maps here.
		StubServer.start();
		try {
			// The device: its id, and its data directory at the path the app hard-codes.
			Device.use(mApp, DEVICE_ID);
			// Time passes only as this run advances it: a frame every 16 ms, as on a device.
			ShadowChoreographer.setPaused(true);
			ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
			// The device plays the intro music file (Robolectric must be told it is playable).
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				@Override
				public ShadowMediaPlayer.MediaInfo get(DataSource source) {
					return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			});
			runApp();
		} finally {
			StubServer.stop();
		}
	}

	private void runApp() throws Exception {
		Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		log("launch " + launcher.getComponent().getClassName());
		launch(launcher, null, -1);
		long quiet = 0;
		while (quiet < QUIET_MS && !mStack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			mNow += STEP_MS;
			if (step()) {
				quiet = 0;
			} else {
				quiet += STEP_MS;
			}
		}
		log("still for " + QUIET_MS / 1000 + " s; top screen: "
				+ (mStack.isEmpty() ? "none" : name(top())) + "; " + mShots + " screenshots in " + mOut);
	}

	/** Handles what the app did in the last step; true if anything changed. */
	private boolean step() throws Exception {
		boolean changed = handleServices();
		IntentForResult started;
		while ((started = mShadowApp.getNextStartedActivityForResult()) != null) {
			changed = true;
			Screen from = top();
			Screen resultTo = null;
			int requestCode = -1;
			if (started.requestCode >= 0) {
				resultTo = from;
				requestCode = started.requestCode;
			} else if (from != null && (started.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
				resultTo = from.resultTo;
				requestCode = from.requestCode;
			}
			launch(started.intent, resultTo, requestCode);
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Screen screen = mStack.get(i);
			if (screen.activity.isFinishing()) {
				changed = true;
				finish(screen);
			}
		}
		Screen top = top();
		if (top != null && !top.resumed) {
			changed = true;
			bringToFront(top);
		}
		top = top();
		if (top != null) {
			drawFrame(top);
			if (!top.shot && mNow - top.shownAt >= SHOT_DELAY_MS) {
				shoot(top);
			}
		}
		return changed;
	}

	private void launch(Intent intent, Screen resultTo, int requestCode) throws Exception {
		ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) {
			log("leaves the app: " + intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Screen below = top();
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(cls, intent);
		screen.activity = screen.controller.get();
		screen.resultTo = resultTo;
		screen.requestCode = requestCode;
		if (below != null && below.resumed) {
			if (!below.shot) {
				shoot(below);
			}
			below.controller.pause();
			below.resumed = false;
		}
		mStack.add(screen);
		screen.controller.setup();
		screen.resumed = true;
		screen.shownAt = mNow;
		log("shows " + name(screen) + (resultTo != null ? " (result " + requestCode + " to " + name(resultTo) + ")" : ""));
		if (below != null && !below.activity.isFinishing() && !isTranslucent(screen)) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	private void finish(Screen screen) throws Exception {
		if (screen.resumed && !screen.shot) {
			shoot(screen);
		}
		if (screen.resumed) {
			screen.controller.pause();
		}
		if (!screen.stopped) {
			screen.controller.stop();
		}
		screen.controller.destroy();
		mStack.remove(screen);
		log("finished " + name(screen));
		if (screen.resultTo != null && mStack.contains(screen.resultTo)) {
			screen.resultTo.resultPending = true;
			screen.resultTo.resultCode = shadowOf(screen.activity).getResultCode();
			screen.resultTo.resultData = shadowOf(screen.activity).getResultIntent();
			screen.resultTo.requestCode = screen.requestCode;
		}
	}

	private void bringToFront(Screen screen) {
		if (screen.stopped) {
			screen.controller.restart();
			screen.stopped = false;
		}
		if (screen.resultPending) {
			screen.resultPending = false;
			log(name(screen) + " gets result " + screen.resultCode);
			shadowOf(screen.activity).callOnActivityResult(screen.requestCode, screen.resultCode, screen.resultData);
		}
		if (!screen.activity.isFinishing()) {
			screen.controller.resume();
			screen.resumed = true;
			screen.shownAt = mNow;
			screen.shot = false;
			log("back to " + name(screen));
		}
	}

	/** Starts and stops the services the app asked for, as Android would. */
	private boolean handleServices() {
		boolean changed = false;
		Intent intent;
		while ((intent = mShadowApp.getNextStartedService()) != null) {
			changed = true;
			ComponentName component = intent.getComponent();
			Class<? extends Service> cls;
			try {
				cls = Class.forName(component.getClassName()).asSubclass(Service.class);
			} catch (ClassNotFoundException e) {
				log("no such service: " + intent);
				continue;
			}
			log("service started: " + component.getShortClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				// Its work runs at once and the service ends, as on its worker thread.
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
				continue;
			}
			ServiceController<? extends Service> service = mServices.get(component);
			if (service == null) {
				service = Robolectric.buildService(cls, intent).create();
				mServices.put(component, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = mShadowApp.getNextStoppedService()) != null) {
			changed = true;
			ServiceController<? extends Service> service = mServices.remove(intent.getComponent());
			if (service != null) {
				service.destroy();
				log("service stopped: " + intent.getComponent().getShortClassName());
			}
		}
		return changed;
	}

	/**
	 * Draws the screen as the device's display would (Robolectric's windows draw nothing by
	 * themselves), so that animations and scrolling move on with the clock.
	 */
	private Bitmap drawFrame(Screen screen) throws Exception {
		View decor = screen.activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int index = mStack.indexOf(screen);
		if (isTranslucent(screen) && index > 0) {
			draw(mStack.get(index - 1).activity.getWindow().getDecorView(), canvas);
		}
		draw(decor, canvas);
		return bitmap;
	}

	/**
	 * Robolectric sizes a view animation when it starts, before the first layout; a device does so
	 * at the first frame that draws it. Sizes each such animation again once, with the laid-out
	 * view.
	 */
	private void sizeAnimations(View view) {
		Animation animation = view.getAnimation();
		if (animation != null && view.getWidth() > 0 && mSizedAnimations.add(animation)) {
			View parent = (View) view.getParent();
			animation.initialize(view.getWidth(), view.getHeight(), parent.getWidth(), parent.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sizeAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Draws a window's views at the present time (the drawing time animations read). */
	private void draw(View decor, Canvas canvas) throws Exception {
		sizeAnimations(decor);
		Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
		attachInfoField.setAccessible(true);
		Object attachInfo = attachInfoField.get(decor);
		if (attachInfo != null) {
			Field drawingTime = attachInfo.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
		}
		decor.draw(canvas);
	}

	/** Writes what a person sees of the screen; a translucent one is drawn over the one below. */
	private void shoot(Screen screen) throws Exception {
		Bitmap bitmap = drawFrame(screen);
		if (bitmap == null) {
			return;
		}
		File file = new File(mOut, String.format("%02d-%s.png", mShots++, name(screen)));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		screen.shot = true;
		log("screenshot " + file);
	}

	private static boolean isTranslucent(Screen screen) {
		TypedArray a = screen.activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		boolean translucent = a.getBoolean(0, false);
		a.recycle();
		return translucent;
	}

	private Screen top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	private static String name(Screen screen) {
		return screen.activity.getClass().getSimpleName();
	}

	private void log(String message) {
		System.out.println(String.format("[start %6.1f s] %s", mNow / 1000.0, message));
	}
}
