/*
 * Sets up the process at launch: it installs MultiDex, checks the server status, enables
 * advertising-id collection on a Google Analytics tracker and initialises the Kakao SDK. It keeps
 * process-wide statics: its own instance, the activity last passed to setCurrentActivity, the
 * offline flag and serverStatus.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.KakaoSDK;

import java.util.HashMap;

public class FamyApplication extends android.support.multidex.MultiDexApplication {

	public enum TrackerName {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,}
	
	public static String deviceUid;
	private static volatile FamyApplication instance = null;
	private static volatile Activity currentActivity = null;

	HashMap<TrackerName,Tracker> trackers = new HashMap<TrackerName,Tracker>();

	static boolean offline = false;
	static ServerStatus serverStatus;

	public static Activity getCurrentActivity(){
		return currentActivity;		
	}

	public static FamyApplication getFamyApplicationContext() {
		return instance;
	}

	public static void setCurrentActivity(Activity currentActivity_){
		currentActivity = currentActivity_;
	}

	/**
	 * Creates each tracker on first request and caches it by name, so later calls return the same
	 * Tracker. Every name is built from R.xml.global_tracker. synchronized stops two concurrent
	 * first calls from both creating one.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			}else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			}else{
				t = analytics.newTracker(R.xml.global_tracker);
			}
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serverStatus = ServerApi.checkServerStatus(getApplicationContext());
		// offline becomes true only when the reported type is "OFFLINE"; nothing here resets it.
		if (serverStatus.type.equals("OFFLINE")) offline =  true; 
		getTracker(TrackerName.APP_TRACKER).enableAdvertisingIdCollection(true);

		if (Build.VERSION.SDK_INT > 13) {
		}
		// instance is set only after the status check and tracker setup, so
		// getFamyApplicationContext returns null until that point.
		instance = this;
		KakaoSDK.init(new KakaoAuthAdapter());
	}
}
