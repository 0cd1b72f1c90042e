// Stand-in for the Daum map SDK's net.daum.mf.map.api.CameraUpdateFactory (Daum Maps Android SDK,
// not served here): makes the camera moves DaumMapHelper uses.
package net.daum.mf.map.api;

public class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Centres the map on the point and keeps the zoom level. */
	public static CameraUpdate newMapPoint(MapPoint point) {
		return new CameraUpdate(point, null, 0);
	}

	/** Centres the map on the bounds at the closest level that shows them within the padding. */
	public static CameraUpdate newMapPointBounds(MapPointBounds bounds, int padding) {
		return new CameraUpdate(null, bounds, padding);
	}
}
