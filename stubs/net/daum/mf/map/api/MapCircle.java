// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapCircle (Daum Maps Android SDK, not served
// here): a circle with a centre, a radius in metres, stroke and fill colours, and a tag.
package net.daum.mf.map.api;

public class MapCircle {
	private final MapPoint center;
	private final int radius;
	private final int strokeColor;
	private final int fillColor;
	private int tag;

	public MapCircle(MapPoint center, int radius, int strokeColor, int fillColor) {
		this.center = center;
		this.radius = radius;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
