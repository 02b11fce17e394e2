/*
 * Holds one expense record: its group, payer, contributor text and count, total amount and
 * description. The record is filled either through the full constructor or through the setters.
 * getAmountPerHead derives each contributor's share from the total and the count.
 */
package com.brivotra.calculations;

public class Expense {
	private int mGroupId;
	private int mGroupType;
	private String mGroupName;
	private int mPaidByPid;
	private String mPaidByName;
	private String mContributors;
	private int mNumberOfContributors;
	private double mTotalAmount;
	private String mExpenseDescription;
	
	public Expense() {
		
	}
	
	/**
	 * The group type is not set here, so it stays 0 until setGroupType is called.
	 */
	public Expense(int gid, String gname, int paidByPid, String paidByName, String contributors, int numOfContributors, double totalAmount, String details) {
		mGroupId = gid;
		mGroupName = gname;
		mPaidByPid = paidByPid;
		mPaidByName = paidByName;
		mNumberOfContributors = numOfContributors;
		mTotalAmount = totalAmount;
		mContributors = contributors;
		mExpenseDescription = details;
	}
	
	public void setGroupType(int type) {
		mGroupType = type;
	}
	
	public void setGroupName(String gname) {
		mGroupName = gname;
	}
	
	public void setPaidByName(String paidByName) {
		mPaidByName = paidByName;
	}
	
	/**
	 * The value is taken as a float and widened to the double field, so it carries float precision
	 * only.
	 */
	public void setTotalAmount(float totalAmount) {
		mTotalAmount = totalAmount;
	}
	
	public void setPaidByPid(int paidByPid) {
		mPaidByPid = paidByPid;
	}
	
	public void setGroupId(int gid) {
		mGroupId = gid;
	}
	
	public void setCountofContributors(int count) {
		mNumberOfContributors = count;
	}
	
	public void setDetails(String details) {
		mExpenseDescription = details;
	}
	
	public void setContributors(String contributors) {
		mContributors = contributors;
	}
	
	public int getGroupType() {
		return mGroupType;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public String getPaidByName() {
		return mPaidByName;
	}
	
	public double getTotalAmount() {
		return mTotalAmount;
	}
	
	/**
	 * Example: a total of 90 with 3 contributors gives 30. A count of 0 or less returns 0 instead
	 * of dividing.
	 */
	public double getAmountPerHead() {
		if(mNumberOfContributors <= 0)
			return 0;
		else
			return mTotalAmount/mNumberOfContributors;
	}
	
	public int getNumberOfContributors() {
		return mNumberOfContributors;
	}
	
	public int getPaidByPid() {
		return mPaidByPid;
	}
	
	public String getExpenseDescription() {
		return mExpenseDescription;
	}
	
	public String getContributors() {
		return mContributors;
	}
}
