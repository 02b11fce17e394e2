/*
 * Holds one group's id, name and owner details together with an ordered list of Member objects.
 * The list is created empty in the constructor and grows through addMember. The owner id and owner
 * name stay unset until their setters run.
 */
package com.brivotra.calculations;

import java.util.ArrayList;

public class GroupInfo {
	private int mGroupId;
	private String mGroupName;
	private int mGroupOwnerId;
	private String mGroupOwnerName;
	private ArrayList<Member> mMemberList;
	
	public GroupInfo(int gid, String gName){
		mGroupId = gid;
		mGroupName = gName;
		mMemberList = new ArrayList<Member>();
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

	public void setGroupOwnerId(int id){
		mGroupOwnerId = id;
	}
	public int getGroupOwnerId(){
		return mGroupOwnerId;
	}

	public void setGroupOwnerName(String name){
		mGroupOwnerName = name;
	}
	public String getGroupOwnerName(){
		return mGroupOwnerName;
	}

	public void addMember(Member newMember){
		mMemberList.add(newMember);
	}
	public Member getMember(int index){
		return mMemberList.get(index);
	}
	public ArrayList<Member> getMemberList(){
		return mMemberList;
	}

	public void clear(){
		mMemberList.clear();
		// After this the list is null, so size, addMember, getMember and getMemberList callers
		// cannot rely on it any more.
		mMemberList = null;
	}
	
	public int size(){
		return mMemberList.size();
	}	
}
