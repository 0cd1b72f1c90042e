// Stand-in for the Maps client's Street View camera change listener base (play-services-maps),
// under the name maps/o.java extends, with the members the adapter overrides. The app sets no
// Street View camera listener, so the stand-in panorama takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class aw {
	public abstract void onStreetViewPanoramaCameraChange(com.google.android.gms.maps.model.StreetViewPanoramaCamera camera);
}
