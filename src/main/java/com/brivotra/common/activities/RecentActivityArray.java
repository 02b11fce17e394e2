/*
 * Holds one recent-activity record as copied from a database row by RecentActivity, with a setter
 * and a getter per field and no logic of its own. Most int fields act as 0/1 flags that
 * RecentActivity's getView tests to pick a message. mIsGroup is also compared to a type code, and
 * mWhoPaid uses -1 for the owner.
 */
package com.brivotra.common.activities;

public class RecentActivityArray {
    private int mRecentActivityId;
    /**
     * -1 means the device owner; other values are person ids passed to
     * DBAdapter.getPersonNameforId.
     */
    private int mWhoPaid;
    /**
     * Category name, or "Settled" to mark a settlement record.
     */
    private String mPaidFor;
    /**
     * 0 for a personal entry; any other value is a group type code, compared against
     * CommonConstants.TYPE_TRIP.
     */
    private int mIsGroup;
    private float mAmount;
    private int mIsNewEntry;
    private int mIsEditEntry;
    /**
     * Filled from the is_delete_group column, yet RecentActivity tests it before isGroup, so it
     * also marks deleted single entries.
     */
    private int  mIsDelete;
    private int misNewGroup;
    private int misEditGroup;
    /**
     * Milliseconds since the epoch, as RecentActivity passes it to SimpleDateFormat.
     */
    private long date;
    private String time;
    private int you_owe;
    private String mGroupName;

    public RecentActivityArray() {
    }

    public void setRecentActivityId(int recentActivityId){
        mRecentActivityId = recentActivityId;
    }
    public void setWhoPaid(int whoPaid){
        mWhoPaid = whoPaid;
    }
    public void setPaidFor(String paidFor) {
        mPaidFor = paidFor;
    }
    public void setGroup(int isGroup){
        mIsGroup = isGroup;
    }
    public void setTotalAmount(float amount) { mAmount = amount; }
    public void setNewEntry(int isNewEntry){
        mIsNewEntry = isNewEntry;
    }
    public void setEditEntry(int isEditEntry){
        mIsEditEntry = isEditEntry;
    }
    public void setDelete(int isDelete){
        mIsDelete = isDelete;
    }
    public void setNewGroup(int isNewGroup){
        misNewGroup = isNewGroup;
    }
    public void setEditGroup(int isEditGroup){
        misEditGroup = isEditGroup;
    }
    public void setdate(long local_date) { date = local_date; }
    public void setTime(String local_time){ time = local_time; }
    public void setYouOwe(int youOwe){
        you_owe = youOwe;
    }
    public void setGroupName(String groupName){
        mGroupName = groupName;
    }
    public int getRecentActivityId(){
        return mRecentActivityId;
    }
    public int getWhoPaid(){
        return mWhoPaid;
    }
    public String getPaidFor() {
        return mPaidFor;
    }
    public int isGroup(){
        return mIsGroup;
    }
    public float getTotalAmount(){
        return mAmount;
    }
    public int isNewEntry(){
        return mIsNewEntry;
    }
    public int isEditEntry(){
        return mIsEditEntry;
    }
    public int isDelete(){
        return mIsDelete;
    }
    public int isNewGroup(){
        return misNewGroup;
    }
    public int isEditGroup(){
        return misEditGroup;
    }
    public long getdate() { return date; }
    public String getTime(){
        return time;
    }
    public int getYouOwe(){
        return you_owe;
    }
    public String getGroupName(){
        return mGroupName;
    }
}
