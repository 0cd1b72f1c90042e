package com.vellario.android.famy.international;

/**
 * One stored notify-location message: group, member and date from the message row, the rest
 * from its JSON. Text starts empty, so a row whose JSON could not be read still compares safely.
 */
class DataRecord {
	int groupSn;
	int usn;
	/**
	 * Numbers start at 0 and texts at "", so no field is null before it is read.
	 */
	long regDate;
	String name = "";
	String imgName = "";
	String message = "";
	float accuracy;
	double latitude;
	double longitude;
	int mode;
	String path = "";
	String status = "";
	String address = "";
	long locationDate;
}
