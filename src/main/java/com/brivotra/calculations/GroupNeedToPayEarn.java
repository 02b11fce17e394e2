/*
 * Pairs a group's id and name with one amount; NeedToPayEarn.addTransaction builds one of these
 * for each per-group entry it records.
 */
package com.brivotra.calculations;

public class GroupNeedToPayEarn {
	private int mGroupId;
	private String mGroupName;
	private double mAmount;

	public GroupNeedToPayEarn(int gid, String gName, double amount){
		mGroupId = gid;
		mGroupName = gName;
		mAmount = amount;
	}	

	public void setGroupId(int id){
		mGroupId = id;
	}
	public int getGroupId(){
		return mGroupId;
	}
	public void setGroupName(String name){
		mGroupName = name;
	}
	public String getGroupName(){
		return mGroupName;
	}
	public void setAmount(double toPay){
		mAmount = toPay;
	}
	public double getAmount(){
		return mAmount;
	}
}
