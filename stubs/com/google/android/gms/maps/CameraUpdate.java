// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (play-services-maps): a camera
// move made by CameraUpdateFactory, applied by the map's moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	/** Where the camera goes. */
	final LatLng a;
	/** The zoom it takes, or NaN to keep the current zoom. */
	final float b;

	CameraUpdate(LatLng target, float zoom) {
		this.a = target;
		this.b = zoom;
	}
}
