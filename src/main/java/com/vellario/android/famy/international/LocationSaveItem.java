/*
 * One saved location entry; LocationSaveListAdapter treats saveSn 0 as a local file.
 */
package com.vellario.android.famy.international;

class LocationSaveItem {
	int saveSn;
	int usn;
	int memberSn;
	int kind;
	String path;
	String fileName;
	String memo;
	String status;
	long startDate;
	long endDate;
	long createdTime;
}
