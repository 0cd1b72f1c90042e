// Stand-in for the Maps client's Street View click listener base (play-services-maps), under the
// name maps/p.java extends, with the members the adapter overrides. The app sets no Street View
// click listener, so the stand-in panorama takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class ba {
	public abstract void onStreetViewPanoramaClick(com.google.android.gms.maps.model.ab orientation);
}
