// Stand-in for the Daum map SDK's net.daum.mf.map.api.CameraUpdate (Daum Maps Android SDK, not
// served here): a camera move made by CameraUpdateFactory, applied by MapView.moveCamera.
package net.daum.mf.map.api;

public class CameraUpdate {
	/** The new centre, or null for a move that fits bounds. */
	final MapPoint center;
	/** The bounds to fit, with padding pixels to the view's edges. */
	final MapPointBounds bounds;
	final int padding;

	CameraUpdate(MapPoint center, MapPointBounds bounds, int padding) {
		this.center = center;
		this.bounds = bounds;
		this.padding = padding;
	}
}
