/*
 * Holds one group's data: ids, status and counters, names and dates as strings, its member and
 * device lists; the new-message count and last update start at zero.
 */
package com.vellario.android.famy.international;

import java.util.ArrayList;

class GroupInfo {
	
	int index;
	int status;
	int count;
	int usn;
	int sequence;
	
	String imgPath;
	String name;
	String validDate;
	
	String provisionStatus;
	String provisionValidDate;
	
	int type;
	
	ArrayList<MemberInfo> members;
	ArrayList<ItemRecord> devices;
	
	public int NewMessage;
	
	long lastUpdate;

	public GroupInfo() {
		NewMessage = 0;
		lastUpdate = 0;
	}
	
}
