/*
 * Deletes groups once their waiting period after being marked for deletion has passed. On boot it
 * walks the groups marked for deletion, deletes those whose time is up and sets a wake-up alarm
 * for each of the rest. Each alarm later sends an intent back to this same receiver with the
 * group's id, name and type as strings. Deleting a group sends a push notification, logs a
 * recent-activity row, removes the group through DBAdapter and broadcasts the group id under a
 * local update action.
 */
package com.brivotra.groupsandtrips;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.brivotra.database.DBAdapter;
import com.brivotra.server.SendPushNotification;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

import java.util.Calendar;

public class BrivoTraReceiver extends BroadcastReceiver {
    private static final String TAG = "BrivoTraReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Alarms set with AlarmManager do not survive a reboot, so the boot path reschedules every
        // pending deletion. The alarm's own intent has no action set, so it takes the else branch.
        if("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(action)){
            /*This code block will be called when system boots up*/

            DBAdapter.init(context);
            Cursor cr=DBAdapter.getGroupsMarkedForDeletionCursor();
            if(cr != null && cr.getCount()>0){
                while (cr.moveToNext()){
                    int gid=cr.getInt(cr.getColumnIndex("group_id"));
                    int gtype=cr.getInt(cr.getColumnIndex("group_type"));
                    String gname=cr.getString(cr.getColumnIndex("group_name"));
                    long deactivationDate=cr.getLong(cr.getColumnIndex("group_deactivation_date"));

                    int groupOwnerid=DBAdapter.getGroupOwnerIDforGroupId(gid);

                    Calendar c=Calendar.getInstance();

                    long current=c.getTimeInMillis();

                    // Whole days since deactivation, truncated by integer division by the
                    // milliseconds in a day, so 10.9 days counts as 10.
                    int daysElapsed=(int)((current - deactivationDate)/(86400000L));

                    // If DAYS_TO_DELETE_GROUP were 30 and 10 days had passed, this is 20 and the
                    // alarm is set 20 days ahead; 30 or more days gives zero or less and the group
                    // is deleted now.
                    int nextDateForDeletion=CommonConstants.DAYS_TO_DELETE_GROUP - daysElapsed;
                    if(nextDateForDeletion <= 0){
                        deleteGroup(context,gid,groupOwnerid,gname,gtype);
                    }else{
                        setAlarmToDeleteGroup(context, gid, gtype, gname, nextDateForDeletion);
                    }
                }
            }
            if(cr != null){
                cr.close();
            }
        } else {
            /*This code block will be called when the deletion alarm fires*/
            Bundle b=intent.getExtras();
            if(b != null) {
                // setAlarmToDeleteGroup stored the ids as decimal strings, so they parse back to
                // the same ints here.
                int gid = Integer.parseInt(b.getString("group_id"));
                String gname = b.getString("group_name");
                DBAdapter.init(context);
                int groupOwnerid = DBAdapter.getGroupOwnerIDforGroupId(gid);
                int groupType = Integer.parseInt(b.getString("group_type"));
                deleteGroup(context, gid, groupOwnerid, gname, groupType);
            }
        }
    }

    /**
     * The push and the activity row are written first, then DBAdapter.deleteGroup runs, and the
     * local broadcast with the group id is sent last.
     */
    private void deleteGroup(Context context,int gid,int groupOwnerid,String gname,int groupType){
        new SendPushNotification(context,
                String.valueOf(gid), "AddingGroup",
                String.valueOf(gname),
                String.valueOf(groupOwnerid),
                "DeleteGroup", "", "",
                BrivoTraUtil.getCurrentTime(),
                String.valueOf(BrivoTraUtil.getCurrentDate()));

        DBAdapter.insertExpenseIntoRecentActivities(-1, "", groupType, 0.0d,
                1,
                0,
                1,
                0, 0,
                BrivoTraUtil.getCurrentTime(),
                BrivoTraUtil.getCurrentDate(), 0,
                gid);

        DBAdapter.deleteGroup(gid);

        Intent broadcastIntent=new Intent();
        broadcastIntent.setAction("com.brivotra.DELETE_GROUP_LOCAL_UPDATE");
        broadcastIntent.putExtra("currentGroupSelected",gid);

        context.sendBroadcast(broadcastIntent);

    }
    private void setAlarmToDeleteGroup(Context context,int gid,int gtype,String gName,int afterDays){

        Calendar groupDeleteAlarm = Calendar.getInstance();
        // Fires afterDays calendar days from now, at the current time of day.
        groupDeleteAlarm.add(Calendar.DATE, afterDays);

        // extras are read back as strings in onReceive
        Intent intent = new Intent(context,BrivoTraReceiver.class);
        intent.putExtra("group_id",String.valueOf(gid));
        intent.putExtra("group_name",gName);
        intent.putExtra("group_type",String.valueOf(gtype));

        // With the group id as request code, each group has its own alarm, and scheduling the same
        // group again replaces its earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, gid, intent,0);

        AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep when the alarm is
        // due.
        am.set(AlarmManager.RTC_WAKEUP, groupDeleteAlarm.getTimeInMillis(), pendingIntent);
    }
}
