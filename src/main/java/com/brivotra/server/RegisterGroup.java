/*
 * Registers a group with a remote server and acts on the reply. The constructor copies the group's
 * details into fields and starts a LongOperation on the shared thread-pool executor, so it can run
 * alongside other AsyncTasks instead of queuing behind them. doInBackground posts those fields as
 * a URL-encoded form and collects the response text. onPostExecute then runs on the main thread.
 * It either records the returned group owner and sends an AddingGroup push notification, or
 * broadcasts a status-0 group update when the request failed or the reply was malformed.
 */
package com.brivotra.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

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

public class RegisterGroup {

	Controller aController = null;
	Context mContext = null;
	GridView gridView;

	/**
	 * -1 and "Empty" are only defaults; the constructor always overwrites both before the task
	 * starts.
	 */
	int mCurrentGroupId = -1;
	String mGroupName = "Empty";

	private ArrayList<String> mGroupMembersEmailList = null;
	private String mGroupMembersNameList = null;
	private String mGroupMembersPhoneList = null;

	private ArrayList<Integer> mGroupMembersPersonIDList = null;
	private int mGroupType = -1;
	private String mSenderIMEI = "";

	public RegisterGroup(Context context, ArrayList<String> emailList,
			String nameList, String phoneList, int groupID,
			ArrayList<Integer> personIDList, int groupType, String groupName) {
		mContext = context;
		String serverURL = "http://api.server.example/app/registerGroup.php";
		mCurrentGroupId = groupID;
		mGroupName = groupName;
		mGroupMembersEmailList = emailList;
		mGroupMembersNameList = nameList;
		mGroupMembersPhoneList = phoneList;
		mGroupMembersPersonIDList = personIDList;
		mGroupType = groupType;
		mSenderIMEI = BrivoTraUtil.getSenderIMEI();
		LongOperation serverRequest = new LongOperation();
		// The fields are assigned before this call because the background task reads them. Only
		// params[0], the URL, is used by doInBackground; the other three arguments are ignored.
		serverRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				serverURL, "rrr", "", "");
		TelephonyManager tManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		tManager.getDeviceId();
	}

	/*
	 * Using AsynTask to make this whole operation on Background
	 */

	public class LongOperation extends AsyncTask<String, Void, String> {

		/**
		 * Holds the exception message, or "Fail" when the reply has no body. Any non-null value
		 * makes onPostExecute skip parsing and report failure.
		 */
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

				nameValuePairs.add(new BasicNameValuePair("groupID",
						String.valueOf(mCurrentGroupId)));
				nameValuePairs.add(new BasicNameValuePair("groupName",
						mGroupName));
				nameValuePairs.add(new BasicNameValuePair("emailList",
						mGroupMembersEmailList.toString()));
				nameValuePairs.add(new BasicNameValuePair("phoneList",
						mGroupMembersPhoneList));
				nameValuePairs.add(new BasicNameValuePair("nameList",
						mGroupMembersNameList));
				nameValuePairs.add(new BasicNameValuePair("personIDList",
						mGroupMembersPersonIDList.toString()));
				nameValuePairs.add(new BasicNameValuePair("groupType",
						String.valueOf(mGroupType)));
				// ownerEmailId carries the sender IMEI from BrivoTraUtil, not an email address.
				nameValuePairs.add(new BasicNameValuePair("ownerEmailId",
						String.valueOf(mSenderIMEI)));
				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(params[0]);

				UrlEncodedFormEntity uEncoded = new UrlEncodedFormEntity(
						nameValuePairs);
				httppost.setEntity(uEncoded);

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				final HttpEntity entity = response.getEntity();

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
					// Each line is re-terminated with a newline, so the last reply field keeps a
					// trailing newline: a reply of 12^7^Trip splits into 12, 7 and "Trip\n".
					while ((line = result.readLine()) != null) {
						sb.append(line + "\n");
					}
					Content = sb.toString();
				} else {
					// A response with no body counts as a failure even though no exception was
					// thrown.
					Error = "Fail";
				}

			} catch (Exception ex) {
				Error = ex.getMessage();
			}
			return Content;
		}

		@Override
		protected void onPostExecute(String Content) {
			String groupID = "";
			String groupOwnerID = "";
			String groupName = "";

			if (Error != null) {
				reportFailure();
			} else {

				// response format: groupId^groupOwnerId^groupName
				String[] returnData = Content.split("\\^");
				// Fewer than three fields leaves the group unregistered. For example, an empty
				// body splits into one empty field, and error text with no ^ also gives one field.
				// Any fields after the third are ignored.
				if (returnData.length < 3) {
					reportFailure();
				} else {
					groupID = returnData[0];
					groupOwnerID = returnData[1];
					groupName = returnData[2];
					// The server's group ID and owner ID are stored before the push goes out, and
					// the local mCurrentGroupId is passed last alongside the server's groupID.
					DBAdapter.insertGroupOwnerInformation(groupID, groupOwnerID);
					new SendPushNotification(mContext, String.valueOf(groupID),
							"AddingGroup",
							String.valueOf(groupName),
							String.valueOf(groupOwnerID), "", "",
							BrivoTraUtil.getCurrentTime(),
							String.valueOf(BrivoTraUtil.getCurrentDate()),
							mCurrentGroupId);
				}
			}

		}

		/** The group stays unregistered: the same status-0 broadcast that a failed push sends. */
		private void reportFailure() {
			Intent intent = new Intent("com.brivotra.UPDATE_GROUP_INFORMATION");
			intent.putExtra("action", "AddingGroup");
			intent.putExtra("status", 0);
			// The local ID from the constructor is sent because no server group ID exists on this
			// path.
			intent.putExtra("groupid", mCurrentGroupId);
			mContext.sendBroadcast(intent);
		}
	}
}
