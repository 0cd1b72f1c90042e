// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapPolyline (Daum Maps Android SDK, not
// served here): a line through points, with a tag and a colour.
package net.daum.mf.map.api;

import java.util.ArrayList;

public class MapPolyline {
	private final ArrayList<MapPoint> points = new ArrayList<MapPoint>();
	private int tag;
	private int lineColor;

	public MapPolyline() {
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setLineColor(int color) {
		this.lineColor = color;
	}

	public void addPoint(MapPoint point) {
		this.points.add(point);
	}

	public MapPoint[] getMapPoints() {
		return this.points.toArray(new MapPoint[this.points.size()]);
	}
}
