package com.vellario.android.famy.international;

/**
 * One stored location (a stay from inDate to outDate) in the fields of the location table, or a
 * paging/SOS marker row named by type. state starts empty; readers set it from the ON/OFF/SOS
 * marker kept in poiInfo.
 */
class LocationInfo {
	String type;
	int id;
	int index;
	double latitude;
	double longitude;
	float accuracy;
	String provider;
	/**
	 * setMyLocation writes epoch milliseconds for inDate and outDate, 0 for regDate and the fix's
	 * own time for logDate.
	 */
	long inDate;
	long outDate;
	long regDate;
	long logDate;
	String poiInfo;
	int battery;

	/**
	 * Starts as "" rather than null, so readers can compare it directly.
	 */
	String state = "";

	LocationInfo(String type, int id, int index, double latitude, double longitude, float accuracy, String provider, long inDate, long outDate, long regDate, long logDate, String poiInfo, int battery) {
		this.type = type;
		this.id = id;
		this.index = index;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.provider = provider;
		this.inDate = inDate;
		this.outDate = outDate;
		this.regDate = regDate;
		this.logDate = logDate;
		this.poiInfo = poiInfo;
		this.battery = battery;
	}
}
