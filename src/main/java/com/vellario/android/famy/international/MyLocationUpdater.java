package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The "CLIENT" location engine. Each fix goes to MyLocationReceiver as LOCATION_CLIENT with the
 * fix in the extra "com.google.android.location.LOCATION"; the receiver keeps it in lastLocation
 * and stops the update once the fix is good enough. LocationHelper is the "MANAGER" engine.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class MyLocationUpdater extends Service {

	static Location lastLocation = null;

	// GPS 위성 수: 0보다 작으면 GPS 상태 없음, 0이면 위치에 쓰인 위성 없음, 0보다 크면 위성 사용
	static int gpsSatelliteCount = -1;

	static LocationListener locationListener = null;
	static GnssStatus.Callback gnssCallback = null;
	static final Handler handler = new Handler(Looper.getMainLooper());
	static Runnable timeoutTask = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FamyCommonUtil.setStrictMode();
		int mode = getSharedPreferences("mypref", Context.MODE_PRIVATE).getBoolean("SETTING_GPS", true) ? 1 : 0;
		startLocationUpdate(this, mode, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocationUpdate(this);
	}

	/**
	 * Requests fixes for at most timeoutMs: mode 1 uses GPS (every second) and the network (every
	 * 6 seconds), any other mode the network only.
	 */
	static void startLocationUpdate(Context context, int mode, long timeoutMs) {
		final Context appContext = context.getApplicationContext();
		stopLocationUpdate(appContext);

		LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Intent intent = new Intent(appContext, MyLocationReceiver.class);
				intent.setAction("LOCATION_CLIENT");
				intent.putExtra("com.google.android.location.LOCATION", location);
				appContext.sendBroadcast(intent);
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

		gpsSatelliteCount = -1;
		try {
			if (mode == 1) {
				gpsSatelliteCount = 0;
				if (Build.VERSION.SDK_INT >= 24) {
					gnssCallback = new GnssStatus.Callback() {
						@Override
						public void onSatelliteStatusChanged(GnssStatus status) {
							int used = 0;
							for (int i = 0; i < status.getSatelliteCount(); i++) {
								if (status.usedInFix(i)) used++;
							}
							gpsSatelliteCount = used;
						}
					};
					locationManager.registerGnssStatusCallback(gnssCallback, handler);
				}
				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
				} catch (Exception e) {
					FamyCommonUtil.setLog("MyLocationUpdater.startLocationUpdate : " + e.getMessage());
				}
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 0, locationListener, Looper.getMainLooper());
			} else {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
			}
		} catch (Exception e) {
			FamyCommonUtil.setLog("MyLocationUpdater.startLocationUpdate : " + e.getMessage());
		}

		timeoutTask = new Runnable() {
			@Override
			public void run() {
				stopLocationUpdate(appContext);
			}
		};
		handler.postDelayed(timeoutTask, timeoutMs);
	}

	static void stopLocationUpdate(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (gnssCallback != null) {
			locationManager.unregisterGnssStatusCallback(gnssCallback);
			gnssCallback = null;
		}
	}
}
