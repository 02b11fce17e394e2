/*
 * Holds one news-feed entry: a group type flag, a group name, a payee name, an amount and a
 * description, each stored and returned through plain setters and getters with no checks.
 */
package com.brivotra.myaccount;

public class NewsFeedArray {
	private int isGroup;
	private String PayeeName;
	private String GroupName;
	private float amount;
	private String description;
	
	public void setGroupType(int t){
		isGroup = t;
	}
	
	public void setGroupName(String NickName){
		GroupName = NickName;
	}
	
	public void setPayeeName(String Payee){
		PayeeName = Payee;
	}
	
	public void setAmount(float amt){
		amount = amt;
	}
	
	/**
	 * The details accessors read and write the description field.
	 */
	public void setDetails(String Details){
		description = Details;
	}
	
	public int getGroupType(){
		return isGroup;
	}
	
	public String getGroupName(){
		return GroupName;
	}
	
	public String getPayeeName(){
		return PayeeName;
	}
	
	public float getAmount(){
		return amount;
	}
	
	public String getDetails(){
		return description;
	}
}
