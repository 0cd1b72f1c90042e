/*
 * Location entry fields; with no constructor, each starts at Java defaults.
 */
package com.vellario.android.famy.international;

class LocationData {
	int type;
	float latitude;
	float longitude;
	String imagePath;
	String address;
	long startTime;
	long endTime;
	long updateTime;
}
