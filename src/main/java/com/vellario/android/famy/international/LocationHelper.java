/*
 * Static helpers for one-off and continuous device location. getCurrentLocation picks a provider
 * from Criteria built for locationMode and returns the newer of two last-known fixes;
 * startLocationUpdate registers a broadcast PendingIntent to MyLocationReceiver, and
 * stopLocationUpdate removes it. All state sits in static fields shared by every caller, so
 * startLocationUpdate sets the locationMode that later getCurrentLocation calls use and clears
 * cachedLocation, which getMyLocation returns when set. stopLocationUpdate rebuilds an identical
 * PendingIntent when the static one is null, so it works without an earlier start in the same
 * process.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.Date;

@SuppressLint("InlinedApi")
public class LocationHelper {
    /**
     * 0 selects coarse network updates, 1 adds GPS, and any other value is a low-power network
     * mode; startLocationUpdate stores the mode it is given.
     */
    static int locationMode = 0;
    /**
     * When non-null, getMyLocation returns this instead of asking the LocationManager;
     * startLocationUpdate resets it to null.
     */
    static Location cachedLocation = null;

    /**
     * Created once and reused, so that removeUpdates is given the same registration that
     * requestLocationUpdates received.
     */
    static PendingIntent updatePendingIntent = null;
    static LocationManager locationManager = null;
    static SharedPreferences prefs = null;
    static String providerName = null;
    static Criteria criteria = null;

    /**
     * Returns null when neither provider has a last-known fix; unlike startLocationUpdate,
     * exceptions such as a missing permission are not caught here.
     */
    public static Location getCurrentLocation(Context context) {
        // 위치 시스템을 초기화한다.
        locationManager = (LocationManager) context .getSystemService(Context.LOCATION_SERVICE);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(context,
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
        }

        // Criteria를 이용하여 프로바이더를 선택하다.
        if (locationMode == 0) {
            // Mode 0 asks for coarse accuracy at medium power, mode 1 for fine accuracy at high
            // power, and any other mode for coarse accuracy at low power.
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
        } else if (locationMode == 1) {

            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
        } else {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
        }

        // Passing true limits the choice to enabled providers, so null means none matched and the
        // network provider is assumed.
        String bestProvider = locationManager.getBestProvider(criteria, true);

        if (bestProvider == null) {
            bestProvider = "network";
        }

        // locGPS holds the fix from whichever provider was chosen, which may itself be the network
        // provider.
        Location locGPS = locationManager.getLastKnownLocation(bestProvider);
        Location locNetwork = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // If only one fix exists it is returned; if both exist the newer one is returned.
        if (locGPS == null || (locNetwork != null
                && locGPS.getTime() < locNetwork.getTime())) {
            // When both fixes are null, null is returned; the comparison uses each fix's time in
            // epoch milliseconds.
            return locNetwork;
        } else
            return locGPS;

    }

    public static Location getMyLocation(Context context) {
        if (cachedLocation == null) {
            return getCurrentLocation(context);
        } else
            return cachedLocation;

    }

    /**
     * Any exception, e.g. a SecurityException without location permission, is swallowed, so the
     * caller gets no sign of failure.
     */
    public static void startLocationUpdate(Context context, int mode) {
        try {

            // 위치 시스템을 초기화한다.
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // 위치 업데이트를 받을 리시버의 PendingIntent를 만든다.
            if (updatePendingIntent == null) {
                // The broadcast is addressed to MyLocationReceiver with action LOCATION_UPDATE;
                // request code 1 with FLAG_UPDATE_CURRENT lets a rebuilt intent match the one the
                // system already holds.
                Intent myIntent = new Intent(context, MyLocationReceiver.class);

                myIntent.setAction("LOCATION_UPDATE");
                if (Build.VERSION.SDK_INT >= 12) {
                    // On API 12 and later this flag lets the broadcast reach the app even while it
                    // is in the stopped state.
                    myIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

                updatePendingIntent = PendingIntent.getBroadcast(
                        context, 1, myIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // 기존 위치 정보 삭제
            cachedLocation = null;

            // 위치모드 설정
            locationMode = mode;

            if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            }

            if (locationMode == 0) {
                providerName = "NETWORK";
                // The criteria object is only stored in the static field; the requests below name
                // their providers directly.
                criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);

                // A minimum time and distance of zero ask for updates as often as the provider
                // produces them.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        updatePendingIntent);

            } else if (locationMode == 1) {
                providerName = "GPS";

                criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);

                // GPS updates at least 1000 ms apart and network updates 6000 ms apart go to the
                // same PendingIntent, so the receiver gets both streams.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000, 0, updatePendingIntent); // 1초마다
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 6000, 0,
                        updatePendingIntent); // 6초마다

                // 마지막 GPS사용시간 저장
                Date dt = new Date();
                // The request time is saved as epoch milliseconds under LAST_GPS_REQUEST_TIME in
                // mypref; commit writes it synchronously before returning.
                prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("LAST_GPS_REQUEST_TIME", dt.getTime());
                editor.commit();

            } else {

                providerName = "";

                criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setCostAllowed(true);

                // Other modes register network updates exactly as mode 0 does, differing only in
                // the criteria and an empty providerName.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        updatePendingIntent);
            }
        } catch (Exception e) {
        }
    }

    public static void stopLocationUpdate(Context context) {
        // locationManager is null when no earlier call in this process fetched it, so it is
        // fetched here.
        if (locationManager == null) {
            // 위치 시스템을 초기화한다.
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // 위치 업데이트를 받을 리시버의 PendingIntent를 만든다.
        if (updatePendingIntent == null) {
            // Rebuilt with the same component, action and request code as in startLocationUpdate;
            // PendingIntent identity depends on these, so removeUpdates matches the existing
            // registration.
            Intent myIntent = new Intent(context, MyLocationReceiver.class);

            myIntent.setAction("LOCATION_UPDATE");

            if (Build.VERSION.SDK_INT >= 12) {
                myIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            updatePendingIntent = PendingIntent.getBroadcast(
                    context, 1, myIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Removes every provider's updates registered with this PendingIntent, which covers both
        // GPS and network in mode 1.
        locationManager.removeUpdates(updatePendingIntent);
    }
}
