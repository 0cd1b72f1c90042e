// Stand-in for the Maps client's Street View long-click listener base (play-services-maps), under
// the name maps/q.java extends, with the members the adapter overrides. The app sets no Street View
// long-click listener, so the stand-in panorama takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class bc {
	public abstract void onStreetViewPanoramaLongClick(com.google.android.gms.maps.model.ab orientation);
}
