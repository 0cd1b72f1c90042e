package com.vellario.android.famy.international;

import java.util.ArrayList;

/**
 * Reply to a member location request: the result, the protection mode with its date range, the
 * member's last location and the location log of that range.
 */
class LocationResponse {
	boolean isOk;
	String message;
	int resultType;
	long fromDate;
	long toDate;
	/**
	 * The last location is held apart from the log below.
	 */
	double latitude;
	double longitude;
	float accuracy;
	long locationTime;
	/**
	 * Kept as passed: the caller's list is shared, and it may be null.
	 */
	ArrayList<LocationInfo> locations;

	LocationResponse(boolean isOk, String message, int resultType, long fromDate, long toDate, double latitude, double longitude, float accuracy, long locationTime, ArrayList<LocationInfo> locations) {
		this.isOk = isOk;
		this.message = message;
		this.resultType = resultType;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.locationTime = locationTime;
		this.locations = locations;
	}
}
