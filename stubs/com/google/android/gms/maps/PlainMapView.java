// Stand-in for the map renderer that the Google Play services app runs for MapFragment
// (play-services-maps); it is not part of any library the app can have. A plain area (it draws no
// tiles, icons or shapes) that implements the map delegate (a.b_2) GoogleMap forwards to, and keeps
// what the app adds: markers (position, title, snippet, info-window state), circles, polylines, the
// camera (target and zoom, 2 to 21), the map type and the UI settings (a.j, which maps/j.java
// wraps). A shown info window is the view the app's InfoWindowAdapter makes, put above its marker.
//
// Touch works as on a map: a tap on an open info window goes to the info window click listener
// (maps/v.java), a tap on a marker to the marker click listener (maps/t.java; unless it uses up the
// click, the info window opens and the camera moves to the marker), a tap elsewhere closes the info
// window and goes to the map click listener, a long press to the map long-click listener. Screen
// points are placed by the Web Mercator projection of the camera, 256 dp for the world at zoom 0;
// a marker's touch area is 48 dp square above its point. clickMarker, clickInfoWindow, clickMap and
// longClickMap are what the touch calls; tests may call them too. Camera change and snapshot
// results come on the main thread afterwards, as from a map's next frame.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.a.af;
import com.google.android.gms.maps.a.b_2;
import com.google.android.gms.maps.a.p;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.a.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlainMapView extends FrameLayout implements b_2 {
	private static final float MIN_ZOOM = 2.0F;
	private static final float MAX_ZOOM = 21.0F;
	private static final float WORLD_DP = 256.0F;
	private static final float MARKER_DP = 48.0F;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestures;
	private final ArrayList<PlainMarker> markers = new ArrayList<PlainMarker>();
	private final ArrayList<CircleOptions> circles = new ArrayList<CircleOptions>();
	private final ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final Settings settings = new Settings();
	private LatLng target = new LatLng(0.0, 0.0);
	private float zoom = MIN_ZOOM;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;
	private boolean indoorEnabled = true;
	private GoogleMap.InfoWindowAdapter infoWindowAdapter;
	private GoogleMap.OnCameraChangeListener cameraChangeListener;
	private GoogleMap.OnMapClickListener mapClickListener;
	private GoogleMap.OnMapLongClickListener mapLongClickListener;
	private af markerClickListener;
	private p infoWindowClickListener;
	private PlainMarker infoWindowMarker;
	private View infoWindow;

	public PlainMapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
		// Only taps and long presses are handled. A drag or pinch never moves the camera here,
		// whatever the gesture settings say, while a map pans and zooms with them.
		this.gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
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
				// A long press always goes to the map long-click listener, even on a marker; a map
				// drags a draggable marker instead.
				longClickMap(fromScreen(event.getX(), event.getY()));
			}
		});
	}

	// --- the map delegate (a.b_2) ---

	@Override
	public s addMarker(MarkerOptions options) {
		if(options.getPosition() == null) {
			throw new IllegalArgumentException("a marker needs a position");
		}
		PlainMarker marker = new PlainMarker(options);
		this.markers.add(marker);
		return marker;
	}

	@Override
	public void addCircle(CircleOptions options) {
		this.circles.add(options);
	}

	@Override
	public void addPolyline(PolylineOptions options) {
		this.polylines.add(options);
	}

	@Override
	public void moveCamera(CameraUpdate update) {
		this.target = update.a;
		if(!Float.isNaN(update.b)) {
			this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.b));
		}
		requestLayout();
		final CameraPosition position = getCameraPosition();
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				if(cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	/** The plain area has nothing to animate: the camera is where the animation ends at once. */
	@Override
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	@Override
	public CameraPosition getCameraPosition() {
		return new CameraPosition(this.target, this.zoom);
	}

	@Override
	public void clear() {
		closeInfoWindow();
		this.markers.clear();
		this.circles.clear();
		this.polylines.clear();
	}

	@Override
	public void setMapType(int type) {
		this.mapType = type;
	}

	@Override
	public void setIndoorEnabled(boolean enabled) {
		this.indoorEnabled = enabled;
	}

	@Override
	public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	@Override
	public com.google.android.gms.maps.a.j getUiSettings() {
		return this.settings;
	}

	@Override
	public void snapshot(final GoogleMap.SnapshotReadyCallback callback) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if(getWidth() > 0 && getHeight() > 0) {
					bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					draw(new Canvas(bitmap));
				}
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	@Override
	public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) {
		this.cameraChangeListener = listener;
	}

	@Override
	public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	@Override
	public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
		this.mapLongClickListener = listener;
	}

	@Override
	public void setOnMarkerClickListener(af listener) {
		this.markerClickListener = listener;
	}

	@Override
	public void setOnInfoWindowClickListener(p listener) {
		this.infoWindowClickListener = listener;
	}

	// --- what the map holds ---

	public List<Marker> getMarkers() {
		ArrayList<Marker> result = new ArrayList<Marker>();
		for(PlainMarker marker : this.markers) {
			result.add(new Marker(marker));
		}
		return result;
	}

	public List<CircleOptions> getCircles() {
		return Collections.unmodifiableList(new ArrayList<CircleOptions>(this.circles));
	}

	public List<PolylineOptions> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<PolylineOptions>(this.polylines));
	}

	public int getMapType() {
		return this.mapType;
	}

	public boolean isIndoorEnabled() {
		return this.indoorEnabled;
	}

	// --- touch ---

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// An info window is a picture on the map, so the map takes every touch.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestures.onTouchEvent(event);
	}

	private void tap(float x, float y) {
		if(this.infoWindow != null && x >= this.infoWindow.getLeft() && x < this.infoWindow.getRight()
				&& y >= this.infoWindow.getTop() && y < this.infoWindow.getBottom()) {
			clickInfoWindow();
			return;
		}
		float half = dp(MARKER_DP) / 2.0F;
		// The marker added last lies on top.
		for(int i = this.markers.size() - 1; i >= 0; i--) {
			PlainMarker marker = this.markers.get(i);
			PointF point = toScreen(marker.position);
			if(x >= point.x - half && x <= point.x + half && y >= point.y - 2.0F * half && y <= point.y) {
				clickMarker(marker);
				return;
			}
		}
		clickMap(fromScreen(x, y));
	}

	/**
	 * A tap on the marker: the marker click listener first; unless it returns true, the marker's
	 * info window opens and the camera moves to the marker.
	 */
	public void clickMarker(Marker marker) {
		for(PlainMarker candidate : this.markers) {
			if(new Marker(candidate).equals(marker)) {
				clickMarker(candidate);
				return;
			}
		}
	}

	private void clickMarker(PlainMarker marker) {
		boolean used = this.markerClickListener != null && this.markerClickListener.zza(marker);
		if(!used) {
			showInfoWindow(marker);
			moveCamera(CameraUpdateFactory.newLatLng(marker.position));
		}
	}

	/** A tap on the open info window, if one is open. */
	public void clickInfoWindow() {
		if(this.infoWindowMarker != null && this.infoWindowClickListener != null) {
			this.infoWindowClickListener.zze(this.infoWindowMarker);
		}
	}

	/** A tap on the map away from markers: the open info window closes. */
	public void clickMap(LatLng point) {
		closeInfoWindow();
		if(this.mapClickListener != null) {
			this.mapClickListener.onMapClick(point);
		}
	}

	public void longClickMap(LatLng point) {
		if(this.mapLongClickListener != null) {
			this.mapLongClickListener.onMapLongClick(point);
		}
	}

	// --- projection and info window placement ---

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private double worldSize() {
		return dp(WORLD_DP) * Math.pow(2.0, this.zoom);
	}

	private static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
	}

	private PointF toScreen(LatLng point) {
		double size = worldSize();
		return new PointF((float)((worldX(point.longitude) - worldX(this.target.longitude)) * size + getWidth() / 2.0),
				(float)((worldY(point.latitude) - worldY(this.target.latitude)) * size + getHeight() / 2.0));
	}

	private LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double worldX = worldX(this.target.longitude) + (x - getWidth() / 2.0) / size;
		double worldY = worldY(this.target.latitude) + (y - getHeight() / 2.0) / size;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY)))), worldX * 360.0 - 180.0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(this.infoWindow != null) {
			PointF point = toScreen(this.infoWindowMarker.position);
			int width = this.infoWindow.getMeasuredWidth();
			int height = this.infoWindow.getMeasuredHeight();
			int x = Math.round(point.x - width / 2.0F);
			int y = Math.round(point.y - dp(MARKER_DP) - height);
			this.infoWindow.layout(x, y, x + width, y + height);
		}
	}

	/**
	 * Opens the marker's info window, closing any other: the adapter's getInfoWindow view, else its
	 * getInfoContents view, else (no adapter view) title and snippet, if the marker has a title.
	 * Opening it again asks the adapter again, so the window shows the marker's new values.
	 */
	private void showInfoWindow(PlainMarker marker) {
		if(!this.markers.contains(marker)) {
			return;
		}
		closeInfoWindow();
		View view = null;
		if(this.infoWindowAdapter != null) {
			Marker shown = new Marker(marker);
			view = this.infoWindowAdapter.getInfoWindow(shown);
			if(view == null) {
				// The contents view goes in bare, with no frame; a map puts getInfoContents inside
				// its default info window frame.
				view = this.infoWindowAdapter.getInfoContents(shown);
			}
		}
		if(view == null) {
			if(marker.title == null) {
				return;
			}
			view = titleAndSnippet(marker);
		}
		if(view.getParent() instanceof ViewGroup) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		// The adapter's view itself joins the layout, so later changes to it show at once. A map
		// draws it as an image when it opens, and later changes don't show.
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.infoWindow = view;
		this.infoWindowMarker = marker;
	}

	private View titleAndSnippet(PlainMarker marker) {
		LinearLayout window = new LinearLayout(getContext());
		window.setOrientation(LinearLayout.VERTICAL);
		window.setBackgroundColor(Color.WHITE);
		int padding = Math.round(dp(8.0F));
		window.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(getContext());
		title.setText(marker.title);
		window.addView(title);
		if(marker.snippet != null) {
			TextView snippet = new TextView(getContext());
			snippet.setText(marker.snippet);
			window.addView(snippet);
		}
		return window;
	}

	private void closeInfoWindow() {
		if(this.infoWindow != null) {
			removeView(this.infoWindow);
		}
		this.infoWindow = null;
		this.infoWindowMarker = null;
	}

	/** A marker on the plain map: the delegate a Marker forwards to. */
	private final class PlainMarker implements s {
		final LatLng position;
		final String title;
		String snippet;

		PlainMarker(MarkerOptions options) {
			this.position = options.getPosition();
			this.title = options.getTitle();
			this.snippet = options.getSnippet();
		}

		@Override
		public LatLng getPosition() {
			return this.position;
		}

		@Override
		public String getTitle() {
			return this.title;
		}

		@Override
		public String getSnippet() {
			return this.snippet;
		}

		@Override
		public void setSnippet(String snippet) {
			this.snippet = snippet;
		}

		@Override
		public void showInfoWindow() {
			PlainMapView.this.showInfoWindow(this);
		}

		@Override
		public void hideInfoWindow() {
			if(infoWindowMarker == this) {
				closeInfoWindow();
			}
		}

		@Override
		public boolean isInfoWindowShown() {
			return infoWindowMarker == this;
		}
	}

	/** The map's UI settings, at a map's defaults: every control and gesture on but zoom buttons. */
	private static final class Settings implements com.google.android.gms.maps.a.j {
		private boolean compass = true;
		private boolean indoorLevelPicker = true;
		private boolean mapToolbar = true;
		private boolean myLocationButton = true;
		private boolean rotateGestures = true;
		private boolean scrollGestures = true;
		private boolean tiltGestures = true;
		private boolean zoomControls = false;
		private boolean zoomGestures = true;

		@Override
		public boolean isCompassEnabled() {
			return this.compass;
		}

		@Override
		public boolean isIndoorLevelPickerEnabled() {
			return this.indoorLevelPicker;
		}

		@Override
		public boolean isMapToolbarEnabled() {
			return this.mapToolbar;
		}

		@Override
		public boolean isMyLocationButtonEnabled() {
			return this.myLocationButton;
		}

		@Override
		public boolean isRotateGesturesEnabled() {
			return this.rotateGestures;
		}

		@Override
		public boolean isScrollGesturesEnabled() {
			return this.scrollGestures;
		}

		@Override
		public boolean isTiltGesturesEnabled() {
			return this.tiltGestures;
		}

		@Override
		public boolean isZoomControlsEnabled() {
			return this.zoomControls;
		}

		@Override
		public boolean isZoomGesturesEnabled() {
			return this.zoomGestures;
		}

		@Override
		public void setAllGesturesEnabled(boolean enabled) {
			this.rotateGestures = enabled;
			this.scrollGestures = enabled;
			this.tiltGestures = enabled;
			this.zoomGestures = enabled;
		}

		@Override
		public void setCompassEnabled(boolean enabled) {
			this.compass = enabled;
		}

		@Override
		public void setIndoorLevelPickerEnabled(boolean enabled) {
			this.indoorLevelPicker = enabled;
		}

		@Override
		public void setMapToolbarEnabled(boolean enabled) {
			this.mapToolbar = enabled;
		}

		@Override
		public void setMyLocationButtonEnabled(boolean enabled) {
			this.myLocationButton = enabled;
		}

		@Override
		public void setRotateGesturesEnabled(boolean enabled) {
			this.rotateGestures = enabled;
		}

		@Override
		public void setScrollGesturesEnabled(boolean enabled) {
			this.scrollGestures = enabled;
		}

		@Override
		public void setTiltGesturesEnabled(boolean enabled) {
			this.tiltGestures = enabled;
		}

		@Override
		public void setZoomControlsEnabled(boolean enabled) {
			this.zoomControls = enabled;
		}

		@Override
		public void setZoomGesturesEnabled(boolean enabled) {
			this.zoomGestures = enabled;
		}
	}
}
