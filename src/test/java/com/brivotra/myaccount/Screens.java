package com.brivotra.myaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * What the My Account tests share: letting the app's own time pass, finding views the way a user
 * sees them (by class or by text), and writing a screen to target/screens/ to look at.
 */
final class Screens {

	private Screens() {
	}

	/** Lets the main looper run for the given time, so posted work and animations go on. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView withText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equalsIgnoreCase(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void shot(View view, String name) {
		// drawn twice with a frame between, so running view animations show their latest state
		for (int pass = 0; pass < 2; pass++) {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			if (pass == 1) {
				File dir = new File("target/screens");
				dir.mkdirs();
				try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			idle(20);
		}
	}

	static void shot(Activity activity, String name) {
		shot(activity.getWindow().getDecorView(), name);
	}
}
