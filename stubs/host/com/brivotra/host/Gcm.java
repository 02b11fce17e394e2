/*
 * GCM's host side, standing in for the device's GCM service (Google's servers are not rebuilt).
 * runService: the system's part: delivers the GCM broadcasts sent so far (REGISTRATION from
 * GCMRegistrar.register, RECEIVE) through GCMBroadcastReceiver and runs the GCMIntentService
 * work they start (under Robolectric started services are only recorded).
 * deliverMessages: GCM's part: fetches this device's messages from the server stand-in
 * (stubs/server) and delivers each to the app as GCM does (action RECEIVE, extra "message").
 */
package com.brivotra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class Gcm {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String MESSAGES_URL = "http://localhost/gcm/messages?regId=";

	private Gcm() {
	}

	/** Runs what GCM's broadcasts start in the app's GCMIntentService; returns how many intents it handled. */
	public static int runService(Context context) {
		Application app = (Application) context.getApplicationContext();
		String service = app.getPackageName() + ".GCMIntentService";
		List<Intent> others = new ArrayList<>();
		int handled = 0;
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				break;
			if (intent.getComponent() == null || !service.equals(intent.getComponent().getClassName())) {
				others.add(intent);
				continue;
			}
			try {
				Class<? extends IntentService> cls = Class.forName(service).asSubclass(IntentService.class);
				Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			handled++;
		}
		for (Intent other : others)
			app.startService(other); // left for whoever runs those services
		return handled;
	}

	/** Fetches this device's messages from the server stand-in and delivers each; returns how many. */
	public static int deliverMessages(Context context) throws IOException {
		Device.linkDataDir(context);
		String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.isEmpty())
			return 0;
		List<String> messages = new ArrayList<>();
		URL url = new URL(MESSAGES_URL + URLEncoder.encode(regId, "UTF-8"));
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;)
				if (!line.isEmpty())
					messages.add(URLDecoder.decode(line, "UTF-8"));
		}
		String pkg = context.getPackageName();
		for (String message : messages) {
			context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(pkg).addCategory(pkg).putExtra("message", message));
			runService(context);
		}
		return messages.size();
	}
}
