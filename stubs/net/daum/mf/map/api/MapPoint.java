// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapPoint (Daum Maps Android SDK, not
// served here): a point on the map, kept as latitude and longitude in degrees.
package net.daum.mf.map.api;

public class MapPoint {
	private final GeoCoordinate geoCoord;

	private MapPoint(double latitude, double longitude) {
		this.geoCoord = new GeoCoordinate(latitude, longitude);
	}

	public static MapPoint mapPointWithGeoCoord(double latitude, double longitude) {
		return new MapPoint(latitude, longitude);
	}

	public GeoCoordinate getMapPointGeoCoord() {
		return this.geoCoord;
	}

	public static class GeoCoordinate {
		public final double latitude;
		public final double longitude;

		public GeoCoordinate(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
}
