/*
 * Wraps a map view from the Daum map SDK: it sets the view up from saved preferences, moves its
 * camera, and draws markers, numbered path markers, a guide polyline and an accuracy circle.
 * Static fields hold shared state: mapMode, set by initDaumMap, picks which callout layout
 * setMarkerWindow inflates; timestamps is read by addMarkerArray in step with its marker list;
 * markerTask holds the latest address lookup. With isWindow set, addMarker and addMarkerPath add a
 * marker at once and start a MarkerLoadTask. That task looks up an address in the background, then
 * adds another marker whose callout shows it and centres the camera there. Callouts are filled
 * from a JSON snippet string whose fields decide which text rows are visible.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;

import net.daum.mf.map.api.CameraUpdateFactory;
import net.daum.mf.map.api.MapCircle;
import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPOIItem.MarkerType;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapPointBounds;
import net.daum.mf.map.api.MapPolyline;
import net.daum.mf.map.api.MapView;
import net.daum.mf.map.api.MapView.MapType;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InflateParams" })
public final class DaumMapHelper {
	// Handle on the "mypref" preferences file, reopened by initDaumMap and setMapType; it holds
	// the last location and the chosen map type.
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	// Callout layout selector: 0 gives the main layout, 1 the home layout, and any other value
	// falls back to the main layout.
	static int mapMode = 0;
	// Assigned before the null check in initDaumMap, so a null map is stored here too.
	static MapView mapView;
	// Only the most recent lookup is kept; each new windowed marker cancels the previous task
	// before replacing it.
	static MarkerLoadTask markerTask;
	// Millisecond times read by addMarkerArray at the same index as each marker; an empty array
	// makes indexed markers use the basic icon.
	static long[] timestamps;

	// Returns false for a null map, though the preferences are still opened first. Otherwise it
	// enables the tile cache, sets the API key, standard type and HD tiles, stores mode, and
	// recentres on the last saved location.
	public static boolean initDaumMap(final Context context, MapView map, int mode) {
		mapView = map;
		boolean rtnFlag = false;
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		if(map == null) return false;
		else {
			MapView.setMapTilePersistentCacheEnabled(true); // 지도 타일 캐시 사용
			map.setDaumMapApiKey("YOUR_DAUM_MAP_API_KEY");
			map.setMapType(MapType.Standard);
			map.setHDMapTileEnabled(true);
			// Shifts the map view 10 pixels downward within its parent.
			map.offsetTopAndBottom(10);
			
			mapMode = mode;
			// The saved coordinates go into MapDispatcher's shared last-location fields; the
			// fallback values apply when no location has been stored yet.
			MapDispatcher.lastLatitude = prefs.getFloat("LAST_LOCATION_LATITUDE", 37.56582F);
			MapDispatcher.lastLongitude  = prefs.getFloat("LAST_LOCATION_LONGITUDE", 126.98623F);
			map.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(MapDispatcher.lastLatitude, MapDispatcher.lastLongitude), true);
			rtnFlag = true;
		}
		return rtnFlag;
	}
	
	/**
	 * MapType 일반/위성 설정 *
	 */
	public static void setMapType(final Context context, final MapView map, int type) {
		// Type 1 selects standard and 2 hybrid; any other value leaves the map unchanged but is
		// still saved under SETTING_MAP_TYPE. commit writes synchronously.
		if(type == 1) map.setMapType(MapType.Standard);
		else if(type == 2) map.setMapType(MapType.Hybrid);
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("SETTING_MAP_TYPE", type);
		prefsEditor.commit();
	}
	
	/**
	 * 카메라 화각조절(지도 축소/확대) *
	 */
	public static void animateCamera(MapView map, LatLng latlng, float zoom) {
		FamyCommonUtil.setLog("animateCamera : " + zoom);
		// A zoom of zero or less keeps the current level and only recentres; a positive zoom is
		// truncated, so 14.7 becomes level 14.
		if(zoom > 0) map.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(latlng.latitude, latlng.longitude), (int) zoom, true);
		else map.setMapCenterPoint(MapPoint.mapPointWithGeoCoord(latlng.latitude, latlng.longitude), true);
	}
	
	/**
	 * 카메라 화각조절(지도 축소/확대) *
	 */
	public static void moveCamera(MapView map, LatLng latlng, float zoom) {
		// Jumps without animation, and the zoom is truncated with no zero check, so 0 is passed
		// through as level 0.
		map.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(latlng.latitude, latlng.longitude), (int) zoom, false);
	}

	/**
	 * 해당 위치로 이동(애니메이션 이동) * @param context : 화면 표시할 context. * @param map : 화면 표시할 map MapView.
	 * @param lat : 화면 지도 center Lat point. * @param lng : 화면 지도 center Lng point. * @param accuracy : 위치 정확도.
	 * @param text : 마커 상단에 표시할 text. * @param snippet : 마커 하단에 표시할 text. * @param isMove : 이동 애니메이션 사용 여부
	 * @param isWindow : 주소 변환 후 마커 갱신 여부.
	 */
	public static void moveThere(final Context context, MapView map, double lat, double lng, float accuracy,
			String photo, String text, String snippet, boolean isMove, boolean isClear, boolean isWindow, boolean isGeoDecode, int gender, String pinCode) {
		LatLng target = new LatLng(lat, lng);
		// Coarser fixes get a wider view: accuracy 1500 gives 13, 500 gives 15, and 50 gives 16.
		// The result is then passed through MapDispatcher.getConvertScale with "DAUM" before use.
		float fixdZoomLevel = (accuracy > 1000f) ? 13 : (accuracy > 100f) ? 15 : 16;
		fixdZoomLevel = (int) MapDispatcher.getConvertScale("DAUM", (int) fixdZoomLevel);

		if(isMove) map.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(target.latitude, target.longitude), (int) fixdZoomLevel, true);
		else map.setMapCenterPointAndZoomLevel(MapPoint.mapPointWithGeoCoord(target.latitude, target.longitude), (int) fixdZoomLevel, false);
		// Updates only the shared last-location fields; nothing is written to preferences here.
		MapDispatcher.lastLatitude  = lat;
		MapDispatcher.lastLongitude = lng;
		// 마커 추가 *
		addMarker(context, map, lat, lng, photo, text, snippet, true, isClear, isWindow, isGeoDecode, gender, pinCode);
	}

	/**
	 * 해당 위치로 마커 찍기 *
	 */
	public static void addMarkerArray(final Context context, MapView map, final ArrayList<MarkerData> markers) {
		// A null or empty list adds nothing; otherwise all markers are added in one addPOIItems
		// call.
		if(markers != null && markers.size() > 0) {
			MapPOIItem[] itemArray = new MapPOIItem[markers.size()];
			for(int i = 0; i < markers.size(); i++){
				MapPOIItem marker = new MapPOIItem();
				int markerIconResId = 0, selectedMarkerIconResId = 0; 
				
				// A positive status is used directly as the drawable for both the normal and the
				// selected image.
				if(markers.get(i).status > 0) {
					markerIconResId = markers.get(i).status; selectedMarkerIconResId = markers.get(i).status;
				} else {
					// For a positive index the tracker icon's fourth argument is true when the
					// matching timestamp falls before noon local time, so a 09:30 entry passes
					// true and 15:00 passes false.
					if(markers.get(i).index > 0) {
						if(timestamps.length > 0) {
							Date date = new Date(timestamps[i]);
							if(date.getHours() < 12) markerIconResId = FamyCommonUtil.getTrackerIcon(context, markers.get(i).index, false, true);
							else markerIconResId = FamyCommonUtil.getTrackerIcon(context, markers.get(i).index, false, false);
						} else markerIconResId = R.drawable.icon_basic; 
						selectedMarkerIconResId = markerIconResId;
					} else {
						// Entries with no status and no index get the basic icon pair, including a
						// distinct selected image.
						markerIconResId = R.drawable.icon_basic;
						selectedMarkerIconResId = R.drawable.icon_basic_over;
					}
				}
				marker.setItemName(markers.get(i).title);
				// The tag carries the entry's type and the user object the whole MarkerData, so
				// both can be read back from the POI item.
				marker.setTag(markers.get(i).type);
				marker.setMapPoint(MapPoint.mapPointWithGeoCoord(markers.get(i).latitude, markers.get(i).longitude));
				marker.setMarkerType(MarkerType.CustomImage);
				marker.setSelectedMarkerType(MarkerType.CustomImage);
				marker.setCustomImageResourceId(markerIconResId);
				marker.setCustomSelectedImageResourceId(selectedMarkerIconResId);
				marker.setCustomImageAutoscale(false);
				marker.setShowCalloutBalloonOnTouch(false);
				marker.setUserObject(markers.get(i));
				itemArray[i] = marker;
			}
			map.addPOIItems(itemArray);
		}
	}

	/**
	 * 해당 위치로 마커 찍기 
	 */
	public static void addMarker(final Context context, MapView map, double lat, double lng, String photo, String title, String text, boolean isInfo, boolean isClear, boolean isWindow, boolean isGeoDecode, int gender, String pinCode) {
		LatLng target = new LatLng(lat, lng);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenShortWidth = display.getWidth();
		int windowWidth = screenShortWidth / 7;

		final Bitmap imageBit;
		// A photo file is used when a path is given and FamyCommonUtil.isFile accepts it;
		// otherwise the icon resource comes from gender and pin code.
		if(photo != null && photo != "" && FamyCommonUtil.isFile(photo)) {
			imageBit = BitmapFactory.decodeFile(photo, null);	// photo 저장경로(사진파일)			
		} else {
			int maleIconResId = FamyCommonUtil.getManIcon(gender, pinCode);
			imageBit = BitmapFactory.decodeResource(context.getResources(), maleIconResId);
		}

		//**** 맵 Pin 아이콘...
		MapPOIItem marker = new MapPOIItem();
		marker.setItemName(title);
		marker.setTag(1);
		marker.setMapPoint(MapPoint.mapPointWithGeoCoord(target.latitude, target.longitude));
		marker.setMarkerType(MarkerType.CustomImage);
		marker.setSelectedMarkerType(MarkerType.CustomImage);
		marker.setCustomImageAutoscale(true);
		// The pin image is always the basic pair here; the bitmap appears only inside the callout.
		marker.setCustomImageResourceId(R.drawable.icon_basic);
		marker.setCustomSelectedImageResourceId(R.drawable.icon_basic_over);
		// The callout is built now with an empty address; MarkerLoadTask later adds a second
		// marker whose callout includes the looked-up address.
		if(isWindow) {
			marker.setCustomCalloutBalloon(setMarkerWindow(context, title, "", text, imageBit, 0));					
			// Only the last task is cancelled, and a cancelled AsyncTask does not reach
			// onPostExecute, so its marker is never added.
			if(markerTask != null) markerTask.cancel(true);
			MarkerData geoData = new MarkerData();
			geoData.context = context;
			geoData.style.DAUM_MAP = map;
			geoData.poiItem = marker;
			geoData.latitude = target.latitude;
			geoData.longitude = target.longitude;
			geoData.title = title;
			geoData.snippet = text;
			geoData.icon = imageBit;
			// Index 0 makes onPostExecute use the basic icon pair again.
			geoData.index = 0;
			geoData.reverseGeocode = isGeoDecode;
			marker.setUserObject(geoData);
			map.addPOIItem(marker);
			markerTask = new MarkerLoadTask();
			markerTask.execute(geoData);
		} else {
			marker.setCustomCalloutBalloon(setMarkerWindow(context, title, "", text, imageBit, 0));
			map.addPOIItem(marker);									
		}
		// Selecting the item is what opens its callout balloon.
		if(isInfo) map.selectPOIItem(marker, false);
	}

	/**
	 * 해당 위치로 마커 찍기 
	 */
	public static void addMarkerPath(final Context context, MapView map, double lat, double lng, int stepNo, String title, String text, boolean isInfo, boolean isWindow, boolean isGeoDecode, int gender) {
		LatLng target = new LatLng(lat, lng);
		// The step number picks the tracker icon, and isInfo is passed as its third argument.
		int stepMarkerResId = FamyCommonUtil.getTrackerIcon(context, stepNo, isInfo, false);
		MapPOIItem marker = new MapPOIItem();
		marker.setItemName(title);
		marker.setTag(1);
		marker.setMapPoint(MapPoint.mapPointWithGeoCoord(target.latitude, target.longitude));
		marker.setMarkerType(MarkerType.CustomImage);
		marker.setCustomImageAutoscale(false);
		marker.setCustomImageResourceId(stepMarkerResId);
		if(isWindow) {
			marker.setCustomCalloutBalloon(setMarkerWindow(context, title, "", text, null, stepNo));
			if(markerTask != null) markerTask.cancel(true);
			MarkerData geoData = new MarkerData();
			geoData.context = context;
			geoData.style.DAUM_MAP = map;
			geoData.poiItem = marker;
			geoData.latitude = target.latitude;
			geoData.longitude = target.longitude;
			geoData.title = title;
			geoData.snippet = text;
			// A null icon hides the callout image. The step index makes onPostExecute choose a
			// tracker icon again, but with false as the third argument.
			geoData.icon = null;
			geoData.index = stepNo;
			geoData.reverseGeocode = isGeoDecode;
			marker.setUserObject(geoData);
			map.addPOIItem(marker);
			markerTask = new MarkerLoadTask();
			markerTask.execute(geoData);
		} else {
			marker.setCustomCalloutBalloon(setMarkerWindow(context, title, "", text, null, stepNo));
			map.addPOIItem(marker);									
		}
		// Unlike addMarker, the path marker is selected whatever isInfo is.
		map.selectPOIItem(marker, false);
	}
	
	/** 
	 * 가이드 라인 표시 *
	 */
	public static void addPolyline(MapView map, ArrayList<LatLng> points) {
		// At least two points are needed to draw a line; with fewer nothing is added. The line is
		// tagged 1000.
		if(points != null && points.size() > 1) {
			MapPolyline stickLine = new MapPolyline();
			stickLine.setTag(1000);
			stickLine.setLineColor((Color.parseColor("#9A9A9A")));
			for (int i = 0; i < points.size(); i++) stickLine.addPoint(MapPoint.mapPointWithGeoCoord(points.get(i).latitude, points.get(i).longitude));
			map.addPolyline(stickLine);
		}
	}
	
	/**
	 * 원 표시(중심 좌표, 반지름(m), 외곽선 색상, 내부 채움 색상) *
	 */
	public static void addCircle(MapView map, LatLng center, float radius) {
		// A radius of zero or less draws nothing. A smaller positive radius is raised to
		// LOCATION_MIN_ACCURACY: with a minimum of 50, a radius of 20 becomes 50. The value is
		// then truncated to whole metres.
		if(radius > 0) {
			if(radius < AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY) radius = (float) AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY;
			MapCircle stickCircle = new MapCircle(MapPoint.mapPointWithGeoCoord(center.latitude, center.longitude), (int)radius, Color.parseColor("#30000000"),Color.parseColor("#50bfe47a"));
			stickCircle.setTag(1234);
			map.addCircle(stickCircle);
		}
	}

	/**
	 * Removes every marker, line and circle, as GoogleMap.clear does on the Google side.
	 */
	public static void setMapClear(final Context context, MapView map) {
		// A null map is ignored.
		if(map != null) {
			map.removeAllPOIItems();
			map.removeAllPolylines();
			map.removeAllCircles();
		}
	}

	/**
	 * 해당 위치로 자동 Zoom in/out *
	 */
	public static void setMapAutoScale(final Context context, MapView map, ArrayList<LatLng> kPoints, LatLng currPoint)
	{
		//auto scaling camera zoom.......
        MapPolyline polyline = new MapPolyline();
		// The polyline is never added to the map; it only turns the points into the MapPoint array
		// that the bounds need.
		for(int i = 0; i < kPoints.size(); i++){
			polyline.addPoint(MapPoint.mapPointWithGeoCoord(kPoints.get(i).latitude, kPoints.get(i).longitude));
		}
		
		// Padding passed with the bounds, so the outermost points are not drawn at the view edge.
		int margin = 300;

		map.moveCamera(CameraUpdateFactory.newMapPointBounds(new MapPointBounds(polyline.getMapPoints()), margin));
	}
	
	/**
	 * 마커정보 표시를 위한 marker window *
	 */
	public static View setMarkerWindow(final Context context, String title, String photo, String text, Bitmap icon, int step) {
		View result = null;
		// Dispatches on mapMode, so initDaumMap must have set it for the wanted layout.
		if(mapMode == 0) result = setMarkerWindowMain(context, title, photo, text, icon, step);
		else if(mapMode == 1) result = setMarkerWindowHome(context, title, photo, text, icon, step);
		else result = setMarkerWindowMain(context, title, photo, text, icon, step);
		return result;
	}
	
	/**
	 * 마커정보 표시를 위한 marker window : main *
	 */
	public static View setMarkerWindowMain(final Context context, String title, String photo, String text, Bitmap icon, int step) {
		final View infoView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_callout_balloon, null);
		((ImageView) infoView.findViewById(R.id.info_image)).setImageBitmap(icon);
		final ImageView imageInfo = (ImageView) infoView.findViewById(R.id.info_image);
		final TextView stepView = (TextView) infoView.findViewById(R.id.number);
		final TextView titleView = (TextView) infoView.findViewById(R.id.title);
		final TextView profileView = (TextView) infoView.findViewById(R.id.profile);
		final TextView pincodeView = (TextView) infoView.findViewById(R.id.pincode);
		final TextView statusView = (TextView) infoView.findViewById(R.id.status);
		final TextView timeView = (TextView) infoView.findViewById(R.id.time);
		final TextView accuracyView = (TextView) infoView.findViewById(R.id.accuracy);
		final TextView addressView = (TextView) infoView.findViewById(R.id.address);
		final TextView versionView = (TextView) infoView.findViewById(R.id.version);
		final TextView poiInfoView = (TextView) infoView.findViewById(R.id.poi_info);
		
		// A null icon hides the image row, as it does for path markers.
		if(icon == null) imageInfo.setVisibility(View.GONE);
		else {
			imageInfo.setImageBitmap(icon);
			imageInfo.setVisibility(View.VISIBLE);
		}

		// Step 0 hides the number, so only path markers show one.
		if(step == 0) stepView.setVisibility(View.GONE);
		else {
			stepView.setVisibility(View.VISIBLE);
			stepView.setText(step + "");
		}
		
		// title must not be null; an empty title hides its row.
		if(title.equals("")) titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		
		// text must be a JSON object with all seven keys. All keys are read before any row
		// changes, so a missing key or bad JSON leaves every row as inflated and only prints the
		// stack trace.
		try {
			JSONObject jsonSnippet = new JSONObject(text);
			String profile = jsonSnippet.getString("Profile");
			String pincode = jsonSnippet.getString("PinCode");
			String status = jsonSnippet.getString("Status");
			String time = jsonSnippet.getString("Time");
			String accuracy = jsonSnippet.getString("Accuracy");
			String version = jsonSnippet.getString("Version");
			String poi = jsonSnippet.getString("POIInfo");
			
			if(!profile.equals("")) {
				profileView.setVisibility(View.VISIBLE);
				// Field values are parsed as HTML, so markup in the snippet is shown formatted
				// rather than literally.
				profileView.setText(Html.fromHtml(profile));
			} else profileView.setVisibility(View.GONE);

			if(!pincode.equals("")) {
				pincodeView.setVisibility(View.VISIBLE);
				pincodeView.setText(Html.fromHtml(pincode));
			} else pincodeView.setVisibility(View.GONE);
			
			if(!version.equals("")) {
				versionView.setVisibility(View.VISIBLE);
				versionView.setText(Html.fromHtml(version));
			} else versionView.setVisibility(View.GONE);
			
			if(!status.equals("")) {
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(Html.fromHtml(status));
			} else statusView.setVisibility(View.GONE);
			
			if(!time.equals("")) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(Html.fromHtml(time));
			} else timeView.setVisibility(View.GONE);
			
			if(!accuracy.equals("")) {
				accuracyView.setVisibility(View.VISIBLE);
				accuracyView.setText(Html.fromHtml(accuracy));
			} else accuracyView.setVisibility(View.GONE);
			
			if(!poi.equals("")) {
				poiInfoView.setVisibility(View.VISIBLE);
				poiInfoView.setText(Html.fromHtml(poi));
			} else poiInfoView.setVisibility(View.GONE);

			// The photo parameter carries the address text here: MarkerLoadTask passes the
			// looked-up address, while the direct callers pass "", which hides the row.
			if(!photo.equals("")) {
				addressView.setVisibility(View.VISIBLE);
				addressView.setText(Html.fromHtml(photo));
			} else addressView.setVisibility(View.GONE);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return infoView;		
	}

	/**
	 * 마커정보 표시를 위한 marker window : home *
	 */
	public static View setMarkerWindowHome(final Context context, String title, String photo, String text, Bitmap icon, int step) {
		final View infoView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.info_window_home, null);
		final ImageView batImg = (ImageView) infoView.findViewById(R.id.image_battery);
		final TextView titleView = (TextView) infoView.findViewById(R.id.text_title);
		final TextView profileView = (TextView) infoView.findViewById(R.id.text_profile);
		final TextView batteryView = (TextView) infoView.findViewById(R.id.text_battery);
		
		// Same title rule as the main layout: it must not be null, and an empty title hides the
		// row.
		if(title.equals("")) titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		
		// Only Profile and Battery are read, and a missing key prints the stack trace and leaves
		// the rows as inflated.
		try {
			JSONObject jsonSnippet = new JSONObject(text);
			String profile = jsonSnippet.getString("Profile");
			int battery = jsonSnippet.getInt("Battery");
			
			if(!profile.equals("")) {
				profileView.setVisibility(View.VISIBLE);
				profileView.setText(Html.fromHtml(profile));
			} else profileView.setVisibility(View.GONE);

			// A positive level shows a percentage and one of five icons in 20-point steps: 85
			// gives 04, 65 gives 03, 45 gives 02, 25 gives 01 and 10 gives 00. Zero or less hides
			// both views.
			if(battery > 0) {
				batteryView.setVisibility(View.VISIBLE);
				batImg.setVisibility(View.VISIBLE);
				batteryView.setText(battery + "%");
				if(battery >= 80) batImg.setImageResource(R.drawable.ico_battery04);
				else if (battery >= 60) batImg.setImageResource(R.drawable.ico_battery03);
				else if (battery >= 40) batImg.setImageResource(R.drawable.ico_battery02);
				else if (battery >= 20) batImg.setImageResource(R.drawable.ico_battery01);
				else batImg.setImageResource(R.drawable.ico_battery00);
			} else {
				batteryView.setVisibility(View.GONE);
				batImg.setVisibility(View.GONE);					
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return infoView;		
	}
	
	/**
	 * 주소변환 *
	 */
	static class MarkerLoadTask extends AsyncTask<MarkerData, Void, String[]> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs the latter after the
		 * former completes.
		 */
		MarkerData params = null;
		@Override
		protected void onPostExecute(String[] result) {
			if(params.style.DAUM_MAP != null && params.poiItem != null) {
				int markerResId = R.drawable.icon_basic;
				int selectedMarkerResId = R.drawable.icon_basic_over;
				// Tracker icons are requested with both flags false, whatever flags the marker was
				// first drawn with.
				if(params.index > 0) {
					markerResId = FamyCommonUtil.getTrackerIcon(params.context, params.index, false, false);
					selectedMarkerResId = markerResId;
				}
				
				MapPOIItem marker = new MapPOIItem();
				marker.setItemName(params.title);
				marker.setTag(1);
				marker.setMarkerType(MarkerType.CustomImage);
				marker.setCustomImageAutoscale(true);
				marker.setCustomImageResourceId(markerResId);
				marker.setCustomSelectedImageResourceId(selectedMarkerResId);
				marker.setSelectedMarkerType(MarkerType.CustomImage);
				marker.setMapPoint(MapPoint.mapPointWithGeoCoord(params.latitude, params.longitude));
				marker.setCustomCalloutBalloon(DaumMapHelper.setMarkerWindow(params.context, params.title, params.address, params.snippet, params.icon, params.index));
				params.style.DAUM_MAP.addPOIItem(marker);									
				params.style.DAUM_MAP.selectPOIItem(marker, false);
				params.style.DAUM_MAP.moveCamera(CameraUpdateFactory.newMapPoint(MapPoint.mapPointWithGeoCoord(params.latitude, params.longitude)));					
			}
			super.onPostExecute(result);
		}
		@Override
		protected String[] doInBackground(MarkerData... params) {
			MarkerData geoParams = (MarkerData)params[0];
			this.params = geoParams;
			this.params.address = MapDispatcher.getGeoCodeAddress(this.params.context, this.params.latitude, this.params.longitude, this.params.reverseGeocode);
			return null;
		}
	}
}
