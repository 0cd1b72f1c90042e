package com.vellario.android.famy.international;

/**
 * A map centre and the zoom level (accuracy) that shows the points around it.
 */
class GeoPoint {
	double latitude;
	double longitude;
	/**
	 * accuracy holds the zoom level, not a distance.
	 */
	int accuracy;
}
