package com.brivotra.server;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteServer {

	Controller aController = null;
	Context mContext = null;

	public DeleteServer(Context context) {
		mContext = context;
		String serverURL = "http://api.server.example/app/delete_server.php";

		LongOperation serverRequest = new LongOperation();
		serverRequest.execute(serverURL, "rrr", "", "");
	}

	/*
	 * Using AsynTask to make this whole operation on Background
	 */

	public class LongOperation extends AsyncTask<String, Void, String> {

		private String Error = null;
		String data = "";
		int sizeData = 0;

		@Override
		protected String doInBackground(String... params) {
			// Call long running operations here (perform background
			// computation)
			// NOTE: Don't call UI Element here.

			String Content = "";
			try {
				JSONObject json_data = new JSONObject();

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("groupID", "delete"));

				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(params[0]);

				UrlEncodedFormEntity uEncoded = new UrlEncodedFormEntity(
						nameValuePairs);
				httppost.setEntity(uEncoded);

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();

				if (entity != null) {

					InputStream inStream = entity.getContent();
					// Create a BufferedReader object. The BufferedReader
					// reads text from a character-input stream, buffering
					// characters so as to provide for the efficient reading
					// of characters, arrays, and lines.
					BufferedReader result = new BufferedReader(
							new InputStreamReader(inStream));

					// A Simple response read
					String line = "";
					StringBuilder sb = new StringBuilder();
					while ((line = result.readLine()) != null) {
						sb.append(line + "\n");
					}
					Content = sb.toString();
				}

			} catch (Exception ex) {
				Error = ex.getMessage();
			}
			return Content;
		}

		@Override
		protected void onPostExecute(String Content) {
		}
	}
}
