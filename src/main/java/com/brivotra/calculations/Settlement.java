/*
 * Ties a settlement amount to a member and to a Group built from the given id and name. The group
 * getters read through that object, so they throw once clear() has set it to null.
 */
package com.brivotra.calculations;

public class Settlement {
	private Group mGroup;
	private int mMemberId;
	private double mSettlementAmount;
	
	public Settlement(int gid, String gName, int memberId, double amount){
		mGroup = new Group(gid, gName);
		mMemberId = memberId;
		mSettlementAmount = amount;
	}
	
	public void clear(){
		mGroup = null;
	}
	
	public String getGroupName(){
		return mGroup.getGroupName();
	}
	public int getGroupId(){
		return mGroup.getGroupId();
	}
	
	public int getMemberId(){
		return mMemberId;
	}
	public double getSettlementAmount(){
		return mSettlementAmount;
	}
	public void setSettlementAmount(double amount){
		mSettlementAmount= amount;
	}
}
