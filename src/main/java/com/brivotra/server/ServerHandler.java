/*
 * Checks this device against a validation endpoint and acts on the JSON answer.
 * CheckStartCondition shows a toast when offline; otherwise it posts the telephony device id and
 * the registered email through LongOperation. onPostExecute reads the "Android" array. An "update"
 * entry stores device data, reads the group members' emails and sends a push notification. An
 * "install" entry creates a RegisterUser, and an unreadable answer does the same.
 */
package com.brivotra.server;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.brivotra.BrivoTra;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHandler
{
	Context mContext=null;
	/**
	 * Starts at -1 and is used as the group for the member-email lookup and for the notification.
	 */
	int mCurrentGroupId = -1;
	private ArrayList<String> mGroupMembersEmailList = null;
	
	Controller aController ;

	public ServerHandler(Context ctx) {
		mContext = ctx;
		
    	// Initialize DataBase
		DBAdapter.init(mContext);
		
		// The cast throws ClassCastException unless the application object is a Controller.
		aController = (Controller) ctx.getApplicationContext();
	}

	// Validate this device with the server when online
	  	public void CheckStartCondition()
	  	{
	  	    Log.v("Kiran", "ServerHandler  CheckStartCondition");
	  	    
	  	  if(!BrivoTraUtil.isConnectedtoInternet(mContext,aController))
	  	     
	  	    {
	  		  Toast.makeText(mContext, "Alex Morgan " + "no internet" , Toast.LENGTH_SHORT).show();  	
	  	    }
	  	  
	  	    else 		
	  	    {
				TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				String  uniqueId = tManager.getDeviceId();
				String serverURL = "https://push.example/api/validate_device.php";
	    		LongOperation serverRequest = new LongOperation();
	    	
	    		// urls[3] is empty, so only data1 (the device id) and data2 (the email) are
	    		// posted.
	    		serverRequest.execute(serverURL, uniqueId,BrivoTra.mRegisteredEmail,"");
	  	    }
	  	}
	  	
		public class LongOperation extends AsyncTask<String, Void, String> {
			private String Error = null;

			String data ="";
			int sizeData = 0;

			@Override
			protected void onPreExecute(){ 


			}

			@Override
			protected String doInBackground(String... urls) {

				BufferedReader reader=null;
				String Content="";
				// Send data 
				try
				{
					// Defined URL  where to send data
					URL url = new URL(urls[0]);

						// Prepare data 

					if(!urls[1].equals("")){
						data +="&" + URLEncoder.encode("data1", "UTF-8") + "="
								+ URLEncoder.encode(urls[1], "UTF-8");
					}
					if(!urls[2].equals("")){
						data +="&" + URLEncoder.encode("data2", "UTF-8") + "="
								+ URLEncoder.encode(urls[2], "UTF-8");
					}
					if(!urls[3].equals("")){
						data +="&" + URLEncoder.encode("data3", "UTF-8") + "="
								+ URLEncoder.encode(urls[3], "UTF-8");
					}

					Log.i("GCM",data);
					// Send the request

					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

					wr.write( data );
					wr.flush();
					// Get the server response 

					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					StringBuilder text = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						text.append(line + "\n");
					}

					// Append Server Response To Content String 
					Content = text.toString();
				}

				catch(Exception ex)
				{
					// onPostExecute handles the reply only while Error is null; a failure also
					// leaves Content empty, because it is assigned only at the end of the try.
					Error = ex.getMessage();
				}
				finally
				{
					try
					{
						// reader is still null when the request failed before the response was
						// opened; the resulting NullPointerException is swallowed.
						reader.close();
					}

					catch(Exception ex) {}
				}
				return Content;
			}
			@Override
			protected void onPostExecute(String Content)
			{
				if(Error == null )
				{

					JSONObject jsonResponse;

					try {
						// Expects an object holding an "Android" array; non-JSON text or a missing
						// key throws JSONException, which leads to the catch below.
						jsonResponse = new JSONObject(Content);
						JSONArray jsonMainNode = jsonResponse.getJSONArray("Android");


						int lengthJsonArr = jsonMainNode.length();
						Log.i("GCM","--- lengthJsonArr" +lengthJsonArr);
						for(int i=0, l = lengthJsonArr; i < l; i++)
						{
							
							JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);


							// optString yields "" for a missing key, so an entry without a status
							// matches neither branch and is skipped.
							String Status = jsonChildNode.optString("status").toString();
							Log.i("GCM","---"+Status);
							if(Status.equals("update")) {
								String RegID = jsonChildNode.optString("regid").toString();
								String Name = jsonChildNode.optString("name").toString();
								String Email = jsonChildNode.optString("email").toString();
								String IMEI = jsonChildNode.optString("imei").toString();
								DBAdapter.addDeviceData(Name, Email, RegID,IMEI);
								
								// Send a Notification
								
								mGroupMembersEmailList = DBAdapter.getGroupMemberEmails(mCurrentGroupId);

				  	    	String senderIMEI = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				  	    	String receivingIMEI ="3500000000000";
				  	    	String recevingName ="kiran";
				  	    	Log.v("Kiran", "ServerHandler response" );
				  	    	// Ten arguments ending in an int select the group constructor, so the
				  	    	// values bind by position to its parameters: the receiving name fills
				  	    	// its groupId slot and the int 1 becomes the broadcast's group id. The
				  	    	// two trailing empty strings are left out of the posted body.
				  	    	new SendPushNotification(mContext, recevingName, receivingIMEI,
				  					senderIMEI,String.valueOf(mCurrentGroupId),
				  					"Serverhandler", "GroupName",
				  					"", "",1);

								Log.i("GCM","---"+Name);
							}
							
							else if(Status.equals("install")){
									// Each "install" entry creates its own RegisterUser.
									new RegisterUser(mContext);
								
								
								
							}
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
							// An answer that cannot be read registers the user, as "install" does.
							new RegisterUser(mContext);

						}

				}
				
			
			}
		}

}
