// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (play-services-maps),
// named f in maps/m.java before: told once the map of a MapFragment is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
