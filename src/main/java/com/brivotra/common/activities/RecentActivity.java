/*
 * Shows a read-only, newest-first list of recorded actions such as expenses, settlements and group
 * or trip changes. onCreate initializes DBAdapter, applies the theme colour to the action bar,
 * copies every row of DBAdapter.getRecentActivities() into RecentActivityArray objects, and binds
 * that list to a ListView through the inner adapter. The adapter's getView turns each record into
 * an HTML-styled sentence, an icon and a dated caption. onResume reads a "status" extra from the
 * launching intent and writes 0 through the matching BrivoTraUtil setter. The list is filled once
 * per creation, and nothing here reloads it.
 */
package com.brivotra.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.R;
import com.brivotra.database.DBAdapter;
import com.brivotra.util.BrivoTraUtil;
import com.brivotra.util.CommonConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RecentActivity extends Activity {

    public static final String TAG = "RecentActivity";
    /**
     * Values the "status" intent extra is compared against in onResume; ADD_NEW_ENTRY and
     * ADD_EDIT_ENTRY share one branch, as do ADD_NEW_GROUP and ADD_EDIT_GROUP.
     */
    private static final int ADD_NEW_ENTRY = 0;
    private static final int ADD_EDIT_ENTRY = 1;
    private static final int DELETE_ENTRY = 2;
    private static final int ADD_NEW_GROUP = 3;
    private static final int ADD_EDIT_GROUP = 4;
    private static final int DELETE_GROUP = 5;
    private static final int SAME_EMAIL_DIFF_IMEI = 6;
    /**
     * Theme colour code read from preferences in onCreate; the default 1 applies only until then,
     * and getView reuses it for fallback icon backgrounds.
     */
    int covertToIntforthemeColor=1;
    /**
     * Holds records in cursor order; the adapter shows them reversed, so the last row read appears
     * at the top of the list.
     */
    ArrayList<RecentActivityArray> mRecentActivityArray = new ArrayList<RecentActivityArray>();
    RecentActivityArrayListdapter mRecentActivityArrayListAdapter = null;
    ListView recentActivityList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_activity_layout);
        // Must run before addRecentActivities, which queries DBAdapter, and before any getView
        // call that looks up names.
        DBAdapter.init(getApplicationContext());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        // Read before the adapter is created, so rows drawn later get the chosen theme for their
        // fallback backgrounds.
        covertToIntforthemeColor = BrivoTraUtil.colorFromPreference(this);
        getActionBar().setBackgroundDrawable(BrivoTraUtil.themeBackGroudImage(this,covertToIntforthemeColor));
        // Loads the records before the adapter is attached, so the first layout pass already sees
        // all of them.
        addRecentActivities();
        recentActivityList = (ListView)findViewById(R.id.recent_activity__list);
        mRecentActivityArrayListAdapter = new RecentActivityArrayListdapter(this,
                R.layout.recent_activity_list_item, mRecentActivityArray);
        recentActivityList.setAdapter(mRecentActivityArrayListAdapter);
        // Checked once after loading; with a null cursor or no rows, the empty message is shown in
        // the primary theme colour.
        if(mRecentActivityArray.size() == 0) {
            findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.empty_message)).setTextColor(ColorStateList.
                    valueOf(BrivoTraUtil.getPrimarythemeColor(this,covertToIntforthemeColor)));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // getIntent returns the intent that started this activity, so the same status is handled
        // again on every resume.
        Intent in = getIntent();
        Bundle b  = in.getExtras();
        if(b != null) {
            // Bundle.getInt returns 0 when the key is absent, which falls into the ADD_NEW_ENTRY
            // branch.
            int status = b.getInt("status");
            switch(status) {
            case ADD_NEW_ENTRY:
            case ADD_EDIT_ENTRY:
                BrivoTraUtil.setAddOrEditEntry(this, 0);
                break;
            case DELETE_ENTRY:
                BrivoTraUtil.setDeleteEntry(this, 0);
                break;
            case ADD_NEW_GROUP:
            case ADD_EDIT_GROUP:
                BrivoTraUtil.setAddOrEditGroup(this, 0);
                break;
            case DELETE_GROUP:
                BrivoTraUtil.setDeleteGroup(this, 0);
                break;
            // SAME_EMAIL_DIFF_IMEI and any unknown status change nothing.
            default:
                break;
            }
        }
    }

    /**
     * Rebuilds mRecentActivityArray from the database cursor, one RecentActivityArray per row,
     * copying each named column through its setter.
     */
    private void addRecentActivities() {
        // Clearing first keeps a second call from appending duplicates.
        mRecentActivityArray.clear();
        Cursor cr = DBAdapter.getRecentActivities();
        // A null cursor leaves the list empty, which onCreate then reports with the empty message.
        if(cr != null) {
            while(cr.moveToNext()){
                RecentActivityArray recentActivityitem = new RecentActivityArray();
                // The cursor must supply all fourteen columns read below, since getColumnIndex
                // returns -1 for a name it lacks.
                int mRecentActivityId = cr.getInt(cr.getColumnIndex("recent_activity_unique_id"));
                String mPaidFor = cr.getString(cr.getColumnIndex("recent_activity_paid_for"));
                int mWhoPaid = cr.getInt(cr.getColumnIndex("recent_activity_who_paid"));
                int mIsGroup = cr.getInt(cr.getColumnIndex("recent_activity_is_group"));
                float mAmount = cr.getFloat(cr.getColumnIndex("recent_activity_amount"));
                int mIsNewEntry = cr.getInt(cr.getColumnIndex("recent_activity_is_new_entry"));
                int mIsEditEntry = cr.getInt(cr.getColumnIndex("recent_activity_is_edit_entry"));
                int mIsDeleteGroup = cr.getInt(cr.getColumnIndex("recent_activity_is_delete_group"));
                int misNewGroup = cr.getInt(cr.getColumnIndex("recent_activity_is_add_new_group"));
                int misEditGroup = cr.getInt(cr.getColumnIndex("recent_activity_edit_group"));
                long date = cr.getLong(cr.getColumnIndex("recent_activity_date"));
                String time = cr.getString(cr.getColumnIndex("recent_activity_time"));
                int you_owe = cr.getInt(cr.getColumnIndex("recent_activity_you_owe"));
                String groupName = cr.getString(cr.getColumnIndex("recent_activity_group_name"));
                recentActivityitem.setRecentActivityId(mRecentActivityId);
                recentActivityitem.setPaidFor(mPaidFor);
                recentActivityitem.setWhoPaid(mWhoPaid);
                recentActivityitem.setGroup(mIsGroup);
                recentActivityitem.setTotalAmount(mAmount);
                recentActivityitem.setNewEntry(mIsNewEntry);
                recentActivityitem.setEditEntry(mIsEditEntry);
                recentActivityitem.setDelete(mIsDeleteGroup);
                recentActivityitem.setNewGroup(misNewGroup);
                recentActivityitem.setEditGroup(misEditGroup);
                recentActivityitem.setdate(date);
                recentActivityitem.setTime(time);
                recentActivityitem.setYouOwe(you_owe);
                recentActivityitem.setGroupName(groupName);
                mRecentActivityArray.add(recentActivityitem);
            }
            // Closed only after the loop, once every row has been copied out.
            cr.close();
        }
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();
        switch (id) {
        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // activity below in the back stack.
        case android.R.id.home:
            finish();
            res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
            break;
        }
        return res;
    }

    /**
     * Binds each RecentActivityArray to one inflated row; it receives the outer list, and getView
     * indexes mRecentActivityArray directly rather than calling getItem.
     */
    public class RecentActivityArrayListdapter extends ArrayAdapter<RecentActivityArray> {
        int mLayoutResourceId;
        /**
         * Must be an Activity, because getView casts it to one to obtain a layout inflater.
         */
        Context mContext;
        int pos = 100;
        public RecentActivityArrayListdapter(Context context, int layoutResourceId, ArrayList<RecentActivityArray> data) {
            super(context, layoutResourceId, data);
            this.mLayoutResourceId = layoutResourceId;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the ListView offers no recycled row; attachToRoot false leaves
            // adding the row to the ListView.
            if(convertView == null){
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }
            TextView message = (TextView)convertView.findViewById(R.id.recent_message);
            TextView finalSettle = (TextView)convertView.findViewById(R.id.final_recentmessage);
            ImageButton categoryIcon = (ImageButton)convertView.findViewById(R.id.category_icon);
            // A recycled row keeps its last text and image unless a branch below sets them.
            message.setText("");
            categoryIcon.setImageDrawable(null);
            // Items are shown newest first
            RecentActivityArray currentPosition = mRecentActivityArray.get(mRecentActivityArray.size()-position-1);
            StringBuilder firstMessageforTime = new StringBuilder();
            // A new formatter per row; the ENGLISH locale fixes the weekday and month
            // abbreviations regardless of the device language.
            SimpleDateFormat dateformatter = new SimpleDateFormat("E, dd MMM",Locale.ENGLISH);
            // The stored long is taken as milliseconds since the epoch.
            String dateString = dateformatter.format(mRecentActivityArray.get(mRecentActivityArray.size()-position-1).getdate());
            String WhoTransacted;
            // A payer id of -1 stands for the device owner; any other id is resolved to a person's
            // name.
            if(currentPosition.getWhoPaid()==-1)
                WhoTransacted = DBAdapter.getOwnerName();
            else {
                WhoTransacted = DBAdapter.getPersonNameforId(currentPosition.getWhoPaid());
            }
            // Branches are tested in order and the first match wins: settlement, personal new
            // entry, delete, group new entry, group edit entry, new group, edit group. A paidFor
            // of "Settled" wins even over the delete flag. Example: isGroup 0, isNewEntry 1 and
            // paidFor "Food" gives "You spent ... for Food" with the Food icon.
            if((mRecentActivityArray.get(mRecentActivityArray.size()-position-1).getPaidFor()).equals("Settled")){
                message.setText( Html.fromHtml( "<i><b>"+WhoTransacted+ "</b></i> made a settlement for \"<b>Rs. " + currentPosition.getTotalAmount()+ "</b>\"."));
                Drawable categoryImage = BrivoTraUtil.getSettlementImageDrawable();
                Drawable categoryBackground = BrivoTraUtil.getSettlementCircularBackground(RecentActivity.this);
                // If either settlement drawable is missing, only the themed fallback background is
                // set and the image stays cleared.
                if(categoryBackground == null || categoryImage == null){
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(RecentActivity.this,covertToIntforthemeColor));
                } else {
                    categoryIcon.setBackground(categoryBackground);
                    categoryIcon.setImageDrawable(categoryImage);
                }
                firstMessageforTime.append("Paid on: ");
            } else
                if(currentPosition.isGroup() == 0 && currentPosition.isNewEntry() == 1){
                message.setText( Html.fromHtml( "<i><b>You</b></i> spent \"<b>Rs. " + currentPosition.getTotalAmount()
                        + "</b>\" for \"<b>"
                        + currentPosition.getPaidFor() + "</b>\"."));
                // The paidFor text doubles as the category key for the icon lookup.
                String category = mRecentActivityArray.get(mRecentActivityArray.size()-position-1).getPaidFor();
                Drawable categoryImage = BrivoTraUtil.getCategoryImageDrawable(category);
                Drawable categoryBackground = BrivoTraUtil.getCategoryCircularBackground(category,RecentActivity.this);
                if(categoryBackground == null || categoryImage == null){
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(RecentActivity.this,covertToIntforthemeColor));
                } else {
                    categoryIcon.setBackground(categoryBackground);
                    categoryIcon.setImageDrawable(categoryImage);
                }
                firstMessageforTime.append("Paid on: ");
            }
            else
                if(currentPosition.isDelete() == 1) {
                categoryIcon.setBackground(BrivoTraUtil.getFloatingCircularBackground(getApplicationContext()));
                categoryIcon.setImageDrawable(BrivoTraUtil.getDeleteImageDrawable());
                // Any non-zero isGroup is a group; TYPE_TRIP selects trip wording, and every other
                // value selects group wording.
                if(currentPosition.isGroup() !=0 ){
                    if(currentPosition.isGroup() == CommonConstants.TYPE_TRIP){
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> Deleteted a trip \"<b>"
                                                + currentPosition.getGroupName() + "</b>\"."));
                    } else
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> Deleteted a group \"<b>"
                                        + currentPosition.getGroupName() + "</b>\"."));
                } else {
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i>  Deleteted entry \"<b>Rs. " + currentPosition.getTotalAmount()
                                        + "</b>\" in \"<b>"
                                        + currentPosition.getGroupName() + "</b>\"."));
                }
                firstMessageforTime.append("Deleted on: ");
            } else
                if(currentPosition.isGroup() != 0 && currentPosition.isNewEntry() == 1){
                message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> paid \"<b>Rs. " + currentPosition.getTotalAmount()
                                + "</b>\" in \"<b>"
                                + currentPosition.getGroupName() + "</b>\"."));
                String category = mRecentActivityArray.get(mRecentActivityArray.size()-position-1).getPaidFor();
                Drawable categoryImage = BrivoTraUtil.getCategoryImageDrawable(category);
                Drawable categoryBackground = BrivoTraUtil.getCategoryCircularBackground(category,RecentActivity.this);
                if(categoryBackground == null || categoryImage == null){
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(RecentActivity.this,covertToIntforthemeColor));
                } else {
                    categoryIcon.setBackground(categoryBackground);
                    categoryIcon.setImageDrawable(categoryImage);
                }
                firstMessageforTime.append("Paid on: ");
            } else
                if(currentPosition.isGroup() != 0 && currentPosition.isEditEntry() == 1){
                message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> changed entry to \"<b>Rs. " + currentPosition.getTotalAmount()
                                + "</b>\" in \"<b>"
                                + currentPosition.getGroupName() + "</b>\"."));
                String category = mRecentActivityArray.get(mRecentActivityArray.size()-position-1).getPaidFor();
                Drawable categoryImage = BrivoTraUtil.getCategoryImageDrawable(category);
                Drawable categoryBackground = BrivoTraUtil.getCategoryCircularBackground(category,RecentActivity.this);
                if(categoryBackground == null || categoryImage == null){
                    categoryIcon.setBackground(BrivoTraUtil.fabBackgroundColor(RecentActivity.this,covertToIntforthemeColor));
                } else {
                    categoryIcon.setBackground(categoryBackground);
                    categoryIcon.setImageDrawable(categoryImage);
                }
                firstMessageforTime.append("Edited on: ");
            } else
                if(currentPosition.isGroup() != 0 && currentPosition.isNewGroup() == 1){
                    categoryIcon.setBackground(BrivoTraUtil.getFloatingCircularBackground(getApplicationContext()));
                    categoryIcon.setImageDrawable(BrivoTraUtil.getGroupImageDrawable());
                    if(currentPosition.isGroup() == CommonConstants.TYPE_TRIP){
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> created a trip \"<b>" + currentPosition.getGroupName()
                                        + "</b>\"."));
                    } else
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> created a group \"<b>" + currentPosition.getGroupName()
                                        + "</b>\"."));
                firstMessageforTime.append("Created on: ");
            } else
                if(currentPosition.isGroup() != 0 && currentPosition.isEditGroup() == 1){
                    categoryIcon.setBackground(BrivoTraUtil.getFloatingCircularBackground(getApplicationContext()));
                    categoryIcon.setImageDrawable(BrivoTraUtil.getNewEditImageDrawable());
                    if(currentPosition.isGroup() == CommonConstants.TYPE_TRIP){
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> have edited a trip \"<b>" + currentPosition.getGroupName()
                                        + "</b>\"."));
                    } else
                        message.setText( Html.fromHtml( "<i><b>" + WhoTransacted + "</b></i> have edited a group \"<b>" + currentPosition.getGroupName()
                                        + "</b>\"."));

                    firstMessageforTime.append("Edited on: ");
            }
            // The caption is the action prefix chosen above followed by the formatted date.
            finalSettle.setText(firstMessageforTime.toString() + dateString);
            return convertView;
        }
    }
}
