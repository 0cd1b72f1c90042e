// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaLink
// (play-services-maps): a link to a neighbouring panorama, the element type of
// StreetViewPanoramaLocation.links. The stand-in panorama makes none.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLink {
	private StreetViewPanoramaLink() {
	}
}
