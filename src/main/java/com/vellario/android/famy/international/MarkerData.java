/*
 * Holds one marker's inputs and results: position, index, title and snippet for drawing; context
 * and reverseGeocode for the address lookup; and the address and Marker that are filled in later.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

import net.daum.mf.map.api.MapPOIItem;

class MarkerData {
	Context context = null;
	double latitude = 0.0;
	double longitude = 0.0;
	int index = 0;
	String title = null;
	String snippet = null;
	String address = null;
	Bitmap icon = null;
	int type = 1;
	boolean reverseGeocode = false;
	MapHolder style = new MapHolder();
	Marker marker = null;
	MapPOIItem poiItem = null;
	int status = 0;
	
	boolean selected = false;
	boolean isPoi = false;
	String iconName = null;
}
