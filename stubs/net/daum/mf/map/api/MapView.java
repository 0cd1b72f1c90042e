// Stand-in for the Daum map SDK's net.daum.mf.map.api.MapView (Daum Maps Android SDK, not served
// here; its renderer draws Daum's map tiles). A plain View (it draws no tiles, items or shapes) that
// keeps what the app gives it: POI items, polylines, circles, the selected item, centre point, zoom
// level, map type and settings. Once first attached to a window it tells the MapViewEventListener
// onMapViewInitialized (on the main thread, after the attach).
//
// Touch works as on a map: a tap on a POI item selects it and goes to the POIItemEventListener
// (tapPOIItem, which tests may call too), a tap elsewhere to onMapViewSingleTapped, a long press to
// onMapViewLongPressed. Screen points are placed by the Web Mercator projection of the centre, a
// zoom level L drawn at Mercator zoom 17 - L (256 dp for the world at zoom 0; the step the app's
// MapDispatcher.getConvertScale uses between Google zooms and Daum levels); an item's touch area
// is 48 dp square above its point. Fitting bounds (CameraUpdateFactory.newMapPointBounds) picks a
// level from 0 (closest) to 14.
package net.daum.mf.map.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MapView extends View {
	private static final int MIN_LEVEL = 0;
	private static final int MAX_LEVEL = 14;
	private static final float WORLD_DP = 256.0F;
	private static final float ITEM_DP = 48.0F;

	private static boolean mapTilePersistentCacheEnabled;

	private final GestureDetector gestures;
	private final ArrayList<MapPOIItem> poiItems = new ArrayList<MapPOIItem>();
	private final ArrayList<MapPolyline> polylines = new ArrayList<MapPolyline>();
	private final ArrayList<MapCircle> circles = new ArrayList<MapCircle>();
	private String daumMapApiKey;
	private MapType mapType = MapType.Standard;
	private boolean hdMapTileEnabled;
	private MapPoint center = MapPoint.mapPointWithGeoCoord(0.0, 0.0);
	private int zoomLevel = MIN_LEVEL;
	private MapPOIItem selectedItem;
	private boolean initialized;
	private MapViewEventListener mapViewEventListener;
	private POIItemEventListener poiItemEventListener;

	public MapView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
		// Only down, tap and long press are handled. A drag neither moves the map nor fires drag
		// events, and the SDK pans on a drag. A double tap reaches tap() once, from its first tap,
		// so onMapViewDoubleTapped, which the SDK calls, never comes.
		this.gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				tap(event.getX(), event.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent event) {
				if(mapViewEventListener != null) {
					mapViewEventListener.onMapViewLongPressed(MapView.this, fromScreen(event.getX(), event.getY()));
				}
			}
		});
	}

	public static void setMapTilePersistentCacheEnabled(boolean enabled) {
		mapTilePersistentCacheEnabled = enabled;
	}

	public void setDaumMapApiKey(String apiKey) {
		this.daumMapApiKey = apiKey;
	}

	public void setMapType(MapType mapType) {
		this.mapType = mapType;
	}

	public MapType getMapType() {
		return this.mapType;
	}

	public void setHDMapTileEnabled(boolean enabled) {
		this.hdMapTileEnabled = enabled;
	}

	/** Moves the centre; a plain view has nothing to animate, so it is there at once. */
	public void setMapCenterPoint(MapPoint point, boolean animated) {
		this.center = point;
	}

	public void setMapCenterPointAndZoomLevel(MapPoint point, int zoomLevel, boolean animated) {
		this.center = point;
		this.zoomLevel = zoomLevel;
	}

	public MapPoint getMapCenterPoint() {
		return this.center;
	}

	public int getZoomLevel() {
		return this.zoomLevel;
	}

	public void moveCamera(CameraUpdate update) {
		if(update.center != null) {
			this.center = update.center;
			return;
		}
		MapPointBounds bounds = update.bounds;
		this.center = MapPoint.mapPointWithGeoCoord(latitudeAt((worldY(bounds.north) + worldY(bounds.south)) / 2.0), (bounds.west + bounds.east) / 2.0);
		// With no size yet there is nothing to fit into, and the level stays.
		int width = getWidth() - 2 * update.padding;
		int height = getHeight() - 2 * update.padding;
		if(getWidth() > 0 && getHeight() > 0) {
			int level = MIN_LEVEL;
			while(level < MAX_LEVEL && ((worldX(bounds.east) - worldX(bounds.west)) * worldSize(level) > width
					|| (worldY(bounds.south) - worldY(bounds.north)) * worldSize(level) > height)) {
				level++;
			}
			this.zoomLevel = level;
		}
	}

	public void addPOIItem(MapPOIItem item) {
		this.poiItems.add(item);
	}

	public void addPOIItems(MapPOIItem[] items) {
		for(MapPOIItem item : items) {
			this.poiItems.add(item);
		}
	}

	/** Drops every POI item, and with them the selection. */
	public void removeAllPOIItems() {
		this.poiItems.clear();
		this.selectedItem = null;
	}

	public MapPOIItem[] getPOIItems() {
		return this.poiItems.toArray(new MapPOIItem[this.poiItems.size()]);
	}

	/** Selects the item (one at a time); on a map its callout balloon would show. */
	public void selectPOIItem(MapPOIItem item, boolean animated) {
		if(this.poiItems.contains(item)) {
			this.selectedItem = item;
		}
	}

	public void addPolyline(MapPolyline polyline) {
		this.polylines.add(polyline);
	}

	public void removeAllPolylines() {
		this.polylines.clear();
	}

	public MapPolyline[] getPolylines() {
		return this.polylines.toArray(new MapPolyline[this.polylines.size()]);
	}

	public void addCircle(MapCircle circle) {
		this.circles.add(circle);
	}

	public void removeAllCircles() {
		this.circles.clear();
	}

	public MapCircle[] getCircles() {
		return this.circles.toArray(new MapCircle[this.circles.size()]);
	}

	public void setMapViewEventListener(MapViewEventListener listener) {
		this.mapViewEventListener = listener;
	}

	public void setPOIItemEventListener(POIItemEventListener listener) {
		this.poiItemEventListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(!this.initialized) {
			this.initialized = true;
			post(new Runnable() {
				@Override
				public void run() {
					if(mapViewEventListener != null) {
						mapViewEventListener.onMapViewInitialized(MapView.this);
					}
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestures.onTouchEvent(event);
	}

	private void tap(float x, float y) {
		float half = ITEM_DP * getResources().getDisplayMetrics().density / 2.0F;
		// The item added last lies on top.
		for(int i = this.poiItems.size() - 1; i >= 0; i--) {
			MapPOIItem item = this.poiItems.get(i);
			if(item.getMapPoint() == null) {
				continue;
			}
			MapPoint.GeoCoordinate coord = item.getMapPoint().getMapPointGeoCoord();
			float itemX = screenX(coord.longitude);
			float itemY = screenY(coord.latitude);
			if(x >= itemX - half && x <= itemX + half && y >= itemY - 2.0F * half && y <= itemY) {
				tapPOIItem(item);
				return;
			}
		}
		if(this.mapViewEventListener != null) {
			this.mapViewEventListener.onMapViewSingleTapped(this, fromScreen(x, y));
		}
	}

	/** A tap on the item: it is selected and handed to the POIItemEventListener. */
	public void tapPOIItem(MapPOIItem item) {
		selectPOIItem(item, true);
		if(this.poiItemEventListener != null) {
			this.poiItemEventListener.onPOIItemSelected(this, item);
		}
	}

	// --- projection ---

	private double worldSize(int level) {
		return WORLD_DP * getResources().getDisplayMetrics().density * Math.pow(2.0, 17 - level);
	}

	private static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	private static double latitudeAt(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
	}

	private float screenX(double longitude) {
		return (float)((worldX(longitude) - worldX(this.center.getMapPointGeoCoord().longitude)) * worldSize(this.zoomLevel) + getWidth() / 2.0);
	}

	private float screenY(double latitude) {
		return (float)((worldY(latitude) - worldY(this.center.getMapPointGeoCoord().latitude)) * worldSize(this.zoomLevel) + getHeight() / 2.0);
	}

	private MapPoint fromScreen(float x, float y) {
		double size = worldSize(this.zoomLevel);
		double worldX = worldX(this.center.getMapPointGeoCoord().longitude) + (x - getWidth() / 2.0) / size;
		double worldY = worldY(this.center.getMapPointGeoCoord().latitude) + (y - getHeight() / 2.0) / size;
		return MapPoint.mapPointWithGeoCoord(latitudeAt(worldY), worldX * 360.0 - 180.0);
	}

	public enum MapType {
		Standard,
		Hybrid
	}

	public interface MapViewEventListener {
		void onMapViewInitialized(MapView mapView);

		void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

		void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

		void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

		void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

		void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

		void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

		void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

		void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
	}

	public interface POIItemEventListener {
		void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

		@Deprecated
		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType);

		void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
	}
}
