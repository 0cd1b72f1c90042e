// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapPOIItem (Daum Maps Android SDK, not
// served here): a marker (POI item) of a MapView. It keeps what the app sets: name, tag, point,
// marker types and images, callout balloon view and a user object.
package net.daum.mf.map.api;

import android.view.View;

public class MapPOIItem {
	private String itemName;
	private int tag;
	private MapPoint mapPoint;
	private MarkerType markerType;
	private MarkerType selectedMarkerType;
	private int customImageResourceId;
	private int customSelectedImageResourceId;
	private boolean customImageAutoscale = true;
	private boolean showCalloutBalloonOnTouch = true;
	private View customCalloutBalloon;
	private Object userObject;

	public MapPOIItem() {
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public MapPoint getMapPoint() {
		return this.mapPoint;
	}

	public void setMarkerType(MarkerType markerType) {
		this.markerType = markerType;
	}

	public void setSelectedMarkerType(MarkerType selectedMarkerType) {
		this.selectedMarkerType = selectedMarkerType;
	}

	public void setCustomImageResourceId(int resourceId) {
		this.customImageResourceId = resourceId;
	}

	public void setCustomSelectedImageResourceId(int resourceId) {
		this.customSelectedImageResourceId = resourceId;
	}

	public void setCustomImageAutoscale(boolean autoscale) {
		this.customImageAutoscale = autoscale;
	}

	public void setShowCalloutBalloonOnTouch(boolean show) {
		this.showCalloutBalloonOnTouch = show;
	}

	public void setCustomCalloutBalloon(View balloon) {
		this.customCalloutBalloon = balloon;
	}

	public View getCustomCalloutBalloon() {
		return this.customCalloutBalloon;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public Object getUserObject() {
		return this.userObject;
	}

	public enum MarkerType {
		CustomImage
	}

	/** Which part of a callout balloon was touched. The plain MapView draws no balloon, so none is. */
	public enum CalloutBalloonButtonType {
	}
}
