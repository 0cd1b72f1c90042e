// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapPointBounds (Daum Maps Android SDK, not
// served here): the smallest box holding the given points, for CameraUpdateFactory.
package net.daum.mf.map.api;

public class MapPointBounds {
	final double south;
	final double west;
	final double north;
	final double east;

	public MapPointBounds(MapPoint[] points) {
		double south = 90.0, west = 180.0, north = -90.0, east = -180.0;
		for(MapPoint point : points) {
			MapPoint.GeoCoordinate coord = point.getMapPointGeoCoord();
			south = Math.min(south, coord.latitude);
			north = Math.max(north, coord.latitude);
			west = Math.min(west, coord.longitude);
			east = Math.max(east, coord.longitude);
		}
		this.south = south;
		this.west = west;
		this.north = north;
		this.east = east;
	}
}
