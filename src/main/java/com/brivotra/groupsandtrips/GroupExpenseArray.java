/*
 * Mutable holder for one expense record of a group. Each private field has a plain setter and
 * getter, with no validation or calculation. Values such as the per-head amount are stored exactly
 * as set and are never derived from the total and the contributor count.
 */
package com.brivotra.groupsandtrips;

/**
 * This will keep records with all the details about the expense
 * Example : Amount per Head, Total amount,Payee name, Group name
 */
public class GroupExpenseArray {
    private String groupName;
    private String whopaid;
    private String description;
    private String whopaidEmail;
    private String mExpenseDate;
    private long mExpenseDateinLong;
    /**
     * Starts as an empty string, while the other String fields stay null until their setters run.
     */
    private String mMonth = "";
    private String contributors;
    private int groupType;
    private int pid;
    /**
     * Package-private, so classes in this package can read or change the contributor count without
     * the accessors.
     */
    int count;
    private int mExpenseId;
    /**
     * Total and per-head amounts are floats, each set separately.
     */
    private float totalPerTransaction, amountPerHead;

    public void setExpensePayeeEmail(String mPayeeEmail) {
        whopaidEmail = mPayeeEmail;
    }

    public void setExpenseID(int mExpId) {
        mExpenseId = mExpId;
    }

    public void setExpenseDate(String date) {
        mExpenseDate = date;
    }

    public void setExpenseDateinLong(long date) {
        mExpenseDateinLong = date;
    }

    public void setExpenseMonth(String month) {
        mMonth = month;
    }

    public String getExpensePayeeEmail() {
        return whopaidEmail;
    }

    public String getExpenseMonth() {
        return mMonth;
    }

    public String getExpenseDate() {
        return mExpenseDate;
    }

    public long getExpenseDateinLong() {
        return mExpenseDateinLong;
    }

    public int getExpenseID() {
        return mExpenseId;
    }

    public void setGroupType(int mgroupType) {
        groupType = mgroupType;
    }

    public void setGroupName(String mgroupname) {
        groupName = mgroupname;
    }

    /**
     * The payer's name is kept in whopaid, and getPayeeName returns it.
     */
    public void setPayeeName(String PayeeName) {
        whopaid = PayeeName;
    }

    public void setTotalAmount(float amt) {
        totalPerTransaction = amt;
    }

    public void setAmountPerHead(float ahead) {
        amountPerHead = ahead;
    }

    public void setPayeeID(int payeeid) {
        pid = payeeid;
    }

    public void setCountofContributors(int countOfContri) {
        count = countOfContri;
    }

    public void setDetails(String details) {
        description = details;
    }

    public void setContributors(String contri) {
        contributors = contri;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getPayeeName() {
        return whopaid;
    }

    public float getTotalAmount() {
        return totalPerTransaction;
    }

    public float getAmountPerHead() {
        return amountPerHead;
    }

    public int getCountofContributors() {
        return count;
    }

    /**
     * Returns the id stored by setPayeeID.
     */
    public int getPayeepid() {
        return pid;
    }

    public String getDetails() {
        return description;
    }

    public String getContributors() {
        return contributors;
    }
}
