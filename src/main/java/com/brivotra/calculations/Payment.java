/*
 * Describes one payment between two members by their ids, with an amount and a group id. The
 * constructor takes the receiver first and the giver second, and leaves the group id at 0 until
 * setPaymentGroupId runs.
 */
package com.brivotra.calculations;

public class Payment {
	private int mGroupId;
	private int mReceiverId, mGiverId;
	private double mPaymentAmount;  

	public Payment(){
	}

	public Payment(int reciever, int giver, double amount){
		mReceiverId = reciever;
		mGiverId = giver;
		mPaymentAmount = amount; 
	}

	public void setPaymentReceiverId(int id){
		mReceiverId = id;
	}
	public int getPaymentReceiverId(){
		return mReceiverId;
	} 
	public void setPaymentGiverId(int id){
		mGiverId = id;
	}
	public int getPaymentGiverId(){
		return mGiverId;
	}
	public void setPaymentAmount(double amount){
		mPaymentAmount = amount;
	}
	public double getPaymentAmount(){
		return mPaymentAmount;
	}
	public void setPaymentGroupId(int gid){
		mGroupId = gid;
	}

	public int getPaymentGroupId(){
		return mGroupId;
	}
}
