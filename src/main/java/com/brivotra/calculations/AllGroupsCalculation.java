/*
 * Works out, for the app's owner, how much the owner must pay to or earn from each other member
 * across every group of one type, using the expense and settlement rows in the database.
 * calculateNeedToEarnPayInfo drives the main path. For each group it calls initGroupData to load
 * members and a zeroed square matrix, then calculateIndividualExpenses and
 * calculateSettlementMapPaymentMap to add amounts into that matrix, then calculateFinalPaymentMap
 * to net each owner–member pair, then calculateExpenseSummary to fold the result into running pay
 * and earn lists. These steps share the member maps and mFinalPayments, so they must run in that
 * order for each group.
 */
package com.brivotra.calculations;

import android.content.Context;
import android.database.Cursor;

import com.brivotra.database.DBAdapter;
import com.brivotra.util.CommonConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AllGroupsCalculation {
	private static final String LOG_TAG = "AGCalc";
	Context mContext;
	int mGroupType;
	int mOwnerId;
	String mOwnerName;
	private ArrayList<String> mGroupNames = null;
	private ArrayList<Integer> mGroupIds = null;
	private ArrayList<String> mGroupMembers;
	private ArrayList<Integer> mGroupMembersIds;
	/**
	 * Id-to-name lookup for the current group, used when building pay and earn entries and
	 * settlement text.
	 */
	private HashMap<Integer, String> mIdsAndMemberNames = null;
	private HashMap<String, Integer> mMemberNamesAndIds = null;
	/**
	 * Maps a member id to its row and column in mFinalPayments; indexes follow the order of the
	 * cursor rows in initGroupData.
	 */
	private HashMap<Integer, Integer> mMembersIdIndexes = null;
	private int mCurrentGroupId; 
	/**
	 * Cell [a][b] holds what the member at index b owes the member at index a. For example,
	 * [i][owner] is what the owner owes member i, and [owner][i] is what member i owes the owner.
	 */
	private double[][] mFinalPayments = null;
	ArrayList<NeedToPayEarn> mNeedToEarnInformation;
	ArrayList<NeedToPayEarn> mNeedToPayInformation;
	/**
	 * mPayIds and mEarnIds run parallel to mNeedToPayInformation and mNeedToEarnInformation:
	 * position k of an id list is the member id of entry k of the matching info list, and every
	 * add or remove below touches both at the same index.
	 */
	ArrayList<Integer> mPayIds;
	ArrayList<Integer> mEarnIds;
	private GroupInfo mGroupInformation;
	boolean mNeedNamesOfMember = false;
	boolean mNeedToGenerateReport = false;
	private String mCurrentGroupName = null;
	
    public AllGroupsCalculation(Context ctx, int groupType) {
    	mContext = ctx;
    	mGroupType = groupType;
    }
    
    public AllGroupsCalculation(Context ctx, int groupType, boolean getToEarnFromMemberName) {
    	this(ctx, groupType);
    	mNeedNamesOfMember = getToEarnFromMemberName;
    }
    
    /**
     * The pay and earn lists are the ones the caller passed to calculateNeedToEarnPayInfo, so
     * clear() also empties the caller's lists rather than only dropping this object's references.
     */
    public void clearData() {
    	if(mNeedToEarnInformation != null) {
    		mNeedToEarnInformation.clear();
    		mNeedToEarnInformation = null;
    	}
    	if(mNeedToPayInformation != null) {
    		mNeedToPayInformation.clear();
    		mNeedToPayInformation = null;
    	}
    	if(mPayIds != null) {
    		mPayIds.clear();
    		mPayIds = null;
    	}
    	if(mEarnIds != null) {
    		mEarnIds.clear();
    		mEarnIds = null;
    	}
    }
    
	/**
	 * Index i reads both groups and the database id and name lists, so groups must be in the same
	 * order and no longer than DBAdapter.getGroupIds returns. The per-group owner totals come from
	 * SingleGroupCalculation, keyed by the Group's own name and id.
	 */
	public void calculateOwnerEarningsAndPaymentsAmount(ArrayList<Group> groups) {
		
		if(mGroupNames != null) {
			mGroupNames.clear();
			mGroupNames = null;
		}
		if(mGroupIds != null) {
			mGroupIds.clear();
			mGroupIds = null;
		}
		//get group info
    	mGroupNames = DBAdapter.getGroupInfo(mGroupType);
    	mGroupIds = DBAdapter.getGroupIds(mGroupType);
    	mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();
		for(int i = 0; i < groups.size(); i++) {
			Group currentGroup = groups.get(i);
			mCurrentGroupId = mGroupIds.get(i);
			mCurrentGroupName = mGroupNames.get(i);
			SingleGroupCalculation singleGroupObj = new SingleGroupCalculation(null, 
					CommonConstants.TYPE_GROUP, currentGroup.getGroupName(), currentGroup.getGroupId());
			singleGroupObj.calculateEarnPayByOwner();
			currentGroup.setToEarnByOwner(singleGroupObj.getToEarnByOwner());
			currentGroup.setToPayByOwner(singleGroupObj.getToPayByOwner());
			singleGroupObj.clearCalculations();
		}
	}
	
	/**
	 * Fills the caller's two lists in place and keeps them between groups, so a member seen in
	 * several groups ends up with one net entry. mPayIds and mEarnIds start empty, so the lists
	 * passed in must also start empty for the index pairing to hold.
	 */
	public void calculateNeedToEarnPayInfo( ArrayList<NeedToPayEarn> needToEarn,  ArrayList<NeedToPayEarn> needToPay) {
		mNeedToEarnInformation = needToEarn;
		mNeedToPayInformation = needToPay;
		mPayIds = new ArrayList<Integer>();
		mEarnIds = new ArrayList<Integer>();
		
    	if(mGroupNames != null) {
    		mGroupNames.clear();
    		mGroupNames = null;
    	}
    	if(mGroupIds != null) {
    		mGroupIds.clear();
    		mGroupIds = null;
    	}
		//get group info
    	mGroupNames = DBAdapter.getGroupInfo(mGroupType);
    	mGroupIds = DBAdapter.getGroupIds(mGroupType);
    	mOwnerId = DBAdapter.getOwnerId();
		mOwnerName = DBAdapter.getOwnerName();
		// The names and ids lists are read at the same index, so they must have the same length
		// and order.
		int totalSize = mGroupIds.size();
		
		for(int i = 0; i < totalSize; i++) {
			mCurrentGroupId = mGroupIds.get(i);
			mCurrentGroupName = mGroupNames.get(i);
			initGroupData(mCurrentGroupId);
			
	    	//we have group member ids also, get all the expenses for each group member now
	    	calculateIndividualExpenses(mCurrentGroupId);
	    	
	    	calculateSettlementMapPaymentMap(mCurrentGroupId);
	    	
	    	//get total payments information for that group,
	    	calculateFinalPaymentMap();
	    			
	    	calculateExpenseSummary();
		}
		
		for(int i = 0; i < mNeedToEarnInformation.size(); i++) {
			NeedToPayEarn obj = mNeedToEarnInformation.get(i);
			ArrayList<GroupNeedToPayEarn> list = obj.getDetails();
			for(int j = 0; j < list.size(); j++) {
				GroupNeedToPayEarn earn = list.get(j);
			}
		}
	}
	
	/**
	 * Rebuilds the member lists, maps, GroupInfo and matrix only when the cursor has rows. With a
	 * null or empty cursor, the previous group's state is left as it was.
	 */
	private void initGroupData(int groupId) {
		Cursor cr = DBAdapter.getGroupInformationCursor(groupId);
		if(cr != null) {
			if(cr.getCount() > 0) {

				if(mGroupMembersIds == null)
					mGroupMembersIds = new ArrayList<Integer>();
				else
					mGroupMembersIds.clear();
				if(mGroupMembers == null)
					mGroupMembers = new ArrayList<String>();
				else
					mGroupMembers.clear();
				if(mIdsAndMemberNames == null)
					mIdsAndMemberNames = new HashMap<Integer, String>();
				else
					mIdsAndMemberNames.clear();
				if(mMembersIdIndexes == null)
					mMembersIdIndexes = new HashMap<Integer, Integer>();
				else
					mMembersIdIndexes.clear();
				if(mMemberNamesAndIds == null)
					mMemberNamesAndIds = new HashMap<String, Integer>();
				else
					mMemberNamesAndIds.clear();
				if(mGroupInformation != null) {
					mGroupInformation.clear();
					mGroupInformation = null;
				}
				mGroupInformation = new GroupInfo(groupId, mCurrentGroupName);
				int i = 0;
				while(cr.moveToNext()) {
					
					String name = cr.getString(cr.getColumnIndex("NAME"));
					String email = cr.getString(cr.getColumnIndex("EMAIL"));
					String phone = cr.getString(cr.getColumnIndex("PHONE"));
					// PID is read as text and parsed, so a non-numeric value throws
					// NumberFormatException.
					int id = Integer.parseInt(cr.getString(cr.getColumnIndex("PID")));
					mGroupMembersIds.add(id);
					mGroupMembers.add(name);
					mIdsAndMemberNames.put(id, name);
					// i counts rows, so the member index equals the row position, from 0 to member
					// count minus 1.
					mMembersIdIndexes.put(id, i);
					// If two members share a name, the later id replaces the earlier one in this
					// map.
					mMemberNamesAndIds.put(name, id);
					
					mGroupInformation.addMember(new Member(id, name, email, phone));
					i++;
				}
				
				//create matrix for final amount
				int tableSize = mGroupMembersIds.size();
				//initialize the matrix
				mFinalPayments = null;
				// The matrix is square: one row and one column per member of the current group.
				mFinalPayments = new double[tableSize][tableSize];
				for( i = 0; i < mFinalPayments.length; i++)  
				{
				    for( int j = 0; j < mFinalPayments[i].length; j++) 
				    {
				    	mFinalPayments[i][j] = 0;
				    }
				}
			}
		}
		
		if(cr != null)
			cr.close();
	}
	
	
	
	/**
	 * Each member's rows are expenses that member paid, so the member is the receiver and every id
	 * in the bourne-by list is a giver who owes one share. The method always returns null; its
	 * work is the change to mFinalPayments.
	 */
	private HashMap<Integer, Integer> calculateIndividualExpenses(int groupId) {
		//1. expenses information
		ArrayList<Member> memberList = mGroupInformation.getMemberList();
		// The owner's id must be a member of every group processed, because unboxing a missing key
		// to int throws NullPointerException.
		int ownerIndex = mMembersIdIndexes.get(mOwnerId);
		for(int k = 0; k < memberList.size(); k++) {
			//we have the information about members now. 
			Member currentMember = memberList.get(k);
			int currentMemberId = currentMember.getId();
			String currentMemberName = currentMember.getName();
			//get group expenses for each member
			Cursor cr = DBAdapter.getMemberExpensesInGroupCursor(groupId, currentMemberId);
			
			if(cr != null) {
				if(cr.getCount() > 0) {
					
					int indexReceiver = mMembersIdIndexes.get(currentMemberId);
					while(cr.moveToNext()) {
						
						double expenseValue = cr.getDouble(cr.getColumnIndex("group_expense_value"));
						int bourneByCount = cr.getInt(cr.getColumnIndex("group_expense_bourne_by_count"));
						String bourneById = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
						// Worked example: an expense of 90 borne by 3 people gives 30 per head.
						double expensePerHead = expenseValue / bourneByCount;
						
						// Ids are joined by underscores, e.g. "4_7_9". If member 4 paid, then 7
						// and 9 each owe 4 that share of 30.
						String[] ids = bourneById.split("_");
						for(int i = 0; i < ids.length && ids[i] != null; i++) {
							Integer bournePersonId = Integer.parseInt(ids[i]);
							// The payer's own share is skipped, since nobody owes it.
							if(bournePersonId.intValue() != currentMemberId) {
								int indexGiver = mMembersIdIndexes.get(bournePersonId);
								
								//only debts between the owner and the other members are tracked
								if(indexReceiver == ownerIndex || indexGiver == ownerIndex) {
									mFinalPayments[indexReceiver][indexGiver] += expensePerHead; 
								}
							}
						}
					}
				}
				cr.close();
			}
		}
		
		return null;
		
	}
	
	/**
	 * In a settlement row, person_id is the payer and bourne_by_ids holds exactly one recipient
	 * id, parsed whole. Adding the amount into [by][to] records the recipient as owing the payer,
	 * which offsets the opposite cell. Example: [owner][7] is 30, and member 7 pays the owner 20,
	 * so [7][owner] becomes 20 and netting later leaves [owner][7] = 10.
	 */
	private void calculateSettlementMapPaymentMap(int groupId) {
		//Settlement Information
		Cursor cr = DBAdapter.geAllSettlementInGroupCursor(groupId);
		if(cr != null) {
			if(cr.getCount() >  0) {
				while(cr.moveToNext()) {
					
					double currentPaidAmount = cr.getDouble(cr.getColumnIndex("group_expense_value"));
					String transactionPaidToIdsStr = cr.getString(cr.getColumnIndex("group_expense_bourne_by_ids"));
					int transactionPaidToId = Integer.parseInt(transactionPaidToIdsStr);
					int transactionPaidById = Integer.parseInt(cr.getString(cr.getColumnIndex("group_expense_person_id")));
					// Both ids must be members of the group, because the index lookups unbox to
					// int.
					int toIndex = mMembersIdIndexes.get(transactionPaidToId);
					int byIndex = mMembersIdIndexes.get(transactionPaidById);
					mFinalPayments[byIndex][toIndex] += currentPaidAmount;
					
					String transactionDescription = "As part of Settlement : Rs. " + currentPaidAmount + " Paid to " 
											+ mIdsAndMemberNames.get(transactionPaidToId) + " by " + mIdsAndMemberNames.get(transactionPaidById) ;
					String transactionSubDescription = currentPaidAmount + "_" + transactionPaidToIdsStr + "_" 
											+ cr.getString(cr.getColumnIndex("group_expense_type"));
				}
			}
			cr.close();
		}
		
	} 
	
	/**
	 * Reduces each owner–member pair to a single direction. Example: [i][owner]=30 and
	 * [owner][i]=12 give [i][owner]=18 and [owner][i]=0; 10.5 against 10 clears both.
	 */
	private void calculateFinalPaymentMap() {
		if(mFinalPayments != null && mFinalPayments.length > 0) {
			int size = mGroupMembers.size();
			int ownerIndex = mMembersIdIndexes.get(mOwnerId);
			//net the amounts between the owner and each member; differences below 1 are dropped
			for(int i = 0; i < size; i++) {
				if(i != ownerIndex) {
					double ownerToIGain = mFinalPayments[i][ownerIndex];
					double ownerToILoss = mFinalPayments[ownerIndex][i];
					
					// When one side is zero or negative, that side is set to 0 and the other side
					// is kept unchanged. When both are positive, the difference is taken.
					if(ownerToIGain <= 0) {
						mFinalPayments[i][ownerIndex] = 0;
					} else if(ownerToILoss <= 0) {
						mFinalPayments[ownerIndex][i] = 0;
					} else if(ownerToIGain >= ownerToILoss) {
						if(ownerToIGain - ownerToILoss < 1) {
							mFinalPayments[i][ownerIndex] = 0;
							mFinalPayments[ownerIndex][i] = 0;
						} else {
							mFinalPayments[i][ownerIndex] = ownerToIGain - ownerToILoss;
							mFinalPayments[ownerIndex][i] = 0;
						}
					} else {
						if(ownerToILoss - ownerToIGain < 1) {
							mFinalPayments[i][ownerIndex] = 0;
							mFinalPayments[ownerIndex][i] = 0;
						} else {
							mFinalPayments[i][ownerIndex] = 0;
							mFinalPayments[ownerIndex][i] = ownerToILoss - ownerToIGain;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * For each non-owner member, the netted amount is matched against the member's running entry
	 * on the opposite list from earlier groups. If the member is not on that list, the amount is
	 * added to the same-direction list, either by topping up an existing entry or by creating one.
	 */
	private void calculateExpenseSummary() {
		System.currentTimeMillis();
		Integer toPayId = null;
		Integer toEarnId = null;
		double toPayAmount = 0;
		double toEarnAmount = 0;
		boolean updateExpensesTrans = false;
		
		int NUM_MEMBERS = mGroupMembers.size();
		int ownerIndex = mMembersIdIndexes.get(mOwnerId);
		for(int i = 0; i < NUM_MEMBERS; i++) {
			if(i != ownerIndex) {
				updateExpensesTrans = false;
				if(mFinalPayments[i][ownerIndex] > 0 || mFinalPayments[ownerIndex][i] > 0) 
					printIdList(mPayIds, mEarnIds);
				
				if(mFinalPayments[i][ownerIndex] > 0) {
					//Owner should pay to him
					//check whether the member is present for paying an amount to the Owner
					//if present -->
						//if amount is > pay amount -->
							//need to accumulate the remaining amount.
						//else if amount == to pay amount -->
							//remove both
						//else if amount < to pay amount -->
							//need to update the remaining amount of group transactions
					//Else --> Add this amount as part of need to pay
					toPayAmount =  mFinalPayments[i][ownerIndex];
					//now find the toEarnId
					toEarnId = mGroupMembersIds.get(i);
					if(mPayIds != null) {
						// The member already owes the owner from earlier groups, so the owner's
						// new debt to this member is offset against it first.
						if(mEarnIds.contains(toEarnId)) {
							int index = mEarnIds.indexOf(toEarnId);
							NeedToPayEarn toEarnInfo = mNeedToEarnInformation.get(index);
							double totalToEarn = toEarnInfo.getTotalAmount();
							// Example: the owner owes 50 here and the member already owes 20, so
							// the earn entry is dropped and the remaining 30 goes to the pay list.
							if(toPayAmount > totalToEarn) {
								//accumulate the remaining amount to pay
								toPayAmount = toPayAmount - totalToEarn;
								//remove the earn information now
								toEarnInfo.clear();
								mNeedToEarnInformation.remove(index);
								mEarnIds.remove(index);
								updateExpensesTrans = true;
								
							} else if(toPayAmount == totalToEarn) {
								updateExpensesTrans = false;
								//remove both
								toEarnInfo.clear();
								mNeedToEarnInformation.remove(index);
								mEarnIds.remove(index);
								
							} else if(totalToEarn > toPayAmount) {
								updateExpensesTrans = false;
								//need to update the remaining amount of group transactions
								ArrayList<GroupNeedToPayEarn> earnList = toEarnInfo.getDetails();
								ArrayList<Integer> idsToRemoveList = new ArrayList<Integer>();
								GroupNeedToPayEarn toEarnInGroupInfo = null;
								// Consumes the member's per-group earn entries in list order.
								// Example: entries [20, 30] and toPayAmount 25 mark the first
								// entry for removal, then reduce the second to 25.
								for(int l = 0; l < earnList.size(); l++) {
									if(toPayAmount > 0) {
										toEarnInGroupInfo = earnList.get(l);
										double currentAmount = toEarnInGroupInfo.getAmount();
										if(toPayAmount - currentAmount >= 0) {
											
											toPayAmount = toPayAmount - currentAmount;
											idsToRemoveList.add(l);
										} else {
											currentAmount = currentAmount - toPayAmount;
											toPayAmount = 0;
											toEarnInGroupInfo.setAmount(currentAmount);
											break;
										}
									} else 
										break;
									
								}
								//update total amount now by total amount - mFinalPayments[i][ownerIndex]
								toEarnInfo.setTotalAmount(toEarnInfo.getTotalAmount() - mFinalPayments[i][ownerIndex]);
								if(idsToRemoveList.size() > 0) {
									//remove from the end so the remaining indexes stay valid
									for(int p = idsToRemoveList.size() - 1; p >= 0; p--) {
										// intValue() selects List.remove(int), which removes by
										// position; passing the Integer would call remove(Object)
										// and look for an equal value.
										earnList.remove(idsToRemoveList.get(p).intValue());
									}
								}
								idsToRemoveList.clear();
							}
						} else {
							updateExpensesTrans = true;
						}
						
					
						// Reached when there was no earn entry for the member, or when the owner's
						// amount exceeded it. toPayAmount then holds only the part not offset.
						if(updateExpensesTrans) {
							updateExpensesTrans = false;
							if(mPayIds.contains(toEarnId)) {
								int id = mPayIds.indexOf(toEarnId);
								NeedToPayEarn toPay = mNeedToPayInformation.get(id);
								toPay.setTotalAmount(toPay.getTotalAmount()+toPayAmount);
								toPay.addTransaction(mCurrentGroupId, mCurrentGroupName, toPayAmount);
							} else {
								NeedToPayEarn toPay = new NeedToPayEarn(toEarnId.intValue() , mIdsAndMemberNames.get(toEarnId), toPayAmount);
								toPay.addTransaction(mCurrentGroupId, mCurrentGroupName, toPayAmount);
								mPayIds.add(toEarnId);
								mNeedToPayInformation.add(toPay);
							}
						}
					}
				}
				// Mirror of the branch above with the roles swapped: the member owes the owner, so
				// the amount is first offset against any entry the owner already owes that member.
				if(mFinalPayments[ownerIndex][i] > 0) {
					//Owner should earn from him
					//check whether the member is present for receiving an amount from the Owner
					//if present -->
						//if amount is > pay amount -->
							//need to accumulate the remaining amount.
						//else if amount == to pay amount -->
							//remove both
						//else if amount < to pay amount -->
							//need to update the remaining amount of group transactions
					//Else --> Add this amount as part of need to earn
					toEarnAmount =  mFinalPayments[ownerIndex][i];
					//now find the toPayId
					toPayId = mGroupMembersIds.get(i);
					if(mEarnIds != null) {
						if(mPayIds.contains(toPayId)) {
							int index = mPayIds.indexOf(toPayId);
							NeedToPayEarn toPayInfo = mNeedToPayInformation.get(index);
							double totalToPay = toPayInfo.getTotalAmount();
							// Example: the member owes the owner 40 here and the owner already
							// owes the member 15, so the pay entry is dropped and 25 goes to the
							// earn list.
							if(toEarnAmount > totalToPay) {
								//accumulate the remaining amount to earn
								toEarnAmount = toEarnAmount - totalToPay;
								//remove the pay information now
								toPayInfo.clear();
								mNeedToPayInformation.remove(index);
								mPayIds.remove(index);
								updateExpensesTrans = true;
								
							} else if(toEarnAmount == totalToPay) {
								updateExpensesTrans = false;
								//remove both
								toPayInfo.clear();
								mNeedToPayInformation.remove(index);
								mPayIds.remove(index);
								
							} else if(totalToPay > toEarnAmount) {
								updateExpensesTrans = false;
								//need to update the remaining amount of group transactions
								ArrayList<GroupNeedToPayEarn> payList = toPayInfo.getDetails();
								ArrayList<Integer> idsToRemoveList = new ArrayList<Integer>();
								GroupNeedToPayEarn toPayInGroupInfo = null;
								// Consumes the per-group pay entries in order, in the same way as
								// the earn walk above.
								for(int l = 0; l < payList.size(); l++) {
									if(toEarnAmount > 0) {
										toPayInGroupInfo = payList.get(l);
										double currentAmount = toPayInGroupInfo.getAmount();
										if(toEarnAmount - currentAmount >= 0) {
											toEarnAmount = toEarnAmount - currentAmount;
											idsToRemoveList.add(l);
										} else {
											currentAmount = currentAmount - toEarnAmount;
											toEarnAmount = 0;
											toPayInGroupInfo.setAmount(currentAmount);
											break;
										}
									} else 
										break;
									
								}
								//update total amount now by total amount - mFinalPayments[ownerIndex][i]
								toPayInfo.setTotalAmount(toPayInfo.getTotalAmount() - mFinalPayments[ownerIndex][i]);
								if(idsToRemoveList.size() > 0) {
									//remove from the end so the remaining indexes stay valid
									for(int p = idsToRemoveList.size() - 1; p >= 0; p--) {
										// Removes by position through intValue(), from the last
										// recorded index backward.
										payList.remove(idsToRemoveList.get(p).intValue());
									}
								}
								idsToRemoveList.clear();
							}
						} else {
							updateExpensesTrans = true;
						}
						
					
						if(updateExpensesTrans) {
							updateExpensesTrans = false;
							// A member already on the earn list gets this group's amount added to
							// its total and one more group transaction.
							if(mEarnIds.contains(toPayId)) {
								int id = mEarnIds.indexOf(toPayId);
								NeedToPayEarn toEarn = mNeedToEarnInformation.get(id);
								toEarn.setTotalAmount(toEarn.getTotalAmount()+toEarnAmount);
								toEarn.addTransaction(mCurrentGroupId, mCurrentGroupName, toEarnAmount);
							} else {
								NeedToPayEarn toEarn = new NeedToPayEarn(toPayId.intValue() , mIdsAndMemberNames.get(toPayId), toEarnAmount);
								toEarn.addTransaction(mCurrentGroupId, mCurrentGroupName, toEarnAmount);
								mEarnIds.add(toPayId);
								mNeedToEarnInformation.add(toEarn);
							}
						}
					}
				}
				
				if(mFinalPayments[i][ownerIndex] > 0 || mFinalPayments[ownerIndex][i] > 0)
					printIdList(mPayIds, mEarnIds);
			}
		}
	}
	
	private void printIdList(ArrayList<Integer> payList, ArrayList<Integer> earnList) {
		Iterator<Integer> itr = payList.iterator();
		String str = "";
		while(itr.hasNext()) {
			str = str + itr.next() +" ";
		}
		
		itr = earnList.iterator();
		str = "";
		while(itr.hasNext()) {
			str = str + itr.next() +" ";
		}
	}
	
	/**
	 * Builds one text of the person table: a line of column names, then one line per row, with
	 * lines separated by CRLF. Any exception is printed, and the cursor is closed in finally
	 * whether or not an exception occurs.
	 */
	private void printTableLogs() {
		Cursor c = null;
		String tableName = "person";
		String val = "";
		try {
			c = DBAdapter.getAllData(tableName);
			String[] names = c.getColumnNames();
			for(String name : names) {
				val = val + name + "  ";
			}
			val = val + "\r\n ";
			while (c.moveToNext()) {
				
				for(String name : names) {
					val = val + c.getString(c.getColumnIndex(name)) + "  ";
				}
				val = val + "\r\n ";
			}
			
			
	    } catch (Exception e) {
            e.printStackTrace();
	    } finally {
	    	 if (c != null)
	    		c.close();
	     }
	}
	
	/**
	 * Turns numeric id strings into the matching member names of the current group and joins them
	 * with commas, with no comma after the last. A non-numeric id throws NumberFormatException.
	 */
	private String parseIds(String[] idsStr) {
		 String temp = "";
    	 for(int k = 0; k < idsStr.length; k++) {
            temp += mIdsAndMemberNames.get(Integer.parseInt(idsStr[k]));
            if(k != idsStr.length - 1)
            	temp += ",";
    	 }
    	 return temp;
	}
}
