/*
 * Holds a latitude, longitude and time, all zero until set.
 */
package com.vellario.android.famy.international;

class LocationPoint {
	double  latitude;  ///< 위도
	double  longitude; ///< 경도
	long    time;
	
	LocationPoint()
	{
		latitude  = 0.0;
		longitude = 0.0;
		time      = 0;
	}
}
