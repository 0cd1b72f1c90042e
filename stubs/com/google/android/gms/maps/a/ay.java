// Stand-in for the Maps client's Street View change listener base (play-services-maps), under the
// name maps/n.java extends: the delegate calls it, the adapter in maps/n.java passes the call on to
// the app's listener.
package com.google.android.gms.maps.a;

public abstract class ay {
	public abstract void onStreetViewPanoramaChange(com.google.android.gms.maps.model.StreetViewPanoramaLocation location);
}
