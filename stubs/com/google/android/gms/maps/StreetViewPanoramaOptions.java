// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanoramaOptions
// (play-services-maps): only what maps/s.java (its parcel creator) calls, the constructor that
// keeps the values read from a parcel, by their field ids, and the array type. Nothing in the app
// makes panorama options.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class StreetViewPanoramaOptions {
	private final StreetViewPanoramaCamera camera;
	private final String field3;
	private final LatLng position;
	private final Integer field5;
	private final byte[] flags;

	StreetViewPanoramaOptions(StreetViewPanoramaCamera camera, String field3, LatLng position, Integer field5, byte field6, byte field7, byte field8, byte field9, byte field10) {
		this.camera = camera;
		this.field3 = field3;
		this.position = position;
		this.field5 = field5;
		this.flags = new byte[] { field6, field7, field8, field9, field10 };
	}
}
