/*
 * Displays a saved set of one member's visits on a Google Map, one calendar day at a time.
 * onCreate fetches the save's JSON from the server or reads it from a file, decodes each entry
 * into a LocationInfo and records the earliest in-time and latest out-time. onMapReady then wires
 * the listeners and opens the day of the latest out-time. showDay filters the entries to the
 * visits that overlap the chosen day and focuses the map on the first one, while the full-path
 * button draws all of that day's points as a polyline. The map, adapter, shown day and date bounds
 * are static and shared across instances.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint({ "SimpleDateFormat", "NewApi", "ClickableViewAccessibility" })
public class LocationSaveViewActivity extends FragmentActivity implements OnMapReadyCallback {
	HorizontalListView memberList;
	HorizontalListView locationList;
	String memberName = "";
	String memberPath = "";
	String imageName = "";
	String imageType = "NORMAL";
	String saveName = "";
	// Current map display type; it is static, so the satellite toggle's state carries over to a
	// later instance of this screen.
	static int mapType = GoogleMap.MAP_TYPE_NORMAL;
	// 4 while the whole-day path is drawn and 5 after showDay; it starts at 0 until the first
	// setMenuMode call.
	static int menuMode;
	static GoogleMap googleMap;
	static LatLng selectedLatLng;
	static LocationAdapter adapter;
	// Day being shown. The day-minus handler moves this same Date object to midnight before
	// comparing, and showDay replaces it.
	static Date currentDate = new Date();
	// Latest OutDate and earliest InDate across all loaded entries; they limit the day-plus and
	// day-minus buttons and are reset before parsing, so values from an earlier instance do not
	// carry over.
	static long lastOutDate = 0;
	static long firstInDate = Long.MAX_VALUE;
	// Every decoded entry of the save in JSON order; showDay filters it per day and may overwrite
	// an entry's outDate and index.
	ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();

	// Activity가 시작된 후 최초로 한번만 호출
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();
		(this).getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above has to come before this call, because window features cannot
		// be requested once content is set.
		setContentView(R.layout.location_save_view);

		// Forces the AsyncTask class to load and initialize on the UI thread running onCreate; a
		// failure only prints a stack trace.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		Intent i = getIntent();

		String json = i.getStringExtra("LOCATION_DATA");
		String path = i.getStringExtra("DATA_PATH");
		int saveSn = i.getIntExtra("SAVE_SN", 0);
		
		// A positive SAVE_SN takes priority: the save is fetched from the server, and its status
		// field carries the JSON text. Otherwise DATA_PATH must name a readable file.
		if (saveSn > 0) {
			LocationSaveItem info = ServerApi.getLocationSaveData(this, UserSession.getUsn(this), saveSn);
			
			json = info.status;
		} else if (!path.equals("")) {
			FileInputStream fis;
			StringBuilder sb = new StringBuilder();

			try {
				fis = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String read_line;

				// Rebuilds the file text line by line, appending a newline after every line, the
				// last one included.
				while ((read_line = reader.readLine()) != null) {
					sb.append(read_line + "\n");
				}
				reader.close();

				FamyCommonUtil.setLog("read_line : " + read_line);
				json = sb.toString();
			} catch (Exception e) {
				// On a read failure the dialog shows the exception message, and returning here
				// skips the map setup; OK closes the activity.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0358))
						.setMessage(e.getMessage())
						.setPositiveButton(getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										finish();
									}
								}).show();
				return;
			}
		} else {
			// With neither a save number nor a path there is nothing to show, so only the error
			// dialog is left.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0358))
					.setMessage(getString(R.string.Common_Error_1))
					.setPositiveButton(getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();
			return;
		}

		locations = new ArrayList<LocationInfo>();

		try {
			// Expected shape: Name, ImgName, Path, SaveName and a LocationList array whose items
			// carry LocationCrypto, Accuracy, InDate, OutDate and RegDate; any missing key throws
			// JSONException.
			JSONObject jobj = new JSONObject(json);
			memberName = jobj.getString("Name");
			imageName = jobj.getString("ImgName");
			memberPath = jobj.getString("Path");
			saveName = jobj.getString("SaveName");

			imageType = "NORMAL";
			
			TextView textTitle = (TextView) findViewById(R.id.text_title);

			textTitle.setText(saveName);

			JSONArray jsonArray = jobj.getJSONArray("LocationList");
			lastOutDate = 0;
			firstInDate = Long.MAX_VALUE;

			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject obj = jsonArray.getJSONObject(index);

				// The coordinates arrive encoded; ServerApi.parseLastLocation turns the
				// LocationCrypto string into a point with latitude and longitude.
				LocationPoint point = ServerApi.parseLastLocation(this, obj.getString("LocationCrypto"));
				
				// RegDate fills both registration-time arguments and the others are fixed values;
				// the "LOCATION" type is what the full-path button later filters on.
				LocationInfo locationInfo = new LocationInfo("LOCATION", 0, 0,
						point.latitude, point.longitude, (float) obj.getDouble("Accuracy"),
						null, obj.getLong("InDate"), obj.getLong("OutDate"),
						obj.getLong("RegDate"), obj.getLong("RegDate"), "",
						0);

				locations.add(locationInfo);
				
				// Example: entries with InDate 100/OutDate 300 and InDate 50/OutDate 200 give
				// firstInDate 50 and lastOutDate 300.
				if (obj.getLong("InDate") < firstInDate)
					firstInDate = obj.getLong("InDate"); 
				
				if (obj.getLong("OutDate") > lastOutDate)
					lastOutDate = obj.getLong("OutDate"); 
			}
		} catch (JSONException e) {
			e.printStackTrace();

			// The dialog does not stop onCreate: the map is still requested below, and locations
			// keeps whatever entries were parsed before the error.
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.Common_Error_1))
					.setPositiveButton(getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();
		}

		memberList = (HorizontalListView) findViewById(R.id.list_member);
		locationList = (HorizontalListView) findViewById(R.id.list_location);

		// Google Map
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map_location);
		// The rest of the setup waits for onMapReady, because showDay and the listeners draw on
		// the map.
		mapFragment.getMapAsync(this);
	}

	// 액티비티가 완전히 종료되기전 호출되는 함수
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Kept in a static field; every MapHelper call in the handlers draws through this
		// reference.
		googleMap = map;

		googleMap.setIndoorEnabled(true);

		MarkerInfoWindow infoWindow = new MarkerInfoWindow(this);

		googleMap.setInfoWindowAdapter(infoWindow);

		setMemberImage();
		// Opens on the day of the latest out-time; if nothing was loaded, lastOutDate is 0 and
		// showDay falls back to the current time.
		showDay(LocationSaveViewActivity.lastOutDate);
		setMenuListener();
		setGoogleMapListener();

		LinearLayout defenceLayout = (LinearLayout) findViewById(R.id.btn_close);
		defenceLayout.setClickable(true);
		defenceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// Google Map 관련 Listener 설정
	public void setGoogleMapListener() {
		// Called from onMapReady after googleMap is set; the camera-change, click and long-click
		// handlers do nothing.
		if (googleMap != null) {
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				// Google Map의 화면이 변경될 때 발생
				@Override
				public void onCameraChange(CameraPosition arg0) {
				}
			});

			// Google Map을 짧게 클릭할 때 발생
			googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng arg0) {
				}
			});

			// Google Map을 길게 클릭할 때 발생
			googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng arg0) {
				}
			});

			// Google Map 내 정보창을 클릭하였을 때 발생
			googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker arg0) {
					LatLng latLng = arg0.getPosition();

					// Road view is offered only for positions MapDispatcher reports as inside
					// Korea; elsewhere the click just closes the info window.
					if (MapDispatcher.isLocationKorea(
							LocationSaveViewActivity.this, latLng.latitude,
							latLng.longitude)) {
						Intent i = new Intent(LocationSaveViewActivity.this,
								RoadViewActivity.class);
						// If a RoadViewActivity is already in the task, the activities above it
						// are closed and that instance receives the new coordinates instead of a
						// second copy being created.
						i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

						i.putExtra("LATITUDE", latLng.latitude);
						i.putExtra("LONGITUDE", latLng.longitude);

						startActivity(i);
					} else {
						arg0.hideInfoWindow();
					}
				}
			});

			// Google Map 내 마커를 클릭하였을 때 발생
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker arg0) {
					// The snippet is a JSON string; an empty Address field starts a reverse
					// address lookup for this marker.
					String jsonData = arg0.getSnippet();

					try {
						JSONObject jObject = new JSONObject(jsonData);
						String addrValue = jObject.getString("Address");

						if (addrValue != null && !addrValue.equals("")) {
						} else {
							// Only one lookup runs at a time: the shared MapHelper.addressTask is
							// cancelled before a new one is started for this marker.
							if (MapHelper.addressTask != null) {
								MapHelper.addressTask.cancel(true);
							}

							LatLng latLng = arg0.getPosition();

							MarkerData markerData = new MarkerData();

							markerData.marker = arg0;
							markerData.context = LocationSaveViewActivity.this;
							markerData.latitude = latLng.latitude;
							markerData.longitude = latLng.longitude;

							MapHelper.addressTask = new MapHelper.AddressLookupTask();
							MapHelper.addressTask.execute(markerData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Returning false lets the map also apply its default marker-click behaviour,
					// such as showing the info window.
					return false;
				}
			});
		}
	}

	// 맵 메뉴 리스너 설정
	public void setMenuListener() {
		RelativeLayout defenceLayout1 = (RelativeLayout) findViewById(R.id.menu_full_path);
		defenceLayout1.setClickable(true);
		defenceLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button toggles. In mode 4 it returns to the single-point view of the current
				// day; otherwise it draws every LOCATION entry the day's adapter holds.
				if (menuMode == 4) {
					setMenuMode(5);
					showDay(LocationSaveViewActivity.currentDate.getTime());
				} else {
					setMenuMode(4);
					int count = 0;

					if (adapter.getCount() > 0) {
						ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
						ArrayList<MarkerData> markerDataArrays = new ArrayList<MarkerData>();

						for (int i = 0; i < adapter.getCount(); i++) {
							MarkerData markerData;
							String data;

							// Snippets here use mode 4, while single-point views use 3; items of
							// other types are skipped, so count can be lower than
							// adapter.getCount().
							if (adapter.getItem(i).type.equals("LOCATION")) {
								data = MapDispatcher
										.getInfoWindowSnippet(
												LocationSaveViewActivity.this,
												4,
												adapter.getItem(i).inDate,
												adapter.getItem(i).outDate,
												null,
												null,
												true,
												true,
												true,
												null,
												adapter.getItem(i).accuracy,
												adapter.getItem(i).latitude,
												adapter.getItem(i).longitude,
												adapter.getItem(i).poiInfo,
												0);
								markerData = new MarkerData();
								markerData.latitude = adapter.getItem(i).latitude;
								markerData.longitude = adapter.getItem(i).longitude;
								markerData.title = memberName;
								markerData.snippet = data;
								markerData.iconName = "";
								markerData.index = adapter.getItem(i).index;
								markerData.icon = null;

								markerDataArrays.add(markerData);

								latLngs.add(new LatLng(adapter.getItem(i).latitude,
										adapter.getItem(i).longitude));

								count++;
							}
						}

						// The first point serves as the reference for
						// MapDispatcher.setScaledLocation; its result gives the camera target, and
						// its accuracy is passed as the third animateCamera argument, where other
						// calls pass 13 or 17.
						if (count > 0) {
							LatLng centerLatLng = new LatLng(latLngs.get(0).latitude, latLngs.get(0).longitude);

							GeoPoint scaledLocation = MapDispatcher.setScaledLocation(latLngs, centerLatLng);

							LatLng scaledLatLng = new LatLng(scaledLocation.latitude, scaledLocation.longitude);

							// Clearing first removes the single-point circle and marker; the
							// markers and the polyline then follow list order.
							MapHelper.setMapClear(
									LocationSaveViewActivity.this, googleMap);
							MapHelper.addMarkerArray(
									LocationSaveViewActivity.this, googleMap, markerDataArrays);
							MapHelper.addPolyline(googleMap, latLngs);
							MapHelper.animateCamera(googleMap,
									scaledLatLng, scaledLocation.accuracy);
							// -1 removes the list highlight, since no single item is focused in
							// path mode.
							adapter.selectedPosition = -1;
							adapter.notifyDataSetChanged();

							// The lookup is skipped when either coordinate of the first point is
							// exactly 0.
							if (centerLatLng.latitude != 0
									&& centerLatLng.longitude != 0) {
								// Calls MapDispatcher.getGeoCodeAddress for the first point off
								// the UI thread; doInBackground returns null, and onPostExecute
								// only calls through to the superclass.
								class AddressFetchTask extends
										AsyncTask<Void, Void, String[]> {
									// background에서 처리해야 할 부분
									@Override
									protected String[] doInBackground(
											Void... params) {
										MapDispatcher.getGeoCodeAddress(
												LocationSaveViewActivity.this,
												centerLatLng.latitude,
												centerLatLng.longitude, true);

										return null;
									}

									// background 작업후 호출
									@Override
									protected void onPostExecute(
											String[] result) {
										super.onPostExecute(result);
									}
								}

								AddressFetchTask thread = new AddressFetchTask();

								// From API 11 on, execute() runs tasks one at a time, so the
								// thread-pool executor lets this run alongside other tasks.
								if (Build.VERSION.SDK_INT >= 11)
									thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								else
									thread.execute();
							}
						}
					}
				}
			}
		});

		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// In mode 4 the path stays drawn and the tapped point only gets a marker
						// and a camera move; otherwise the map is cleared and redrawn for this
						// point with its accuracy circle.
						if (position >= 0) {
							adapter.selectedPosition = position;
							adapter.notifyDataSetChanged();

							selectedLatLng = new LatLng(
									adapter.getItem(position).latitude,
									adapter.getItem(position).longitude);

							if (menuMode == 4) {
								MapHelper.animateCamera(googleMap,
										selectedLatLng, 0);

								String data = MapDispatcher
										.getInfoWindowSnippet(
												LocationSaveViewActivity.this,
												3,
												adapter.getItem(position).inDate,
												adapter.getItem(position).outDate,
												null,
												null,
												true,
												true,
												true,
												null,
												adapter.getItem(position).accuracy,
												adapter.getItem(position).latitude,
												adapter.getItem(position).longitude,
												adapter.getItem(position).poiInfo,
												0);

								MapHelper.addMarkerPath(
										LocationSaveViewActivity.this,
										googleMap, adapter.getItem(position).latitude,
										adapter.getItem(position).longitude,
										adapter.getItem(position).index,
										memberName, data, true, true, true,
										0);
							} else {
								MapHelper.setMapClear(
										LocationSaveViewActivity.this,
										googleMap);
								
								// Example: an accuracy of 1500 m gives zoom 13, and 50 m gives
								// zoom 17.
								if (adapter.getItem(position).accuracy > 1000) // 정확도 1000m 초과 시 넓게 표시
									MapHelper.animateCamera(googleMap,
											selectedLatLng, 13.0f);
								else
									MapHelper.animateCamera(googleMap,
											selectedLatLng, 17.0f);

								String data = MapDispatcher
										.getInfoWindowSnippet(
												LocationSaveViewActivity.this,
												3,
												adapter.getItem(position).inDate,
												adapter.getItem(position).outDate,
												null,
												null,
												true,
												true,
												true,
												null,
												adapter.getItem(position).accuracy,
												adapter.getItem(position).latitude,
												adapter.getItem(position).longitude,
												adapter.getItem(position).poiInfo,
												0);

								MapHelper.addCircle(googleMap, selectedLatLng,
										adapter.getItem(position).accuracy);
								MapHelper.addMarkerPath(
										LocationSaveViewActivity.this,
										googleMap, adapter.getItem(position).latitude,
										adapter.getItem(position).longitude,
										adapter.getItem(position).index,
										memberName, data, true, true, true,
										0);
							}
						}
					}
				});

		LinearLayout defenceLayout5 = (LinearLayout) findViewById(R.id.btn_day_minus);
		defenceLayout5.setClickable(true);
		defenceLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// exactDate is the same object as currentDate, so these setters move the shown day
				// itself to 00:00:00 before the check.
				Date exactDate = LocationSaveViewActivity.currentDate;						
				exactDate.setHours(0);
				exactDate.setMinutes(0);
				exactDate.setSeconds(0);

				// Example: a shown time of 15:30 becomes 00:00; if the earliest InDate is 08:00
				// that same day, nothing started before midnight, so the toast appears instead of
				// stepping back.
				if (firstInDate > exactDate.getTime()) {
					FamyCommonUtil.setToastMessage(
							LocationSaveViewActivity.this,
							getString(R.string.famy_string_0359));
				} else {
					// Subtracts one day from the midnight set above, which lands on 00:00 of the
					// previous day, then refreshes.
					long diff = LocationSaveViewActivity.currentDate.getTime();							
					LocationSaveViewActivity.currentDate.setTime(diff - DateUtils.DAY_IN_MILLIS);
							
					showDay(LocationSaveViewActivity.currentDate.getTime());
				}
			}
		});

		LinearLayout defenceLayout6 = (LinearLayout) findViewById(R.id.btn_day_plus);
		defenceLayout6.setClickable(true);
		defenceLayout6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moving forward needs an entry ending at or after the same clock time tomorrow.
				// Example: a shown time of 10:00 and a lastOutDate of 09:00 tomorrow give the
				// toast.
				if (lastOutDate < currentDate.getTime() + DateUtils.DAY_IN_MILLIS) {
					FamyCommonUtil.setToastMessage(
							LocationSaveViewActivity.this,
							getString(R.string.famy_string_0359));
				} else {
					long d = (long) (currentDate.getTime() + DateUtils.DAY_IN_MILLIS);
							
					showDay(d);
				}
			}
		});

		ImageView defenceImage = (ImageView) findViewById(R.id.btn_map_type_hybride);
		defenceImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				// Pressing tints the icon translucent black, and releasing clears the tint and
				// swaps between normal and satellite. Returning true on the press is what makes
				// the release event arrive.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					result = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					ImageView menu = (ImageView) findViewById(R.id.btn_map_type_hybride);

					if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
						MapHelper.setMapType(LocationSaveViewActivity.this,
								googleMap, 2);
						menu.setImageResource(R.drawable.ico_satellite_view_on);
						LocationSaveViewActivity.mapType = GoogleMap.MAP_TYPE_SATELLITE;
					} else {
						MapHelper.setMapType(LocationSaveViewActivity.this, googleMap, 1);
						menu.setImageResource(R.drawable.ico_satellite_view_off);
						LocationSaveViewActivity.mapType = GoogleMap.MAP_TYPE_NORMAL;
					}

					result = true;
				}

				return result;
			}
		});
	}

	// 이 Activity의 메뉴 모드 설정
	public void setMenuMode(int mode) {
		// Only mode 4 highlights the full-path button and hides its divider; any other value
		// restores the default look.
		menuMode = mode;

		RelativeLayout defenceLayout2 = (RelativeLayout) findViewById(R.id.menu_full_path);
		LinearLayout devider2 = (LinearLayout) findViewById(R.id.devider_full_path);
		ImageView defenceImage2 = (ImageView) findViewById(R.id.icon_full_path);

		if (menuMode == 4) {
			defenceLayout2.setBackgroundColor(Color.parseColor("#36bc9b"));
			defenceImage2.setImageResource(R.drawable.ico_allroute_over);
			devider2.setVisibility(View.INVISIBLE);
		} else {
			defenceLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
			defenceImage2.setImageResource(R.drawable.ico_allroute);
			devider2.setVisibility(View.VISIBLE);
		}
	}

	// GONE hides the spinner and also frees its layout space.
	public void setProgressIcon(boolean visible) {
		ProgressBar progress = (ProgressBar) findViewById(R.id.icon_progress);

		if (visible)
			progress.setVisibility(View.VISIBLE);
		else
			progress.setVisibility(View.GONE);
	}

	// 해당 날짜의 위치 목록 표시
	private void showDay(long currentTime) {
		// Any day change leaves path mode, so the button is reset first.
		setMenuMode(5);

		if (adapter != null) {
			adapter.clear();
		}

		ArrayList<LocationInfo> alInfo = new ArrayList<LocationInfo>();
		// A fresh adapter is built on each call and replaces the static one that the click
		// handlers read.
		adapter = new LocationAdapter(this, R.layout.h_location_list, alInfo);
		locationList.setAdapter(adapter);

		// 날짜 설정
		if (currentTime == 0) {
			currentTime = new Date().getTime();
		}

		// The first eight characters are yyyyMMdd, so fTime and lTime become 00:00:00 and 23:59:59
		// of currentTime's day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String tStr = sdf.format(new Date(currentTime));
		long lTime = 0;
		long fTime = 0;

		try {
			lTime = sdf.parse(tStr.substring(0, 8) + "235959").getTime();
			fTime = sdf.parse(tStr.substring(0, 8) + "000000").getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		int count = 1;

		for (int i = 0; i < this.locations.size(); i++) {
			// Overlap test: a visit counts if it starts by the end of the day and ends at or after
			// its start, or has no end (outDate 0). Example: a stay from 23:00 to 01:00 the next
			// day appears on both days.
			if (this.locations.get(i).inDate <= lTime && (this.locations.get(i).outDate >= fTime || this.locations.get(i).outDate == 0)) {
				// An open visit takes the current time as its end; this writes into the shared
				// entry, so the value stays on later calls.
				if (this.locations.get(i).outDate == 0)
					this.locations.get(i).outDate = new Date().getTime();

				// Numbering starts at 1 in list order and is reassigned for each day shown.
				this.locations.get(i).index = count; // 일련번호
				adapter.add(this.locations.get(i));

				count++;
			}
		}

		// currentDate follows the shown day, including the current-time fallback used when 0 was
		// passed.
		currentDate = new Date(currentTime);

		// Focuses the first visit of the day; when the day has none, the map is left as it was.
		if (adapter.getCount() > 0) {
			selectedLatLng = new LatLng(adapter.getItem(0).latitude,
					adapter.getItem(0).longitude);

			if (adapter.getItem(0).accuracy > 1000) // 정확도 1000m 초과 시 넓게 표시
				MapHelper.animateCamera(googleMap, selectedLatLng, 13.0f);
			else
				MapHelper.animateCamera(googleMap, selectedLatLng, 17.0f);

			String data = MapDispatcher.getInfoWindowSnippet(this,
					3, adapter.getItem(0).inDate,
					adapter.getItem(0).outDate, null, null, true, true, true, null,
					adapter.getItem(0).accuracy, adapter.getItem(0).latitude,
					adapter.getItem(0).longitude, adapter.getItem(0).poiInfo, 0);
			MapHelper.addCircle(googleMap, selectedLatLng,
					adapter.getItem(0).accuracy);
			MapHelper.addMarkerPath(this, googleMap,
					adapter.getItem(0).latitude, adapter.getItem(0).longitude,
					adapter.getItem(0).index, memberName, data, true, true, true, 0);
		}

		TextView textDay = (TextView) findViewById(R.id.btn_time_day);
		textDay.setText(FamyCommonUtil.setDateToDisp(this, currentTime, 7));
	}

	// Shows the member's name and a 150x150 picture with corners rounded by 25. The picture is
	// decoded from the local file name that ImageFileDownloader derives from the server URL;
	// without an image name, or when decoding returns null, the default icon for imageType is used
	// instead.
	private void setMemberImage() {
		ImageView memberImg = (ImageView) findViewById(R.id.image_member);
		TextView name = (TextView) findViewById(R.id.text_member_name);

		name.setText(memberName);

		// Server Image
		if (this.imageName != null && !this.imageName.equals("")) {
			String fileUrl = AppConfig2.attachUrl + "/" + this.memberPath + "/" + this.imageName;
			ImageFileDownloader imageDownloader = new ImageFileDownloader(this, fileUrl);

			String localFile = imageDownloader.convertUrlToFileName(fileUrl);

			Bitmap bitmap = BitmapFactory.decodeFile(localFile, null);

			if (bitmap == null) {
				bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),FamyCommonUtil.getManIcon(0, this.imageType)), 150, 150, true);
				bitmap = FamyCommonUtil.getRoundedCornerBitmap(bitmap, 25);
				memberImg.setImageBitmap(bitmap);
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
				bitmap = FamyCommonUtil.getRoundedCornerBitmap(bitmap, 25);
				memberImg.setImageBitmap(bitmap);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),FamyCommonUtil.getManIcon(0, this.imageType));

			bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			bitmap = FamyCommonUtil.getRoundedCornerBitmap(bitmap, 25);
			memberImg.setImageBitmap(bitmap);
		}
	}
}
