/*
 * Records, for one member in one group, the total spent, what the member is to earn and to pay, a
 * list of Expense entries and a map from Integer keys to amounts. The three constructors chain,
 * each adding fields to the one before, and anything not passed stays 0. The list and the map are
 * null until their setters run.
 */
package com.brivotra.calculations;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberExpenseInformationInGroup {
	private int mMemberId;
	private double mTotalExpenseInGroup, mToEarnInGroup, mToPayInGroup;
	private String mGroupName;
	private int mGroupId;
	private ArrayList<Expense> mExpenseList;
	private HashMap<Integer, Double> mEarningMap;

	public MemberExpenseInformationInGroup(int gid, String gname,int id){
		mGroupId = gid;
		mGroupName = gname;
		mMemberId = id;
	}
	public MemberExpenseInformationInGroup(int gid, String gname, int id, double toEarn, double toPay){
		this(gid, gname, id);
		mToEarnInGroup = toEarn;
		mToPayInGroup = toPay;
	}
	public MemberExpenseInformationInGroup(int gid, String gname, int id, double toEarn, double toPay, double totalAmountPaid){
		this(gid, gname, id, toEarn, toPay);
		// The sixth argument becomes the group total that getTotalInGroup returns.
		mTotalExpenseInGroup= totalAmountPaid;
	}

	public int getMemberId(){
		return mMemberId;
	}

	public void setToEarnInGroup(double earning){
		mToEarnInGroup = earning;
	}
	public double getToEarnInGroup(){
		return mToEarnInGroup;
	}	 

	public void setTotalInGroup(double totalExpese){
		mTotalExpenseInGroup = totalExpese;
	}
	public double getTotalInGroup(){
		return mTotalExpenseInGroup;
	}

	public void setToPayInGroup(double payment){
		mToPayInGroup = payment;
	}
	public double getToPayInGroup(){
		return mToPayInGroup;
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

	public void setExpenseList(ArrayList<Expense> list){
		mExpenseList = list;
	}
	public ArrayList<Expense> getExpenseList(){
		return mExpenseList;
	}

	public void setEarningsMap(HashMap<Integer, Double> earningMap) {
		mEarningMap = earningMap; 
	}
	public HashMap<Integer, Double> getEarningsMap(){
		return mEarningMap;
	}
	public void clear(){
		// Both setExpenseList and setEarningsMap must have been called first. Only references are
		// kept, so the caller's own list and map are emptied here.
		mExpenseList.clear();
		mEarningMap.clear();
	}
}
