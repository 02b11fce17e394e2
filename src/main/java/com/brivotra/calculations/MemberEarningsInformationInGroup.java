/*
 * Records, for one member in one group, a total earnings figure and a list of Payment entries. The
 * total starts at 0 unless the four-argument constructor supplies it, and the list stays null
 * until setEarningsList is called.
 */
package com.brivotra.calculations;

import java.util.ArrayList;

public class MemberEarningsInformationInGroup {

	private int mMemberId;
	private double mTotalEarningsInGroup;
	private String mGroupName;
	private int mGroupId;
	private ArrayList<Payment> mEarningsList;

	public MemberEarningsInformationInGroup(int gid, String gname, int id){
		mGroupId = gid;
		mGroupName = gname;
		mMemberId = id;
	}
	public MemberEarningsInformationInGroup(int gid, String gname, int id, double totalAmountPaid) {
		this(gid, gname, id);
		mTotalEarningsInGroup = totalAmountPaid;
	}

	public int getMemberId(){
		return mMemberId;
	}

	public void setTotalEarningsInGroup(double totalExpese){
		mTotalEarningsInGroup = totalExpese;
	}
	public double getTotalEarningsInGroup(){
		return mTotalEarningsInGroup;
	}	  


	public void setGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupId(int gid) {
		mGroupId = gid;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public void setEarningsList(ArrayList<Payment> list){
		// Keeps the caller's list itself, not a copy, so clear() below empties that same list.
		mEarningsList = list;
	}
	public ArrayList<Payment> getEarningsList(){
		return mEarningsList;
	}
	public void clear(){
		// Throws if setEarningsList was never called.
		mEarningsList.clear(); 		 
	}
}
