// Stand-in for Google Maps' com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
// (play-services-maps), named g in maps/r.java before: told once the panorama of a
// StreetViewPanoramaFragment is ready.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
