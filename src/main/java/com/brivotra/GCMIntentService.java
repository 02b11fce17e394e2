/*
 * Turns push messages into local database changes, notifications and broadcasts, and reports
 * registration events through the application's Controller. onMessage splits each message on "^"
 * into an id, an action, the sender, the dates and a payload, then adds, edits or deletes an
 * expense or creates or deactivates a group through the static DBAdapter helpers. After each
 * change it records a recent-activity row, posts a notification through generateNotification and
 * sends a broadcast. The callbacks share one lazily set Controller field, and generateNotification
 * keeps the per-kind unread counts in BrivoTraUtil.
 */
package com.brivotra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.brivotra.common.activities.RecentActivity;
import com.brivotra.database.DBAdapter;
import com.brivotra.server.Controller;
import com.brivotra.server.RegisterUser;
import com.brivotra.util.BrivoTraUtil;

import java.io.File;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	public static int NOTIFICATION_ID = 0;
    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    private static final String LOG_TAG ="AddGroup";
    static int count = 0;
	/**
	 * These kinds choose the notification title and text in generateNotification. They are also
	 * used as the notification id and as the PendingIntent request code, so each kind has at most
	 * one visible notification, and a new one of the same kind replaces it.
	 */
	private static final int ADD_NEW_ENTRY = 0, ADD_EDIT_ENTRY = 1, DELETE_ENTRY = 2 , ADD_NEW_GROUP = 3, ADD_EDIT_GROUP=4, DELETE_GROUP = 5 ,SAME_EMAIL_DIFF_IMEI =6;

	
    public GCMIntentService() {
        super("1085236050700");
     }

   /**
    * Filled on first use by whichever callback runs first, by casting the application context;
    * every callback checks for null before using it.
    */
   private Controller aController = null;

    /**
     * Method called on device registered
     **/
    @Override
   protected void onRegistered(Context context, String registrationId) {
      // Registration uses the name, email and imei held in RegisterUser's static fields, so those
      // must be set before the registration id arrives.
      if(aController == null)
       	aController = (Controller) getApplicationContext();
             // Displays a notification on main screen
   	aController.displayRegistrationMessageOnScreen(context, "Your device registred with GCM");           				
   	// Hands the new registration id, with the user details, to the Controller, which registers it
   	// with the app's server.
   	aController.register(context, RegisterUser.name, RegisterUser.email, registrationId,RegisterUser.imei);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
   protected void onUnregistered(Context context, String registrationId) {
    	if(aController == null)
    		aController = (Controller) getApplicationContext();
    	aController.displayRegistrationMessageOnScreen(context, getString(R.string.gcm_unregistered));	
    	// Sends the unregister request with the same static imei that was used to register.
    	aController.unregister(context, registrationId,RegisterUser.imei);
    }


   
   /**
     * Method called on receiving a new message from GCM server
     **/
    @Override
    protected void onMessage(Context context, Intent intent) {  
    	// Messages are processed only while this preferences file exists on disk; otherwise the
    	// whole callback does nothing.
    	if (new File("/data/data/com.brivotra/shared_prefs/my_preferences.xml").exists()) {
    		
    		String responseReceived = "", dateInTransaction="", whatTimeHappened ="",mRecievedEmailActionTakenbyfromServer="";
        	String mRecievedGroupNamefromServer="", mRecievedGroupTypefromServer ="";
    		String mRecievedGroupOwnerIdfromServer ="", senderEmail="",mRecievedEditStatus ="";
        	String personName;
        	String whatDateHappened ="";
        	long whatDateHappenedinLong = 0, dateInTransactioninLong =0;
        	int groupid=0, pid = 0;

        	int numberOfMembersinGroup = 0;
    		if(aController == null)
    			aController = (Controller) getApplicationContext();
    		// The new instance is not kept; only its constructor runs with this context before the
    		// static helpers below are used.
    		new BrivoTraUtil(context);
            Log.i(TAG, "---------- onMessage -------------");
            // The payload comes in the "message" extra; a null or empty value ends processing
            // without any change.
            String message = intent.getExtras().getString("message");
            if(message != null && !message.isEmpty()) {
	            String[]expense_array =null, expense_breakup = null, groups = null, crossVerify = null;
	    		BrivoTraUtil.getAlreadyAddedMembers();
	    		DBAdapter.getAllMemberIds();
	    		//split on the basis of ^
				crossVerify = message.split("\\^",2);
				// With a limit of 2, the first "^" separates the id from the rest. For example,
				// "12^AddingEntry^a@x^..." gives "12" and "AddingEntry^a@x^...". A message with no
				// "^" is dropped.
				if(crossVerify.length < 2)
					return;
				// A limit of 6 keeps every "^" after the fifth separator inside the last part. The
				// payload therefore stays whole here and is split again below.
				String[]split_message = crossVerify[1].split("\\^",6);
				/*
				 * format of the message received from GCM server:
				 * <id> ^ action ^ sender email ^ transaction date ^ time ^ date ^ payload
				 * The payload depends on the action (adding a group or adding/editing/deleting an entry).
				 */
				
				responseReceived = split_message[0];    			
				// This action needs only its name. Its notification kind makes
				// generateNotification wipe the local user data after posting.
				if(responseReceived.equals("SameEmailDiffIMEI")) {
    					generateNotification(context, "Warning", "Removed previous Account", SAME_EMAIL_DIFF_IMEI);
    			}
    			else {
				// Every other action needs all six parts: action, sender, transaction date, time,
				// date and payload.
				if(split_message.length < 6)
					return;
				senderEmail = split_message[1];
        		dateInTransaction=split_message[2];                      
                whatTimeHappened=split_message[3];
                whatDateHappened=split_message[4];
                
                // An empty date field leaves the value at 0. A non-numeric value throws
                // NumberFormatException and ends the callback.
                if(!whatDateHappened.equals(""))
                	whatDateHappenedinLong=Long.parseLong(whatDateHappened);
                if(!dateInTransaction.equals(""))
                	dateInTransactioninLong = Long.parseLong(dateInTransaction);
                

                // Both entry and group payloads are split into at most 8 fields, so the member
                // list of a group stays joined in its last field.
                if(responseReceived.equals("AddingEntry"))
                	expense_array= (split_message[5].split("\\^", 8));
                
                else if(responseReceived.equals("AddingGroup")) {
                	expense_array= (split_message[5].split("\\^", 8));
                }

            	if( responseReceived.equals("AddingEntry") || responseReceived.equals("AddingGroup") ) {
            		// A group payload needs 8 fields because its member list is field 7. An entry
            		// payload needs 7 because its expense breakup is field 6.
            		if( expense_array == null || expense_array.length < (responseReceived.equals("AddingGroup") ? 8 : 7))
            			return;
            		// The member count sizes the member list read later; a negative count drops
            		// the message.
            		numberOfMembersinGroup = Integer.parseInt(expense_array[0]);//no of members
            		if(numberOfMembersinGroup < 0)
            			return;
            		mRecievedEmailActionTakenbyfromServer = expense_array[1]; //email ID of the person who triggered action
            		mRecievedGroupNamefromServer = expense_array[2];//some group name
            		mRecievedGroupTypefromServer = expense_array[3];// some group type
            		String groupPrevLastUpdated = expense_array[4];
            		mRecievedGroupOwnerIdfromServer = expense_array[5];// group issuers unique id or owner id
            		// Only groups carry the edit status in this field; entries read theirs from
            		// the breakup further down.
            		if(responseReceived.equals("AddingGroup"))
            			mRecievedEditStatus = expense_array[6];//Status for EditGroup, DeleteGroup
            	}
            	/* check for a deleted group */
            	if(responseReceived.equalsIgnoreCase("AddingGroup") && mRecievedEditStatus.equals("DeleteGroup")) {
            		
						// A group delete goes ahead only if the group named by the message id
						// (crossVerify[0]) is known locally.
						if(DBAdapter.checkifGroupExists(Integer.parseInt(crossVerify[0])) <=0)
    						return;
        		}            		

        		// These member lists and the email-to-id map are read once per message. The
        		// group-creation loop adds to them as it inserts members, so the same email
        		// appearing twice in one message resolves to the same id.
        		ArrayList<String> mExistingPersonEmailList = DBAdapter.getMemberEmails();
        		ArrayList<String> mExistingPersonNameList =null, mExistingPersonNumberList = null;
        		HashMap<String, Integer> mPersonEmailAndIdMap = null ;

        		mExistingPersonNameList = DBAdapter.getMemberNames();
        		mExistingPersonNumberList = DBAdapter.getMemberPhoneNumbers();
        		DBAdapter.getMemberNameAndIdMap();
        		mPersonEmailAndIdMap = DBAdapter.getMemberEmailAndIdMap();
        		
        		// The payload carries the server-side owner id, which is mapped here to the local
        		// group id; parseInt fails on a non-numeric value.
        		groupid = DBAdapter.getGroupIdforGroupOwnerID( Integer.parseInt(mRecievedGroupOwnerIdfromServer));
        		// The local id of the person who took the action, looked up by email; the delete,
        		// edit and settlement texts and rows use it.
        		int pIDactiontakenby = DBAdapter.getPersonIdforPersonEmail( mRecievedEmailActionTakenbyfromServer);
        		
        		if(responseReceived.equals("AddingEntry"))  {
        			// The regex "\~~~" matches the literal "~~~". Fields: 0 person, 1 server
        			// expense id, 2 status, 3 payer email, 4 category text, 5 amount, 6 a number
        			// where 0 marks a settlement, 7 emails converted to person ids.
        			expense_breakup = expense_array[6].split("\\~~~");
        			if(expense_breakup.length < 4)
        				return;
        			personName = expense_breakup[0];// person involved in a particular expense in that group
        			String mRecievedExpenseUniqueId = expense_breakup[1]; // ExpenseID  which is mapped on the particular persons device 
        			mRecievedEditStatus = expense_breakup[2];//EXPENSE differs for EditEntry, DeleteEntry
        			String mRecievedExpensePaidByEmaild = expense_breakup[3];// email ID of the person who paid for this expense
        			// local expense id mapped to the server expense id
        			int mRecievedActionTakenLocalId = DBAdapter.getlocalIdForExpenseServerId(Integer.parseInt(mRecievedGroupOwnerIdfromServer), Integer.parseInt(mRecievedExpenseUniqueId));

        			if(responseReceived.equalsIgnoreCase("AddingEntry") && (mRecievedEditStatus.equals("DeleteEntry") || mRecievedEditStatus.equals("EditEntry")) )
        			{
        				// An edit or delete is applied only if the server id in crossVerify[0] is
        				// mapped under this owner id; otherwise it is ignored.
        				if(DBAdapter.checkifUniqueServerExists(Integer.parseInt(mRecievedGroupOwnerIdfromServer), Integer.parseInt(crossVerify[0])) <= 0)
        					return;
        			}
        			/*
        			 * Delete request: remove the locally mapped entry
        			 * and record it in the recent activities.
        			 */
        			if(mRecievedEditStatus.equals("DeleteEntry")) {
        				
        				// The amount and category are read before the row is deleted below,
        				// because the bar chart update and the texts need them afterwards.
        				float amountTobeDeleted =  DBAdapter.getExpenseAmountInGroupCursorForPosition(mRecievedActionTakenLocalId);
        				String category =  DBAdapter.getExpenseCategoryInGroupCursorForPosition(mRecievedActionTakenLocalId);	
        				
        				// The bar chart holds only the owner's own payments, so a negative amount
        				// is entered only when the owner paid this expense.
        				if(DBAdapter.getOwnerEmail().equalsIgnoreCase(mRecievedExpensePaidByEmaild)) {
        					updateBarChart( mRecievedActionTakenLocalId, amountTobeDeleted,category);
        				}
        					
        				
        				// The delete runs only after the bar chart has read the row's date in
        				// updateBarChart; reversing that order would lose the date.
        				DBAdapter.deleteMemberExpensesInGroupCursorForPosition(mRecievedActionTakenLocalId);
        				Intent broadcastIntent = new Intent();
        				broadcastIntent.putExtra("currentGroupSelected",  groupid);
        				broadcastIntent.setAction("com.brivotra.SERVER_UPDATE_ENTRY");
        				// When the owner deleted the entry, -1 is stored as the actor instead of
        				// the owner's person id.
        				if(DBAdapter.getOwnerEmail().equalsIgnoreCase(mRecievedEmailActionTakenbyfromServer))
        					DBAdapter.insertExpenseIntoRecentActivities(-1,"",0, amountTobeDeleted,0,0,1,0,0, whatTimeHappened,whatDateHappenedinLong,0,groupid);
        				else
        					DBAdapter.insertExpenseIntoRecentActivities(pIDactiontakenby,"",0, amountTobeDeleted,0,0,1,0,0, whatTimeHappened,whatDateHappenedinLong,0,groupid);
        				// Example: actor "Ann", amount 50.0 and category "Food" give "Ann unpaid
        				// Rs. 50.0 for Food.".
        				String messageTobeShown = 
								 DBAdapter.getPersonNameforId(pIDactiontakenby) +" unpaid Rs. " +
						    		amountTobeDeleted + " for " +
						    		category + ".";
        				generateNotification(context, "Delete Entry: "+DBAdapter.getGroupNameforId(groupid),messageTobeShown, DELETE_ENTRY);
        				// The broadcast goes out only after all database writes, so receivers that
        				// reload group currentGroupSelected see the change.
        				sendBroadcast(broadcastIntent);
        				return;
        					
        			}
        			else {//either edit or add

        				// Adds and edits need the full 8 fields, since they also use the category,
        				// amount, settlement flag and member emails.
        				if(expense_breakup.length < 8)
        					return;
        				// The payer must already be a local member, looked up by lower-cased
        				// email; an unknown payer drops the message.
        				if(!mPersonEmailAndIdMap.containsKey(mRecievedExpensePaidByEmaild.toLowerCase()))
        					return;
        				pid = mPersonEmailAndIdMap.get(mRecievedExpensePaidByEmaild.toLowerCase());// pid of an already existing member who paid
				
        				if(mRecievedEditStatus.equals("EditEntry")) {
        						
        					// For an edit, the old amount and category are read before the update
        					// overwrites them.
        					float amountTobeEdited =  DBAdapter.getExpenseAmountInGroupCursorForPosition(mRecievedActionTakenLocalId);
        					String category =  DBAdapter.getExpenseCategoryInGroupCursorForPosition(mRecievedActionTakenLocalId);	
        					
        					if(DBAdapter.getOwnerEmail().equalsIgnoreCase(mRecievedExpensePaidByEmaild)) {
        						// The old amount is removed at the week of the stored expense
        						// date. Example: an old amount of 100 for Food and a new amount of
        						// 150 for Food in week 10 write -100 and then +150, both in week
        						// 10.
        						updateBarChart( mRecievedActionTakenLocalId, amountTobeEdited,category);
        						
        						// The week comes from the row's date before the update, so the new
        						// amount lands in the same week as the one it replaces.
        						Calendar c = getCalendarInstance(DBAdapter.getExpenseDateInGroupCursorForPosition(mRecievedActionTakenLocalId));
        				        int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
     					       DBAdapter.insertExpenseIntoBarChart
     					       								(Float.parseFloat(expense_breakup[5]),expense_breakup[4], 
     					       										weekOfYear,  null, System.currentTimeMillis());
        					}
        					// Overwrites the local row in place, keeping its local id, with the
        					// new category, amount, flag, members and payer.
        					DBAdapter.updateExpenseIntoGroup
												(mRecievedActionTakenLocalId,expense_breakup[4],
														"Empty Description from Server",Float.parseFloat(expense_breakup[5]),Integer.parseInt(expense_breakup[6]),BrivoTraUtil.getPIDforEmails(expense_breakup[7]),
														groupid, pid,new Time(System.currentTimeMillis()),dateInTransactioninLong);
 							// The flag arguments differ from the add and delete rows, which is
 							// what marks this activity as an edit.
 							DBAdapter.insertExpenseIntoRecentActivities(pIDactiontakenby,expense_breakup[4],1, Float.parseFloat(expense_breakup[5]),0,1,0,0,0, BrivoTraUtil.getCurrentTime(),dateInTransactioninLong,0,groupid);
 							generateNotification(context, "Edit Entry: "+DBAdapter.getGroupNameforId(groupid),
 												DBAdapter.getPersonNameforId(pid) + " paid Rs. "
 												+ Float.parseFloat(expense_breakup[5]) +
 												" for " + expense_breakup[4] + "." , ADD_NEW_ENTRY);

        				}
        				else {//add

        					// A new entry is stored only if the group is known locally, checked
        					// with the owner id.
        					if(DBAdapter.checkifGroupExists(Integer.parseInt(mRecievedGroupOwnerIdfromServer)) <=0)
        						return;
        					
        					// The returned local id is then mapped to the server expense id, which
        					// later edits and deletes use to find this row.
        					int localexpenseid = DBAdapter.insertExpenseIntoGroup(expense_breakup[4],Double.parseDouble(expense_breakup[5]),"Empty Description from Server", Integer.parseInt(expense_breakup[6]), BrivoTraUtil.getPIDforEmails(expense_breakup[7]),groupid,pid,new Time(System.currentTimeMillis()),dateInTransactioninLong,1, mRecievedExpensePaidByEmaild);

        					//Insert in expensemap
        						DBAdapter.insertExpenseMAPIntoGroup(Integer.parseInt(mRecievedGroupOwnerIdfromServer), (localexpenseid)+"", mRecievedExpenseUniqueId);
        					// Records the add with the payer as the actor and the transaction date
        					// as the activity date.
        					DBAdapter.insertExpenseIntoRecentActivities(pid,expense_breakup[4],1, Float.parseFloat(expense_breakup[5]),1,0,0,0,0, BrivoTraUtil.getCurrentTime(),dateInTransactioninLong,0,groupid);
        					// if the owner paid, add the amount to the bar chart for the current week
        					if(DBAdapter.getOwnerEmail().equalsIgnoreCase(mRecievedExpensePaidByEmaild)) {
        						// An added expense is charted in the week it arrives, not the week
        						// of its transaction date.
        						Calendar c = Calendar.getInstance(); 
        						c.setTimeInMillis(System.currentTimeMillis());
        				        int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);

     					       DBAdapter.insertExpenseIntoBarChart
     					       								(Float.parseFloat(expense_breakup[5]),expense_breakup[4], 
     					       										weekOfYear,  null, System.currentTimeMillis());
        					}
        					// A settlement (field 6 equal to 0) gets no "Add Entry" notification,
        					// because the settlement notice below covers it.
        					if(Integer.parseInt(expense_breakup[6]) != 0){
		        					generateNotification(context, "Add Entry: "+DBAdapter.getGroupNameforId(groupid),
		        											DBAdapter.getPersonNameforId(pid) + " paid Rs. "
		        												+ Float.parseFloat(expense_breakup[5]) +
		        													" for " + expense_breakup[4] + "." , ADD_NEW_ENTRY);
        					}
        				}
	 					
						// Both edit and add end here, so both broadcast the update and both can
						// raise the settlement notice.
						Intent broadcastIntent = new Intent();
						broadcastIntent.putExtra("currentGroupSelected",  groupid);   
						broadcastIntent.setAction("com.brivotra.SERVER_UPDATE_ENTRY");
						// a value of 0 marks a settlement
						if(Integer.parseInt(expense_breakup[6]) == 0) {
        					// Receivers can tell a settlement from a normal entry by this extra.
        					broadcastIntent.putExtra("isSettlement",  true);
        					// The title names the person matched by the emails in field 7, and the
        					// text names the actor.
        					generateNotification(context, "Settlement With "+ DBAdapter.getName(expense_breakup[7]),
        								DBAdapter.getPersonNameforId(pIDactiontakenby) + " Settled for Rs. "
										+ Float.parseFloat(expense_breakup[5]) + ".", ADD_NEW_ENTRY);
        				}
						sendBroadcast(broadcastIntent);
        			}
        		} //closure for adding entry or edit entry
        		else if(responseReceived.equals("AddingGroup")) {
        			/*
        			 * Delete group: mark the local group as deleted
        			 * and notify the user.
        			 */

        			if(mRecievedEditStatus.equals("DeleteGroup")) {
        				// The group row is kept and marked deleted (status 1) with today's date,
        				// so its history stays readable.
        				DBAdapter.updateGroupDeletionStatus(groupid, 1,BrivoTraUtil.getCurrentDateFromCalendar());
        				
        				Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.brivotra.DEACTIVATE_GROUP_SERVER_UPDATE");
						broadcastIntent.putExtra("currentGroupSelected",  groupid);       
						sendBroadcast(broadcastIntent);
						// The group type from the message is stored with this activity; the flag
						// arguments mark it as a group deletion.
						DBAdapter.insertExpenseIntoRecentActivities(pIDactiontakenby,"",Integer.parseInt(mRecievedGroupTypefromServer), 0.0 , 1,0,1,0,0, whatTimeHappened,whatDateHappenedinLong,0,groupid);
		            	generateNotification(context, "Delete Group: "+DBAdapter.getGroupNameforId(groupid),
		            			"Ensure you Settlements with others", DELETE_GROUP);
		            	return;
        					
        			}
        			else {//either edit or add

        				/* Adding a group from another device */
        				groups = expense_array[7].split("\\^");
        				// The member list holds the names, then the phone numbers, then the
        				// emails, each block with the same number of items. Example: a count of 2
        				// needs 6 fields. The 3L makes the product a long so a huge count cannot
        				// wrap around.
        				if(groups.length < 3L * numberOfMembersinGroup)
        					return;
        				// A group that already exists locally is not created again, so a repeated
        				// message adds nothing.
        				if(DBAdapter.checkifGroupExists(Integer.parseInt(mRecievedGroupOwnerIdfromServer)) > 0)
        					return;
        				// The new local group id is used for every member and activity row below,
        				// not the groupid looked up earlier.
        				int curgid = DBAdapter.insertNewGroup(mRecievedGroupNamefromServer, Integer.parseInt(mRecievedGroupTypefromServer), mRecievedEmailActionTakenbyfromServer, 1);
        				// Stores the local-to-server owner id pair that later entry messages use
        				// to find this group.
        				DBAdapter.insertGroupOwnerInformation(curgid+"", mRecievedGroupOwnerIdfromServer);
        				DBAdapter.getOwnerName();
        				// The owner's own email is never inserted as a new member.
        				String mOwnerPersonEmail = DBAdapter.getOwnerEmail();
        				ArrayList<Integer> pIDArrayList = new ArrayList<Integer>();
        				// member names, phone numbers and emails follow each other in blocks of numberOfMembersinGroup
        				for (int i = 0; i < numberOfMembersinGroup; i++) {
        					// Item i of each block: a name at i, a phone number at count+i and an
        					// email at 2*count+i.
        					String memberName = groups[i];
        					String memberEmail = groups[numberOfMembersinGroup*2 + i];
        					String memberPhone = groups[1 * numberOfMembersinGroup + i];
        					int memberLocalId = -1;
            					
        					// A member is inserted only for a new email; a known email or a failed
        					// insert (-1) falls back to the map lookup below.
        					if(!mExistingPersonEmailList.contains(memberEmail) && !mOwnerPersonEmail.equalsIgnoreCase(memberEmail) )
        						memberLocalId = DBAdapter.insertNewMember(memberName, memberPhone,memberEmail);
        					if(memberLocalId == -1) {

        						// If the lookup also fails, a toast is shown and memberLocalId
        						// stays -1, which is still written into the group.
        						if(mPersonEmailAndIdMap.containsKey(memberEmail.toLowerCase()))
    								memberLocalId = mPersonEmailAndIdMap.get(memberEmail.toLowerCase());
        						else
        							Toast.makeText(this, "Two or more Contacts have same email " +
        									"Id, Name,email pair should be unique", Toast.LENGTH_LONG).show();

        					}
        					else {
        						// The in-memory lists and map are updated so a repeated email
        						// later in the same message is not inserted twice.
        						mExistingPersonEmailList.add(memberEmail);
        						mExistingPersonNameList.add(memberName);
        						mExistingPersonNumberList.add(memberPhone);
        						mPersonEmailAndIdMap.put(memberEmail, memberLocalId);
        					}
        					DBAdapter.insertMemberInGroup(memberLocalId,curgid,Integer.parseInt(mRecievedGroupOwnerIdfromServer));
        					
        					// The collected ids are not read further in this method.
        					pIDArrayList.add(memberLocalId);
                     	}
        				Intent broadcastIntent = new Intent();
   					    broadcastIntent.setAction("com.brivotra.SERVER_UPDATE");
   					    sendBroadcast(broadcastIntent);
   					    // The actor is looked up again because the loop above may just have
   					    // inserted the actor as a member.
   					    pIDactiontakenby = DBAdapter.getPersonIdforPersonEmail( mRecievedEmailActionTakenbyfromServer);
   					    // Uses the new curgid; the flags mark this row as a group creation.
   					    DBAdapter.insertExpenseIntoRecentActivities(pIDactiontakenby,"",Integer.parseInt(mRecievedGroupTypefromServer), 0.0 , 0,0,0,1,0, whatTimeHappened,whatDateHappenedinLong,0,curgid);
   					    	String messageTobeShown = DBAdapter.getPersonNameforId(pIDactiontakenby) +" created a Group/Trip.";
   					    generateNotification(context, DBAdapter.getGroupNameforId(curgid),
           	                    messageTobeShown, ADD_NEW_GROUP);
        			}//closure for else edit,add groupcase
        		}//group_added status check ends here
        		
	    			// Reached only by paths that did not return earlier. Those are adds, edits and
	    			// group creation, and any other action that gets past the parsing.
	    			aController.displayMessageOnScreen(context, mRecievedGroupNamefromServer, responseReceived, responseReceived);
    		}
            
           }//closure
    		

          }
		}


    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    	if(aController == null)
       		aController = (Controller) getApplicationContext();
    	// The string resource is formatted with the number of messages the service reported as
    	// deleted.
    	String message = getString(R.string.gcm_deleted, total);
    	String title = "DELETED";
        // The status -1 matches no kind, so the default branch posts the notification and no
        // unread counter changes.
        generateNotification(context, title, message, -1);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    	if(aController == null)
       		aController = (Controller) getApplicationContext();
    	// The error id is formatted into the shown text.
    	aController.displayRegistrationMessageOnScreen(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	if(aController == null)
       		aController = (Controller) getApplicationContext();
    	aController.displayRegistrationMessageOnScreen(context, getString(R.string.gcm_recoverable_error, errorId));
        // Whether to retry is left to the base class; this override only shows the message.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String title, String message, int status) {
        long when = System.currentTimeMillis();
        StringBuilder breakdown = new StringBuilder();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        breakdown.append(message);
        
        // When the kind's unread counter is at least 1, the title becomes a count and the text a
        // generic prompt. Example: a counter of 2 gives "3 unread expense entries". Other kinds
        // keep the title and text they were given.
        switch(status) {
        case ADD_NEW_ENTRY:
        case ADD_EDIT_ENTRY: //add and edit share commontitle.
        	// The counter is read twice, once for the test and once for the count.
        	if(BrivoTraUtil.getAddorEditEntry(context)  >= 1) {
        		int entries = BrivoTraUtil.getAddorEditEntry(context)+1;
        		title = ""+entries+" unread expense entries";
            	message = "Select to check the activities";
        	}
        	break;
        case DELETE_ENTRY:
        	if(BrivoTraUtil.getDeleteEntry(context)  >= 1) {
        		int entries = BrivoTraUtil.getDeleteEntry(context)+1;
        		title = ""+entries+" unread delete entries";
            	message = "Select to check the activities";
        	}
        	break;
        case ADD_NEW_GROUP:
        case ADD_EDIT_GROUP:
        	if(BrivoTraUtil.getAddOrEditGroup(context)  >= 1) {
        		int entries = BrivoTraUtil.getAddOrEditGroup(context)+1;
        		title = ""+entries+" unread group entries";
            	message = "Select to check the activities";
        	}
        	break;
        case DELETE_GROUP:
        	if(BrivoTraUtil.getDeleteGroup(context)  >= 1) {
        		int entries = BrivoTraUtil.getDeleteGroup(context)+1;
        		title = ""+entries+" unread delete groups";
            	message = "Select to check the activities";
        	}
        	break;
        }
        // Each branch builds the same notification. They differ only in the counter set
        // afterwards, and the default branch sets none.
        switch(status) { 
        case ADD_NEW_ENTRY:
        case ADD_EDIT_ENTRY:
        	Intent notificationIntent = new Intent(context, RecentActivity.class);
            // The flag is needed because the activity is started from a service context, outside
            // any existing task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The kind is passed to RecentActivity as the "status" extra.
            notificationIntent.putExtra("status",status);
            // The request code is the kind: with a random one, a clash let FLAG_UPDATE_CURRENT give an
            // older notification of another kind this status.
            PendingIntent intent =
                    PendingIntent.getActivity(context, status,
                    		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  
            Notification notification = new Notification.Builder(context)
            	.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .getNotification();
            // Using the kind as the id replaces the previous notification of that kind instead of
            // adding another.
            notificationManager.notify(status, notification);
            // The counter is set after the notification is posted, so the next message of this
            // kind takes the counted title above.
            BrivoTraUtil.setAddOrEditEntry(context, 1);
        	break;
        case DELETE_ENTRY:notificationIntent = new Intent(context, RecentActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("status",status);
         intent =
                PendingIntent.getActivity(context, status,
                		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(context)
        	.setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .getNotification();
        notificationManager.notify(status, notification);
        BrivoTraUtil.setDeleteEntry(context, 1);
    	break;
        case ADD_NEW_GROUP:
        case ADD_EDIT_GROUP:notificationIntent = new Intent(context, RecentActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("status",status);
         intent =
                PendingIntent.getActivity(context, status,
                		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(context)
        	.setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .getNotification();
        notificationManager.notify(status, notification);
        BrivoTraUtil.setAddOrEditGroup(context, 1);
    	break;
        case DELETE_GROUP:notificationIntent = new Intent(context, RecentActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("status",status);
         intent =
                PendingIntent.getActivity(context, status,
                		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(context)
        	.setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .getNotification();
        notificationManager.notify(status, notification);
        BrivoTraUtil.setDeleteGroup(context, 1);
    	break;
        default:notificationIntent = new Intent(context, RecentActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("status",status);
         intent =
                PendingIntent.getActivity(context, status,
                		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new Notification.Builder(context)
        	.setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .getNotification();
        notificationManager.notify(status, notification);
    	}
        // For a duplicate-account message, local data is wiped only after the warning notification
        // has been posted.
        if(status == SAME_EMAIL_DIFF_IMEI) {
        	DBAdapter.wipeUserData();
        }
    }

    /** Returns a calendar set to the given time. */
	public Calendar getCalendarInstance(long time) {
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(time);
		return c;
	}
   
	/**
	 * Reverses the earlier bar chart entry by writing the negative amount in the week of the
	 * expense's stored date. It reads that date from the row, so it must run before the row is
	 * deleted or updated.
	 */
	private void updateBarChart(int localCursorPosition,float oldAmount, String oldCategory) {
	     long olddate=DBAdapter.getExpenseDateInGroupCursorForPosition(localCursorPosition);
	     int oldweekOfYear = getCalendarInstance(olddate).get(Calendar.WEEK_OF_YEAR);
	     DBAdapter.insertExpenseIntoBarChart(-oldAmount, oldCategory,  oldweekOfYear, null, olddate );	
	}
	
	   
	/**
	 * Posts a notification with a custom layout. Its title and text are fixed, it uses id 18 and
	 * request code 0, and it opens RecentActivity with title and text extras.
	 */
	public static void notifyM(Context context) {
	     // Using RemoteViews to bind custom layouts into Notification
	        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	                R.layout.customnotification);

	        // Set Notification Title
	        String strtitle = "Notification Title";
	        // Set Notification Text
	        String strtext = "Notification message";
	        // The title and text extras go to RecentActivity; the layout shows different fixed
	        // strings set below.
	        Intent intent = new Intent(context, RecentActivity.class);
	        // Send data to RecentActivity
	        intent.putExtra("title", strtitle);
	        intent.putExtra("text", strtext);
	        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
	                PendingIntent.FLAG_UPDATE_CURRENT);

	        // Create Notification using NotificationCompat.Builder
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(
	        		context)
	                // Set Icon
	                .setSmallIcon(R.mipmap.app_icon)
	                // Set Ticker Message
	                .setTicker("Ticket message")
	                // Dismiss Notification
	                .setAutoCancel(true)
	                // Set PendingIntent into Notification
	                .setContentIntent(pIntent)
	                // Set RemoteViews into Notification
	                .setContent(remoteViews);

	        // Locate and set the Image into the customnotification layout
	        remoteViews.setImageViewResource(R.id.imagenotileft, android.R.drawable.stat_notify_chat);

	        // Locate and set the Text into the customnotification layout
	        remoteViews.setTextViewText(R.id.title, "noti title");
	        // The RemoteViews are changed after they are passed to setContent, and the
	        // notification built below uses these values.
	        remoteViews.setTextViewText(R.id.text, "noti text");

	        // Create Notification Manager
	        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Build Notification with Notification Manager
	        notificationmanager.notify(18, builder.build());
	}

}
