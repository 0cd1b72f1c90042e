// Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (play-services-maps):
// the points, colour and width of a line to add. The stand-in map
// (com.google.android.gms.maps.PlainMapView) keeps the options it is given.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Defaults 0 here; Maps uses width 10, colour black.
	 */
	private int color;
	private float width;

	public PolylineOptions() {
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
