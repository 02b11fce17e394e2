package com.brivotra.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.brivotra.database.DBAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser {

	Controller aController = null;
	TextView lblMessage;
	public static final String TAG = "RegisterUser";
	Context mcontext = null;
	public static String name;
	public static String email;
	public static String imei;
	AsyncTask<Void, Void, Void> mRegisterTask;

	public RegisterUser(Context context) {
		mcontext = context;
		DBAdapter.init(mcontext);
		aController = (Controller) context.getApplicationContext();

		// Check if Internet Connection present
		if (!aController.isConnectingToInternet()) {

			// Internet Connection is not present
			Toast.makeText(context,
					"Internet Connection Error , Please connect to Internet connection",
					Toast.LENGTH_SHORT).show();

		} else {

			((Controller) context.getApplicationContext()).isRegistering = true;

			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String uid = tManager.getDeviceId();

			name = DBAdapter.getOwnerName();
			email = DBAdapter.getOwnerEmail();
			imei = uid;
			DBAdapter.validateDevice();

			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(context);

			// Make sure the manifest was properly set - comment out this line
			// while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(context);

			// Register custom Broadcast receiver to show messages on activity
			context.registerReceiver(mHandleMessageReceiver, new IntentFilter(
					Config.DISPLAY_REGISTRATION_MESSAGE_ACTION));

			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(context);

			// Check if regid already presents
			if (regId.equals("")) {

				// Registration is not present, register now with GCM
				GCMRegistrar.register(context, Config.GOOGLE_SENDER_ID);

			} else {

				// Device is already registered on GCM
				if (GCMRegistrar.isRegisteredOnServer(context)) {

					// Skips registration.
				} else {

					// Try to register again, but not in the UI thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							// Register on our server
							// On server creates a new user
							aController.register(mcontext, name, email, regId,
									imei);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(
					Config.EXTRA_MESSAGE);

			// Waking up mobile if it is sleeping
			aController.acquireWakeLock(mcontext);

			// Releasing wake lock
			aController.releaseWakeLock();
		}
	};

	/*
	 * Using AsynTask to make this whole operation on Background
	 */
	public class LongOperation extends AsyncTask<String, Void, String> {

		private String Error = null;
		String data = "";
		int sizeData = 0;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Call long running operations here (perform background
			// computation)
			// NOTE: Don't call UI Element here.

			BufferedReader reader = null;
			String Content = "";
			try {

				URL url = new URL(params[0]);
				// Passing some parameters to server
				if (!params[1].equals(""))
					data += "&" + URLEncoder.encode("data1", "UTF-8") + "="
							+ params[1].toString();

				if (!params[2].equals(""))
					data += "&" + URLEncoder.encode("data2", "UTF-8") + "="
							+ params[2].toString();

				if (!params[3].equals(""))
					data += "&" + URLEncoder.encode("data3", "UTF-8") + "="
							+ params[3].toString();

				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(
						conn.getOutputStream());
				wr.write(data);
				wr.flush();

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read Server Response
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Append server response in string
					sb.append(line + "\n");
				}

				Content = sb.toString();
			} catch (Exception ex) {
				Error = ex.getMessage();
			} finally {
				try {

					reader.close();
				}

				catch (Exception ex) {
				}
			}

			return Content;

		}

		@Override
		protected void onPostExecute(String Content) {

			if (Error == null) {
			 try { JSONObject jr = null; jr = new JSONObject(Content);
			  JSONArray jsonMainNode =
			  jr.getJSONArray("Android");
			  
			  int lengthJsonArr = jsonMainNode.length();
			  
			  for (int i = 0; i < lengthJsonArr; i++) {
			  
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
					
					String Status = jsonChildNode.optString("status").toString();
					
					if (Status.equals("update")) {
						// store the device data returned by the server
						
					    String RegID = jsonChildNode.optString("regid").toString();
						String Name = jsonChildNode.optString("name").toString();
						String Email = jsonChildNode.optString("email").toString();
						String IMEI = jsonChildNode.optString("imei").toString();
						DBAdapter.addDeviceData(Name, Email,RegID,IMEI);
						
					} else if (Status.equals("install")) {
						// nothing to do for "install"
					}
				}
			  
			  } catch (JSONException e) {
				  e.printStackTrace(); }
			 
			}
			 
		}
	}
}
