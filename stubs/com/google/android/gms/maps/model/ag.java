// Stand-in for the Maps client's visible region class (VisibleRegion in play-services-maps), under
// the name maps/h.java (the projection) returns. Nothing in the app asks for a projection, so none
// is ever made.
package com.google.android.gms.maps.model;

public final class ag {
	private ag() {
	}
}
