/*
 * Labelled point with latitude, longitude, altitude and timestamp, zeroed by constructor.
 */
package com.vellario.android.famy.international;

class GeoRecord {
	String label;
	double latitude;
	double longitude;
	double altitude;
	long timestamp;
	
	public GeoRecord() {
		label = "";
		latitude = 0.0;
		longitude = 0.0;
		altitude = 0.0;
		timestamp = 0;
	}
}
