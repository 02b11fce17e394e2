/*
 * Posts a form-encoded notification request to a push endpoint on a background task and reports
 * the outcome to the app as a broadcast. The constructors that take arguments set the outer fields
 * the result handler reads later (local expense id, group id, action). They then start a
 * LongOperation with the URL followed by thirteen positional values, which become data1 to data13.
 * The task posts with retries and returns the response text. onPostExecute splits that text on
 * carets, may record a new expense mapping in the database, and broadcasts
 * UPDATE_GROUP_INFORMATION with a status.
 */
package com.brivotra.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class SendPushNotification  {

	public static final String TAG = "SendPushNotification";
	Controller aController = null;
	String sendTo = "";
	Context mContext = null;
	String 	responseReceived = "";;
	String	timeInTransaction  = "";
	String 	dateInTransaction = "";
	String 	whatTimeHappened = "";
	String 	whatDateHappened = "";
	int     numberOfMembersinGroup = 0;
	
	
	/**
	 * Backoff starts at 1000 ms and doubles only while the doubled value stays below 1024000, so
	 * its largest possible value is 512000.
	 */
	protected static final int MAX_BACKOFF_DELAY = 1024000;
	protected static final int BACKOFF_INITIAL_DELAY = 1000;
	protected final Random random = new Random();
	/**
	 * Incremented once for each line of the server response read in doInBackground.
	 */
	int 	count =0;
	
	/**
	 * Both stay -1 unless a constructor sets them, and both go out unchanged as the broadcast's
	 * expenseid and groupid extras.
	 */
	int     localexpenseId =-1;
	int     groupID = -1;
	
	
	private String 	mSenderIMEI = "";
	private String 	mRecievedIMEIfromServer = "";
	private	String  mRecievedGroupNamefromServer = "";
	private String  mRecievedGroupTypefromServer = "";
	private String  mRecievedGroupIdfromServer = ""; 
	private String  mRecievedGroupOwnerIdfromServer = "";
	private String  mRecievedExpenseLocal = "";
	private String  mRecievedExpenseServer="";
	
	/**
	 * Returned as the broadcast's action extra: the message for the first two argument
	 * constructors, "AddingEntry" for the other two.
	 */
	private String  mActionTobeSentonServer = "";
	
	/**
	 * Starts no request; only the constructors that take arguments post anything.
	 */
	public SendPushNotification() {

	}
	/**
	 * Group-level notice: data1 and data2 are empty and so left out of the body, data8 and data9
	 * are both "Group", and groupid becomes the broadcast's group id.
	 */
	public SendPushNotification(Context aContext,String groupId,String message,String groupName,String groupOwnerId,String time,String date,String whatTime,String whatdate,int groupid) {
		
		
		this.mContext = aContext;
	   	// Initialize DataBase
		DBAdapter.init(mContext);
		
		mSenderIMEI = BrivoTraUtil.getSenderIMEI();
		
		
    	
		groupID = groupid;
		mActionTobeSentonServer = message;
		String serverURL = "https://push.example/api/sendpush.php";
		new LongOperation().execute(serverURL,"","",mSenderIMEI,groupId,message,groupName,groupOwnerId,"Group","Group",time,date,whatTime,whatdate);
	}
	
	/**
	 * Same post as the group constructor but with editStatus as data8 and data9; groupID stays -1
	 * in the broadcast.
	 */
	public SendPushNotification(Context aContext,String groupId,String message,String groupName,String groupOwnerId,String editStatus,String time,String date,String whatTime,String whatdate) {
		
		
		this.mContext = aContext;
	   	// Initialize DataBase
		DBAdapter.init(mContext);
		
		mSenderIMEI = BrivoTraUtil.getSenderIMEI();
		
    	mActionTobeSentonServer = message;
		String serverURL = "https://push.example/api/sendpush.php";
		new LongOperation().execute(serverURL,"","",mSenderIMEI,groupId,message,groupName,groupOwnerId,editStatus,editStatus,time,date,whatTime,whatdate);
	}
	
	/**
	 * Entry notice for one receiver: receivingImei goes as data1, message as data2, the action is
	 * fixed to "AddingEntry" and data8 is "-1"; the sender IMEI read from BrivoTraUtil is sent,
	 * not the senderImei parameter.
	 */
	public SendPushNotification(Context aContext,String receivingName,String receivingImei,String senderImei,String groupId,String message,String groupName,String groupOwnerId,String editStatus,String time,String date,String whatTime,String whatdate) {
		
		
		this.mContext = aContext;
	   	// Initialize DataBase
		DBAdapter.init(mContext);
		
		mSenderIMEI = BrivoTraUtil.getSenderIMEI();
		mActionTobeSentonServer = "AddingEntry";
		String serverURL = "https://push.example/api/sendpush.php";
		new LongOperation().execute(serverURL,receivingImei,message,mSenderIMEI,groupId,"AddingEntry",groupName,groupOwnerId,"-1",editStatus,time,date,whatTime,whatdate);
	}
	
	public SendPushNotification(Context aContext,String receivingName,String receivingImei,String senderImei,String groupId,String message,String groupName,String groupOwnerId,String expenseUniqueId,String editStatus,String time,String date,String whatTime,String whatdate) {
		
		
		this.mContext = aContext;
	   	// Initialize DataBase
		DBAdapter.init(mContext);
		
		mSenderIMEI = BrivoTraUtil.getSenderIMEI();
    	// expenseUniqueId and groupId must be decimal integers, for example "42" gives 42;
    	// otherwise parseInt throws NumberFormatException before any request starts.
    	localexpenseId = Integer.parseInt(expenseUniqueId);
    	// Edits and deletes carry the server's id, which names no local row: their answer updates no entry
    	if (!editStatus.equals("NewEntry")) localexpenseId = -1;
    	groupID = Integer.parseInt(groupId);
		mActionTobeSentonServer = "AddingEntry";
		String serverURL = "https://push.example/api/sendpush.php";
		new LongOperation().execute(serverURL,receivingImei,message,mSenderIMEI,groupId,"AddingEntry",groupName,groupOwnerId,expenseUniqueId,editStatus,time,date,whatTime,whatdate);
	}
	
		public class LongOperation extends AsyncTask<String, Void, String> {
		private String Error = null;

		

		/**
		 * Built per task; an AsyncTask can run only once, so the body always starts empty.
		 */
		String data ="";
		int sizeData = 0;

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
				// Every field starts with "&", so the body also begins with one.
				data +="&" + URLEncoder.encode("data1", "UTF-8") + "="
				+ URLEncoder.encode(urls[1], "UTF-8");
				}
				// An empty value is skipped, but the field names stay tied to positions, so the
				// server can see data3 without data1 when urls[1] is empty.
				if(!urls[2].equals("")){
				data +="&" + URLEncoder.encode("data2", "UTF-8") + "="
				+ URLEncoder.encode(urls[2], "UTF-8");
				}
				if(!urls[3].equals("")){
				data +="&" + URLEncoder.encode("data3", "UTF-8") + "="
				+ URLEncoder.encode(urls[3], "UTF-8");
				}
				if(!urls[4].equals("")){
				data +="&" + URLEncoder.encode("data4", "UTF-8") + "="
				+ URLEncoder.encode(urls[4], "UTF-8");
				}
				if(!urls[5].equals("")){
				data +="&" + URLEncoder.encode("data5", "UTF-8") + "="
				+ URLEncoder.encode(urls[5], "UTF-8");
				}
				if(!urls[6].equals("")){
				data +="&" + URLEncoder.encode("data6", "UTF-8") + "="
				+ URLEncoder.encode(urls[6], "UTF-8");
				}
				if(!urls[7].equals("")){
				data +="&" + URLEncoder.encode("data7", "UTF-8") + "="
				+ URLEncoder.encode(urls[7], "UTF-8");
				}
				if(!urls[8].equals("")){
				data +="&" + URLEncoder.encode("data8", "UTF-8") + "="
				+ URLEncoder.encode(urls[8], "UTF-8");
				}
				if(!urls[9].equals("")){
				data +="&" + URLEncoder.encode("data9", "UTF-8") + "="
				+ URLEncoder.encode(urls[9], "UTF-8");
				}
				if(!urls[10].equals("")){
				data +="&" + URLEncoder.encode("data10", "UTF-8") + "="
				+ URLEncoder.encode(urls[10], "UTF-8");
				}
				if(!urls[11].equals("")){
				data +="&" + URLEncoder.encode("data11", "UTF-8") + "="
				+ URLEncoder.encode(urls[11], "UTF-8");
				}
				if(!urls[12].equals("")){
				data +="&" + URLEncoder.encode("data12", "UTF-8") + "="
				+ URLEncoder.encode(urls[12], "UTF-8");
				}
				if(!urls[13].equals("")){
				data +="&" + URLEncoder.encode("data13", "UTF-8") + "="
				+ URLEncoder.encode(urls[13], "UTF-8");
				}
				
				
				int post_exec_flag = 0;
				int i = 0;
	    		int backoff = BACKOFF_INITIAL_DELAY;
				int serverResponseCode;
				HttpURLConnection conn;
				// Post the data, retrying with randomized exponential backoff
				do{
					i++;
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
					wr.write( data );
					wr.flush();
					
					serverResponseCode = conn.getResponseCode();
					// A reported connection sets i to 6, which forces post_exec_flag to 0, so the
					// loop stops after this attempt whatever the response code; retries happen
					// only while the check reports no connection.
					if (BrivoTraUtil.isConnectingToInternet(mContext))
					{
						i =6;
					}
					
					// Without a connection the loop posts up to six times: attempts with i from 1
					// to 5 retry on a non-200 code, and the sixth never does.
					if (serverResponseCode != HttpURLConnection.HTTP_OK && i <= 5) {
						post_exec_flag = 1;
					} else {
						post_exec_flag = 0;
					}
					
					if (post_exec_flag == 1 ) {
						// The wait is backoff/2 plus a random value below backoff, so for backoff
						// 1000 it lies between 500 and 1499 ms; the five possible waits use
						// backoffs of 1000, 2000, 4000, 8000 and 16000.
						int sleepTime = backoff/2 + random.nextInt(backoff);
						sleep(sleepTime);
						if (backoff * 2 < MAX_BACKOFF_DELAY) {
							backoff *= 2;
						}
					}
				}while (post_exec_flag == 1);
				
				// Returning "Fail" makes onPostExecute send no broadcast at all.
				if (serverResponseCode != HttpURLConnection.HTTP_OK) {
					return "Fail";
				}
				
					// Get the server response

							reader = new BufferedReader(new InputStreamReader(
									   conn.getInputStream()));
									   StringBuilder text = new StringBuilder();
									String line;
									while ((line = reader.readLine()) != null) {
									   text.append(line + "\n");
									    count++;
									}

									// Append Server Response To Content String 
									Content = text.toString();
							
					 
					}

			catch(Exception ex)
			{
				// Content is assigned only as the last step of the try, so an exception returns an
				// empty string; onPostExecute then broadcasts status 0 because Error is set.
				Error = "Fail";
			}
			finally
			{
				try
				{
					// If the failure came before the reader was opened, reader is null and the
					// resulting NullPointerException is swallowed by the empty catch.
					reader.close();
				}

				catch(Exception ex) {}
			}
			return Content;
		}
		protected void onPostExecute(String result)
		{
			// Only the literal "Fail", in any letter case, suppresses the broadcast here.
			if(!result.equalsIgnoreCase("Fail") )
			{
				int responseCode = 0;
				
				if(Error != null)
				{
					responseCode = 0;
				}

				else
				 {
					if(result != null && !result.isEmpty())
					{
						// The limit of 2 drops everything before the first caret and keeps the
						// rest whole; for example "x^AddingEntry^t^d^..." gives parts1[0] =
						// "AddingEntry". Fewer than 11 fields returns with no broadcast.
						String [] parts = result.split("\\^",2);
						if(parts.length < 2)
							return;
						String [] parts1 = parts[1].split("\\^");
						if(parts1.length < 11)
						{
							return;
						}
						
						responseReceived = parts1[0];
						timeInTransaction = parts1[1];
						dateInTransaction  = parts1[2];
						 		    
						whatTimeHappened = parts1[3];
						whatDateHappened = parts1[4];
					
						// Field 5 must parse as an int; parseInt throws otherwise, and nothing
						// here catches it.
						numberOfMembersinGroup = Integer.parseInt(parts1[5]);
						mRecievedIMEIfromServer = parts1[6];
						
						mRecievedGroupNamefromServer = parts1[7];
						mRecievedGroupTypefromServer = parts1[8];
						mRecievedGroupIdfromServer   = parts1[9]; 
						mRecievedGroupOwnerIdfromServer = parts1[10];
						if (responseReceived.equals("AddingEntry"))
								{
									
									if(parts1.length < 12)
										return;
									// The twelfth field needs at least three values joined by
									// "~~~". Only a third value of "NewEntry", in any case, passes
									// the first two values with the parsed group owner id to
									// insertExpenseMAPIntoGroup, and that id must also be an int.
									String []contents = parts1[11].split("\\~~~");
									if(contents.length < 3)
										return;
									if(contents[2].equalsIgnoreCase("NewEntry"))
										DBAdapter.insertExpenseMAPIntoGroup(Integer.parseInt(mRecievedGroupOwnerIdfromServer),contents[0],contents[1]);
								}	
						
							
					}else
					{
						return;
					}
					
					// Reached only after a complete parse, because every early return above skips
					// the broadcast; status 1 therefore means the reply had at least eleven caret
					// fields.
					responseCode = 1;
				
				}
			 
				// Send Broadcast
				Intent intentToForwardToRootActivity = new Intent();
				// Receivers get the expense id (-1 when none), the action, status 1 for a parsed
				// reply or 0 after an exception, and the group id.
				intentToForwardToRootActivity.setAction("com.brivotra.UPDATE_GROUP_INFORMATION");
				intentToForwardToRootActivity.putExtra("expenseid", localexpenseId);
				intentToForwardToRootActivity.putExtra("action", mActionTobeSentonServer);
				intentToForwardToRootActivity.putExtra("status", responseCode);
				intentToForwardToRootActivity.putExtra("groupid", groupID);
				
				
				mContext.sendBroadcast(intentToForwardToRootActivity);
			}
		}
	}
		
		/**
		 * Restores the interrupt flag instead of propagating it, and the retry loop goes on either
		 * way.
		 */
		void sleep(long timeToSleep) {
		    try {
		        Thread.sleep(timeToSleep);
		    } catch(InterruptedException ex) {
		        Thread.currentThread().interrupt();
		    }
		}

}
