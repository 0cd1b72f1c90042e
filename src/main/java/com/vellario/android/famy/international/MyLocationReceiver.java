package com.vellario.android.famy.international;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.List;

public class MyLocationReceiver extends BroadcastReceiver {

    Location lastLocation;
    // 앱 설정값 (mypref)
    static SharedPreferences prefs;

    @Override
    public void onReceive(final Context context, Intent intent) {
        FamyCommonUtil.setStrictMode();
        FamyCommonUtil.setLog("MyLocationReceiver . onReceive " + intent.getAction());

        try {
            prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            if (prefs.getBoolean("LOGIN", true)) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                        FamyCommonUtil.startBackgroundService(context);

                    } else if (intent.getAction().equals("RESTART_SERVICE")) {
                        FamyCommonUtil.startBackgroundService(context);

                    } else if (intent.getAction().equals("LOCATION_CHECK_SCHEDULE") && prefs.getBoolean("LOGIN", true)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        long settingInterval = FamyCommonUtil.getLocationInterval(context);
                        long settingLastReceive = prefs.getLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", 0);
                        Bundle bundle = intent.getExtras();
                        lastLocation = null;
                        if (bundle != null) {
                            // Real-time path only: runs when the configured interval is at most
                            // 60,000 ms (one minute) and at least 3,000 ms have passed since the
                            // last accepted fix. Both checks use wall-clock time, so a clock
                            // change can open or close this gate early.
                            if (settingInterval <= 1000 * 60 && (new Date().getTime() - settingLastReceive) >= 3 * 1000) {
                                if (bundle != null) {
                                    lastLocation = (Location) bundle.get("com.google.android.location.LOCATION");
                                }
                                if (lastLocation != null) {
                                    // A fix at exactly 0,0 is dropped. Fixes with accuracy worse
                                    // than 200 m are dropped too. Neither one updates the
                                    // timestamp, so the next broadcast can try again at once.
                                    if (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
                                        lastLocation = null;
                                    } else if (lastLocation.getAccuracy() > 200) {
                                        lastLocation = null;
                                    } else {
                                        try {
                                            // setMyLocation runs on its own new thread, which gets
                                            // a Looper and a Handler. Looper.loop() never returns
                                            // here, so every accepted fix leaves one thread
                                            // running for good.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Looper.prepare();
                                                    new Handler().post(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                // lastLocation is an instance field read later on
                                                                // the worker thread. A later onReceive on this same
                                                                // receiver object could replace it before the post
                                                                // runs.
                                                                MyLocationService.setMyLocation(context, lastLocation, true);
                                                            } catch (SQLiteCantOpenDatabaseException e) {
                                                            }
                                                        }
                                                    });
                                                    Looper.loop();
                                                }
                                            }).start();
                                        } catch (OutOfMemoryError e) {
                                        }
                                        // The timestamp is written right after the thread is
                                        // started, not after setMyLocation finishes. So the
                                        // 3-second throttle counts from when a fix was accepted,
                                        // even if storing it failed.
                                        editor.putLong("SETTING_LAST_LOCATION_RECEIVE_REALTIME", new Date().getTime()); // 마지막 수신시각 갱신
                                        editor.commit();
                                        // 메시지 핸들러로 좌표전달
                                        PlaceInfo placeInfo = new PlaceInfo();
                                        placeInfo.index = 60002;
                                        // lastLocation cannot be null here, because both
                                        // null-producing branches above skip this block.
                                        placeInfo.latitude = lastLocation.getLatitude();
                                        placeInfo.longitude = lastLocation.getLongitude();

                                        FamyCommonUtil.sendMessageInfo(context, placeInfo);
                                    }
                                }
                            }

                            // Both checks start the same background service. This runs for every
                            // schedule broadcast that has extras, even when the fix was rejected
                            // or throttled.
                            if (!FamyCommonUtil.isServiceRunning(context, "com.vellario.android.famy.international.MyLocationService")) {
                                FamyCommonUtil.startBackgroundService(context);
                            }

                            if (!FamyCommonUtil.isServiceRunning(context, "com.vellario.android.famy.international.MyLocationUpdater")) {
                                FamyCommonUtil.startBackgroundService(context);
                            }

                        }

                    } else if (intent.getAction().equals("LOCATION_CHECK")) {
                        prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                        long settingInterval = FamyCommonUtil.getLocationInterval(context);
                        long settingLastReceive = prefs.getLong("SETTING_LAST_LOCATION_RECEIVE", 0);
                        int option = FamyCommonUtil.getLocationOptionSchedule(context);

                        // Uses a separate key, SETTING_LAST_LOCATION_RECEIVE, not the real-time
                        // key above. This path is throttled to once every 3 seconds on its own.
                        if ((new Date().getTime() - settingLastReceive) >= 3 * 1000) {
                            boolean intervalChanged = false;
                            if (option == 0 /* longer */) {
                                // Only for a user with no partner serial. Switching to a longer
                                // interval asks the server for 10 (10 minutes, going by the local
                                // fallback of 10 * 1000 * 60 = 600,000 ms). The local value is
                                // written only when the server call fails.
                                if (UserSession.getPartnerSnLocal(context) == 0 && settingInterval < 1000 * 60) {
                                    boolean isSent = ServerApi.setLocationInterval(context, UserSession.getUsnLocal(context), 10).IsOk;
                                    if (!isSent) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putLong("SETTING_LOCATION_INTERVAL", 10 * 1000 * 60);
                                        editor.commit();
                                    }
                                    // Marked changed even when the server accepted the new value
                                    // and nothing was written locally. Either way the service is
                                    // restarted and this broadcast ends.
                                    intervalChanged = true;
                                }
                                // 위치 사용 안함이거나 주기를 바꾼 경우 백그라운드서비스를 가동시킨다
                                if (!FamyCommonUtil.getLocationEnable(context) || intervalChanged) {
                                    FamyCommonUtil.startBackgroundService(context);
                                    return;
                                }

                            } else if (option == 1 /* realtime */) {
                                if (UserSession.getPartnerSnLocal(context) == 0 && settingInterval >= 1000 * 60) {
                                    // Switching to real time sends 0 to the server. The local
                                    // fallback is 8,000 ms, which is below the one-minute
                                    // real-time limit checked above.
                                    boolean isSent = ServerApi.setLocationInterval(context, UserSession.getUsnLocal(context), 0).IsOk;
                                    if (!isSent) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putLong("SETTING_LOCATION_INTERVAL", 1000 * 8);
                                        editor.commit();
                                    }
                                    intervalChanged = true;
                                }
                                // 위치 사용 안함이거나 주기를 바꾼 경우 백그라운드서비스를 가동시킨다
                                if (!FamyCommonUtil.getLocationEnable(context) || intervalChanged) {
                                    FamyCommonUtil.startBackgroundService(context);
                                    return;
                                }

                            } else if (option == 2 && FamyCommonUtil.getLocationEnable(context)) {
                                // 예약설정에 따르는 모드: 사용설정한 경우 건너뛰기
                                return;
                            }

                            // 반복 주기는 최소 5분을 보장
                            if (settingInterval < 1000 * 60 * 5) settingInterval = 1000 * 60 * 5;

                            // 장시간동안 위치 미수신 상태이면 조금이라도 빠른 수신을 시도
                            if ((new Date().getTime() - settingLastReceive) >= settingInterval / 2) {
                                SQLiteDatabase database = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
                                // Writes a marker row into location_log with zero coordinates, the
                                // fixed usn 10000001 and provider 'scheduler', so each scheduled
                                // check can be seen in the log.
                                database.execSQL("INSERT INTO location_log "
                                        + "(_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, provider, client_env) "
                                        + "VALUES (null, 0, " + 10000001 + ", 0, 0, 0, 0, " + new Date().getTime() + ", 0, 'scheduler', 'LOCATION_CHECK');");

                                // 백그라운드서비스 가동전이면, 백그라운드서비스를 가동시킨다
                                // 백그라운드서비스 가동 중이면, 위치정보 업데이트만 요청한다
                                SharedPreferences.Editor editor = prefs.edit();
                                // Because !LOGIN is part of this test, the update-only path is
                                // also taken when logged out, but that cannot happen here since
                                // the outer LOGIN check already passed.
                                if (FamyCommonUtil.isServiceRunning(context, "com.vellario.android.famy.international.MyLocationService") == true || !prefs.getBoolean("LOGIN", true)) {
                                    // The request time is stored before the update is asked for,
                                    // so a failed update still holds back retries for the 3-second
                                    // window and the half-interval window.
                                    editor.putLong("SETTING_LAST_LOCATION_RECEIVE", new Date().getTime());
                                    editor.commit();
                                    // This permission check has an empty body and changes nothing.
                                    // updateMyLocation is always called.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    }
                                    MyLocationService.updateMyLocation(context);
                                } else {
                                    // 백그라운드 서비스를 가동시키고 기본적인 내 위치업데이트를 시도한다
                                    MyLocationService.initBackgroundService(context);
                                    FamyCommonUtil.startBackgroundService(context);
                                }
                            }
                        }

                    } else if (intent.getAction().equals("LOCATION_UPDATE")) {
                        Bundle bundle = intent.getExtras();
                        // Extras with no bundle end the location updates instead of leaving them
                        // running.
                        if (bundle == null) {
                            LocationHelper.stopLocationUpdate(context);
                            return;
                        }

                        Location location = (Location) bundle.get("location");
                        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
                            return;
                        }

                        // 위치정보를 전역변수에 담아준다
                        LocationHelper.cachedLocation = location;
                        // When the server enables accuracy cut-off, a fix with accuracy worse than
                        // LOCATION_MIN_DISTANCE returns early. The fix is still cached and updates
                        // keep running, so a better fix can come later.
                        if (AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY_CUT) {
                            if (LocationHelper.cachedLocation.getAccuracy() > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_DISTANCE) {
                                return;
                            }
                        }

                        // 위치업데이트를 종료한다
                        LocationHelper.stopLocationUpdate(context);

                    } else if (intent.getAction().equals("LOCATION_CLIENT")) {
                        @SuppressWarnings("deprecation")
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            return;
                        }

                        Location location = (Location) bundle.get("com.google.android.location.LOCATION");
                        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
                            return;
                        }

                        // 위치정보를 전역변수에 담아준다
                        MyLocationUpdater.lastLocation = location;

                        // Provider suffixes are added to the provider name. A moving fix gets
                        // "/out". Then the satellite count adds one more suffix: "/net" when below
                        // 0, "/in" when 0, "/out" when above 0. A moving fix with satellites ends
                        // up as "gps/out/out".
                        if (MyLocationUpdater.lastLocation.getSpeed() > 0)
                            MyLocationUpdater.lastLocation.setProvider(
                                    MyLocationUpdater.lastLocation.getProvider() + "/out");
                        if (MyLocationUpdater.gpsSatelliteCount < 0)
                            MyLocationUpdater.lastLocation.setProvider(
                                    MyLocationUpdater.lastLocation.getProvider() + "/net");
                        else if (MyLocationUpdater.gpsSatelliteCount == 0)
                            MyLocationUpdater.lastLocation.setProvider(
                                    MyLocationUpdater.lastLocation.getProvider() + "/in");
                        else if (MyLocationUpdater.gpsSatelliteCount > 0)
                            MyLocationUpdater.lastLocation.setProvider(
                                    MyLocationUpdater.lastLocation.getProvider() + "/out");
                        if (AppConfig2.SERVER_SETTINGS.LOCATION_MIN_ACCURACY_CUT) {
                            if (MyLocationUpdater.lastLocation.getAccuracy() > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_DISTANCE) {
                                return;
                            }
                        }

                        // 위치업데이트를 종료한다
                        MyLocationUpdater.stopLocationUpdate(context);

                    } else if (intent.getAction().equals("LOCATION_UPDATE_CELL")) {
                        @SuppressWarnings("deprecation")
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            LocationHelper.stopLocationUpdate(context);
                            return;
                        }

                        // A local variable that hides the field of the same name. Nothing is done
                        // with a valid fix here.
                        Location lastLocation = (Location) bundle.get("location");
                        if (lastLocation != null) {
                            if (lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
                                return;
                            }
                        }

                    } else if (intent.getAction().equals("NOTIFY_LOCATION")) {

                        // Missing integer extras default to 0, and a missing TYPE is passed as
                        // null.
                        ServerApi.requestNotifyLocation(context,
                                intent.getStringExtra("TYPE"),
                                intent.getIntExtra("GROUP_SN", 0),
                                intent.getIntExtra("USN", 0),
                                intent.getIntExtra("TO_USN", 0));

                    } else if (intent.getAction().equals("BLE_GEOFENCE_CHECK")) {

                        // 블루투스 비콘 지오펜스 이탈을 확인한다
                        BeaconManager.checkBleGeofenceOut(context);

                    } else if (intent.getAction().equals("RESET_BACKGROUND_NOTIFICATION")) {

                        // 3초 후 빈 알림을 띄웠다가 바로 취소한다
                        final Handler notiBlanker = new Handler();
                        // The handler runs on the thread that called onReceive, normally the main
                        // thread. It posts an empty notification with id 1 three seconds from now
                        // and then cancels it right away. Any other notification using id 1 is
                        // removed too.
                        notiBlanker.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                Notification notification = new Notification();
                                notiManager.notify(1, notification);
                                notiManager.cancel(1);
                            }
                        }, 3000);

                    } else if (intent.getAction().equals("LOCATION_GEOFENCE")) {
                        Bundle bundle = intent.getExtras();
                        // If there are no extras, this throws a NullPointerException, which the
                        // outer catch swallows, and the geofence event is ignored.
                        bundle.get("1");

                        String geofenceId;
                        String transition;
                        // GeofencingEvent.fromIntent is called again inside each branch. Each call
                        // parses the same intent.
                        int transitionType = GeofencingEvent.fromIntent(intent).getGeofenceTransition();

                        // 지오펜스 창 들어가는 위치 송신
                        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            List<Geofence> triggeringGeofences = GeofencingEvent.fromIntent(intent).getTriggeringGeofences();
                            for (int i = 0; i < triggeringGeofences.size(); i++) {
                                Geofence thisGeofence = triggeringGeofences.get(i);
                                geofenceId = thisGeofence.getRequestId();
                                transition = "GEOFENCE_TRANSITION_ENTER";

                                // Each triggering geofence sends one message, using fixed group
                                // and user numbers with the label GEOFENCE_TEST.
                                ServerApi.sendMessage(context,
                                        18001, 2172708, "테스트그룹", 21171505, "GEOFENCE_TEST",
                                        "GEOFENCE_TEST : " + transition + " / " + geofenceId, null);
                            }

                        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            List<Geofence> triggeringGeofences = GeofencingEvent.fromIntent(intent).getTriggeringGeofences();
                            for (int i = 0; i < triggeringGeofences.size(); i++) {
                                Geofence thisGeofence = triggeringGeofences.get(i);
                                geofenceId = thisGeofence.getRequestId();
                                transition = "GEOFENCE_TRANSITION_EXIT";

                                ServerApi.sendMessage(context,
                                        18001, 2172708, "테스트그룹", 21171505, "GEOFENCE_TEST",
                                        "GEOFENCE_TEST : " + transition + " / " + geofenceId, null);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
