/*
 * Shows a popup, able to appear over the lock screen, that pages through location notifications
 * fetched from ServerApi. Setup finishes in two stages. onCreate configures the window, registers
 * a broadcast receiver and requests the map asynchronously. onMapReady then binds the views, loads
 * the list and wires the buttons. Entries with status "C" show their message, and a map only when
 * UserSession.getIsRemoveAd is true; Go then opens PlaceViewActivity with that entry's details.
 * Other entries hide the map, and Go opens IntroActivity. The receiver reloads the list when a
 * matching message arrives, and the static isRunning flag is true between onCreate and onDestroy.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
public class NotifyLocationPopupActivity extends FragmentActivity implements OnMapReadyCallback {

	// Set true in onCreate and false in onDestroy, and readable by other classes since it is
	// static.
	static boolean isRunning = false;
	Activity mActivity;
	private MapHolder mMapHolder;
	private TextView mMessageView;
	private TextView mCountView;
	private TextView mNameView;
	private ArrayList<DataRecord> mLocations;
	// Index of the displayed entry. The prev and next handlers keep it between 0 and size minus 1.
	private int mIndex = 0;

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String messageText = intent.getExtras().getString("message");
			// mCountView stays null until onMapReady, so broadcasts arriving earlier are ignored
			// instead of reaching showLocation with unbound views. Only messages whose index is
			// 50002 trigger a reload.
			if (mCountView != null && ServerApi.getMessageInfo(NotifyLocationPopupActivity.this, messageText).index == 50002) {
				loadLocations();
			}
		}
	};

	private void prepareMap() {
	}

	// The caller must pass a valid index into a non-null mLocations. Every shown caller checks
	// this first.
	private void showLocation(int i) {
		mIndex = i;
		TextView btnGo = (TextView) findViewById(R.id.btn_go);
		LinearLayout layoutMap = (LinearLayout) findViewById(R.id.layout_map);

		// The counter is 1-based, so index 2 of five entries shows "3/5".
		this.mCountView.setText("" + (mIndex + 1) + "/" + mLocations.size());
		this.mNameView.setText(mLocations.get(i).name);
		if (mLocations.get(i).status.equals("C")) {
			btnGo.setText(getString(R.string.item_shop_115));
			mMessageView.setText(mLocations.get(i).message);
			if (UserSession.getIsRemoveAd(this)) {
				layoutMap.setVisibility(View.VISIBLE);
				// The map is cleared first so only the current entry's marker and circle remain.
				// The circle radius is the entry's accuracy, and the camera zooms to 15.
				MapDispatcher.setMapClear(this, "GOOGLE", mMapHolder);
				String name = mLocations.get(i).name;
				LatLng userCenter = new LatLng(mLocations.get(i).latitude, mLocations.get(i).longitude);
				MapDispatcher.addMarkerDefault(this, "GOOGLE", mMapHolder, mLocations.get(i).latitude, mLocations.get(i).longitude, name, null);
				MapDispatcher.addCircle("GOOGLE", mMapHolder, userCenter, mLocations.get(i).accuracy);
				MapDispatcher.moveCamera("GOOGLE", mMapHolder, userCenter, 15.0f);
			} else {
				layoutMap.setVisibility(View.GONE);
			}
		} else {
			layoutMap.setVisibility(View.GONE);
			mMessageView.setText(mLocations.get(i).message);
			btnGo.setText(getString(R.string.Common_Go));
		}
	}

	private void loadLocations() {
		// The result replaces the whole list. Only a non-empty result is shown, always starting
		// from the first entry.
		mLocations = ServerApi.getNotifyLocation(this, 0, 0, "R", 100);
		if (mLocations != null && mLocations.size() > 0) {
			showLocation(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// The theme is chosen before setContentView so it applies when the screen is locked.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			setTheme(android.R.style.Theme_Black);
		}

		try {
			// Class.forName loads and initializes the AsyncTask class on the calling thread; a
			// failure is only printed.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Show the popup over the lock screen and wake the device
		Window window = this.getWindow();
		// Window features and flags must be set before setContentView. Together these flags show
		// the popup over the keyguard, dismiss it and turn the screen on.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.notify_location_popup);
		// Only senders holding this package's C2D_MESSAGE permission can deliver the broadcast.
		// The receiver is unregistered in onDestroy.
		this.registerReceiver(this.mMessageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		// When no user number is stored, the session is refreshed before the popup continues.
		if (UserSession.getUsn(this) <= 0)
			UserSession.RefreshSession(this, "UPDATE");

		isRunning = true;
		this.mActivity = this;
		MapFragment mapFragment;
		this.mMapHolder = new MapHolder();
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.notify_map);
		// The callback arrives later in onMapReady, where the rest of the setup happens.
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate.
		unregisterReceiver(this.mMessageReceiver);
		ServerApi.resetNotifyLocation(this);
		isRunning = false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map must be stored in the holder before loadLocations, because showLocation draws
		// through the holder.
		this.mMapHolder.GOOGLE_MAP = googleMap;
		this.mMessageView = (TextView) this.findViewById(R.id.message);
		this.mCountView = (TextView) this.findViewById(R.id.message_count);
		this.mNameView = (TextView) this.findViewById(R.id.message_name);
		// The views are bound just above, before loading, because showLocation writes to them.
		// Setting mCountView also lets the receiver start reloading.
		loadLocations();
		this.prepareMap();

		TextView btnGo = (TextView) this.findViewById(R.id.btn_go);
		btnGo.setClickable(true);
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guards against a failed or empty load, when there is nothing to open.
				if (mLocations == null || mIndex >= mLocations.size()) {
					return;
				}
				if (mLocations.get(mIndex).status.equals("C")) {
					Intent i = new Intent(NotifyLocationPopupActivity.this, PlaceViewActivity.class);
					i.putExtra("FROM", "NOTIFY_POPUP");
					i.putExtra("GROUP_SN", mLocations.get(mIndex).groupSn);
					i.putExtra("USN", mLocations.get(mIndex).usn);
					i.putExtra("LOCATION_DATE", mLocations.get(mIndex).locationDate);
					i.putExtra("ACCURACY", mLocations.get(mIndex).accuracy);
					i.putExtra("LATITUDE", mLocations.get(mIndex).latitude);
					i.putExtra("LONGITUDE", mLocations.get(mIndex).longitude);
					// SINGLE_TOP with CLEAR_TOP reuses an existing instance on the back stack and
					// removes the activities above it.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					// The transition is applied after finish, so it animates the switch to
					// PlaceViewActivity.
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
				} else {
					Intent i = new Intent(NotifyLocationPopupActivity.this, IntroActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		});

		TextView btnCancel = (TextView) this.findViewById(R.id.btn_cancel);
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView btnPrev = (ImageView) this.findViewById(R.id.btn_prev);
		btnPrev.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Other actions, such as moves, return false. DOWN returns true, so the UP that
				// changes the page is still delivered.
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// At the first entry a release does nothing.
					if (mIndex > 0) {
						--mIndex;
						NotifyLocationPopupActivity.this.showLocation(mIndex);
					}
					handled = true;
				}
				return handled;
			}
		});

		ImageView btnNext = (ImageView) this.findViewById(R.id.btn_next);
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					handled = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Stops at the last entry: with three entries and index 2, 2 + 1 < 3 fails.
					if (mLocations != null && mIndex + 1 < mLocations.size()) {
						++mIndex;
						NotifyLocationPopupActivity.this.showLocation(mIndex);
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	// These overrides only delegate to FragmentActivity.
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
