// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMapOptions (play-services-maps): only
// what maps/l.java (its parcel creator) calls, the constructor that keeps the values read from a
// parcel, by their field ids, and the array type. Nothing in the app makes map options.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptions {
	private final byte field2;
	private final byte field3;
	private final int field4;
	private final CameraPosition camera;
	private final byte[] flags;
	private final Float field16;
	private final Float field17;
	private final LatLngBounds bounds;

	GoogleMapOptions(byte field2, byte field3, int field4, CameraPosition camera, byte field6, byte field7, byte field8, byte field9, byte field10, byte field11, byte field12, byte field14, byte field15, Float field16, Float field17, LatLngBounds bounds) {
		this.field2 = field2;
		this.field3 = field3;
		this.field4 = field4;
		this.camera = camera;
		this.flags = new byte[] { field6, field7, field8, field9, field10, field11, field12, field14, field15 };
		this.field16 = field16;
		this.field17 = field17;
		this.bounds = bounds;
	}
}
