/*
 * Gathers, for one member, a total amount and a list of per-group amounts, each added through
 * addTransaction as a GroupNeedToPayEarn. Only the three-argument constructor creates that list.
 * After the empty constructor, or after clear(), addTransaction and getDetails have no list to
 * work on.
 */
package com.brivotra.calculations;

import java.util.ArrayList;

public class NeedToPayEarn {
	private int mMemberId;
	private String mMemberName;
	private double mTotalAmount;
	/**
	 * Package-private, so other classes in this package can reach the list directly.
	 */
	ArrayList<GroupNeedToPayEarn> mIndividualPayEarn;
	
	public NeedToPayEarn(){
	}
	public NeedToPayEarn(int memId, String memName, double amount){
		mMemberId = memId;
		mMemberName = memName;
		mTotalAmount = amount;
		mIndividualPayEarn = new ArrayList<GroupNeedToPayEarn>();
	}

	public void setMemberId(int pid){
		mMemberId = pid;
	}
	public int getMemberId(){
		return mMemberId;
	}

	public void setMemberName(String mMemberName) {
		this.mMemberName = mMemberName;
	}
	public String getMemberName() {
		return mMemberName;
	}

	public void setTotalAmount(double mTotalAmount) {
		this.mTotalAmount = mTotalAmount;
	}
	public double getTotalAmount() {
		return mTotalAmount;
	}

	/**
	 * Returns the same member id as getMemberId.
	 */
	public int getPaidByPid(){
		return mMemberId;
	}
	
	public void addTransaction(int gid, String gname, double amount){
		GroupNeedToPayEarn needTo = new GroupNeedToPayEarn(gid, gname, amount);
		mIndividualPayEarn.add(needTo);
	}
	
	public ArrayList<GroupNeedToPayEarn> getDetails(){
		return mIndividualPayEarn;
	}
	
	public void clear(){
		mIndividualPayEarn.clear();
		mIndividualPayEarn = null;
	}
}
