/*
 * Static helpers that draw on a GoogleMap: accuracy circles, markers whose snippet is a JSON
 * string read by MarkerInfoWindow, tracker markers, path polylines and camera moves. initGoogleMap
 * should run first: it stores the map, opens the "mypref" preferences and installs the info window
 * adapter, or shows an install prompt when no map is available. Marker methods can start an
 * AddressLookupTask that geocodes the point off the main thread and then writes the address into
 * the marker's snippet. Only one lookup is kept in the static addressTask, so each new request
 * cancels the one before it.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class MapHelper {
	/**
	 * Last map passed to initGoogleMap; the drawing methods take their map as a parameter instead
	 * of reading this field.
	 */
	static GoogleMap map;
	static SharedPreferences.Editor prefsEditor;
	static SharedPreferences prefs;
	/**
	 * Most recent address lookup; each marker method that asks for an address cancels it and
	 * replaces it.
	 */
	static AddressLookupTask addressTask;
	/**
	 * Per-marker times in milliseconds, indexed by marker index; the ten-parameter addMarkerPath
	 * dereferences it, so it must be assigned before that overload runs.
	 */
	static long[] timestamps;

	/**
	 * Draws an accuracy circle of the given radius in meters. Zero or negative radii draw nothing,
	 * and a radius under the server's minimum accuracy is raised to that minimum, so a small
	 * reading is shown at the minimum size.
	 */
	public static void addCircle(GoogleMap map, LatLng latLng, float meters) {
		if(meters > 0) {
			if(meters < AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY) {
				meters = AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY;
			}
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(latLng);
			circleOptions.fillColor(Color.parseColor("#50bfe47a"));
			circleOptions.strokeColor(Color.parseColor("#30000000"));
			circleOptions.strokeWidth(3);
			circleOptions.radius((double)meters);
			map.addCircle(circleOptions);
		}		
	}

	/**
	 * Adds a non-draggable marker with a resource icon and a JSON snippet that holds every key
	 * MarkerInfoWindow reads, all empty except Address, and opens its info window when info is
	 * true.
	 */
	public static void addMarker(Context context, GoogleMap map, double latitude, double longitude, String name, String address, int icon, boolean info) {
		LatLng latLng = new LatLng(latitude, longitude);
		Bitmap btmp = BitmapFactory.decodeResource(context.getResources(), icon);
		BitmapDescriptor mkr_icon = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(btmp)); 
		Marker mkr;
		
		// MarkerInfoWindow fetches all eight keys with getString, so each must be present even
		// when empty; Address is written last and replaces its empty placeholder.
		JSONObject mkr_snippet = new JSONObject();
		try {
			mkr_snippet.put("Profile","");
			mkr_snippet.put("PinCode","");
			mkr_snippet.put("Status","");	
			mkr_snippet.put("Time","");
			mkr_snippet.put("Accuracy","");
			mkr_snippet.put("Address","");	
			mkr_snippet.put("Version","");
			mkr_snippet.put("POIInfo","");
			mkr_snippet.put("Address",address);		
		} catch(JSONException e) {
			e.printStackTrace();
		} 

		mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).snippet(mkr_snippet.toString()).icon(mkr_icon).draggable(false));

		if(info) {
			mkr.showInfoWindow();
		}		
	}  

	/**
	 * Adds a marker for a person. The icon is a photo from url when that names a file, otherwise a
	 * built-in icon picked by index and status, framed on the marker background and scaled to the
	 * screen. The snippet is used as given, and when address is true a background lookup later
	 * merges the address into it.
	 */
	public static void addMarker(Context context, GoogleMap map, double latitude, double longitude, String url, String name, String snippet, boolean info, boolean marker, boolean address, boolean reverse, int index, String status) {
		LatLng latLng = new LatLng(latitude, longitude);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Bitmap bmpOrigin;
		if(url != null && url != "" && FamyCommonUtil.isFile(url)) {
			bmpOrigin = BitmapFactory.decodeFile(url, null);
		} else {
			int icon = FamyCommonUtil.getManIcon(index, status);
			bmpOrigin = BitmapFactory.decodeResource(context.getResources(), icon);
		}
		BitmapDescriptor mkr_icon;

		// No bitmap could be decoded, so the marker uses the bare background scaled to a seventh
		// of the display width and 1.2 times that tall; on a 1080-pixel-wide display that is 154
		// by 184 pixels (154 * 1.2 = 184.8, truncated).
		if(bmpOrigin == null) {
			int iconWidth = display.getWidth() / 7;
			int iconHeight = (int)((double)iconWidth * 1.2);

			Bitmap bmpMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_background);
			bmpMarker = Bitmap.createScaledBitmap(bmpMarker, 150, 192, true);
			bmpMarker = Bitmap.createScaledBitmap(bmpMarker, iconWidth, iconHeight, true);
			mkr_icon = BitmapDescriptorFactory.fromBitmap(bmpMarker); 
		} else {
			// Composes a 150 by 192 canvas: the background fills it, and the photo, scaled to 136
			// square, sits at (7, 7), which leaves a 7-pixel border on the left, right and top.
			Bitmap transparent = Bitmap.createBitmap(150, 192, Bitmap.Config.ARGB_8888);
			Bitmap bmpShadow = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_background), 150, 192, true);
			bmpOrigin = Bitmap.createScaledBitmap(bmpOrigin, 136, 136, true);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The paint is fully transparent, so the rectangle leaves the canvas clear rather than
			// coloring it.
			paint.setColor(Color.argb(0, 255, 255, 255));
			paint.setStyle(Paint.Style.FILL);

			Canvas canvas = new Canvas(transparent);
			canvas.drawRect(0, 0, 150, 192, paint);
			canvas.drawBitmap(bmpShadow, 0, 0, null);
			canvas.drawBitmap(bmpOrigin, 7, 7, null);

			int iconWidth = display.getWidth() / 7;
			int iconHeight = (int)((double)iconWidth * 1.2);
			Bitmap bmpMarker = Bitmap.createScaledBitmap(transparent, iconWidth, iconHeight, true);
			mkr_icon = BitmapDescriptorFactory.fromBitmap(bmpMarker); 
		}
		
		Marker mkr;
		// A null descriptor falls back to the library's default marker with hue 240; otherwise the
		// composed icon is used. Draggability follows the marker flag.
		if(mkr_icon == null) {
			if(snippet != null && snippet != "") {
				mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(240.0F)).draggable(marker));					
			} else {
				mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(BitmapDescriptorFactory.defaultMarker(240.0F)).draggable(marker));
			}
		} else {
			if(snippet != null && snippet != "") {
				mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).snippet(snippet).icon(mkr_icon).draggable(marker));			
			} else {
				mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(mkr_icon).draggable(marker));
			}
		}

		if(info) {
			mkr.showInfoWindow();
		}

		// Cancelling the earlier task stops its onPostExecute from running if that task has not
		// finished yet, so only the newest marker receives an address.
		if(address) {
			if(addressTask != null) {
				addressTask.cancel(true);
			}
			MarkerData data = new MarkerData();
			data.marker = mkr;
			data.context = context;
			data.latitude = latLng.latitude;
			data.longitude = latLng.longitude;
			data.reverseGeocode = reverse;

			addressTask = new AddressLookupTask();
			addressTask.execute(data);
		}
	}  

	/**
	 * Adds each entry through the eleven-parameter addMarkerPath with selected, address and
	 * reverse all false: no info window and no address lookup. A null or empty list adds nothing.
	 */
	public static void addMarkerArray(Context context, GoogleMap map, ArrayList<MarkerData> marker_array) {
		if(marker_array != null && marker_array.size() > 0) {
			for(int i = 0; i < marker_array.size(); i++) {
				addMarkerPath(context, map, marker_array.get(i).latitude, marker_array.get(i).longitude, marker_array.get(i).index, marker_array.get(i).title, marker_array.get(i).snippet, false, false, false, 0);  
			}	
		}
	}

	/**
	 * Adds a non-draggable marker in default hue 240, attaches the snippet only when it is
	 * non-empty, and always opens its info window.
	 */
	public static void addMarkerDefault(Context context, GoogleMap map, double latitude, double longitude, String name, String snippet) {
		LatLng latLng = new LatLng(latitude, longitude);
		Marker mkr;

		if(snippet != null && !snippet.equals("")) {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).snippet(snippet).icon(BitmapDescriptorFactory.defaultMarker(240.0F)).draggable(false));			
		} else {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(BitmapDescriptorFactory.defaultMarker(240.0F)).draggable(false));
		}
		mkr.showInfoWindow();
	}  

	/**
	 * Picks the tracker icon from the time stored in timestamps for this index. An index past the
	 * array's end keeps the icon for flags (true, false). A time before noon in the device's time
	 * zone, such as 09:30, uses (true, true), and later times use (false, false). Neither branch
	 * attaches a snippet, so an address lookup here finds no snippet to update.
	 */
	@SuppressWarnings("deprecation")
	public static void addMarkerPath(Context context, GoogleMap map, double latitude, double longitude, int index, String name, String snippet, boolean address, boolean reverse, int selected) { 
		LatLng latLng = new LatLng(latitude, longitude);
		Marker mkr;
		BitmapDescriptor mkr_icon = BitmapDescriptorFactory.fromResource(FamyCommonUtil.getTrackerIcon(context, index, true, false));		
		
		if(timestamps.length > index) {
			Date date = new Date(timestamps[index]);
			if(date.getHours() < 12) {
				mkr_icon = BitmapDescriptorFactory.fromResource(FamyCommonUtil.getTrackerIcon(context, index, true, true));	
			} else {
				mkr_icon = BitmapDescriptorFactory.fromResource(FamyCommonUtil.getTrackerIcon(context, index, false, false));	
			}
		}
		
		if(snippet != null && snippet != "") {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(mkr_icon));			
		} else {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(mkr_icon));
		}
		
		if(address) {
			if(addressTask != null) {
				addressTask.cancel(true);
			}
			MarkerData data = new MarkerData();
			data.marker = mkr;
			data.context = context;
			data.latitude = latLng.latitude;
			data.longitude = latLng.longitude;
			data.reverseGeocode = reverse;

			addressTask = new AddressLookupTask();
			addressTask.execute(data);
		}
	}

	/**
	 * Adds a tracker marker using the icon for its selected state. Only a selected marker gets the
	 * snippet and an open info window, so for unselected markers the address lookup has no snippet
	 * to update.
	 */
	public static void addMarkerPath(Context context, GoogleMap map, double latitude, double longitude, int index, String name, String snippet, boolean selected, boolean address, boolean reverse, int latest) {  
		LatLng latLng = new LatLng(latitude, longitude);
		Marker mkr;
		BitmapDescriptor mkr_icon = BitmapDescriptorFactory.fromResource(FamyCommonUtil.getTrackerIcon(context, index, selected, false));		

		if(snippet != null && snippet != "") {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(mkr_icon));			
		} else {
			mkr = map.addMarker(new MarkerOptions().position(latLng).title(name).icon(mkr_icon));
		}
		
		if(selected) {
			mkr.setSnippet(snippet);
			mkr.showInfoWindow();
		}
		
		if(address) {
			if(addressTask != null) {
				addressTask.cancel(true);
			}
			MarkerData data = new MarkerData();
			data.marker = mkr;
			data.context = context;
			data.latitude = latLng.latitude;
			data.longitude = latLng.longitude;
			data.reverseGeocode = reverse;

			addressTask = new AddressLookupTask();
			addressTask.execute(data);
		}
	}

	/**
	 * Draws the path as one 3-pixel-wide line. A null list or fewer than two points draws nothing.
	 */
	public static void addPolyline(GoogleMap map, ArrayList<LatLng> path) {
		if(path != null && path.size() > 1) {
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(Color.parseColor("#9A9A9A"));
			polylineOptions.width(3);

			for(int i = 0; i < path.size(); i++) {
				polylineOptions.add(path.get(i));
			}
			map.addPolyline(polylineOptions);
		}
	}

	/**
	 * A positive zoom sets that zoom level; zero or less keeps the current zoom and only pans.
	 */
	public static void animateCamera(GoogleMap map, LatLng coord, float zoom) {
		CameraUpdate update;

		if(zoom > 0) {
			update = CameraUpdateFactory.newLatLngZoom(coord, zoom);
		} else {
			update = CameraUpdateFactory.newLatLng(coord);
		}
		map.animateCamera(update);
	}

	/**
	 * Prepares the map and returns true. When map is null, it instead shows a dialog about the map
	 * services package and returns false. The prefs fields are opened in both cases.
	 */
	public static boolean initGoogleMap(Context context, GoogleMap map, int type) {
		boolean result = false;
		MapHelper.map = map;
		if(map != null) {
			MapHelper.map.getUiSettings().setMapToolbarEnabled(false);
		}

		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		if(map == null) {
			PackageInfo pinfo;
			int versionNumber = 0;
			try {
				// versionNumber stays 0 when the services package is not installed, which selects
				// the first message.
				pinfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
				versionNumber = pinfo.versionCode;
			} catch (PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			String errorMessage;

			if(versionNumber <= 8487000) { 
				errorMessage = context.getString(R.string.MainActivity_0);
			} else {
				errorMessage = context.getString(R.string.MainActivity_1);
			}

			new AlertDialog
			.Builder(context)
			.setTitle(context.getString(R.string.Common_Alert))
			.setMessage(errorMessage)
			.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the store's details page for the services package, then ends this
					// app's own process.
					Uri uri = Uri.parse("market://details?id=com.google.android.gms");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent); //이벤트 동작
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.show();
		} else {
			map.setIndoorEnabled(true);
			// Types 0 and 2 use MarkerInfoWindow and type 1 uses InfoWindowAdapter; any other type
			// leaves the map's adapter unchanged.
			if(type == 0) {
				MarkerInfoWindow infoWindow = new MarkerInfoWindow(context);
				map.setInfoWindowAdapter(infoWindow);
			} else if(type == 1) {
				InfoWindowAdapter infoWindow = new InfoWindowAdapter(context);
				map.setInfoWindowAdapter(infoWindow);		    	
			} else if(type == 2) {
				MarkerInfoWindow infoWindow = new MarkerInfoWindow(context);
				map.setInfoWindowAdapter(infoWindow);		    	
			}

			// The last location is stored as floats, so restored coordinates carry about seven
			// significant digits. With no saved value, the fixed defaults are used, and the camera
			// opens there at zoom 11.
			MapDispatcher.lastLatitude = (double)prefs.getFloat("LAST_LOCATION_LATITUDE", 37.56582F);
			MapDispatcher.lastLongitude = (double)prefs.getFloat("LAST_LOCATION_LONGITUDE", 126.98623F);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MapDispatcher.lastLatitude, MapDispatcher.lastLongitude), 11.0F));
			result = true;
		}
		return result;
	}

	public static void moveCamera(GoogleMap map, LatLng coord, float zoom) {
		CameraUpdate update;
		update = CameraUpdateFactory.newLatLngZoom(coord, zoom);
		map.moveCamera(update);
	}
	
	/**
	 * Centers the map on the point, records it as MapDispatcher's last location, and adds a marker
	 * with its info window open. distance picks the zoom: 1500 is above 1000 and gives 13, while
	 * exactly 1000 gives 17.
	 */
	public static void moveThere(Context context, GoogleMap map, double latitude, double longitude, float distance, String url, String name, String snippet, boolean animate, boolean marker, boolean address, boolean reverse, int index, String status) {
		LatLng latLng = new LatLng(latitude,longitude);
		int zoom;
		if(distance > 1000.0F){
			zoom = 13;
		} else {
			zoom = 17;
		}

		if(animate) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		}

		MapDispatcher.lastLatitude = latitude;
		MapDispatcher.lastLongitude = longitude;
		addMarker(context, map, latitude, longitude, url, name, snippet, true, marker, address, reverse, index, status);
	}

	public static void setMapAutoScale(Context context, GoogleMap map, ArrayList<LatLng> points, LatLng latlng) {
	}

	/**
	 * Clearing removes every circle, marker and polyline on the map; a null map is ignored.
	 */
	public static void setMapClear(Context context, GoogleMap map) {
		if(map != null) {
			map.clear();
		}
	}

	/**
	 * Type 1 selects the normal map and type 2 the hybrid one. Other values leave the map as it is
	 * but are still saved under SETTING_MAP_TYPE; commit writes synchronously before returning.
	 */
	public static void setMapType(Context context, GoogleMap map, int type) {
		if(type == 1) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);	
		} else if(type == 2) {
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);		
		}
		prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("SETTING_MAP_TYPE", type);
		prefsEditor.commit();
	}
	
	/**
	 * Geocodes one MarkerData off the main thread and then, on the main thread, writes the address
	 * into the marker's JSON snippet. The result array carries nothing: doInBackground returns
	 * null, and the address travels on the MarkerData instead.
	 */
	static class AddressLookupTask extends AsyncTask<MarkerData, Void, String[]> {
		MarkerData marker;
		
		@Override
		protected String[] doInBackground(MarkerData... params) {
			// Only the first argument is used; the field keeps it so applyAddress can reach the
			// same marker.
			marker = params[0];
			marker.address = MapDispatcher.getGeoCodeAddress(marker.context, marker.latitude, marker.longitude, marker.reverseGeocode);
			return null;
		}
		
		/**
		 * A marker without a snippet is left alone. A snippet that is not JSON throws, and the
		 * exception is caught, leaving the marker unchanged.
		 */
		protected void applyAddress(String[] result) {
			if(marker.marker != null && marker.marker.getSnippet() != null) {
				String snippet = marker.marker.getSnippet();
				try {
					JSONObject newSnippet = new JSONObject(snippet);
					newSnippet.put("Address",marker.address);
					marker.marker.setSnippet(newSnippet.toString());
					// showInfoWindow redraws an open window so the new address appears; closed
					// windows stay closed.
					if(marker.marker.isInfoWindowShown()) {
						marker.marker.showInfoWindow();
					}
				} catch (JSONException e) {					
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
		/**
		 * The task calls this on the main thread only when it was not cancelled.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			applyAddress(result);
		}

	}
}
