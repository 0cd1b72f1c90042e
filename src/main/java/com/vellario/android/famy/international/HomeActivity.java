/*
 * Runs the home map screen: it lists a group's members in a horizontal bar, loads the chosen
 * member's recorded positions for one of the last ten days into a second bar, and draws them on
 * whichever of the Google or Daum map is visible. Startup goes from onCreate through map setup to
 * onMapReady, a background init task, startMainScreen and setGroupSelect, which calls goHome and
 * then selectMember. Most state sits in static fields such as groups, currentGroup, currentMember,
 * memberUsn, menuMode and mapSystem, and every handler reads and writes them. AsyncTasks fetch
 * fresh locations from the server. A broadcast receiver handles push messages by reselecting the
 * group or refreshing views.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.kakao.kakaonavi.KakaoNaviParams;
import com.kakao.kakaonavi.KakaoNaviService;
import com.kakao.kakaonavi.NaviOptions;
import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;
import net.daum.mf.map.api.MapView.MapViewEventListener;
import net.daum.mf.map.api.MapView.POIItemEventListener;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "NewApi", "ClickableViewAccessibility"})
public class HomeActivity extends Activity implements OnMapReadyCallback, MapViewEventListener, POIItemEventListener {
	// Set from the IS_GPER intent extra in onCreate, then overridden by the IS_GPER preference in
	// onResume. When true, the member bar collects GPER-type members from all accepted groups, the
	// group-chat button opens an info popup instead, and the group status views are hidden.
	public static boolean mIsGper = false;

	// Holds the raw position passed to the last selectMember call. It is stored before clamping,
	// so it can lie outside the adapter's range.
	static int selectedMemberIndex = 0;
	static int lastMemberUsn = 0;
	// Current home mode. It is 2 while viewing your own row and 3 for another member. It becomes 5
	// after a location entry is picked, and 4 while the full-route view is on. setMenuMode keeps
	// the route icon in step with it.
	static int menuMode;
	// Name of the visible map, GOOGLE or DAUM. Only setMapSystem changes it, and every
	// MapDispatcher drawing call is routed by it.
	static String mapSystem = "GOOGLE";
	static ArrayList<GroupInfo> groups;
	// setMapSystem falls back to GOOGLE whenever this is false. onCreate and onMapViewInitialized
	// both set it to true.
	static boolean daumMapReady = true;
	static Activity activeActivity;
	// Map style passed to MapDispatcher.setMapType. The hybrid button flips it between 1 and 2 and
	// shows the satellite icon as on for 2.
	static int mapType = 1;
	// Serial of the selected group and user serial of the selected member. setGroupSelect,
	// selectMember and goHome write them, and the location requests, menu handlers and push
	// handlers read them.
	static int groupSn;
	static int memberUsn;
	// List position used in GPER mode. onResume restores it from the POSITION preference, and
	// goHome passes it to selectMember instead of the stored member.
	static int gperPosition = 0;
	// Day whose locations are shown. loadLocations stores its time argument here so that paging
	// reloads the same day.
	static Date locationDate = new Date();
	static GroupInfo currentGroup;
	static MemberInfo currentMember;
	// Set true in onCreate and onResume, false in onPause, onStop and onDestroy. setMapSystem does
	// nothing while it is false, and some push dialogs only appear when it is true.
	static boolean isResumed = false;
	static int unusedCounter = 0;
	// Page of the current day's location list. Each page moves the server offset by 8640 entries.
	static int locationPage = 0;
	// Point the map was last centred on by selectLocation, showAllRoutes or MyLocationTask.
	static LatLng selectedLatLng = new LatLng(0.0, 0.0);
	static MapHolder			mapHolder;
	static SQLiteDatabase		database;
	static GpsLocationAdapter	locationAdapter;
	static MemberListAdapter2	memberAdapter;
	static SharedPreferences	prefs;
	static SharedPreferences.Editor prefsEditor;
	// Cached POI list together with the point it was fetched around, lastPoiLatLng. showPoiMarkers
	// refetches only after a move of 10000 m or more from that point.
	private ArrayList<LocationInfo2> poiList;
	HorizontalListView memberList;
	HorizontalListView locationList;

	// Pending GCM server-registration task. It is cleared in its own onPostExecute and cancelled
	// in onDestroy.
	AsyncTask<Void, Void, Void> gcmTask;
	int retryCount = 0;
	
	// One reference per task type is kept. cancelTasks cancels all four before a new location
	// request is started.
	private GroupLocationTask groupLocationTask;
	private MyLocationTask myLocationTask;
	private MemberLocationTask memberLocationTask;
	private AddressLookupTask addressLookupTask;
	
	// Index of the selected group within groups. It is persisted as SETTING_GROUP_SELECT and
	// reused when a push message asks for the group to be reselected.
	static int groupSelect;

	// Banner flags computed by updateAlertBanner. The close button and the back key clear one flag
	// at a time, chosen by alertType, to reveal the next warning.
	private boolean wifiOff = false;
	private boolean deviceOff = false;
	private boolean locationOff = false;
	private boolean timeWrong = false;
	ProgressDialog progressDialog;
	// Marks which banner is showing: WIFI, ZZZ for location off, OFF for device off, or TIME. It
	// is empty when none was chosen.
	private String alertType = "";
	private LatLng lastPoiLatLng = null;
	// Adapter index of the previously selected location entry, reset to 0 by loadLocations. In
	// route mode a marker is added at this entry and at the new one.
	private int lastLocationIndex = 0;
	// Last geocoded address of the selected point. It serves as the destination label for the
	// navigation button.
	private String addressText = "";
	// Records which screen was opened last, so onActivityResult resets the right unread count: 1
	// for group chat, 2 for member settings, 0 otherwise.
	static int chattingSource;
	// Coordinates of the point whose address was last looked up. AddressLookupTask writes them
	// from its worker thread, and the road-view and navigation buttons read them later.
	private double selectedLongitude = 0;
	private double selectedLatitude = 0;
	boolean initialized = false;

	// Cancels each outstanding location or address task with interruption and skips null
	// references. It is called before every new location request.
	private void cancelTasks() {
		if (myLocationTask != null)
			myLocationTask.cancel(true);

		if (memberLocationTask != null)
			memberLocationTask.cancel(true);

		if (groupLocationTask != null)
			groupLocationTask.cancel(true);

		if (addressLookupTask != null)
			addressLookupTask.cancel(true);
	}

	// Makes the member at position current. It persists the choice, sets the GPER subscription
	// panels, marks the row, loads today's locations and may start a live location request for
	// another member. In that last case it returns early, so MemberLocationTask finishes the
	// screen update.
	private void selectMember(int position)
	{
		// Stored before clamping, so it keeps the raw tap position.
		selectedMemberIndex = position;
		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_member_main);

		// Reloads group data first when the refresh interval has passed, so the rows and member
		// flags below are current.
		refreshMemberInfo();

		if (memberAdapter == null) {
			refreshMemberList();
		}

		updateFakeLocationStatus();

		// Clamps position into the adapter's range. With 3 members, 5 becomes 2 and -1 becomes 0.
		// An empty adapter yields -1, which is why the count check follows.
		if (position > memberAdapter.getCount()-1) {
			position = memberAdapter.getCount()-1;
		} else if (position < 0) {
			position = 0;
		}
		
		if (memberAdapter.getCount() == 0)
			return;

		// A null row means there is no usable member, so the screen hands over to MyFamyActivity
		// instead.
		if (null == memberAdapter.getItem(position))
		{
			goMyFamy();
			return;
		}

		memberUsn = memberAdapter.getItem(position).Usn;
		currentMember = memberAdapter.getItem(position);
		layout.setVisibility(View.VISIBLE);
		// Stored per group so that goHome can pick this member again the next time the group is
		// shown.
		prefsEditor.putInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, memberUsn);
		prefsEditor.commit();

		LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.layout_gper_cancel);
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.layout_info_area);
		LinearLayout layoutGoShop = (LinearLayout) findViewById(R.id.layout_go_shop);
		TextView textCancel = (TextView) findViewById(R.id.text_cancel);
		TextView btnStopLog = (TextView) findViewById(R.id.btn_stop_log);
		TextView btnCancelExplain = (TextView) findViewById(R.id.btn_cancel_explain);

		Date date;
		// The GPER panels are evaluated only when AppConfig2.enabled is set; otherwise the info
		// and cancel layouts keep their previous visibility.
		if (AppConfig2.enabled) {
			if (currentMember.Type.equals("GPER")) {
				// Stop and stop-cancel states show the stop popup and the cancel panel with its
				// shop and log buttons. Cancel states show the cancel popup without those buttons.
				// Any other state checks whether the paid period is about to end.
				switch (currentMember.ProvisionStatus) {
					case "STOP1_REQUEST":
					case "STOP2_REQUEST":
					case "STOP1":
					case "STOP2":
					case "STOP_CANCEL_READY":
					case "STOP_CANCEL_REQUEST":
						PopupDialogs.displayGperStopAtHome(this);
						cancelLayout.setVisibility(View.VISIBLE);
						infoLayout.setVisibility(View.GONE);

						textCancel.setText(getString(R.string.famy_string_0555));

						btnStopLog.setVisibility(View.VISIBLE);
						btnCancelExplain.setVisibility(View.VISIBLE);
						layoutGoShop.setVisibility(View.VISIBLE);
						break;
					case "CANCEL_REQUEST_OVER_COUNT":
					case "CANCEL_REQUEST_OVER_DURATION":
					case "CANCEL":
						PopupDialogs.displayGperCancelAtHome(this);
						cancelLayout.setVisibility(View.VISIBLE);
						infoLayout.setVisibility(View.GONE);

						textCancel.setText(getString(R.string.famy_string_0556));

						btnStopLog.setVisibility(View.GONE);
						btnCancelExplain.setVisibility(View.GONE);
						cancelLayout.setVisibility(View.VISIBLE);
						layoutGoShop.setVisibility(View.GONE);
						break;
					default:
						// ProvisionValidDate is a millisecond timestamp held as a string. When it
						// is non-empty it takes priority over ValidDate.
						if (!currentMember.ProvisionValidDate.equals("")) {
							date = new Date(Long.parseLong(currentMember.ProvisionValidDate));
							// True when the end date lies within the next 432000000 ms, which is
							// five days. An end date two days away passes; one ten days away, or
							// one already past, does not.
							if (date.getTime() < new Date().getTime() + 432000000 && date.getTime() > new Date().getTime()) {
								ServerResponse subOnline = ServerApi.getIsSubscription(this, currentMember.BleSn, "");
								// A subscription message of C skips the warning. Otherwise the
								// popup appears when auto-rebuy cannot be read, or when the
								// balance is below the rebuy price carried in res.Message.
								if (!subOnline.Message.equals("C")) {
									ServerResponse res = ServerApi.getAutoRebuy(this, currentMember.BleSn);
									boolean display = false;
									if (!res.IsOk) {
										display = true;
									} else {
										if (res.IsOk && UserSession.getBalance(this) < Integer.parseInt(res.Message)) {
											display = true;
										}
									}
									if (display) {
										PopupDialogs.displayGperStopReadyAtHome(this, date, currentMember.BleSn);
										infoLayout.setVisibility(View.VISIBLE);
										cancelLayout.setVisibility(View.GONE);
									}
								} else {
									infoLayout.setVisibility(View.VISIBLE);
									cancelLayout.setVisibility(View.GONE);
								}
							} else {
								infoLayout.setVisibility(View.VISIBLE);
								cancelLayout.setVisibility(View.GONE);
							}
						} else {
							// Without a provision date, only the subscription check is made; no
							// auto-rebuy or balance test happens on this path.
							date = new Date(currentMember.ValidDate);
							if (date.getTime() < new Date().getTime() + 432000000 && date.getTime() > new Date().getTime()) {
								ServerResponse subOnline = ServerApi.getIsSubscription(this, currentMember.BleSn, "");
								if (!subOnline.Message.equals("C")) {
									PopupDialogs.displayGperStopReadyAtHome(this, date, currentMember.BleSn);
									infoLayout.setVisibility(View.VISIBLE);
									cancelLayout.setVisibility(View.GONE);
								} else {
									infoLayout.setVisibility(View.VISIBLE);
									cancelLayout.setVisibility(View.GONE);
								}
							} else {
								infoLayout.setVisibility(View.VISIBLE);
								cancelLayout.setVisibility(View.GONE);
							}
						}
						// Runs after the checks above for every state not matched by a case. An
						// already expired provision date overrides them and shows the stop panel.
						if (!currentMember.ProvisionValidDate.equals("")) {
							date = new Date(Long.parseLong(currentMember.ProvisionValidDate));
							if (date.getTime() < new Date().getTime()) {
								FamyCommonUtil.setLog("!!!! " + date.getTime());
								PopupDialogs.displayGperStopAtHome(this);
								cancelLayout.setVisibility(View.VISIBLE);
								infoLayout.setVisibility(View.GONE);

								textCancel.setText(getString(R.string.famy_string_0555));

								btnStopLog.setVisibility(View.VISIBLE);
								btnCancelExplain.setVisibility(View.VISIBLE);
								layoutGoShop.setVisibility(View.VISIBLE);
							}
						}
						break;
				}
			} else {
				infoLayout.setVisibility(View.VISIBLE);
				cancelLayout.setVisibility(View.GONE);
			}
		}

		// Exactly one row ends up flagged as selected, and its unread count is cleared.
		for (int i = 0; i < memberAdapter.getCount(); i++) {
			memberAdapter.getItem(i).IsSelect = false;
		}

		if (memberAdapter.getCount() > 0) {
			memberAdapter.getItem(position).IsSelect = true;
			memberAdapter.getItem(position).NewMessage = 0;

			memberAdapter.notifyDataSetChanged();
		}

		// Mode 2 is used for your own row and 3 for anyone else; selectLocation may later switch
		// to 5.
		if (memberUsn == UserSession.getUsn(this)) {
			setMenuMode(2);
		} else {
			setMenuMode(3);
		}

		// Item 9 of the spinner is today. If it is already selected, today's locations load here;
		// otherwise setSelection(9) fires the spinner listener, which does the same loading.
		Spinner spinner = (Spinner) findViewById(R.id.spinner_location_day);
		if (spinner.getSelectedItemPosition() == 9 ) {
			Long time = new Date().getTime();
			loadLocations(memberUsn, time.longValue(), 0);

			// Finds the first real LOCATION entry, skipping a PAGE_PREV row at index 0. A result
			// of -1 means none, and selectLocation then shows the empty info text.
			int index = -1;
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			if (locationAdapter.getCount() > 0) {
				if (locationAdapter.getCount() > 0) {
					for (int i = 0; i < locationAdapter.getCount(); i++) {
						if (locationAdapter.getItem(i).type.equals("LOCATION")) {
							index = i;
							break;
						}
					}
				}
			}

			// In full-route mode the whole route is redrawn and the first entry marked without
			// moving the camera; otherwise the camera is animated to it.
			if (menuMode == 4) {
				showAllRoutes();
				selectLocation(index, false);
			} else {
				selectLocation(index, true);
			}
		} else {
			spinner.setSelection(9);
		}

		// A live request is made only online, for another member whose Mode is 0. GPER members
		// also need PremiumRemain above zero.
		if (!FamyApplication.offline && (memberUsn != UserSession.getUsn(this)) && (currentMember.Mode == 0)) {
			if (currentMember.Type.equals("GPER") &&
					!(currentMember.Type.equals("GPER") && currentMember.PremiumRemain > 0)) {
			} else {
				// Throttled per member through LAST_REQUEST_LOCATION_TIME_ plus the usn, which
				// MemberLocationTask writes after a server answer. Within LOCATION_MIN_REALTIME of
				// that time, the cached locations are used.
				long prevTime = prefs.getLong("LAST_REQUEST_LOCATION_TIME_" + memberUsn, 0);
				if (new Date().getTime() - prevTime > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_REALTIME) {
					progressDialog = ProgressDialog.show(this, getString(R.string.Common_Alert), getString(R.string.MainActivity_29));
					progressDialog.setCancelable(true);

					cancelTasks();

					memberLocationTask = new MemberLocationTask();

					memberLocationTask.execute();
					// Returning here leaves the banner, POI and fake-location updates to
					// MemberLocationTask.onPostExecute. The inquiry-record step below does not run
					// on this path.
					return;
				}
			}
		}
		updateFakeLocationStatus();
		showPoiMarkers();
		updateAlertBanner(true, true);

		// For ordinary members other than yourself in Mode 0, inquiry_member keeps one row per
		// member holding the date of the last inquiry notice, so at most one notice is sent per
		// calendar day.
		if (!currentMember.Type.equals("GPER") && (currentMember.Usn != UserSession.getUsn(this)) && (currentMember.Mode == 0)) {
			database = FamilyDatabaseHelper.getInstance(this).getWritableDatabase();
			database.acquireReference();
			Calendar calDate = Calendar.getInstance();

			calDate.setTimeInMillis(new Date().getTime());
			// Year, month and day are concatenated without padding and compared as a string with
			// the stored date column.
			String date2 = "" + calDate.get(Calendar.YEAR) + (calDate.get(Calendar.MONTH) + 1) + calDate.get(Calendar.DATE);

			if (!database.isOpen()){
				FamilyDatabaseHelper.getInstance(this).onOpen(database);
			}

			try {
				String query = "SELECT * FROM inquiry_member WHERE usn = " + currentMember.Usn + ";";
				Cursor cursor = database.rawQuery(query, null);

				// If no row exists, one is inserted and a notice sent. If the existing row has
				// another date, it is updated and a notice sent. If the date is the same, nothing
				// is sent.
				if (cursor.getCount() == 0) {
					String sql = "INSERT INTO inquiry_member VALUES (null, " + currentMember.Usn + ", " + date2 + ");";
					database.execSQL(sql);
					ServerApi.sendInquiryMessage(this, currentMember.Usn, groupSn, UserSession.getName(this));
				} else {
					cursor.moveToFirst();
					if (!date2.equals("" + cursor.getString(2))) {
						String sql = "UPDATE inquiry_member SET date = " + date2 + " WHERE usn = " + currentMember.Usn + ";";
						database.execSQL(sql);
						ServerApi.sendInquiryMessage(this, currentMember.Usn, groupSn, UserSession.getName(this));
					}
				}
				cursor.close();
			} catch (Exception e) {
				FamyCommonUtil.setLog("!!!!! Exception : " + e.getMessage());
			}
		}


		Date endDate = new Date();
		Calendar calDate = Calendar.getInstance();
		calDate.setTimeInMillis(currentMember.ValidDate);
		calDate.add(Calendar.DAY_OF_YEAR, 180);
	}

	// Fills the location info bar. When number is 0 or either coordinate is 0, it shows the
	// no-location text. Otherwise it shows the entry number, an accuracy dot and text, and starts
	// AddressLookupTask, whose result replaces the empty address text.
	private void showLocationInfo(int number, double lat, double lng, float acc, int battery)
	{
		TextView textNumber = (TextView) findViewById(R.id.text_location_number);
		TextView textAddress = (TextView) findViewById(R.id.text_location_address);
		TextView textAcc = (TextView) findViewById(R.id.text_location_accuracy);
		TextView iconAcc = (TextView) findViewById(R.id.icon_location_accuracy);
		ImageView iconView = (ImageView) findViewById(R.id.icon_roadview);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.info_window_home, null);
		TextView textBattery = (TextView) layout.findViewById(R.id.text_battery);

		textBattery.setText(battery + "%");
		textBattery.invalidate();

		if ((number == 0) || (lat == 0) || (lng == 0))
		{
			textNumber.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			iconAcc.setVisibility(View.GONE);
			textAddress.setText(getString(R.string.famy_string_0425));
			textAcc.setText("");
		}
		else
		{
			String acctext;

			textNumber.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			iconAcc.setVisibility(View.VISIBLE);
			textAddress.setText("");
			textNumber.setText("" + number);

			// Colours the dot by accuracy in metres: green at or below LOCATION_MIN_ACCURACY,
			// yellow above it, red above 200. With a threshold of 50, for example, 30 gives green,
			// 150 gives yellow and 350 gives red.
			if (acc > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY) {
				if (acc > 200) {
					iconAcc.setBackgroundResource(R.drawable.button_circle_red);
				} else {
					iconAcc.setBackgroundResource(R.drawable.button_circle_yellow);
				}

				acctext = getString(R.string.MainActivity_30) + " : " + acc + "m";
			}
			else
			{
				iconAcc.setBackgroundResource(R.drawable.button_circle_green);
				acctext = getString(R.string.MainActivity_31);
			}

			textAcc.setText(acctext);

			LatLng currentLocation = new LatLng(lat, lng);
			// The lookup runs in the background; its onPostExecute writes both the address view
			// and addressText.
			addressLookupTask = new AddressLookupTask();
			addressLookupTask.execute(currentLocation);

			// Road view is offered only on the Daum map, and the touch handler checks the current
			// map system again before opening RoadViewActivity.
			if (mapSystem.equals("GOOGLE")) {
				iconView.setVisibility(View.GONE);
			}

			iconView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("incomplete-switch")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing tints the icon and releasing clears the tint. Returning true for
					// ACTION_DOWN is what lets ACTION_UP reach this listener.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
							return true;
						case MotionEvent.ACTION_UP:
							((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

							if (MapDispatcher.getMapSystem(HomeActivity.this).equals("DAUM")) {
								Intent intent = new Intent(HomeActivity.this, RoadViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// These coordinates come from the last AddressLookupTask rather
								// than from the row, so they match the shown address once that
								// lookup has run.
								intent.putExtra("LATITUDE", selectedLatitude);
								intent.putExtra("LONGITUDE", selectedLongitude);
								startActivity(intent);
							}
							return true;
					}
					return false;
				}
			});
		}
	}
	
	// Replaces the location adapter with the server's entries for the day of time. page sets an
	// offset of 8640 entries, so page 2 asks for offset 17280. A PAGE_PREV row is put first when
	// page is above 0, and a PAGE_NEXT row last when a full page came back. selectLocation uses
	// these rows to turn pages.
	private void loadLocations(int memberUsn, long time, int page)
	{
		locationPage = page;
		lastLocationIndex = 0;

		// The old adapter is emptied before a new one is created and attached to the list.
		if (null != locationAdapter)
			locationAdapter.clear();

		ArrayList<LocationInfo> locations = new ArrayList<>();
		locationAdapter = new GpsLocationAdapter(this, R.layout.location_bar_list, locations, currentMember.Type);
		locationList.setAdapter(locationAdapter);

		// A time of 0 means now; MyLocationTask, MemberLocationTask, goHome and the push handler
		// pass 0.
		if (time == 0) {
			time = new Date().getTime();
		}

		ArrayList<LocationInfo> loc = ServerApi.getLocationInfo(this, memberUsn, time, 8640 * page);

		if (page > 0)
		{
			LocationInfo prev = new LocationInfo("PAGE_PREV", 0, 0, 0, 0, 0, "", 0, 0, 0, 0,"", 0);
			locationAdapter.add(prev);
		}

		for (int i = 0; i < loc.size(); i++)
		{
			// 시간 값이 없는 데이터는 현재 시간으로 채운다.
			if (loc.get(i).outDate == 0) {
				loc.get(i).outDate = new Date().getTime();
			}
			locationAdapter.add(loc.get(i));
		}

		// Added only when the page came back full, with 8640 or more entries; a shorter page means
		// nothing follows.
		if (loc.size() >= 8640)
		{
			LocationInfo next = new LocationInfo("PAGE_NEXT", 99999999, 0, 0, 0, 0, "", 0, 0, 0, 0,"", 0);
			locationAdapter.add(next);
		}

		// Stored so that PAGE_PREV and PAGE_NEXT reload the same day.
		locationDate = new Date(time);
	}

	// Shows location entry position. A value of -1 clears the info bar. A sentinel row loads the
	// adjacent page and recursively selects its first LOCATION entry. A real entry is marked,
	// drawn and described. POI markers are redrawn at the end of every path.
	private void selectLocation(int position, boolean animate)
	{
		if (position < 0) {
			showLocationInfo(0, 0, 0, 0, 0);
			return;
		}

		// Turning a page clears the map first. In route mode the new page's route is drawn before
		// the recursive call picks its first entry, passing animate through.
		if (locationAdapter.getItem(position).type.equals("PAGE_PREV")) {
			int index = -1;
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			loadLocations(memberUsn, locationDate.getTime(), locationPage - 1);

			if (menuMode == 4) {
				showAllRoutes();
			}

			if (locationAdapter.getCount() > 0) {
				if (locationAdapter.getCount() > 0) {
					for (int i = 0; i < locationAdapter.getCount(); i++) {
						if (locationAdapter.getItem(i).type.equals("LOCATION")) {
							index = i;
							break;
						}
					}
				}
			}

			selectLocation(index, animate);
		} else if (locationAdapter.getItem(position).type.equals("PAGE_NEXT")) {
			int index = -1;
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			loadLocations(memberUsn, locationDate.getTime(), locationPage + 1);

			if (menuMode == 4) {
				showAllRoutes();
			}

			if (locationAdapter.getCount() > 0) {
				if (locationAdapter.getCount() > 0) {
					for (int i = 0; i < locationAdapter.getCount(); i++) {
						if (locationAdapter.getItem(i).type.equals("LOCATION")) {
							index = i;
							break;
						}
					}
				}
			}

			selectLocation(index, animate);
		} else {
			// Picking an entry switches to mode 5, unless the full-route view (mode 4) is on; that
			// mode is kept so the route stays visible.
			if (menuMode != 4) {
				setMenuMode(5);
			}
			locationAdapter.selectedPosition = position;
			locationAdapter.notifyDataSetChanged();

			selectedLatLng = new LatLng(locationAdapter.getItem(position).latitude,
					locationAdapter.getItem(position).longitude);

			String deviceSetting = "";
			int battery = currentMember.Battery;

			// For GPER members, the battery comes from the entry and the device serial is passed
			// into the snippet. Other members use their current battery.
			if (currentMember.Type.equals("GPER")) {
				deviceSetting += currentMember.BleSn;
				battery = locationAdapter.getItem(position).battery;
			}

			// Entries with a zero coordinate only update the info bar, not the map.
			if ((locationAdapter.getItem(position).latitude != 0) && (locationAdapter.getItem(position).longitude != 0)) {
				// In route mode the map is not cleared. Markers are added for the previous
				// selection at lastLocationIndex and for the new one, on top of the drawn route.
				if (menuMode == 4) {
					setMapSystem("DAUM", selectedLatLng);

					if (animate)
						MapDispatcher.animateCamera(mapSystem, mapHolder, selectedLatLng, 0);

					String info = MapDispatcher.getInfoWindowSnippet(this, 3, locationAdapter.getItem(position).inDate, locationAdapter.getItem(position).outDate, deviceSetting, null, true, true, true, null, locationAdapter.getItem(position).accuracy, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).poiInfo, battery);

					Date dt = new Date(locationAdapter.getItem(position).inDate);
					// Whether the entry's hour is before 12 decides which of the two markers is
					// added with the flag argument set to true.
					if (dt.getHours() < 12) {
						MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(lastLocationIndex).latitude, locationAdapter.getItem(lastLocationIndex).longitude, locationAdapter.getItem(lastLocationIndex).index, currentMember.Name, info, true, false, false, currentMember.MarkerIndex);
						MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, currentMember.Name, info, false, false, false, currentMember.MarkerIndex);
					} else {
						MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(lastLocationIndex).latitude, locationAdapter.getItem(lastLocationIndex).longitude, locationAdapter.getItem(lastLocationIndex).index, currentMember.Name, info, false, false, false, currentMember.MarkerIndex);
						MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, currentMember.Name, info, true, false, false, currentMember.MarkerIndex);
					}
					MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(lastLocationIndex).latitude, locationAdapter.getItem(lastLocationIndex).longitude, locationAdapter.getItem(lastLocationIndex).index, currentMember.Name, info, false, false, false, currentMember.MarkerIndex);
					MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, currentMember.Name, info, true, false, false, currentMember.MarkerIndex);
				} else {
					// Outside route mode the map is only redrawn when animate is true. It is
					// cleared, zoomed to 13 when accuracy exceeds 1000 m and to 17 otherwise, and
					// then gets an accuracy circle and one marker. An accuracy of 1500, for
					// example, gives zoom 13.
					if (animate) {
						setMapSystem("DAUM", selectedLatLng);

						MapDispatcher.setMapClear(this, mapSystem, mapHolder);
						if (locationAdapter.getCount() > position) {
							if (locationAdapter.getItem(position).accuracy > 1000) {
								MapDispatcher.animateCamera(mapSystem, mapHolder, selectedLatLng, 13);
							} else {
								MapDispatcher.animateCamera(mapSystem, mapHolder, selectedLatLng, 17);
							}
						} else {
							MapDispatcher.animateCamera(mapSystem, mapHolder, selectedLatLng, 17);
						}

						String info = MapDispatcher.getInfoWindowSnippet(this, 3, locationAdapter.getItem(position).inDate, locationAdapter.getItem(position).outDate, deviceSetting, null, true, true, true, null, locationAdapter.getItem(position).accuracy, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).poiInfo, battery);
						MapDispatcher.addCircle(mapSystem, mapHolder, selectedLatLng, locationAdapter.getItem(position).accuracy);
						MapDispatcher.addMarkerPath(this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, currentMember.Name, info, true, false, false, currentMember.MarkerIndex);
					}
				}

				// Recorded in MapDispatcher so that showPoiMarkers and later map switches start
				// from this point.
				MapDispatcher.setLastLocation(selectedLatLng.latitude, selectedLatLng.longitude);
			}

			showLocationInfo(locationAdapter.getItem(position).index,
					locationAdapter.getItem(position).latitude,
					locationAdapter.getItem(position).longitude,
					locationAdapter.getItem(position).accuracy,
					locationAdapter.getItem(position).battery);
			// Kept for the marker pair that route mode draws on the next selection.
			lastLocationIndex = position;
		}

		showPoiMarkers();
	}

	// Throws a NullPointerException whose localized message names the setting when value is null.
	// setStartGcmRegister calls it before registering.
	private void requireConfig(Object value, String name)
	{
		if (value == null)
			throw new NullPointerException(getString(R.string.error_config, name));
	}
	
	// Shows the Google or the Daum view for a point, and does nothing while the activity is not
	// resumed. DAUM is kept only for a non-null, non-zero point that MapDispatcher.isDaumMapEnable
	// accepts, and only while daumMapReady is true. A null or zero point, or any other target,
	// falls back to the stored choice from MapDispatcher.getMapSystem. The method ends by
	// reapplying mapType to the chosen map.
	private void setMapSystem(String targetMap, LatLng latlng)
	{
		if (isResumed) {
			if (latlng == null || ((latlng.latitude == 0) ||
					(latlng.longitude == 0)) || !targetMap.equals("DAUM")) {
				targetMap = MapDispatcher.getMapSystem(HomeActivity.this);
			} else {
				if (!MapDispatcher.isDaumMapEnable(this, latlng.latitude, latlng.longitude)) {
					targetMap = "GOOGLE";
				}

				if (!daumMapReady) {
					targetMap = "GOOGLE";
				}
			}

			// The Google map is attached lazily; getMapAsync later delivers it to onMapReady.
			if (targetMap.equals("GOOGLE") && mapHolder.GOOGLE_MAP == null) {
				initGoogleMap();
			}

			Fragment gooMap = getFragmentManager().findFragmentById(R.id.map_google);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			RelativeLayout daumMap = (RelativeLayout) findViewById(R.id.map_daum);

			// Daum is a plain view toggled by visibility, while Google is a fragment shown or
			// hidden in a committed transaction. mapSystem is updated to match. A target other
			// than these two leaves mapSystem unchanged.
			if (targetMap.equals("GOOGLE")) {
				daumMap.setVisibility(View.GONE);
				transaction.show(gooMap);
				transaction.commit();

				mapSystem = "GOOGLE";
			} else if (targetMap.equals("DAUM")) {
				daumMap.setVisibility(View.VISIBLE);
				transaction.hide(gooMap);
				transaction.commit();

				mapSystem = "DAUM";
			}

			FamyCommonUtil.setLog("MapSystem.setMapType");
			MapDispatcher.setMapType(this, targetMap, mapHolder, mapType);
		}
	}

	// Shows at most one warning banner for the current member. With checkSetting, the flags are
	// recomputed: only one of device off, location off or wrong time can be set, in that priority,
	// plus Wi-Fi off. Display order is Wi-Fi, location, device, time. With show false, the banner
	// is just hidden.
	private void updateAlertBanner(boolean show, boolean checkSetting)
	{
		if (currentMember == null)
			return;

		if (checkSetting) {
			wifiOff = false;
			deviceOff = false;
			locationOff = false;
			timeWrong = false;
			alertType = "";
			if (!currentMember.DeviceStatus) { deviceOff = true;
			} else if (!currentMember.LocationStatus) {
				locationOff = true;
			} else if (!currentMember.TimeStatus) { timeWrong = true; }

			// Wi-Fi state is read from this phone, so it is checked only when the selected member
			// is yourself.
			if (UserSession.getUsn(this) == memberUsn) {
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (!wifiManager.isWifiEnabled()) {
					wifiOff = true;
				}
			}
		}

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_alert_message);
		if (!show)
		{
			layout.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout layoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
			TextView textTitle = (TextView) findViewById(R.id.text_alert_title);
			TextView textMessage = (TextView) findViewById(R.id.text_alert_message);
			TextView btnAction = (TextView) findViewById(R.id.btn_alert_action);
			ImageView btnClose = (ImageView) findViewById(R.id.btn_popup_close);
			boolean notice = false;

			layout.setVisibility(View.GONE);
			layoutBtn.setVisibility(View.GONE);

			textTitle.setText("");
			textMessage.setText("");

			if (wifiOff)
			{
				textTitle.setText(getString(R.string.famy_string_0175));
				layout.setVisibility(View.VISIBLE);
				textMessage.setText(getString(R.string.famy_string_0176));
				alertType = "WIFI";
				notice = true;
			}
			else if (locationOff)
			{
				layout.setVisibility(View.VISIBLE);
				textTitle.setText(getString(R.string.famy_string_0172));
				textMessage.setText(getString(R.string.famy_string_0082));
				alertType = "ZZZ";
				layoutBtn.setVisibility(View.VISIBLE);

				btnAction.setText(getString(R.string.famy_string_0084));
				btnAction.setClickable(true);
				// For the ko-KR language code the button opens a help page in the browser;
				// otherwise it opens the system location settings.
				btnAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UserSession.getLanguageCode(HomeActivity.this).equals("ko-KR")) {
							Uri uri = Uri.parse("http://blog.company.example/20202416049");
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else {
							Intent callGSPSettingIntent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(callGSPSettingIntent);
						}
					}
				});
				notice = true;
			}
			else if (deviceOff)
			{
				textTitle.setText(getString(R.string.famy_string_0173));
				layout.setVisibility(View.VISIBLE);
				textMessage.setText(getString(R.string.famy_string_0083));
				alertType = "OFF";
				notice = true;
			}
			else if (timeWrong)
			{
				textTitle.setText(getString(R.string.famy_string_0174));
				layout.setVisibility(View.VISIBLE);
				textMessage.setText(getString(R.string.famy_string_0132));
				alertType = "TIME";
				layoutBtn.setVisibility(View.VISIBLE);

				btnAction.setText(getString(R.string.MainActivity_3));
				btnAction.setClickable(true);
				btnAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callGSPSettingIntent = new Intent(
								android.provider.Settings.ACTION_DATE_SETTINGS);
						startActivity(callGSPSettingIntent);
					}
				});

				notice = true;
			}

			// Closing clears the flag of the banner shown and redraws without rechecking, so the
			// next flagged warning appears. With Wi-Fi and location both off, the Wi-Fi banner
			// shows first and the location banner follows after close.
			btnClose.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Keeps parent views from intercepting the gesture, so ACTION_UP reaches this
					// handler.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
							if (alertType.equals("WIFI"))
								wifiOff = false;
							else if (alertType.equals("OFF"))
								deviceOff = false;
							else if (alertType.equals("ZZZ"))
								locationOff = false;
							else if (alertType.equals("TIME"))
								timeWrong = false;

							updateAlertBanner(true, false);

							break;
						default:
							((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
							break;
					}
					return true;
				}
				});
			// With no flag set, the banner stays hidden.
			if (!notice)
				layout.setVisibility(View.GONE);
		}
	}
	
	// Creates the Daum MapView once and registers this activity for its map and POI callbacks. It
	// then inserts the view into the map_daum container and starts the Google map, whose ready
	// callback drives the rest of startup.
	private void initDaumMap()
	{
		ViewGroup view = (ViewGroup)findViewById(R.id.map_daum);

		if (null == mapHolder.DAUM_MAP)
		{
			mapHolder.DAUM_MAP = new MapView(this);
		}
		MapDispatcher.initMap(this, "DAUM", mapHolder, 1);

		mapHolder.DAUM_MAP.setMapViewEventListener(this);
		mapHolder.DAUM_MAP.setPOIItemEventListener(this);

		view.addView (mapHolder.DAUM_MAP);
		initGoogleMap();
	}

	// Asynchronous: onMapReady receives the map when it is ready.
	private void initGoogleMap()
	{
		MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_google));
		mapFragment.getMapAsync(this);
	}

	private void onMapsReady() {
	}

	// Builds the home screen once groups are loaded. It installs the menu listeners, shows the
	// expiring-item alert, selects the group stored in groupSn, loads the banner ad and pushes a
	// screen event. The member list is rebuilt again one second later. Any exception relaunches
	// the app and kills this process.
	private void startMainScreen()
	{
		try {
			setMenuListener();
			checkMyItem();
			setProgressIcon(true);
			// getGroupIndex maps groupSn, taken from the launch intent, to a list index;
			// setGroupSelect then runs goHome.
			setGroupSelect(ServerApi.getGroupIndex(groupSn));
			loadAdBanner();

			TagManager.getInstance(this).getDataLayer().push(
					DataLayer.mapOf("event", "openScreen", "screenName", "MainActivity_event_tag"));

			// Posted 1000 ms later on the main thread. It also hides the progress icon shown just
			// above.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshMemberList();
					setProgressIcon(false);
				}
			}, 1000);

			ImageView icon = (ImageView) findViewById(R.id.menu_offline);
			icon.setVisibility(View.GONE);
			// In offline mode the offline icon is shown with its frame animation started.
			if (FamyApplication.offline) {
				icon.setVisibility(View.VISIBLE);
				icon.setBackgroundResource(R.drawable.offline_icon);

				AnimationDrawable animationDrawable = (AnimationDrawable) icon.getBackground();
				animationDrawable.start();
			}

		} catch (Exception e) {
			Intent i = getPackageManager().
			getLaunchIntentForPackage("com.vellario.android.famy.international");
			startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void loadAdBanner()
	{
		LinearLayout layout = (LinearLayout)findViewById(R.id.AdViewBanner);
		FamyCommonUtil.showBannerAd(activeActivity, this, layout, 1);
	}
	
	// Adds POI markers around the last map location when the server setting enables them. A
	// missing point, a zero coordinate or an accuracy below 9 drops the cache. Otherwise the list
	// is fetched on first use, or after a move of 10000 m or more from the last fetch point: 12 km
	// away refetches, while 3 km reuses the cached list.
	private void showPoiMarkers()
	{
		if (AppConfig2.SERVER_SETTINGS.IS_SHOW_POI_INFO) {
			GeoPoint p = MapDispatcher.getLastLocation(mapSystem, mapHolder);
			if ((null == p) || (p.accuracy < 9) || (0 == p.latitude) || (0 == p.longitude)) {
				poiList = null;
				lastPoiLatLng = null;
			} else {
				if (lastPoiLatLng == null) {
					poiList = ServerApi.getPoiList(this, 0, p.latitude, p.longitude);
					lastPoiLatLng = new LatLng(p.latitude, p.longitude);
				} else {
					float[] distance = new float[2];
					// distanceBetween writes the distance in metres into distance[0].
					Location.distanceBetween(p.latitude, p.longitude, lastPoiLatLng.latitude, lastPoiLatLng.longitude, distance);
					if (distance[0] >= 10000) {
						poiList = ServerApi.getPoiList(this, 0, p.latitude, p.longitude);
						lastPoiLatLng = new LatLng(p.latitude, p.longitude);
					}
				}
			}

			if (poiList != null && poiList.size() > 0) {
				ArrayList<MarkerData> poiData = new ArrayList<>();
				// Every POI marker shares one snippet JSON whose fields are all empty; a
				// JSONException is only printed.
				JSONObject obj = new JSONObject();

				try {
					obj.put("Profile", "");
					obj.put("PinCode", "");
					obj.put("Status", "");
					obj.put("Time", "");
					obj.put("Accuracy", "");
					obj.put("Address", "");
					obj.put("Version", "");
					obj.put("POIInfo", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (int i=0; i < poiList.size(); i++) {
					int image = R.drawable.icon_basic;
					// POIs of type MERS get their own icon; all others get the basic icon.
					if (poiList.get(i).poiType.equals("MERS")) {
						image = R.drawable.marker_mers;
					}
					MarkerData data = new MarkerData();

					data.type = 2;
					data.latitude = poiList.get(i).latitude;
					data.longitude = poiList.get(i).longitude;
					data.title = poiList.get(i).poiName;
					data.snippet = obj.toString();
					data.address = poiList.get(i).poiInfo;
					data.index = 0;
					data.icon = null;
					data.status = image;
					data.isPoi = true;
					poiData.add(data);
				}

				MapDispatcher.addMarkerPoiArray(this, mapSystem, mapHolder, poiData);
			}
		}
	}

	// Toggles the full-route view. Leaving mode 4 returns to mode 3 and reselects the first
	// LOCATION entry with animation. Entering mode 4 draws every point and marks the first entry
	// without moving the camera.
	private void showFullPath()
	{
		int index = -1;
		if (locationAdapter.getCount() > 0) {
			if (locationAdapter.getCount() > 0) {
				for (int i = 0; i < locationAdapter.getCount(); i++) {
					if (locationAdapter.getItem(i).type.equals("LOCATION")) {
						index = i;
						break;
					}
				}
			}
		}

		if (menuMode == 4) {
			setMenuMode(3);
			selectLocation(index, true);
		} else {
			setMenuMode(4);
			showAllRoutes();
			selectLocation(index, false);

			// Hides the progress icon on the main looper once the route has been queued.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					setProgressIcon(false);
				}
			});
		}
	}

	// Updates two status texts for a member other than yourself: a GPER validity warning and the
	// fake-location indicator. When currentMember is null it falls back to your own info. Without
	// a group it does nothing.
	private void updateFakeLocationStatus() {
		if (currentMember == null) {
			currentMember = UserSession.getMyInfo(this);

			if (currentMember == null)
				return;
		}

		if (currentGroup == null)
			return;

		TextView textStatus = (TextView) findViewById(R.id.text_alert_location_fake);
		TextView textGperStatus = (TextView) findViewById(R.id.text_alert_gper_valid_date);

		textStatus.setVisibility(View.GONE);
		textGperStatus.setVisibility(View.GONE);

		if (memberUsn != UserSession.getUsn(this)) {
			if (!currentMember.Type.equals("NORMAL")) {
				if (currentMember.Type.equals("GPER")) {
					// No premium time left and a status other than CANCEL shows the expired text.
					// Otherwise the same five-day pre-expiry test as in selectMember applies, here
					// using ValidDate only.
					if (currentMember.PremiumRemain == 0 && !currentMember.ProvisionStatus.equals("CANCEL")) {
						textGperStatus.setVisibility(View.VISIBLE);
						textGperStatus.setText(getString(R.string.famy_string_0410));
						textGperStatus.invalidate();
					} else {
						if (currentMember.ValidDate < new Date().getTime() + 432000000 && currentMember.ValidDate > new Date().getTime()) {
							ServerResponse subOnline = ServerApi.getIsSubscription(this, currentMember.BleSn, "");
							if (subOnline.Message.equals("C")) {
							} else {
								ServerResponse res = ServerApi.getAutoRebuy(this, currentMember.BleSn);
								boolean display = false;

								if (!res.IsOk) {
									display = true;
								} else {
									if (res.IsOk && UserSession.getBalance(this) < Integer.parseInt(res.Message)) {
										display = true;
									}
								}

								if (display) {
									// Date.getMonth is zero-based, so 1 is added for display.
									String validDateMonth = (new Date(currentMember.ValidDate).getMonth() + 1) + "";
									String validDateDay = new Date(currentMember.ValidDate).getDate() + "";

									textGperStatus.setVisibility(View.VISIBLE);
									textGperStatus.setText(getApplicationContext().getString(R.string.famy_string_0572, validDateMonth, validDateDay));
									textGperStatus.invalidate();
								}
							}
						}
					}
				}
			}

			// The fake-location row is shown only online, and only when the group holds the
			// FUNC_LOCATION_FAKE_DETECT item for this member. DeviceSettings decides which of the
			// two texts appears.
			if (!FamyApplication.offline && ServerApi.getInventoryInfo(this, "FUNC_LOCATION_FAKE_DETECT", groupSn ,memberUsn) != null)
			{
				textStatus.setVisibility(View.VISIBLE);
				if (FamyCommonUtil.isFakeLocation(currentMember.DeviceSettings))
				{
					textStatus.setText(getString(R.string.famy_string_0341));
				}
				else
				{
					textStatus.setText(getString(R.string.famy_string_0340));
				}
			}

		}

		lastMemberUsn = memberUsn;

	}

	// Rebuilds the member adapter from groups. Without a group it holds only you. In GPER mode it
	// gathers GPER members other than you from every group whose validDate is C. Otherwise it
	// lists the accepted members of the selected group and puts you last, flagging the row that
	// matches memberUsn.
	private void refreshMemberList() {

		if (currentGroup == null) {
			ArrayList<MemberInfo> emptyList = new ArrayList<>();
			memberAdapter = new MemberListAdapter2(this,
					R.layout.family_bar_list, emptyList);
			memberList.setAdapter(memberAdapter);
			memberAdapter.add(UserSession.getMyInfo(this));
		} else {

			ArrayList<MemberInfo> members = new ArrayList<>();

			if (mIsGper) {
				ArrayList<MemberInfo> emptyList = new ArrayList<>();
				memberAdapter = new MemberListAdapter2(this,
						R.layout.family_bar_list, emptyList);
				memberList.setAdapter(memberAdapter);

				for (int j = 0; j < groups.size(); j++) {
					if (groups.get(j).validDate.equals("C")) {
						members = groups.get(j).members;

						for (int k = 0; k < members.size(); k++) {
							if ((UserSession.getUsn(this) != members.get(k).Usn) && members.get(k).Type.equals("GPER")) {
								// A linear scan by Usn, so a member who belongs to several groups
								// is added only once.
								boolean hasMemeber = false;
								for (int l = 0; l < emptyList.size(); l++) {
									if (members.get(k).Usn == emptyList.get(l).Usn) {
										hasMemeber = true;
									}
								}
								if (!hasMemeber) {
									emptyList.add(members.get(k));
								}
							}
						}
					}
				}

			} else {

				ArrayList<MemberInfo> emptyList = new ArrayList<>();
				memberAdapter = new MemberListAdapter2(this,
						R.layout.family_bar_list, emptyList);
				memberList.setAdapter(memberAdapter);
				for (int i = 0; i < groups.size(); i++) {
					// If no group with validDate C matches groupSn, members stays empty and the
					// bar shows no one.
					if (groupSn == groups.get(i).usn && groups.get(i).validDate.equals("C")) {
						members = groups.get(i).members;
					}
				}

				for (int j = 0; j < members.size(); j++) {
					if (UserSession.getUsn(this) != members.get(j).Usn && members.get(j).Status.equals("C")) {
						if (members.get(j).Usn == memberUsn) {
							members.get(j).IsSelect = true;
						}
						memberAdapter.add(members.get(j));
					}
				}

				// Your own row goes last, and its Status is not checked.
				for (int j = 0; j < members.size(); j++) {
					if (UserSession.getUsn(this) == members.get(j).Usn) {
						if (UserSession.getUsn(this) == memberUsn) {
							members.get(j).IsSelect = true;
						}
						memberAdapter.add(members.get(j));
					}
				}
			}

		}




		memberAdapter.notifyDataSetChanged();
	}

	// Draws the whole route of the loaded page. Each LOCATION entry with non-zero coordinates gets
	// a marker and a polyline point. The map is switched and scaled around those points and the
	// list selection is cleared. When online it also starts a background geocode of the first
	// point. It does nothing without a group or an adapter.
	private void showAllRoutes() {
		if (currentGroup == null)
			return;

		if (locationAdapter == null)
			return;

		if (locationAdapter.getCount() > 0) {

			ArrayList<LatLng> points = new ArrayList<LatLng>();
			ArrayList<MarkerData> makers = new ArrayList<MarkerData>();

			int count = 0;
			for (int i = 0; i < locationAdapter.getCount(); i++) {
				if (locationAdapter.getItem(i).type.equals("LOCATION")) {

					if ((locationAdapter.getItem(i).longitude == 0)
							|| (locationAdapter.getItem(i).latitude == 0)) {
						continue;
					}
					String info = MapDispatcher.getInfoWindowSnippet(this, 4, locationAdapter.getItem(i).inDate,
							locationAdapter.getItem(i).outDate, null, null, true, true,
							true, null, locationAdapter.getItem(i).accuracy,
							locationAdapter.getItem(i).latitude, locationAdapter.getItem(i).longitude,
							locationAdapter.getItem(i).poiInfo,
							locationAdapter.getItem(i).battery);

					MarkerData data = new MarkerData();
					data.latitude = locationAdapter.getItem(i).latitude;
					data.longitude = locationAdapter.getItem(i).longitude;
					data.title = currentMember.Name;
					data.snippet = info;
					data.address = "";
					data.index = locationAdapter.getItem(i).index;
					data.icon = null;

					makers.add(data);

					LatLng point = new LatLng(locationAdapter.getItem(i).latitude,
							locationAdapter.getItem(i).longitude);
					points.add(point);
					count++;
				}
			}

			if (count > 0) {
				// The first point is the reference for setScaledLocation and setMapAutoScale. The
				// returned point decides whether Daum can show the route, and it becomes
				// selectedLatLng.
				LatLng center = new LatLng(points.get(0).latitude,
						points.get(0).longitude);

				GeoPoint p = MapDispatcher.setScaledLocation(points, center);
				final LatLng daumCenter = new LatLng(p.latitude, p.longitude);

				setMapSystem("DAUM", daumCenter);
				MapDispatcher.setMapClear(this, mapSystem, mapHolder);
				// One inDate per adapter row, sentinel rows included, is handed to MapDispatcher
				// before the markers are added.
				long[] date = new long[locationAdapter.getCount()];
				for (int i = 0; i < locationAdapter.getCount(); i++) {
					date[i] = locationAdapter.getItem(i).inDate;
				}

				MapDispatcher.setDate(date);
				MapDispatcher.addMarkerArray(this, mapSystem, mapHolder, makers);
				MapDispatcher.addPolyline(mapSystem, mapHolder, points);
				MapDispatcher.setMapAutoScale(this, mapSystem, mapHolder, points, center);

				selectedLatLng = daumCenter;

				MapDispatcher.setLastLocation(daumCenter.latitude,
						daumCenter.longitude);

				locationAdapter.selectedPosition = -1;
				locationAdapter.notifyDataSetChanged();

				if (!FamyApplication.offline && (center.latitude != 0) && (center.longitude != 0)) {
					// The geocode runs off the main thread. From Honeycomb on it uses the thread
					// pool, so it does not queue behind other AsyncTasks, which run serially by
					// default there.
					class AddressTask extends
							AsyncTask<Void, Void, String[]> {

						@Override
						protected String[] doInBackground(Void... params1) {

							MapDispatcher.getGeoCodeAddress(HomeActivity.this, center.latitude,
									center.longitude, true);

							return null;
						}

						@Override
						protected void onPostExecute(String[] result) {
							super.onPostExecute(result);
						}

					}
					AddressTask task = new AddressTask();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						task.execute();
					}
				}
			}

		}

		showPoiMarkers();
	}

	// Writes a new last position into every cached MemberInfo with this usn in all groups, because
	// a member can belong to several. date becomes the in date and the time of this call becomes
	// the out date. groups must already be loaded.
	public static void setFamilyLocationUpdate(int usn, double lat, double lng, long date) {
		long outDate = new Date().getTime();

		for (int i = 0; i < groups.size(); i++) {
			for (int j = 0; j < groups.get(i).members.size(); j++) {
				if (groups.get(i).members.get(j).Usn == usn) {
					groups.get(i).members.get(j).LastLatitude = lat;
					groups.get(i).members.get(j).LastLongitude = lng;
					groups.get(i).members.get(j).LastLocationInDate = date;
					groups.get(i).members.get(j).LastLocationOutDate = outDate;
				}
			}
		}
	}

	// Reverse-geocodes one point in the background, then puts the address into the address text
	// view and addressText on the main thread.
	@SuppressWarnings("rawtypes")
	private class AddressLookupTask extends AsyncTask<LatLng, Void, String[]> {
		String address;

		public AddressLookupTask() {

		}

		@Override
		protected String[] doInBackground(LatLng... latlng) {
			address = MapDispatcher.getGeoCodeAddress(HomeActivity.this, latlng[0].latitude, latlng[0].longitude, false);
			// Written from the worker thread; the road-view and navigation buttons read these
			// coordinates later.
			selectedLatitude = latlng[0].latitude;
			selectedLongitude = latlng[0].longitude;
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			TextView vAddress = (TextView) findViewById(R.id.text_location_address);

			vAddress.setText(address);
			addressText = address;

			super.onPostExecute(result);
		}
	}

	// Requests fresh locations for each other member of the current group who has a non-zero
	// ValidDate and Mode 0, and stores any returned batches. It then records the request time for
	// the group, dismisses the progress dialog and returns to the home view.
	@SuppressWarnings("rawtypes")
	private class GroupLocationTask extends AsyncTask<Void, Void, String[]> {
		HomeActivity activity;

		@Override
		protected String[] doInBackground(Void... params) {
            for (int i = 0; i < currentGroup.members.size(); i++) {
                if ((currentGroup.members.get(i).ValidDate != 0) && (currentGroup.members.get(i).Usn != UserSession.getUsn(activity)) && (currentGroup.members.get(i).Mode == 0)) {
                    long lastLocationDate = FamyCommonUtil.getLastLocationtDate(activity, currentGroup, memberUsn);
                    LocationResponse response = ServerApi.requestLocation(activity, groupSn, UserSession.getUsn(activity),
                        UserSession.getName(activity), currentGroup.members.get(i).Usn, "C", lastLocationDate, currentGroup.members.get(i).LocationDays);
                    if (i >= currentGroup.members.size()) {
                        return null;
                    }
                    if ((response != null) && (response.locations.size() > 0)) {
                        ServerApi.updateMemberProtectionLocation(activity, groupSn, currentGroup.members.get(i).Usn, response.fromDate, response.toDate, response.locations);
                    }
                }
			}

			// Stored under LAST_REQUEST_GROUP_LOCATION_TIME_ followed by the group serial.
			prefsEditor.putLong("LAST_REQUEST_GROUP_LOCATION_TIME_" + currentGroup.usn, new Date().getTime());
			prefsEditor.commit();
			
			return null;
		}


		@Override
		protected void onPostExecute(String[] result) {
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();

			activity.setProgressIcon(false);
			activity.goHome();

			super.onPostExecute(result);
		}
	}

	// Refreshes your own position. onPreExecute starts location updates, the background step
	// waits, and onPostExecute draws the result only if you are still viewing yourself in mode 2.
	@SuppressWarnings("rawtypes")
	private class MyLocationTask extends AsyncTask<Void, Void, String[]> {

		public MyLocationTask() {

		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// A fixed 10000 ms wait gives the updates started in onPreExecute time to produce
				// a fix.
				Thread.sleep(10000);
			} catch (InterruptedException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (UserSession.getUsn(HomeActivity.this) == memberUsn) {

				if (menuMode == 2) {
					Location location = LocationHelper.getCurrentLocation(HomeActivity.this);
					// When the device has no fix, the server's last known location is used if it
					// has one, and is drawn with a circle and a marker.
					if (location == null) {
						LocationInfo info = ServerApi.getMyLocation(HomeActivity.this, memberUsn);
						loadLocations(memberUsn, 0, 0);
						if (info != null) {
							setFamilyLocationUpdate(memberUsn, info.latitude, info.longitude, info.inDate);
							String snippet = MapDispatcher
								.getInfoWindowSnippet(HomeActivity.this, 2, info.inDate, info.outDate,
									currentMember.Profile, UserSession.getPinCode(),
									currentMember.DeviceStatus, currentMember.LocationStatus,
									currentMember.TimeStatus, null, info.accuracy, info.latitude, info.longitude,
									info.poiInfo, currentMember.Battery);
							LatLng pos = new LatLng(info.latitude, info.longitude);
							setMapSystem("DAUM", pos);

							MapDispatcher.setMapClear(
									HomeActivity.this,
									mapSystem, mapHolder);
							MapDispatcher.addCircle(mapSystem, mapHolder, pos, info.accuracy);
							MapDispatcher.moveThere(
									HomeActivity.this,
									mapSystem,
									mapHolder,
									info.latitude,
									info.longitude,
									info.accuracy,
									currentMember.ImgMarker,
									currentMember.Name,
									snippet, true, false, true, true,
									currentMember.MarkerIndex, currentMember.Type);

							selectedLatLng = pos;
							MapDispatcher.setLastLocation(selectedLatLng.latitude,
									selectedLatLng.longitude);
						}
					} else {
						// Both stored coordinates at zero means the session has no position yet,
						// so it is refreshed. A device or location status that is off refreshes
						// the session, the groups and the member list.
						if (UserSession.getMyInfo(HomeActivity.this).LastLatitude == 0 &&
								UserSession.getMyInfo(HomeActivity.this).LastLongitude == 0) {
							UserSession.RefreshSession(HomeActivity.this, "UPDATE");
						} else {
							if (!UserSession.getMyInfo(HomeActivity.this).DeviceStatus ||
								!UserSession.getMyInfo(HomeActivity.this).LocationStatus) {
								// 상태가 변경된 경우 업데이트 하고 새로고침.
								UserSession.RefreshSession(HomeActivity.this, "UPDATE");
								ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
								currentMember = UserSession.getMyInfo(HomeActivity.this);
								refreshMemberList();
							}
						}

						// With currentMember null, the camera only moves to the fix at zoom 17,
						// without markers.
						if (currentMember == null) {
							LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

							MapDispatcher.moveCamera(mapSystem, mapHolder, pos, 17);
						} else {
							loadLocations(memberUsn, 0, 0);
							setFamilyLocationUpdate(memberUsn, location.getLatitude(),
									location.getLongitude(), location.getTime());
							String title = currentMember.Name;
							String snippet = "(V" + currentMember.Version;

							// Members in realtime mode get a suffix on the marker title.
							if (currentMember.LocationRealtime)
								title = title + " - " + getString(R.string.famy_string_0020);

							snippet = MapDispatcher.getInfoWindowSnippet(HomeActivity.this, 1, location.getTime(),
									location.getTime(),
									currentMember.Profile, UserSession.getPinCode(),
									currentMember.DeviceStatus, currentMember.LocationStatus,
									currentMember.TimeStatus, snippet, location.getAccuracy(),
									location.getLatitude(), location.getLongitude(), "", currentMember.Battery);
							LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
							setMapSystem("DAUM", pos);
							MapDispatcher.setMapClear(HomeActivity.this,
									mapSystem, mapHolder);
							MapDispatcher.addCircle(mapSystem, mapHolder, pos,
									location.getAccuracy());
							MapDispatcher.moveThere(HomeActivity.this, mapSystem, mapHolder,
									location.getLatitude(), location.getLongitude(),
									location.getAccuracy(),
									currentMember.ImgMarker, title, snippet, true,
									false, true, true, currentMember.MarkerIndex, currentMember.Type);

							selectedLatLng = pos;
							MapDispatcher.setLastLocation(selectedLatLng.latitude,
									selectedLatLng.longitude);
						}
					}

					// The dialog is dismissed only when the member and mode checks above passed.
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			MyLocationService.startLocationUpdate(HomeActivity.this, AppConfig2.SERVER_SETTINGS.LOCATION_ENGINE_1ST, -1, 5000);
		}

	}

	// Asks the server for the selected member's current location and stores it. On the main thread
	// it then reloads and selects that location, records the request time for throttling, and
	// refreshes banners and member info.
	@SuppressWarnings("rawtypes")
	private class MemberLocationTask extends AsyncTask<Void, Void, String[]> {
		LocationResponse result;

		public MemberLocationTask() {
			result = null;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Nothing is requested when the selected member is yourself; result stays null and
			// onPostExecute shows the failure text.
			if (memberUsn != UserSession.getUsn(HomeActivity.this)) {
				long lastLocationDate = FamyCommonUtil.getLastLocationtDate(HomeActivity.this, currentGroup, memberUsn);
				LocationResponse res = ServerApi.requestLocation(HomeActivity.this, groupSn, UserSession.getUsn(HomeActivity.this),
						UserSession.getName(HomeActivity.this), memberUsn, "C", lastLocationDate, currentMember.LocationDays);

				result = res;

				if (res != null) {
					long time = new Date().getTime();
					database = FamilyDatabaseHelper.getInstance(HomeActivity.this).getWritableDatabase();

					// For a Mode 2 member, a local message row is inserted, with the localized
					// description bound as a parameter.
					if (currentMember.Mode == 2) {
						String description = getString(R.string.MainActivity_65);
						String sql = "INSERT INTO message VALUES (null, "
								+ groupSn
								+ ", " + UserSession.getUsn(HomeActivity.this) + ", "
								+ memberUsn
								+ ", 13001, 20001, '', '', ?, " + time + " , 0, 0 )";
						database.execSQL(sql, new Object[] { description });
					}

					// Positions are stored only for an OK answer with non-zero coordinates.
					// resultType 0 carries a batch of protection locations; any other type carries
					// a single point.
					if ((res.isOk) && (res.latitude != 0) && (res.longitude != 0)) {
						if (res.resultType == 0) {
							ServerApi.updateMemberProtectionLocation(HomeActivity.this, groupSn, memberUsn, res.fromDate, res.toDate, res.locations);
						} else {
							ServerApi.updateMemberLocation(HomeActivity.this, res.accuracy, groupSn, memberUsn, res.latitude, res.longitude, res.fromDate, res.toDate, res.locationTime, "");
						}

						setFamilyLocationUpdate(memberUsn, res.latitude, res.longitude, res.locationTime);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The view always ends in mode 3, the other-member view.
			setMenuMode(3);
			String msg;

			if (this.result != null) {
				msg = getString(R.string.MainActivity_64, currentMember.Name);

				if ((this.result.isOk) && (this.result.latitude != 0) && (this.result.longitude != 0)) {
					loadLocations(memberUsn, 0, 0);

					int index2 = -1;
					if (locationAdapter.getCount() > 0) {
						for (int i = 0; i < locationAdapter.getCount(); i++) {
							if (locationAdapter.getItem(i).type.equals("LOCATION")) {
								index2 = i;
								break;
							}
						}
					}

					selectLocation(index2, true);
				}
				// Written only when the server answered, so a failed request does not start the
				// LOCATION_MIN_REALTIME wait checked in selectMember.
				prefsEditor.putLong("LAST_REQUEST_LOCATION_TIME_" + memberUsn, new Date().getTime());
				prefsEditor.commit();
			} else {
				msg = getString(R.string.MainActivity_66);
			}

			if (progressDialog != null)
				progressDialog.dismiss();

			if (currentMember.Mode == 2) {
				FamyCommonUtil.setToastMessage(HomeActivity.this, msg);
			}

			showPoiMarkers();

			updateAlertBanner(true, true);

			// Outside GPER mode the member is reloaded from the server, so the fake-location text
			// below uses fresh settings.
			if (!mIsGper) {
				currentMember = ServerApi.getMemberInfo(HomeActivity.this, true, groupSn, memberUsn);
			}

			updateFakeLocationStatus();


			super.onPostExecute(result);
		}

	}

	// Receives the Google map and installs its listeners when MapDispatcher.initMap succeeds. Once
	// MapDispatcher.mapReady is set, it runs InitTask, which loads server settings, session and
	// groups before startMainScreen. A server status that is neither available nor OFFLINE leads
	// to an alert whose OK button kills the process.
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		mapHolder.GOOGLE_MAP = googleMap;

		if (MapDispatcher.initMap(this, "GOOGLE", mapHolder, 1))
			setGoogleMapListener();

		if (MapDispatcher.mapReady) {
			onMapsReady();

			class InitTask extends AsyncTask<Void, Void, String[]> {
				@Override
				protected String[] doInBackground(Void... arg0) {
					if (FamyApplication.serverStatus.available) {
						ServerApi.resetServerSettings(HomeActivity.this);
						ServerApi.checkLocalDatabase(HomeActivity.this);
						// A usn of 0 or less means no session. The session is refreshed once, and
						// the activity finishes if there is still no usn.
						if (UserSession.getUsn(HomeActivity.this) <= 0) {
							UserSession.RefreshSession(HomeActivity.this, "UPDATE");
						}
						if (UserSession.getUsn(HomeActivity.this) <= 0) {
							finish();
						}
						if (ServerApi.getFamilyGroup(HomeActivity.this) == null)
							ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
						groups = ServerApi.getFamilyGroup(HomeActivity.this);

						// 최초 실행한 경우 패스워드를 초기화한다.
						if (prefs.getInt("LOGIN_COUNT", 0) == 0) {
							if (!UserSession.getMyInfo(HomeActivity.this).Password.equals("")) {
								ServerApi.changeMemberPassword(HomeActivity.this, UserSession.getUsn(HomeActivity.this), "RESET", "", "");
							}
						}
					} else if (FamyApplication.serverStatus.type.equals("OFFLINE")) {
						groups = ServerApi.getFamilyGroup(HomeActivity.this);
					}

					return null;
				}

				@Override
				protected void onPostExecute(String[] result) {
					// The OFFLINE status still starts the screen, using the cached groups loaded
					// in the background step.
					if (FamyApplication.serverStatus.available || FamyApplication.serverStatus.type.equals("OFFLINE")) {
						startMainScreen();
					} else {
						String msg = FamyApplication.serverStatus.message;
						new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(msg)
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								})
								.show();
					}

					FamyCommonUtil.showUninstallPrompt(HomeActivity.this);
				}
			}

			new InitTask().execute();
		}
	}

	@Override
	public void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint) {

	}

	// Marks the Daum map as ready; setMapSystem falls back to Google while this flag is false.
	@Override
	public void onMapViewInitialized(MapView mapView) {
		daumMapReady = true;
	}

	@Override
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {

	}

	@Override
	public void onMapViewZoomLevelChanged(MapView mapView, int i) {

	}

	@Override
	public void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint) {

	}

	@Override
	public void onMapViewLongPressed(MapView mapView, MapPoint mapPoint) {

	}

	@Override
	public void onMapViewDragStarted(MapView mapView, MapPoint mapPoint) {

	}

	@Override
	public void onMapViewDragEnded(MapView mapView, MapPoint mapPoint) {

	}

	@Override
	public void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint) {

	}

	// For items tagged 2 that carry a MarkerData user object, a marker with the item's title,
	// address and icon is added again 300 ms later on the main thread.
	@Override
	public void onPOIItemSelected(MapView mapView, MapPOIItem mapPOIItem) {
		if (mapPOIItem.getTag() == 2) {
			final MarkerData data = (MarkerData)mapPOIItem.getUserObject();

			if (null != data) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MapDispatcher.addMarker(HomeActivity.this,
								HomeActivity.mapSystem,
								HomeActivity.mapHolder,
								data.latitude, data.longitude, data.title, data.address, data.status);
					}
				}, 300);
			}
		}

		if (mapPOIItem.getCustomCalloutBalloon() == null) {
		}
	}

	// Opens road view at the coordinates of the item whose callout balloon was touched.
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem, MapPOIItem.CalloutBalloonButtonType calloutBalloonButtonType) {
		Intent intent = new Intent(HomeActivity.this, RoadViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LATITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().latitude);
		intent.putExtra("LONGITUDE", mapPOIItem.getMapPoint().getMapPointGeoCoord().longitude);
		startActivity(intent);
	}

	@Override
	@Deprecated
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem mapPOIItem) {
	}

	@Override
	public void onDraggablePOIItemMoved(MapView mapView, MapPOIItem mapPOIItem, MapPoint mapPoint) {

	}

	public void setDaumMapListener() {

	}

	// Installs the Google map listeners. The camera and click listeners do nothing, marker clicks
	// are consumed, and a long press can store or clear a virtual location.
	public void setGoogleMapListener() {
		if (mapHolder.GOOGLE_MAP != null) {
			mapHolder.GOOGLE_MAP.setOnCameraChangeListener(new OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition position) {
				}
			});
			mapHolder.GOOGLE_MAP.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
				}
			});
			mapHolder.GOOGLE_MAP
					.setOnMapLongClickListener(new OnMapLongClickListener() {
						@Override
						public void onMapLongClick(final LatLng point) {
							// Offered only to one fixed user number or when the app info is
							// PREMIUM. The coordinates are saved as strings under
							// VIRTUAL_LOCATION_LATITUDE and VIRTUAL_LOCATION_LONGITUDE.
							if (UserSession.getUsn(HomeActivity.this) == 10000001 || UserSession.getAppInfo(HomeActivity.this).equals("PREMIUM")) {
								new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage("가상위치설정 안내")
								.setPositiveButton("가상위치설정", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										prefsEditor.putString("VIRTUAL_LOCATION_LATITUDE", point.latitude + "");
										prefsEditor.putString("VIRTUAL_LOCATION_LONGITUDE", point.longitude + "");
										prefsEditor.commit();
										FamyCommonUtil.setToastMessage(HomeActivity.this, "가상위치를 설정하였습니다.");
									}
								})
								.setNeutralButton("가상위치해제", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										prefsEditor.remove("VIRTUAL_LOCATION_LATITUDE");
										prefsEditor.remove("VIRTUAL_LOCATION_LONGITUDE");
										prefsEditor.commit();
										FamyCommonUtil.setToastMessage(HomeActivity.this, "가상위치설정을 해제하였습니다.");
									}
								})
								.setNegativeButton("취소", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
							}
						}
					});
			mapHolder.GOOGLE_MAP.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Returning true consumes the click, so the map's default marker behaviour
					// does not run.
					return true;
				}
			});
		}
	}
	
	// Selects the group at selectIndex, resets the member to yourself, persists the index and,
	// unless your provision status is CANCEL or STOP1, calls goHome. An index past the end becomes
	// 0, so with 2 groups an index of 3 selects group 0. With no groups, the group is cleared and
	// the no-group text is shown.
	public void setGroupSelect(int selectIndex)
	{
		if ((groups != null) && (groups.size() != 0)) {
			if (selectIndex >= groups.size())
				selectIndex = 0;

			groupSn = groups.get(selectIndex).usn;
			currentGroup = groups.get(selectIndex);
			checkGroupValid();
			TextView textGroup = (TextView) findViewById(R.id.text_group_name);
			TextView textCount = (TextView) findViewById(R.id.text_group_status);
			ImageView newChat = (ImageView) findViewById(R.id.new_group_chatting);

			if (mIsGper) {
				textGroup.setText(getText(R.string.famy_string_0474));
				textGroup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				textGroup.setText(currentGroup.name);
			}

			textCount.setText("" + currentGroup.members.size());
			if ((currentGroup.NewMessage > 0) && !mIsGper) {
				newChat.setVisibility(View.VISIBLE);
			} else {
				newChat.setVisibility(View.GONE);
			}
			memberUsn = UserSession.getUsn(HomeActivity.this);
			currentMember = UserSession.getMyInfo(this);
			setGroupSelectMenu(selectIndex);
		} else {
			groupSn = 0;
			currentGroup = null;
			TextView textGroup = (TextView) findViewById(R.id.text_group_name);
			TextView textCount = (TextView) findViewById(R.id.text_group_status);
			ImageView newChat = (ImageView) findViewById(R.id.new_group_chatting);
			textGroup.setText(getString(R.string.MainActivity_51));
			textCount.setText("0");
			newChat.setVisibility(View.GONE);
			memberUsn = UserSession.getUsn(HomeActivity.this);
			currentMember = UserSession.getMyInfo(this);
			setGroupSelectMenu(0);
			selectIndex = 0;
		}

		groupSelect = selectIndex;

		prefsEditor.putInt("SETTING_GROUP_SELECT", groupSelect);
		prefsEditor.commit();

		// With a CANCEL or STOP1 provision status, the home view is not rebuilt.
		if (currentMember.ProvisionStatus.equals("CANCEL") ||
				currentMember.ProvisionStatus.equals("STOP1")) {
		} else {
			goHome();
		}
	}
	
	// Selects a group by serial and a member by usn, falling back to yourself when getMemberInfo
	// returns null. It persists both and goes home under the same provision rule. When groups is
	// empty or getGroupInfo returns null, only groupSn and currentGroup change.
	public void setGroupSelect(int newGroupSn, int usn)
	{
		if (groups.size() == 0) {
			groupSn = 0;
			currentGroup = null;
		} else {
			groupSn = newGroupSn;
			currentGroup = ServerApi.getGroupInfo(newGroupSn);
			checkGroupValid();
		}

		if (currentGroup != null) {
			TextView textGroup = (TextView) findViewById(R.id.text_group_name);
			TextView textCount = (TextView) findViewById(R.id.text_group_status);

			textGroup.setText(currentGroup.name);
			textCount.setText("" + currentGroup.members.size());

			ImageView newChat = (ImageView) findViewById(R.id.new_group_chatting);
			if ((currentGroup.NewMessage > 0) && !mIsGper) {
				newChat.setVisibility(View.VISIBLE);
			} else {
				newChat.setVisibility(View.GONE);
			}

			memberUsn = usn;

			currentMember = ServerApi.getMemberInfo(this, true, newGroupSn, usn);

			if (null == currentMember) {
				memberUsn = UserSession.getUsn(this);
				currentMember = UserSession.getMyInfo(this);
			}

			groupSelect = ServerApi.getGroupIndex(groupSn);

			prefsEditor.putInt("SETTING_GROUP_SELECT", groupSelect);
			prefsEditor.putInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, memberUsn);
			prefsEditor.commit();

			if (currentMember.ProvisionStatus.equals("CANCEL") ||
					currentMember.ProvisionStatus.equals("STOP1")) {
			} else {
				goHome();
			}
		}
	}
	
	// Stores the mode and shows the route icon as on only in mode 4.
	public void setMenuMode(int mode)
	{
		menuMode = mode;

		ImageView icon = (ImageView) findViewById(R.id.icon_full_path);

		if (menuMode == 4) {
			icon.setImageResource(R.drawable.ico_allroute_on);
		} else {
			icon.setImageResource(R.drawable.ico_allroute);
		}
	}

	// If the server has no location for you, starts MyLocationTask behind a cancellable progress
	// dialog. Otherwise it selects the first LOCATION entry of the loaded list.
	public void setMyLocation()
	{
		if (ServerApi.getMyLocation(this, UserSession.getUsn(this)) == null) {
			progressDialog = ProgressDialog.show(this, getString(R.string.Common_Alert), getString(R.string.MainActivity_25));
			progressDialog.setCancelable(true);

			cancelTasks();

			myLocationTask = new MyLocationTask();

			// From Honeycomb on, the thread pool is used so the 10-second wait does not block
			// other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				myLocationTask.execute();
			}
		} else {
			int index = -1;
			if (locationAdapter.getCount() > 0) {
				if (locationAdapter.getCount() > 0) {
					for (int i = 0; i < locationAdapter.getCount(); i++) {
						if (locationAdapter.getItem(i).type.equals("LOCATION")) {
							index = i;
							break;
						}
					}
				}
			}

			selectLocation(index, true);
		}
	}
	
	public void setProgressIcon(boolean visible)
	{
		ProgressBar p = (ProgressBar)findViewById(R.id.icon_progress);
		
		if (visible)
			p.setVisibility(View.VISIBLE);
		else
			p.setVisibility(View.GONE);
		
		p.invalidate();
	}

	// On key down, Back first dismisses a visible banner one flag at a time, and otherwise leaves
	// for MyFamyActivity; both cases consume the key. All other keys go to the default handling.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_alert_message);
			if (layout.getVisibility() == View.VISIBLE) {
				if (alertType.equals("WIFI"))
					wifiOff = false;
				else if (alertType.equals("OFF"))
					deviceOff = false;
				else if (alertType.equals("ZZZ"))
					locationOff = false;
				else if (alertType.equals("TIME"))
					timeWrong = false;

				updateAlertBanner(true, false);
				ret = true;
			} else {
				goMyFamy();
				ret = true;
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	// Reloads group data when online and when more than MEMBER_INFO_REFRESH_MIN_TIME has passed
	// since the time stored under LAST_REQUEST_MEMBER_INFO. A missing preference reads as 0, so
	// the first call reloads.
	public void refreshMemberInfo()
	{
		Date currentTime = new Date();
		long gap = prefs.getLong("LAST_REQUEST_MEMBER_INFO", 0);

		if (!FamyApplication.offline && (currentTime.getTime() - AppConfig2.SERVER_SETTINGS.MEMBER_INFO_REFRESH_MIN_TIME > gap))
		{
			ServerApi.setMyFamilyGroup(this, null, null);
		}
	}
	
	// Attaches every handler of the home screen: group chat or GPER info, group location request,
	// shop, member settings, group status, full route, list clicks, accuracy toggle, ticket
	// purchase, map type, navigation, the ten-day spinner and the cancel-panel shop links. Touch
	// handlers tint the icon on press and act on release.
	public void setMenuListener()
	{
		ImageView groupChat = (ImageView) findViewById(R.id.menu_group_chatting);

		if (mIsGper) {
			groupChat.setImageResource(R.drawable.ico_signal_info);
		} else {
			groupChat.setImageResource(R.drawable.ico_groupchat);
		}

		groupChat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In GPER mode the button opens a full-screen popup with five frame animations,
				// which closes only through its close button.
				if (mIsGper) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
						final Dialog messageDialog = new Dialog(HomeActivity.this, R.style.FullDialog);
						messageDialog.setContentView(R.layout.popup_gper_info);
						messageDialog.setCanceledOnTouchOutside(false);

						ImageView icon01 = (ImageView) messageDialog.findViewById(R.id.image_gper_info_01);
						ImageView icon02 = (ImageView) messageDialog.findViewById(R.id.image_gper_info_02);
						ImageView icon03 = (ImageView) messageDialog.findViewById(R.id.image_gper_info_03);
						ImageView icon04 = (ImageView) messageDialog.findViewById(R.id.image_gper_info_04);
						ImageView icon05 = (ImageView) messageDialog.findViewById(R.id.image_gper_info_05);

						icon01.setBackgroundResource(R.drawable.animation_gper_info_01);
						icon02.setBackgroundResource(R.drawable.animation_gper_info_02);
						icon03.setBackgroundResource(R.drawable.animation_gper_info_03);
						icon04.setBackgroundResource(R.drawable.animation_gper_info_04);
						icon05.setBackgroundResource(R.drawable.animation_gper_info_05);

						AnimationDrawable animationDrawable01 = (AnimationDrawable) icon01.getBackground();
						AnimationDrawable animationDrawable02 = (AnimationDrawable) icon02.getBackground();
						AnimationDrawable animationDrawable03 = (AnimationDrawable) icon03.getBackground();
						AnimationDrawable animationDrawable04 = (AnimationDrawable) icon04.getBackground();
						AnimationDrawable animationDrawable05 = (AnimationDrawable) icon05.getBackground();

						animationDrawable01.start();
						animationDrawable02.start();
						animationDrawable03.start();
						animationDrawable04.start();
						animationDrawable05.start();

						LinearLayout btnClose = (LinearLayout) messageDialog.findViewById(R.id.btn_close);

						btnClose.setClickable(true);
						btnClose.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
							}
						});

						Window window = messageDialog.getWindow();
						window.setGravity(Gravity.CENTER_VERTICAL);
						messageDialog.show();
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
						if (FamyApplication.offline) {
							new AlertDialog.Builder(HomeActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0362))
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.show();
						} else {
							if (currentGroup == null) {
								new AlertDialog.Builder(HomeActivity.this)
										.setTitle(getString(R.string.Common_Alert))
										.setMessage(getString(R.string.MainActivity_15))
										.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.show();
							} else {
								// Group chat needs at least two accepted members; with only one,
								// an alert is shown instead.
								int acceptedMember = 0;

								for (int i = 0; i < currentGroup.members.size(); i++) {
									if (currentGroup.members.get(i).Status.equals("C"))
										acceptedMember++;
								}

								if (acceptedMember <= 1) {
									new AlertDialog.Builder(HomeActivity.this)
											.setTitle(getString(R.string.Common_Alert))
											.setMessage(getString(R.string.MainActivity_16))
											.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											})
											.show();
								} else {
									ImageView newGroupChat = (ImageView) findViewById(R.id.new_group_chatting);
									if (newGroupChat.getVisibility() == View.VISIBLE && !mIsGper) {
										newGroupChat.setVisibility(View.GONE);
									}
									// chattingSource 1 tells onActivityResult to reset the group
									// unread count when chat returns with request code 2004.
									chattingSource = 1;
									Intent intent = new Intent(HomeActivity.this, ChattingActivity.class);
									intent.putExtra("GROUP_SN", groupSn);
									intent.putExtra("USN", memberUsn);
									intent.putExtra("TYPE", "GROUP");
									HomeActivity.this.startActivityForResult(intent, 2004);
								}
							}
						}
						return true;
					}
				}

				return false;
			}

		});

		ImageView groupLocation = (ImageView) findViewById(R.id.menu_group_location);
		groupLocation.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						FamyCommonUtil.checkNetworkStatus(HomeActivity.this);
					} else {
						if (currentGroup == null)
						{
							new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_17))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
								}
							})
							.show();
						}
						else if (currentGroup.members.size() <= 1)
						{
							new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_18))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
								}
							})
							.show();
						}
						else
						{
							// Stopped or cancelled provision states ignore the tap. An expired
							// GPER date returns false, so the gesture is not consumed.
							if (currentMember.ProvisionStatus.equals("STOP1") ||
									currentMember.ProvisionStatus.equals("STOP2") ||
									currentMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") ||
									currentMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION") ||
									currentMember.ProvisionStatus.equals("STOP_CANCEL_REQUEST") ||
									currentMember.ProvisionStatus.equals("CANCEL")) {
							} else {
								if (currentMember.Type.equals("GPER")) {
									if (currentMember.ProvisionValidDate.equals("")) {
										if (new Date(currentMember.ValidDate).getTime() < new Date().getTime()) {
											return false;
										}
									} else if (new Date(Long.parseLong(currentMember.ProvisionValidDate)).getTime() < new Date().getTime()) {
										return false;
									}
								}
								progressDialog = ProgressDialog.show(
										HomeActivity.this, getString(R.string.Common_Alert),
										getString(R.string.MainActivity_21));
								progressDialog.setCancelable(true);

								// Refreshes the groups and writes the daily inquiry record off the
								// main thread, then starts MemberLocationTask, whose onPostExecute
								// dismisses the dialog.
								class RequestLocationTask extends AsyncTask<Void, Void, String[]> {

									@Override
									protected String[] doInBackground(Void... params) {
										ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);

										if (!currentMember.Type.equals("GPER") && (currentMember.Usn != UserSession.getUsn(HomeActivity.this)) && (currentMember.Mode == 0)) {
											database = FamilyDatabaseHelper.getInstance(HomeActivity.this).getWritableDatabase();
											database.acquireReference();
											Calendar calDate = Calendar.getInstance();

											calDate.setTimeInMillis(new Date().getTime());
											String date2 = "" + calDate.get(Calendar.YEAR) + (calDate.get(Calendar.MONTH) + 1) + calDate.get(Calendar.DATE);

											if (!database.isOpen()){
												FamilyDatabaseHelper.getInstance(HomeActivity.this).onOpen(database);
											}

											try {
												String query = "SELECT * FROM inquiry_member WHERE usn = " + currentMember.Usn + ";";
												Cursor cursor = database.rawQuery(query, null);

												if (cursor.getCount() == 0) {
													String sql = "INSERT INTO inquiry_member VALUES (null, " + currentMember.Usn + ", " + date2 + ");";
													database.execSQL(sql);
													ServerApi.sendInquiryMessage(HomeActivity.this, currentMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
												} else {
													cursor.moveToFirst();
													if (!date2.equals("" + cursor.getString(2))) {
														String sql = "UPDATE inquiry_member SET date = " + date2 + " WHERE usn = " + currentMember.Usn + ";";
														database.execSQL(sql);
														ServerApi.sendInquiryMessage(HomeActivity.this, currentMember.Usn, groupSn, UserSession.getName(HomeActivity.this));
													}
												}
												cursor.close();
											} catch (Exception e) {
											}
										}
										return null;
									}

									@Override
									protected void onPostExecute(String[] result) {
										super.onPostExecute(result);

										cancelTasks();

										memberLocationTask = new MemberLocationTask();
										memberLocationTask.execute();
									}
								}

								RequestLocationTask task = new RequestLocationTask();
								task.execute();
							}
						}
					}
					return true;
				}

				return false;
			}
		});

		ImageView menuMember = (ImageView) findViewById(R.id.menu_member_shop);
		menuMember.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return true;
				}

				return false;
			}
		});

		ImageView menuSetting = (ImageView) findViewById(R.id.menu_member_setting);
		menuSetting.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0362))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					} else {
						if (currentGroup != null) {
							ServerApi.resetNewMessageCount(HomeActivity.this, 0, groupSn, memberUsn);
							ServerApi.setFamilyGroupNewCount(HomeActivity.this);
							// chattingSource 2 makes onActivityResult reset this member's unread
							// count.
							chattingSource = 2;
							Intent intent = new Intent(HomeActivity.this, MemberSettingActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("USN", memberUsn);
							// The group serial is passed only outside GPER mode.
							if (!mIsGper) {
								intent.putExtra("GROUP_SN", groupSn);
							}
							startActivity(intent);
						}
					}

					return true;
				}

				return false;
			}
		});

		LinearLayout menuFamily = (LinearLayout) findViewById(R.id.layout_group_status);
		menuFamily.setClickable(true);
		menuFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FamyApplication.offline) {
					new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0362))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				} else {
					if (currentGroup != null) {
						Intent intent = new Intent(HomeActivity.this, FamilyActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("GROUP_SN", groupSn);
						startActivity(intent);
					}
				}
			}
		});

		RelativeLayout menuFullPath = (RelativeLayout) findViewById(R.id.menu_full_path);
		menuFullPath.setClickable(true);
		menuFullPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFullPath();
			}
		});

		memberList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectMember(position);
			}
		});

		locationList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectLocation(position, true);
			}
		});

		LinearLayout locationNumber = (LinearLayout) findViewById(R.id.layout_location_number);
		locationNumber.setClickable(true);
		locationNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout name = (LinearLayout) findViewById(R.id.layout_location_accuracy);
				if (name.getVisibility() == View.GONE) {
					name.setVisibility(View.VISIBLE);
				} else {
					name.setVisibility(View.GONE);
				}
			}
		});

		TextView gperAlert = (TextView) findViewById(R.id.text_alert_gper_valid_date);
		gperAlert.setClickable(true);
		gperAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
					PopupDialogs.displayPopupBuyGperTicket(HomeActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, currentMember);
				} else {
					PopupDialogs.displayPopupBuyGperTicket(HomeActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, groupSn, memberUsn, currentMember);
				}
			}
		});

		ImageView mapTypeHybride = (ImageView)findViewById(R.id.btn_map_type_hybride);
		mapTypeHybride.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if (FamyApplication.offline) {
						new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0362))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					} else {
						ImageView button = (ImageView) findViewById(R.id.btn_map_type_hybride);

						button.performClick();
						// Flips between types 1 and 2 and updates the icon; setMapSystem also
						// reapplies the new type on every map switch.
						if (mapType == 1) {
							MapDispatcher.setMapType(HomeActivity.this, mapSystem, mapHolder, 2);

							button.setImageResource(R.drawable.ico_satellite_on);

							mapType = 2;
						} else {
							MapDispatcher.setMapType(HomeActivity.this, mapSystem, mapHolder, 1);

							button.setImageResource(R.drawable.ico_satellite);

							mapType = 1;
						}
					}
					return true;
				}

				return false;
			}
		});

		// For the KR country code, navigation uses Kakao Navi to the selected coordinates in WGS84
		// with the shortest-route option. Elsewhere it opens Google Maps turn-by-turn navigation,
		// and falls back to that app's store page when it is not installed.
		ImageView btnNavi = (ImageView)findViewById(R.id.btn_navi);
		btnNavi.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// kakaonavi sdk
				if(UserSession.getCountryCode(HomeActivity.this).toUpperCase().equals("KR"))
				{
					// An empty address is replaced by a single space before the destination is
					// built.
					if(addressText.isEmpty() || addressText.equals("")){
						addressText = " ";
					}
					// The builder takes longitude before latitude, which is the order passed here.
					com.kakao.kakaonavi.Location destination = com.kakao.kakaonavi.Location.newBuilder(addressText, selectedLongitude, selectedLatitude).build();
					NaviOptions options = NaviOptions.newBuilder().setCoordType(CoordType.WGS84).setVehicleType(VehicleType.FIRST).setRpOption(RpOption.SHORTEST).build();
					KakaoNaviParams.Builder builder = KakaoNaviParams.newBuilder(destination).setNaviOptions(options);
					KakaoNaviService.navigate(HomeActivity.this, builder.build());
				}
				else{
					Geocoder gc = new Geocoder(HomeActivity.this);
					try
					{
						gc.getFromLocation(selectedLatitude, selectedLongitude, 10);
						android.net.Uri uri = android.net.Uri.parse("google.navigation:q="+selectedLatitude+", "+selectedLongitude);

						Intent mapIntent = new Intent( Intent.ACTION_VIEW, uri );
						// Restricts the intent to the Google Maps package; when that app is
						// missing, ActivityNotFoundException leads to the market intent.
						mapIntent.setPackage("com.google.android.apps.maps");
						startActivity(mapIntent);
					}
					catch(ActivityNotFoundException e)
					{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
						startActivity(marketIntent);
					}
					catch( IOException e )
					{
						FamyCommonUtil.setLog("IOException");
					}
				}
			}
		});

		Spinner spinner = (Spinner) findViewById(R.id.spinner_location_day);
		// Entry 9 - i holds now minus i days, so index 9 is today and index 0 is nine days ago.
		String[] dateList = new String[10];
		long date = new Date().getTime();
		for (int i=0; i < dateList.length; i++) {
			dateList[(dateList.length-1) - i] = FamyCommonUtil.setDateToDisp(HomeActivity.this,
					date - i*24*60*60*1000, 20);
		}

		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(this, R.layout.spinner_home_location_day, dateList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Long time = new Date().getTime();
				// Position p selects now minus (9 - p) days, so position 7 gives two days back.
				// The largest product, 9 days in milliseconds, still fits in an int.
				time = time - ((9-position) * 24 * 60 * 60 * 1000);

				Long prevTime = time - (24 * 60 * 60 * 1000);
				Long nextTime = time + (24 * 60 * 60 * 1000);

				loadLocations(memberUsn, time, 0);

				MapDispatcher.setMapClear(HomeActivity.this, mapSystem, mapHolder);

				TextView prevDate = (TextView) findViewById(R.id.text_location_day_prev);
				TextView nextDate = (TextView) findViewById(R.id.text_location_day_next);

				prevDate.setText(FamyCommonUtil.setDateToDisp(HomeActivity.this, prevTime, 20));
				nextDate.setText(FamyCommonUtil.setDateToDisp(HomeActivity.this, nextTime, 20));

				prevDate.setVisibility(View.VISIBLE);
				nextDate.setVisibility(View.VISIBLE);

				// The previous-day label is hidden at the oldest day and the next-day label at
				// today.
				if (position == 0) {
					prevDate.setVisibility(View.GONE);
				} else if (position == 9) {
					nextDate.setVisibility(View.GONE);
				}

				int index = -1;
				if (locationAdapter.getCount() > 0) {
					if (locationAdapter.getCount() > 0) {
						for (int i = 0; i < locationAdapter.getCount(); i++) {
							if (locationAdapter.getItem(i).type.equals("LOCATION")) {
								index = i;
								break;
							}
						}
					}
				}

				if (menuMode == 4) {
					showAllRoutes();
					selectLocation(index, false);
				} else {
					selectLocation(index, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The explain link opens the shop with goods serial 32; the stop-log link below opens the
		// shop without one.
		TextView text = (TextView) findViewById(R.id.btn_cancel_explain);
		text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
					intent.putExtra("GOODS_SN", 32);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});

		text = (TextView) findViewById(R.id.btn_stop_log);
		text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP){
					Intent intent = new Intent(HomeActivity.this, ShopActivity.class);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
	}
	
	// Installs the my-famy handler: without a group it shows an alert, otherwise it calls
	// goMyFamy.
	public void setGroupSelectMenu(int index)
	{
		LinearLayout menuGroupFamy = (LinearLayout) findViewById(R.id.menu_my_famy);
		menuGroupFamy.setClickable(true);
		menuGroupFamy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentGroup == null) {
					new AlertDialog.Builder(HomeActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_43))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
				} else {
					goMyFamy();
				}
			}
		});
	}
	
	// Leaves for MyFamyActivity with the group serial and the GPER flag, after clearing the map
	// and member list, hiding the member panel and showing the progress icon. A
	// NullPointerException relaunches the app and kills the process.
	public void goMyFamy()
	{
		try {
			FamyCommonUtil.checkNetworkStatus(this);

			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			if (memberAdapter != null) {
				if (!memberAdapter.isEmpty()) {
					memberAdapter.clear();
				}
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.menu_member_main);
			layout.setVisibility(View.GONE);
			setProgressIcon(true);

			Intent intent = new Intent(this, MyFamyActivity.class);
			intent.putExtra("GROUP_SN", groupSn);
			intent.putExtra("IS_GPER", mIsGper);
			intent.putExtra("FROM", true);
			startActivity(intent);
			overridePendingTransition(R.anim.rightout, R.anim.rightin);
		} catch (NullPointerException e) {
			Intent i = getPackageManager().
			getLaunchIntentForPackage("com.vellario.android.famy.international");
			startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	// Resets the home view for the current group. With no group, or a single member, it reloads
	// you and selects row 0. Otherwise it refreshes group data, starts from yourself, then selects
	// the member stored for this group, or gperPosition in GPER mode. The banner is hidden at the
	// end.
	public void goHome()
	{
		setProgressIcon(false);
		// Passing a null point keeps the stored map system and only reapplies it.
		setMapSystem(mapSystem, null);

		LinearLayout layout = (LinearLayout) findViewById(R.id.menu_member_main);
		layout.setVisibility(View.GONE);
		if ((currentGroup == null) || (currentGroup.members.size() <= 1)) {
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);

			refreshMemberList();
			updateFakeLocationStatus();
			loadLocations(memberUsn, 0, 0);

			setMenuMode(2);
			selectMember(0);
		} else {
			refreshMemberInfo();

			currentGroup = ServerApi.getGroupInfo(groupSn);
			memberUsn = UserSession.getUsn(HomeActivity.this);
			currentMember = UserSession.getMyInfo(this);

			refreshMemberList();
			updateFakeLocationStatus();
			loadLocations(memberUsn, 0, 0);

			// Reads 0 when nothing is stored; that matches no Usn, so position stays 0.
			int usn = prefs.getInt("SETTING_GROUP_SELECT_MEMBER_" + groupSn, 0);
			int position = 0;

			if (memberAdapter.getCount() > 0) {
				for (int i=0; i < memberAdapter.getCount(); i++) {
					if (usn == memberAdapter.getItem(i).Usn) {
						position = i;
						break;
					}
				}
			}

			if (mIsGper) {
				selectMember(gperPosition);
			} else {
				selectMember(position);
			}
		}
		showPoiMarkers();
		updateAlertBanner(false, true);
	}
	
	// Request 2004 returns from group chat. For the group on screen and an ACTION other than NONE,
	// it switches member and may trigger the full-route or silent-call button; unread counts are
	// then reset according to chattingSource. Request 3002 picks another group after a one-second
	// wait behind a progress dialog.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 2004) {
			if (resultCode == Activity.RESULT_OK) {
				int groupSn = data.getIntExtra("GROUP_SN", 0);
				int usn = data.getIntExtra("USN", 0);
				String action = data.getStringExtra("ACTION");

				// Only results for the group on screen are applied; the member's row is found by
				// Usn in currentGroup.
				if ((groupSn == HomeActivity.groupSn) && !action.equals("NONE")) {
					memberUsn = usn;
					for (int i=0; i < currentGroup.members.size(); i++) {
						if (usn == currentGroup.members.get(i).Usn) {
							currentMember = currentGroup.members.get(i);
						}
					}

					updateFakeLocationStatus();
					loadLocations(memberUsn, 0, 0);
					MapDispatcher.setMapClear(HomeActivity.this, mapSystem, mapHolder);

					RelativeLayout add = (RelativeLayout) findViewById(R.id.menu_full_path);
					RelativeLayout phone = (RelativeLayout) findViewById(R.id.menu_silent_call);

					if (action.equals("GET_FULL_LOCATION")) {
						add.performClick();
					} else if (action.equals("MEMBER_CHATTING")) {
					} else if (action.equals("SILENT_CALL")) {
						phone.performClick();
					}
				}

				if (chattingSource == 1) {
					ServerApi.resetNewMessageCount(this, 0, HomeActivity.groupSn, 0);
				} else if (chattingSource == 2) {
					ServerApi.resetNewMessageCount(this, 0, HomeActivity.groupSn, memberUsn);
				}

				chattingSource = 0;
			}
		} else if (requestCode == 3002) {
			if (resultCode == RESULT_OK) {
				final int checked = data.getIntExtra("CHECKED", 0);
				// Choosing the group that is already selected does nothing.
				if (groupSelect != checked) {
					progressDialog = ProgressDialog.show(
							this, getString(R.string.Common_Alert),
							getString(R.string.Common_Wait));

					class GroupSelectTask extends AsyncTask<Void, Void, String[]> {

						@Override
						protected String[] doInBackground(Void... params1) {

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}

							return null;
						}

						@Override
						protected void onPostExecute(String[] result) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							setGroupSelect(checked);
						}
					}

					GroupSelectTask task = new GroupSelectTask();
					task.execute();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	// The item with order 100 opens a web page; all others return false for default handling.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = false;
		Uri uri;
		Intent it;

		switch (item.getOrder()) {
			case 100:
				uri = Uri.parse("http://www.company.example");
				it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				bResult = true;
			break;
		}
		return bResult;
	}
	
	public void checkGroupValid()
	{
		if (currentGroup == null) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Sets up the layout, push receiver, preferences, list views and map holder. The Daum and
	// Google maps start only when fine location permission is held, and the rest of startup waits
	// for onMapReady.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);

		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The receiver accepts broadcasts only from senders holding this app's C2D_MESSAGE
		// permission.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"),
				getPackageName() + ".permission.C2D_MESSAGE", null);

		Intent        intent = getIntent();
		String        action = intent.getStringExtra("ACTION");

		groupSn  = intent.getIntExtra("GROUP_SN", 0);
		mIsGper = intent.getBooleanExtra("IS_GPER", false);

		// APPLICATION_EXIT finishes the activity, but the setup below still runs in this call.
		if (null != action)
			if (action.equals("APPLICATION_EXIT"))
				finish();

		prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		activeActivity  = this;
		isResumed       = true;
		groupSelect     = prefs.getInt("SETTING_GROUP_SELECT", 0);
		memberList      = (HorizontalListView) findViewById(R.id.list_member);
		locationList    = (HorizontalListView) findViewById(R.id.list_location);
		chattingSource  = 0;
		mapHolder       = new MapHolder();
		daumMapReady    = true;

		// Writing LAST_MAIN_LAUNCH here means the onResume right after creation sees a gap near 0
		// and stays on this screen.
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		prefsEditor.commit();

		setProgressIcon(true);

		if (checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			initDaumMap();
	}

	// Starts the background service, cancels the GCM task and unregisters the receiver. It then
	// ends the process with System.exit(0), which also drops all static state.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FamyCommonUtil.startBackgroundService(this);

		isResumed = false;

		if (gcmTask != null) {
			gcmTask.cancel(true);
		}

		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
			GCMRegistrar.onDestroy(getApplicationContext());
		}

		System.exit(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}

	// The time saved here is what onResume measures the five-minute gap against.
	@Override
	protected void onPause()
	{
		super.onPause();
		isResumed = false;
		prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		prefsEditor.commit();
	}

	// Checks server status on a new thread and leaves for MyFamyActivity after an absence of more
	// than 300000 ms, which is five minutes. It then reapplies GPER-mode visibility from
	// preferences. Coming back after 6 minutes gives a gap of 360000, so goMyFamy runs.
	@Override
	protected void onResume()
	{
		super.onResume();
		isResumed = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare and Looper.loop give this thread a message queue, so a Handler
				// can be created and run on it.
				Looper.prepare();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FamyApplication.serverStatus = ServerApi.checkServerStatus(HomeActivity.this);
					}
				}, 0);
				Looper.loop();
			}
		}).start();

		java.util.Date currentTime = new java.util.Date();
		long gap = prefs.getLong("LAST_MAIN_LAUNCH", currentTime.getTime());

		if (currentTime.getTime() - gap > 300000) {
			goMyFamy();
		}

		LinearLayout statusLayout = (LinearLayout) findViewById(R.id.layout_group_status);

		ImageView menuGroupChat = (ImageView) findViewById(R.id.menu_group_chatting);
		ImageView btnNewGroupChat = (ImageView) findViewById(R.id.new_group_chatting);

		mIsGper = prefs.getBoolean("IS_GPER", mIsGper);

		if (mIsGper) {
			statusLayout.setVisibility(View.GONE);
			menuGroupChat.setImageResource(R.drawable.ico_signal_info);
			btnNewGroupChat.setVisibility(View.GONE);
			gperPosition = prefs.getInt("POSITION", gperPosition);
		} else {
			statusLayout.setVisibility(View.VISIBLE);
			menuGroupChat.setImageResource(R.drawable.ico_groupchat);
		}

		ServerApi.getLocationInfo(this, memberUsn, 0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setStartGcmRegister() {
		requireConfig(AppConfig2.baseUrl, "SERVER_URL");
		requireConfig("YOUR_GCM_SENDER_ID", "SENDER_ID");

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		final String registrationId = GCMRegistrar.getRegistrationId(this);
		final Context activity = this;

		// An empty id means no GCM registration yet, so registration is requested; it completes
		// asynchronously.
		if (registrationId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// There is an id, but it is not yet confirmed with the app server. It is sent now, and
			// GCM is unregistered if sending fails, so a later run starts over.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {

				gcmTask = new AsyncTask () {
					@Override
					protected Void doInBackground(Object... params) {
						boolean registered = GcmServerClient.registerGcm(activity, registrationId, UserSession.getUsn(HomeActivity.this));
						if (!registered) {
							GCMRegistrar.unregister(activity);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						gcmTask = null;
					}
				};
				gcmTask.execute(null, null, null);
			} else if (!registrationId.equals(UserSession.getMyInfo(this).RegId)) {

				gcmTask = new AsyncTask() {
					@Override
					protected Void doInBackground(Object... params) {
						GcmServerClient.registerGcm(activity, registrationId, UserSession.getUsn(HomeActivity.this));
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						gcmTask = null;
					}
				};
				gcmTask.execute(null, null, null);
			}
		}
	}

	// Shows at most one expiring-item alert per display day by comparing the format-8 day strings
	// of the last alert time and now. Items whose logDate is within ITEM_REBUY_ALERT_TIME of now,
	// or already past, are listed. The alert time is saved only when something was shown.
	public void checkMyItem() {
		ArrayList<MessageRecord> list = UserSession.getInventoryInfo(this);

		if (null != list) {
			ArrayList<ItemRecord> item = new ArrayList<ItemRecord>();
			Date                  date = new Date();
			String                last = FamyCommonUtil.setDateToDisp(this, prefs.getLong("ITEM_REBUY_ALERT_TIME", 0), 8);

			if (last.equals(FamyCommonUtil.setDateToDisp(this, date.getTime(), 8)) == false) {
				for (int i=0; i < list.size(); i++) {
					// A past logDate gives a negative difference, so it also qualifies.
					if (list.get(i).logDate - date.getTime() <= AppConfig2.SERVER_SETTINGS.ITEM_REBUY_ALERT_TIME) {
						if (list.get(i).isDeleted == false) {
							ItemRecord record = new ItemRecord();
							record.label = list.get(i).attachName;
							record.timestamp = list.get(i).logDate;
							item.add(record);
						} else {
							// 자동 재구매 아이템은 잔액이 부족할 때만 표시
							if (UserSession.getBalance(this) <= 30) {
								ItemRecord record = new ItemRecord();
								record.label = list.get(i).attachName;
								record.timestamp = list.get(i).logDate;
								item.add(record);
							}
						}
					}
				}
				if (item.size() > 0) {
					PopupDialogs.displayExprieItemAlert(this, item);
					prefsEditor.putLong("ITEM_REBUY_ALERT_TIME", date.getTime());
					prefsEditor.commit();
				}
			}
		}
	}
	
	// Handles push broadcasts. The message extra is parsed by ServerApi.getMessageInfo into a
	// PlaceInfo, and params.index selects the reaction. In several branches count is compared with
	// groupSn and level with memberUsn, while image carries display text and title a map name or a
	// JSON payload.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// getExtras is read directly, so the broadcast must carry extras; a missing message
			// string is ignored.
			String str = intent.getExtras().getString("message");
			
			if (str == null)
				return;
			
			final PlaceInfo params = ServerApi.getMessageInfo(HomeActivity.this, str);
			
			if (null == params)
				return;

			if (params.index == 50019)
			{
				// Resets the stored menu and member, saves the last map position as floats, then
				// finishes the activity.
				SharedPreferences.Editor editor = prefs.edit();

				editor.putInt("SETTING_CUR_MENU", 0);
				editor.putInt("SETTING_CUR_USN", 0);
				editor.putFloat("LAST_LOCATION_LATITUDE", (float)MapDispatcher.lastLatitude);
				editor.putFloat("LAST_LOCATION_LONGITUDE", (float)MapDispatcher.lastLongitude);
				editor.commit();

				finish();
			}
			else if (params.index == 11001)
			{
				// Reselects the current group; a positive order also asks whether to open the
				// group request named by count.
				setGroupSelect(groupSelect);

				if (params.order > 0) {
					setRequestFamilyConfirm(params.count);
				}
			}
			else if (params.index == 12001)
			{
				setGroupSelect(groupSelect);

				// The dialog appears only while resumed, when the event came from another user and
				// score is 52001; otherwise the text is shown as a toast.
				if ((isResumed) && (params.level != UserSession.getUsn(HomeActivity.this))
					&& (params.score == 52001)) {
					new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(params.image + "\n" + getString(R.string.famy_string_0327))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PopupDialogs.displayPopupNotifyLocationItemModify(HomeActivity.this, 0, params.count, params.level);
							}
						})
						.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
					.show();
				} else {
					FamyCommonUtil.setToastMessage(HomeActivity.this, params.image);
				}
			}
			else if ((params.index == 13001) && (params.score == 2)) {
				new AlertDialog.Builder(HomeActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_61))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setLocationConfirm();
						}
					})
					.setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
				.show();
			} else if (params.index == 14001) {
				// Updates the cached position of member level. If that member is on screen in
				// group count, the day list reloads and the map moves to the point with an
				// accuracy circle.
				if (!params.place.equals("")) {
					LocationPoint lp = ServerApi.parseLastLocation(HomeActivity.this, params.place);
					setFamilyLocationUpdate(params.level, lp.latitude, lp.longitude, params.updateTime);

					if ((groupSn == params.count) && (memberUsn == params.level)) {
						loadLocations(memberUsn, 0, 0);

						MapDispatcher.setMapClear(HomeActivity.this, mapSystem, mapHolder);
						LatLng pos = new LatLng(lp.latitude, lp.longitude);
						String info = MapDispatcher.getInfoWindowSnippet(HomeActivity.this, 3, params.updateTime, (new Date()).getTime(), null, null, true, true, true, null, params.accuracy, lp.latitude, lp.longitude, "", 0);

						MapDispatcher.addCircle(mapSystem, mapHolder, pos, params.accuracy);
						MapDispatcher.moveThere(HomeActivity.this, mapSystem, mapHolder, lp.latitude, lp.longitude, params.accuracy, currentMember.ImgMarker, currentMember.Name, info, true, false, true, false, currentMember.MarkerIndex, currentMember.Type);
					}
				}

				FamyCommonUtil.setToastMessage(HomeActivity.this, params.image);
			} else if ((params.index == 10001) ||
					(params.index == 13001) ||
					(params.index == 15001)) {

				// Unread counts refresh unless member settings is open for the same group and
				// member, that is chattingSource 2.
				if (!((chattingSource == 2) && (groupSn == params.count) && (memberUsn == params.level))) {
					ServerApi.setFamilyGroupNewCount(HomeActivity.this);
					if (groupSn == params.count) {
						refreshMemberList();
					}

					if ((memberUsn == params.level) &&
							(currentMember.NewMessage > 0) && !mIsGper) {
						ImageView newMenuChatting = (ImageView) findViewById(R.id.new_chatting);
						newMenuChatting.setVisibility(View.VISIBLE);
					}
				}
			} else if ((params.index == 18001) ||
					(params.index == 18002) ||
					(params.index == 19001)) {

				// The group-chat badge is shown only for the group on screen and outside GPER
				// mode.
				if ((groupSn == params.count) && (!mIsGper)) {
					ImageView groupNewChatting = (ImageView) findViewById(R.id.new_group_chatting);

					groupNewChatting.setVisibility(View.VISIBLE);
				}
			} else if (params.index == 17001) {
				setGroupSelect(groupSelect);
				if ((memberUsn == params.level) &&
						(groupSn == params.count)) {
					currentMember = ServerApi.getMemberInfo(HomeActivity.this, true, groupSn, params.level);
					updateFakeLocationStatus();
				}
				refreshMemberList();
				FamyCommonUtil.setToastMessage(HomeActivity.this, params.image);
			} else if ((params.index == 40001) ||
					(params.index == 40002) ||
					(params.index == 30011)) {
				// Runs 500 ms later on the main thread: reloads items, the list and the status
				// texts, then reselects the same group and member.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						checkMyItem();
						refreshMemberList();
						updateFakeLocationStatus();
						setGroupSelect(groupSn, memberUsn);
					}
				}, 500);
			} else if (params.index == 50004) {
				UserSession.RefreshSession(HomeActivity.this, "UPDATE");
				ServerApi.setMyFamilyGroup(HomeActivity.this, null, null);
				checkMyItem();
				setGroupSelect(groupSn, memberUsn);
			} else if (params.index == 50015) {
				updateFakeLocationStatus();
			} else if (params.index == 50016) {
				// Shows a progress dialog for 2000 ms, then stores the map system named by title
				// and reselects the group.
				progressDialog = ProgressDialog.show(HomeActivity.this,
						getString(R.string.Common_Alert),
						getString(R.string.famy_string_0138));

				class MapChangeTask extends AsyncTask<Void, Void, String[]> {

					@Override
					protected String[] doInBackground(Void... params1) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
						}

						return null;
					}

					@Override
					protected void onPostExecute(String[] result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// Any title other than GOOGLE selects DAUM.
						if (params.title.equals("GOOGLE")) {
							MapDispatcher.setMapSystem(HomeActivity.this, "GOOGLE");
							setGroupSelect(groupSelect);
						} else {
							MapDispatcher.setMapSystem(HomeActivity.this, "DAUM");
							setGroupSelect(groupSelect);
						}
					}
				}

				new MapChangeTask().execute();
			} else if (params.index == 30012) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Rebuilds the ten-day spinner the same way setMenuListener does, so the
						// labels follow the current date, then selects the group given by count.
						Spinner spinner = (Spinner) findViewById(R.id.spinner_location_day);
						String[] dateList = new String[10];
						long date = new Date().getTime();
						for (int i = 0; i < 10; i++) {
							dateList[9 - i] = FamyCommonUtil.setDateToDisp(HomeActivity.this,
									date - i*24*60*60*1000, 20);
						}

						ArrayAdapter<String> adapter =
								new ArrayAdapter<>(HomeActivity.this, R.layout.spinner_home_location_day, dateList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);

						int groupIndex = ServerApi.getGroupIndex(params.count);
						setGroupSelect(groupIndex);
					}
				}, 500);
			} else if (params.index == 50017) {
				if (memberUsn == UserSession.getUsn(HomeActivity.this)) {
					currentMember = UserSession.getMyInfo(HomeActivity.this);
				} else {
					currentMember = ServerApi.getMemberInfo(HomeActivity.this, true, groupSn, memberUsn);
				}
				refreshMemberList();
			} else if (params.index == 60001) {
				groups = ServerApi.getFamilyGroup(HomeActivity.this);
				startMainScreen();
			} else if (params.index == 60002) {
				if (memberUsn == UserSession.getUsn(HomeActivity.this)) {
					setMyLocation();
				}
			} else if (params.index == 60006) {
				// Appends title to the progress dialog while one exists and your provision state
				// is not stopped or cancelled.
				if (progressDialog != null
						&& !currentMember.ProvisionStatus.equals("STOP1")
						&& !currentMember.ProvisionStatus.equals("STOP2")
						&& !currentMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT")
						&& !currentMember.ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")
						&& !currentMember.ProvisionStatus.equals("STOP_CANCEL_REQUEST")
						&& !currentMember.ProvisionStatus.equals("CANCEL")) {
					progressDialog.setMessage(getString(R.string.MainActivity_21) + "\n\n" + params.title);
				}
			} else if (params.index == 52002) {
				// title holds a payment-result JSON and image a result code. Code 00 shows a
				// success text, with a separate text for the VBank pay type. Other codes show
				// sub_reqMsg or sub_actMsg when it starts with a bracket, and otherwise a generic
				// failure. Any parsing exception shows the generic failure.
				try {
					JSONObject obj = new JSONObject(params.title);
					if (params.image.equals("00")) {
						if (obj.getString("payType").equals("VBank")) {
							// 가상 계좌 안내를 표시하도록 한다.
							if ("WEB_STORE".equals("ONE_STORE")) {
								final float scale = context.getResources().getDisplayMetrics().density;
								TextView text1 = new TextView(context);
								TextView text2 = new TextView(context);
								LinearLayout layout = new LinearLayout(context);

								layout.setOrientation(LinearLayout.VERTICAL);
								layout.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
								layout.addView(text1);
								layout.addView(text2);

								String tid = obj.getString("tid");

								text1.setText(getString(R.string.famy_string_0586));
								text2.setText(getString(R.string.famy_string_0598) + tid);
								text1.setTextSize(20);
								text2.setTextColor(Color.parseColor("#8C8C8C"));

								new AlertDialog.Builder(HomeActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setView(layout)
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											FamyCommonUtil.sendAccountInfoMessage(HomeActivity.this, params.title);
										}
									})
								.show();
							} else {
								new AlertDialog.Builder(HomeActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0586))
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
									.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											FamyCommonUtil.sendAccountInfoMessage(HomeActivity.this, params.title);
										}
									})
								.show();
							}
						} else {
							if ("WEB_STORE".equals("ONE_STORE")) {
								final float scale = context.getResources().getDisplayMetrics().density;
								TextView text1 = new TextView(context);
								TextView text2 = new TextView(context);
								LinearLayout layout = new LinearLayout(context);

								layout.setOrientation(LinearLayout.VERTICAL);
								layout.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
								layout.addView(text1);
								layout.addView(text2);

								String tid = obj.getString("tid");

								text1.setText(getString(R.string.famy_string_0586));
								text2.setText(getString(R.string.famy_string_0598) + tid);
								text1.setTextSize(20);
								text2.setTextColor(Color.parseColor("#8C8C8C"));

								new AlertDialog.Builder(HomeActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setView(layout)
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
								.show();
							} else {
								new AlertDialog.Builder(HomeActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0585))
									.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									})
								.show();
							}
						}
					} else {
						if (obj.getString("sub_reqMsg").startsWith("[")) {
							new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0588) + "\n" + obj.getString("sub_reqMsg"))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
							.show();
						} else if (obj.getString("sub_actMsg").startsWith("[")) {
							new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0588) + "\n" + obj.getString("sub_actMsg"))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
							.show();
						} else {
							new AlertDialog.Builder(HomeActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0587))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
							.show();
						}
					}
				} catch (Exception e) {
					new AlertDialog.Builder(HomeActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0587))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
					.show();
				}
			}
		}
	};

	// Opens LocationConfirmActivity for the current group and member; the member extra key is
	// written as Usn.
	public void setLocationConfirm()
	{
		Intent  intent = new Intent(this, LocationConfirmActivity.class);

		intent.putExtra("GROUP_SN", groupSn);
		intent.putExtra("Usn", memberUsn);
		startActivity(intent);
	}

	// count is passed to getRequestGroupInfo to find the requested group. The prompt appears only
	// while resumed and the group is found, and OK leaves for MyFamyActivity.
	public void setRequestFamilyConfirm(int count) {
		GroupInfo info = ServerApi.getRequestGroupInfo(count);

		if ((isResumed) && (info != null)) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0054, info.name))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goMyFamy();
						}
					})
					.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();


		}
	}
}
