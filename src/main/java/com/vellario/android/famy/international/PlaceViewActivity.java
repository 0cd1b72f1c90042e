/*
 * Shows one member's reported location on a Google map, using values passed in the launching
 * Intent. Most setup waits until the map is ready: onMapReady reads the extras, centers the camera
 * and, when the server returns a member with a positive Usn, draws an accuracy circle and a
 * marker, then switches to map type 1. It also wires a close button and a notification button,
 * whose behavior depends on the "FROM" extra, and three image buttons that change the map type
 * through setMapType. The static fields hold the map holder, map type and source that setMapType
 * and the listeners read.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class PlaceViewActivity extends android.support.v4.app.FragmentActivity implements OnMapReadyCallback {
	// Static, so every instance shares it; setMapType writes it through this.mapType.
	static int mapType;
	static Activity activity;
	// Stays null until onMapReady runs, so MapDispatcher calls that use it must come after that
	// callback.
	static MapHolder mapHolder;

	// Starts as "MAIN"; onMapReady replaces it with the "FROM" extra or resets it to "MAIN", so
	// the listeners' equals calls never see null.
	static String source = "MAIN";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		setContentView(R.layout.place_view);

		// Google Map setting
		MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// Buttons, ads and markers are set up in onMapReady, so they have no listeners or content
		// until this async callback fires.
		mapFrag.getMapAsync(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onMapReady(GoogleMap GMap) {
		mapHolder = new MapHolder();
		mapHolder.GOOGLE_MAP = GMap;
		// The map is initialized before any camera move, circle or marker call below uses
		// mapHolder.
		MapDispatcher.initMap(this, "GOOGLE", mapHolder, 2);
		activity = this;

		Intent intent = getIntent();
		source = intent.getStringExtra("FROM");
		// A missing extra falls back to 0, so missing coordinates become 0.
		int groupSn = intent.getIntExtra("GROUP_SN", 0);
		int usn = intent.getIntExtra("USN", 0);
		long time = intent.getLongExtra("LOCATION_DATE", 0);
		float accuracy = intent.getFloatExtra("ACCURACY", 0);
		double latitude = intent.getDoubleExtra("LATITUDE", 0);
		double longitude = intent.getDoubleExtra("LONGITUDE", 0);
		String address = intent.getStringExtra("ADDRESS");

		if (source == null) {
			source = "MAIN";
		}

		if (!UserSession.getIsVerify(this)) {
			UserSession.LoginProcess(this, false);
		}

		// A zero latitude or longitude counts as no location, so camera, geocoding and marker are
		// all skipped, and the map type is left unset.
		if (latitude != 0 && longitude != 0) {
			LatLng pos = new LatLng(latitude, longitude);
			MapDispatcher.moveCamera("GOOGLE", mapHolder, pos, 17);

			// Reverse geocoding is requested only when the Intent carried no address or an empty
			// one.
			if (address == null || address.equals("")) {
				MapDispatcher.getGeoCodeAddress(this, latitude, longitude, false);
			}

			MemberInfo mi = ServerApi.getMemberInfo(this, false, groupSn, usn);
			// Circle, marker and map type are applied only when the server lookup returns a
			// positive Usn.
			if (mi.Usn > 0) {
				String desc = MapDispatcher.getInfoWindowSnippet(this, 2, time, time, mi.Profile, null, mi.DeviceStatus, mi.LocationStatus, mi.TimeStatus, null, accuracy, latitude, longitude, "", 0);
				// For example, Name "A" with Version 3 gives the title "A(V3)".
				String title = mi.Name + "(V" + mi.Version + ")";
				MapDispatcher.addCircle("GOOGLE", mapHolder, pos, accuracy);
				MapDispatcher.moveThere(this, "GOOGLE", mapHolder, latitude, longitude, accuracy, mi.ImgMarker, title, desc, true, false, true, false, mi.MarkerIndex, mi.Type);

				mapType = 1;
				setMapType(mapType);
			}
		}

		LinearLayout adInfo = (LinearLayout) findViewById(R.id.AdViewBanner);
		FamyCommonUtil.showBannerAd(this, this, adInfo, 2);

		LinearLayout btnClose = (LinearLayout) findViewById(R.id.btn_close);
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a notification popup, closing goes to IntroActivity, reusing an existing
				// one above which the stack is cleared; otherwise it goes home. Both paths then
				// finish this screen.
				if (source.equals("NOTIFY_POPUP")) {
					Intent intent = new Intent(PlaceViewActivity.this, IntroActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					FamyCommonUtil.goHome(PlaceViewActivity.this);
				}

				finish();
			}
		});

		LinearLayout btnNotify = (LinearLayout) findViewById(R.id.btn_notify);
		btnNotify.setClickable(true);
		btnNotify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlaceViewActivity.this, NotifyMessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Zero group and user numbers with TYPE "ALL" open the notification list without
				// narrowing it to one member.
				intent.putExtra("GROUP_SN", 0);
				intent.putExtra("USN", 0);
				intent.putExtra("TYPE", "ALL");
				startActivity(intent);

				finish();
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		});

		// Opened from a notification popup, the notification button is hidden.
		if (source.equals("NOTIFY_POPUP")) {
			btnNotify.setVisibility(View.GONE);
		}

		ImageView btnMapNormal = (ImageView) findViewById(R.id.btn_map_type_normal);
		btnMapNormal.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shades the icon with a translucent black filter and returns true so the UP
				// arrives; UP clears the filter and applies type 1. Other actions return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					setMapType(1);

					return true;
				}

				return false;
			}
		});

		ImageView btnMapHybride = (ImageView) findViewById(R.id.btn_map_type_hybride);
		btnMapHybride.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// The hybrid button applies map type 4.
					setMapType(4);

					return true;
				}

				return false;
			}
		});

		ImageView btnMapTerrain = (ImageView) findViewById(R.id.btn_map_type_terrain);
		btnMapTerrain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// The terrain button applies map type 3.
					setMapType(3);

					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// The given type is stored in the static field and passed to MapDispatcher with the shared
	// mapHolder.
	public void setMapType(int mapType) {
		this.mapType = mapType;

		MapDispatcher.setMapType(this, "GOOGLE", mapHolder, this.mapType);

		ImageView btnMapNormal = (ImageView) findViewById(R.id.btn_map_type_normal);
		ImageView btnMapHybride = (ImageView) findViewById(R.id.btn_map_type_hybride);
		ImageView btnMapTerrain = (ImageView) findViewById(R.id.btn_map_type_terrain);
	}
}
