/*
 * Bundles one load of family data: the caller's own member record, groups, family members, two
 * message-record lists and lost devices. A fresh instance starts with empty lists and IsSuccess
 * false until a caller fills it in.
 */
package com.vellario.android.famy.international;

import java.util.ArrayList;

class FamilyData {
	public MemberInfo MyInfo;
	public ArrayList<GroupInfo> GroupList;
	public ArrayList<MemberInfo> FamilyList;
	public ArrayList<MessageRecord> ItemHaveList;
	public ArrayList<MessageRecord> ItemFunctionList;
	public ArrayList<MemberInfo> LostDeviceList;
	public boolean IsSuccess;
	
	public FamilyData() {
		MyInfo = new MemberInfo();
		GroupList = new ArrayList<GroupInfo>();
		FamilyList = new ArrayList<MemberInfo>();
		ItemHaveList = new ArrayList<MessageRecord>();
		ItemFunctionList = new ArrayList<MessageRecord>();
		LostDeviceList = new ArrayList<MemberInfo>();
		IsSuccess = false;
	}
}
