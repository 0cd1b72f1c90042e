/*
 * Plain record for one geofence; a new one starts with zero ids, coordinates and radius, an empty
 * name, and both flags on.
 */
package com.vellario.android.famy.international;

/*
 * Geofence 정보
 */
class GeofenceInfo {

	int sn, groupSn, groupUsn, radius;
	String name; 
	double latitude, longitude;
	
	boolean enabled, alarmEnabled;
	
	
	public GeofenceInfo() {
		
		sn = 0;
		groupSn = 0;
		groupUsn = 0;
		name = "";
		latitude = 0;
		longitude = 0;
		radius = 0;
		
		enabled = true;
		alarmEnabled = true;
		
		
	}
	
}
