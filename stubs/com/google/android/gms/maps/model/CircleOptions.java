// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions (play-services-maps):
// the values of a circle to add (centre, radius in metres, colours, stroke width). The stand-in
// map (com.google.android.gms.maps.PlainMapView) keeps the options it is given.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng center;
	private double radius;
	private int fillColor;
	/**
	 * Stroke defaults are 0 here; Maps uses width 10, black.
	 */
	private int strokeColor;
	private float strokeWidth;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
