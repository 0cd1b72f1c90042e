// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (play-services-maps):
// makes the camera moves the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Moves the camera to the point and keeps its zoom. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
