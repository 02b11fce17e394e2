/*
 * Holds one group's id, name and owner details, plus the owner's amounts to earn and to pay.
 * calculateOwnerEarningsAndPaymentsAmount fills those amounts from SingleGroupCalculation.
 */
package com.brivotra.calculations;

public class Group {
	private int mGroupId;
	private String mGroupName;
	private int mGroupOwnerId;
	private String mGroupOwnerName;
	private double mToEarnByOwner;
	private double mToPayByOwner;
	
	/**
	 * Only the id and name are set here. The owner id and both amounts stay 0, and the owner name
	 * stays null, until their setters run.
	 */
	public Group(int id, String name) {
		mGroupId = id;
		mGroupName = name;
	}

	public void setGroupId(int id) {
		mGroupId = id;
	}
	
	public int getGroupId() {
		return mGroupId;
	}
	
	public void setGroupName(String name) {
		mGroupName = name;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public void setGroupOwnerId(int id) {
		mGroupOwnerId = id;
	}
	
	public int getGroupOwnerId() {
		return mGroupOwnerId;
	}
	
	public void setGroupOwnerName(String name) {
		mGroupOwnerName = name;
	}
	
	public String getGroupOwnerName() {
		return mGroupOwnerName;
	}
	
	public void setToEarnByOwner(double amount) {
		mToEarnByOwner = amount;
	}
	
	public double getToEarnByOwner() {
		return mToEarnByOwner;
	}
	
	public void setToPayByOwner(double amount) {
		mToPayByOwner = amount;
	}
	
	public double getToPayByOwner() {
		return mToPayByOwner;
	}
}
