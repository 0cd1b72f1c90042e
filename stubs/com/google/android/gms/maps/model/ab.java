// Stand-in for the Maps client's Street View orientation class (StreetViewPanoramaOrientation in
// play-services-maps), under the name maps/p.java and maps/q.java use as a listener parameter.
// The plain stand-in panorama takes no clicks, so none is ever made.
package com.google.android.gms.maps.model;

public final class ab {
	private ab() {
	}
}
