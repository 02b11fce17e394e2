/*
 * Holds one member's id, name, email and phone. The empty constructor leaves the id at 0 and the
 * strings null until the setters fill them, while the four-argument one sets all four at once.
 */
package com.brivotra.calculations;

public class Member {
	private int mMemberId;
	private String mMemberName;
	private String mMemberEmail;
	private String mMemberPhone;
	 
	public Member(){
	}

	public Member(int id, String name, String email, String phone){
		mMemberId = id;
		mMemberName = name;
		mMemberEmail = email;
		mMemberPhone = phone;
	}

	public void setId(int id){
		mMemberId = id;
	}
	public int getId(){
		return mMemberId;
	} 

	public void setName(String name){
		mMemberName = name;
	}
	public String getName(){
		return mMemberName;
	}

	public void setEmail(String email){
		mMemberEmail = email;
	}
	public String getEmail(){
		return mMemberEmail;
	}

	public void setPhone(String phone){
		mMemberPhone = phone;
	}
	public String getPhone(){
		return mMemberPhone;
	}
}
