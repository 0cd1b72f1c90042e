package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;

/**
 * The background location service. It keeps the user's own position: fixes are stored in the
 * local "location" table and sent to the location server with set_location_info. It also holds
 * the BLE state the beacon manager fills (the beacon maps, the member and partner numbers and the
 * BLE geofence flag) and schedules the broadcasts MyLocationReceiver handles.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class MyLocationService extends Service {

	// 회원 번호와 파트너 번호 (BLE 정적 지오펜스 알림에 쓰인다)
	static int memberUsn = 0;
	// These statics are written on the main thread and read by the upload thread in setMyLocation.
	static int partnerSn = 0;

	// BLE 지오펜스 사용 여부
	static boolean bleGeofenceOn = false;

	// 최근에 검색된 비콘: GPER, 그 밖의 비콘, 모드가 있는 LINK
	static HashMap<String, BleDeviceInfo> bleBeacons = new HashMap<String, BleDeviceInfo>();
	static HashMap<String, BleDeviceInfo> staticBleBeacons = new HashMap<String, BleDeviceInfo>();
	static HashMap<String, BleDeviceInfo> nearbyBleBeacons = new HashMap<String, BleDeviceInfo>();

	static BeaconManager beaconManager = null;

	// What readyLocationUpdate arranged for the next startLocationUpdate of that engine.
	static String readyEngine = null;
	static boolean readyUseCached = false;
	static boolean readySend = false;
	// Falls back to 3000 ms in startLocationUpdate when not positive.
	static int readyCheckMs = 3000;

	// All update timers and fix checks run on the main thread.
	static final Handler handler = new Handler(Looper.getMainLooper());

	// Kept so a restart or onDestroy can remove it before a new one is registered.
	LocationListener scheduleListener = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FamyCommonUtil.setStrictMode();
		FamyCommonUtil.setLog("MyLocationService.onCreate");
	}

	// Every start re-reads the settings, so a start after a settings change (location interval,
	// BLE geofence) applies them.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadSettings(this);
		setSchedule();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The geofence list comes from the server, so it is read off the main thread.
				final boolean geofenceOn = FamyCommonUtil.getSettingBluetoothOption(MyLocationService.this) > 0
						&& BeaconManager.resetBleGeofenceSetting(MyLocationService.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						bleGeofenceOn = geofenceOn;
						BeaconManager.geofenceInitialized = false;
						// The scan is started only here; when neither condition holds, it is not
						// stopped either.
						if (bleGeofenceOn || partnerSn > 0) {
							startBleUpdate(MyLocationService.this, false);
						}
					}
				});
			}
		}).start();

		// A sticky restart may pass a null intent; this method never reads it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FamyCommonUtil.setLog("MyLocationService.onDestroy");

		if (scheduleListener != null) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(scheduleListener);
			scheduleListener = null;
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Same action, class and request code as when scheduled, so the PendingIntent matches and
		// the alarm is cancelled.
		alarmManager.cancel(getReceiverIntent(this, "LOCATION_CHECK"));
		alarmManager.cancel(getReceiverIntent(this, "BLE_GEOFENCE_CHECK"));

		bleGeofenceOn = false;
		if (beaconManager != null) BeaconManager.stopBeacon(true);

		// The receiver restarts the service while the user stays logged in.
		sendBroadcast(new Intent(this, MyLocationReceiver.class).setAction("RESTART_SERVICE"));
	}

	// Fixes go to MyLocationReceiver as LOCATION_CHECK_SCHEDULE at the location interval, and
	// LOCATION_CHECK (and BLE_GEOFENCE_CHECK while the BLE geofence is on) come from the alarm.
	private void setSchedule() {
		long interval = FamyCommonUtil.getLocationInterval(this);
		// Intervals under 3 seconds are raised to 3 seconds.
		if (interval < 3000) interval = 3000;

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (scheduleListener != null) {
			// Without this, each restart would register another listener.
			locationManager.removeUpdates(scheduleListener);
		}
		scheduleListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Intent intent = new Intent(MyLocationService.this, MyLocationReceiver.class);
				intent.setAction("LOCATION_CHECK_SCHEDULE");
				intent.putExtra("com.google.android.location.LOCATION", location);
				sendBroadcast(intent);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// Minimum distance 0: updates are limited by time only.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, scheduleListener, Looper.getMainLooper());
			// 실시간 주기(1분 이하)에서는 GPS도 사용한다
			if (interval <= 1000 * 60 && getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("SETTING_GPS", true)
					&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, scheduleListener, Looper.getMainLooper());
			}
		} catch (Exception e) {
			// A failed request, e.g. a missing permission, is only logged; the alarms below are
			// still set.
			FamyCommonUtil.setLog("MyLocationService.setSchedule : " + e.getMessage());
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Alarms fire at most once a minute, e.g. interval 10 s gives 60 s, 5 min stays 5 min.
		long checkInterval = Math.max(interval, 1000 * 60);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 3000,
				checkInterval, getReceiverIntent(this, "LOCATION_CHECK"));
		// Cancelled first, so turning the option off stops the check and turning it on starts it
		// afresh.
		alarmManager.cancel(getReceiverIntent(this, "BLE_GEOFENCE_CHECK"));
		if (FamyCommonUtil.getSettingBluetoothOption(this) > 0) {
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + checkInterval,
					checkInterval, getReceiverIntent(this, "BLE_GEOFENCE_CHECK"));
		}
	}

	private static PendingIntent getReceiverIntent(Context context, String action) {
		Intent intent = new Intent(context, MyLocationReceiver.class);
		intent.setAction(action);
		// All alarms use request code 0 and differ only by action, which is part of the
		// PendingIntent match.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	// 회원 번호, 파트너 번호를 읽고 비콘 매니저를 준비한다
	private static void loadSettings(Context context) {
		memberUsn = UserSession.getUsnLocal(context);
		partnerSn = UserSession.getPartnerSnLocal(context);

		// Built once, and only where checkDeviceApi18 holds. The application context keeps it from
		// holding the service.
		if (beaconManager == null && FamyCommonUtil.checkDeviceApi18(context)) {
			beaconManager = new BeaconManager(context.getApplicationContext());
		}
	}

	/**
	 * Prepares the background state and stores the last known position as my location; the
	 * receiver starts the service right after.
	 */
	static void initBackgroundService(Context context) {
		loadSettings(context);

		Location location = LocationHelper.getCurrentLocation(context);
		if (location != null) {
			setMyLocation(context, location, true);
		}
	}

	// 위치 업데이트를 한 번 요청하고, 받은 위치를 내 위치로 저장해 서버에 보낸다
	static void updateMyLocation(Context context) {
		String engine = AppConfig2.SERVER_SETTINGS.LOCATION_ENGINE_1ST;
		// Arming must come first: startLocationUpdate only checks fixes for the armed engine.
		readyLocationUpdate(context, engine, false, true, 3000);
		startLocationUpdate(context, engine, -1, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
	}

	/**
	 * Arms the next startLocationUpdate of the engine: every checkMs its fix is looked at, and the
	 * first one (a new one unless useCached) is stored as my location and, with send, uploaded.
	 */
	static void readyLocationUpdate(Context context, String engine, boolean useCached, boolean send, int checkMs) {
		readyEngine = engine;
		readyUseCached = useCached;
		readySend = send;
		readyCheckMs = checkMs;
	}

	/**
	 * Starts a location update on the engine ("CLIENT" = MyLocationUpdater, otherwise LocationHelper)
	 * for at most timeoutMs. Mode 0 is network, 1 GPS, and -1 takes GPS when the user allows it and
	 * it is on.
	 */
	static void startLocationUpdate(Context context, String engine, int mode, long timeoutMs) {
		final Context appContext = context.getApplicationContext();
		final boolean client = "CLIENT".equals(engine);

		if (mode < 0) {
			LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			SharedPreferences prefs = appContext.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			mode = (prefs.getBoolean("SETTING_GPS", true) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ? 1 : 0;
		}

		// Taken before the start, so a fix arriving afterwards is a different object.
		final Location previous = client ? MyLocationUpdater.lastLocation : LocationHelper.cachedLocation;
		if (client) {
			MyLocationUpdater.startLocationUpdate(appContext, mode, timeoutMs);
		} else {
			LocationHelper.startLocationUpdate(appContext, mode);
		}

		final long until = SystemClock.elapsedRealtime() + timeoutMs;
		if (engine != null && engine.equals(readyEngine)) {
			// Cleared, so one arming serves only one start; other starts just stop after
			// timeoutMs.
			readyEngine = null;
			final boolean useCached = readyUseCached;
			final boolean send = readySend;
			// A value of 0 or less would repost without delay, so it falls back to 3000.
			final int checkMs = readyCheckMs > 0 ? readyCheckMs : 3000;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Location fix = client ? MyLocationUpdater.lastLocation : LocationHelper.cachedLocation;
					boolean timeout = SystemClock.elapsedRealtime() >= until;
					// New is judged by object identity, not by position or time.
					if (fix != null && (useCached || fix != previous)) {
						stopLocationUpdate(appContext, client);
						setMyLocation(appContext, fix, send);
					} else if (timeout) {
						stopLocationUpdate(appContext, client);
						// Without a new fix the last known one is used.
						Location last = LocationHelper.getCurrentLocation(appContext);
						if (last != null) setMyLocation(appContext, last, send);
					} else {
						// Polls until the timeout, e.g. checkMs 3000 and a 30000 ms timeout gives
						// about 10 checks.
						handler.postDelayed(this, checkMs);
					}
				}
			}, checkMs);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopLocationUpdate(appContext, client);
				}
			}, timeoutMs);
		}
	}

	private static void stopLocationUpdate(Context context, boolean client) {
		if (client) {
			MyLocationUpdater.stopLocationUpdate(context);
		} else {
			LocationHelper.stopLocationUpdate(context);
		}
	}

	/**
	 * Stores the fix as my location: within LOCATION_MIN_DISTANCE of the last stored position it
	 * extends that stay, otherwise it starts a new row (reg_date 0 = not yet sent). With send, the
	 * fix, the rows not yet sent and the recently seen beacons go to the location server.
	 */
	static void setMyLocation(final Context context, final Location location, boolean send) {
		if (location == null) return;
		// (0, 0) is treated as no fix.
		if (location.getLatitude() == 0 && location.getLongitude() == 0) return;

		memberUsn = UserSession.getUsnLocal(context);
		final int usn = memberUsn;
		// Nothing is stored without a logged-in member number.
		if (usn <= 0) return;

		long now = new Date().getTime();
		LocationInfo last = ServerApi.getMyLocation(context, usn);
		float[] distance = new float[1];
		if (last != null) {
			Location.distanceBetween(last.latitude, last.longitude, location.getLatitude(), location.getLongitude(), distance);
		}

		final boolean newSave;
		// The threshold is the larger of the minimum distance and the fix accuracy, e.g. 100 m and
		// 250 m means moves under 250 m extend the stay. Without a stored row a new one is always
		// inserted.
		if (last != null && distance[0] < Math.max(AppConfig2.SERVER_SETTINGS.LOCATION_MIN_DISTANCE, location.getAccuracy())) {
			// Extends the last row: its position and inDate stay, and outDate becomes now.
			ServerApi.updateMemberLocation(context, location.getAccuracy(), 0, usn, last.latitude, last.longitude, last.inDate, now, last.regDate, last.poiInfo);
			newSave = false;
		} else {
			SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("group_sn", 0);
			values.put("usn", usn);
			values.put("latitude", location.getLatitude());
			values.put("longitude", location.getLongitude());
			values.put("in_date", now);
			values.put("out_date", now);
			// 0 marks the row as not yet sent.
			values.put("reg_date", 0);
			values.put("accuracy", location.getAccuracy());
			values.put("provider", location.getProvider());
			values.put("speed", location.getSpeed());
			values.put("log_date", location.getTime());
			values.put("poi_info", "");
			values.put("address", "");
			values.put("battery", FamyCommonUtil.getBatteryLevel(context));
			db.insert("location", null, values);
			newSave = true;
		}

		// The fix is stored locally even when it is not sent.
		if (!send) return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and re-reads my location, so it includes the row just
				// written.
				ServerResponse result = ServerApi.setLastLocation(context, usn, partnerSn, UserSession.getVersionCode(context), "", "",
						location, ServerApi.getMyLocation(context, usn), newSave, location.isFromMockProvider(),
						staticBleBeacons, bleBeacons, 0, 0, 0, 0, 0, false);
				FamyCommonUtil.setLog("MyLocationService.setMyLocation : " + result.Code);
			}
		}).start();
	}

	// Makes sure the beacon manager exists and starts the BLE scan; enable turns Bluetooth on.
	static void startBleUpdate(Context context, boolean enable) {
		// loadSettings also creates the beacon manager when it is missing.
		loadSettings(context);
		BeaconManager.startBeacon(enable);
	}
}
