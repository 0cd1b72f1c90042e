// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaLocation
// (play-services-maps), named model.aa in maps/n.java before: the panorama shown, with its links
// to neighbouring panoramas. The stand-in panorama (com.google.android.gms.maps.PlainPanoramaView)
// has no imagery, so its panoramas link to none (an empty array).
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
	public final StreetViewPanoramaLink[] links;
	public final LatLng position;

	public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position) {
		this.links = links;
		this.position = position;
	}
}
