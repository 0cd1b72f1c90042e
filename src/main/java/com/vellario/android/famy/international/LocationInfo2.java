package com.vellario.android.famy.international;

/**
 * One point of interest near a location: its number, type, name, information and position.
 */
class LocationInfo2 {
	int poiSn;
	/**
	 * String fields start as "" so readers need no null checks.
	 */
	String poiType = "";
	String poiName = "";
	String poiInfo = "";
	double latitude;
	double longitude;
}
