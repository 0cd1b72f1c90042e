/*
 * Holds the app's tunable settings as public, mutable fields with built-in defaults. These cover
 * the location engine choice and its timing and distance thresholds, family size limits, shop item
 * IDs, popup texts, and fixed lists such as package names and geofence radii. Nothing here loads
 * or checks values, so any code holding an instance can overwrite a field, and readers see
 * whatever was last assigned. SERVER_STATUS and BEACON_UUID start as a fresh object and an empty
 * list on each instance, so no two AppConfig objects share them.
 */
package com.vellario.android.famy.international;

import java.util.ArrayList;

class AppConfig 
{
	public boolean IS_RESET = false;
	
	public String LOCATION_ENGINE_1ST = "CLIENT"; //CLIENT or MANAGER
	public String LOCATION_ENGINE_2ND = "MANAGER"; //CLIENT or MANAGER
	public long LOCATION_UPDATE_TIME = 25000;
	public long BLE_SCAN_TIME = 25000;
	public long GPS_FIND_TIME = 10000;
	
	/**
	 * The realtime and device variants are smaller than the base minimum (20 and 5 against 50),
	 * and the retry distance is ten times the base minimum (500 against 50).
	 */
	public float LOCATION_MIN_DISTANCE = 50f;
	public float LOCATION_MIN_DISTANCE_REALTIME = 20f;
	public float LOCATION_MIN_DISTANCE_DEVICE = 5f;
	public float LOCATION_RETRY_DISTANCE = 500f;
	public float LOCATION_MAX_SPEED = 30f;
	public float LOCATION_MIN_ACCURACY = 50f;
	public boolean LOCATION_MIN_ACCURACY_CUT = false;
	
	/**
	 * LOCATION_MIN_TIME is ten times LOCATION_MIN_REALTIME (600000 against 60000), and
	 * STATUS_MIN_TIME is one and a half times LOCATION_MIN_TIME (900000).
	 */
	public long LOCATION_MIN_TIME = 600000;
	public long LOCATION_MIN_REALTIME = 60000;
	public long STATUS_MIN_TIME = 900000;
	
	/**
	 * The alert interval is four times the error and family-request intervals (7200000 against
	 * 1800000).
	 */
	public long LOCATION_UPDATE_ALERT_MIN_TIME = 7200000;
	public long LOCATION_UPDATE_ERROR_MIN_TIME = 1800000;
	public long LOCATION_FAMLIY_REQUEST_MIN_TIME = 1800000;
	public float LOCATION_MIN_DISTANCE_CELLTOWER = 0;
	
	/**
	 * Equals five times MAIN_EVENT_POPUP_MIN_TIME (5 × 86400000).
	 */
	public long ITEM_REBUY_ALERT_TIME = 432000000;

	/**
	 * The defaults sit below the MAX_ limits, but nothing in this class enforces that relation.
	 */
	public int DEFAULT_FAMILY_SIZE = 1;
	public int DEFAULT_FAMILY_MEMBER_SIZE = 3;
	public int MAX_FAMILY_SIZE = 10;
	public int MAX_FAMILY_MEMBER_SIZE = 10;
	
	public int LOCATION_DAYS_DEFAULT = 1;
	public int LOCATION_DAYS_MIN = 3;
	public int LOCATION_DAYS_MAX = 10;
	
	//property
	public int SHOP_FAMY_ADD_ITEM = 1;
	/**
	 * Shop item IDs are fixed integers with gaps: 7–12, 27–31 and several values above 34 are
	 * unused here. They must be matched one by one rather than iterated as a range.
	 */
	public int SHOP_FAMY_MEMBER_ADD_ITEM = 2;
	public int SHOP_NOTIFY_LOCATION_ITEM = 3;
	public int SHOP_PROTECT_DEVICE_LOST_ITEM = 4;
	public int SHOP_EXPAND_LOCATION_HISTORY_ITEM = 5;
	public int SHOP_REALTIME_LOCATION_ITEM = 6;
	public int SHOP_PACKAGE_ITEM = 13;
	public int SHOP_BLE_DEVICE = 14;
	
	//consum
	public int SHOP_REMOVE_AD = 15;
	public int SHOP_REMOVE_AD_30 = 16;
	public int SHOP_LOCATION_SAVE = 17;
	public int SHOP_LOCATION_SAVE_30 = 18;
	public int SHOP_LOCATION_FAKE_DETECT = 19;
	public int SHOP_LOCATION_FAKE_DETECT_30 = 20;
	
	//service
	public int SHOP_GPER_TICKET_30 = 21;
	public int SHOP_GPER_TICKET_365 = 22;
	public int SHOP_GPER_SUBSCRIPTION = 23;
	public int SHOP_GPER_DEVICE = 24;
	
	
	public int SHOP_GEOFENCE_30 = 25;
	public int SHOP_GEOFENCE_365 = 26;
	
	public int SHOP_RETAIN_30 = 32;
	public int SHOP_RETAIN_365 = 33;
	public int SHOP_RETAIN_SUBSCRIPTION = 34;
	
	public int SHOP_CATCHLOC_GPER_TICKET_30 = 36;
	
	public int SHOP_CATCHLOC_GPER_RETAIN_30 = 38;
	
	public int SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION = 41;

	/**
	 * This field is declared after the value 41 even though its own value is lower, so declaration
	 * order is not numeric order.
	 */
	public int SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION = 40;

	//bundle
	public int SHOP_HEART_100 = 49;
	public int SHOP_HEART_500 = 50;
	public int SHOP_HEART_1000 = 51;
	
	public int MINIMAL_VERSION = 101;
	
	public String GEOCODE_ADDRESS = "KOSTAT";
	
	public long MEMBER_INFO_REFRESH_MIN_TIME = 600000;
	
	public boolean IS_APP_INFO = false;
	public String MAIN_EVENT_POPUP = "";
	public long MAIN_EVENT_POPUP_MIN_TIME = 86400000;
	public String MAIN_EVENT_POPUP_LINK = "";
	
	/**
	 * A fixed array of nine package-name strings. It is public and not final, so the whole array
	 * can be replaced at runtime like any other field here.
	 */
	public String[] FAKE_LOCATION_APP_INFO = {"kr.woot0pia.gps",
											  "com.tistory.maxxgreen.app.virtuallocation",
											  "com.lexa.fakegps",
											  "com.incorporateapps.fakegps.fre",
											  "com.gpslocation.prankapp",
											  "com.ocd.dev.gpsforger",
											  "in.andro.locationforgerfornoroot",
											  "com.fakegps.mock",
											  "com.my.fake.location"};
	
	public int DEFAULT_SELECTED_CHARGE = 100;
	
	/**
	 * Each instance gets its own ServerStatus, which defaults to available with no time window
	 * (fromTime and toTime of 0).
	 */
	public ServerStatus SERVER_STATUS = new ServerStatus();
	
	public ArrayList<BeaconUuid> BEACON_UUID = new ArrayList<BeaconUuid>();
	
	public boolean DAUM_MAP_ENABLE = true;
	
	public int AD_RATE_CAULY = 50;
	
	public int SETTING_BLUETOOTH_DEFAULT = 0;
	
	public boolean IS_SHOW_POI_INFO = false;
	
	public long BLE_SOS_SEND_SKIP = 60000;
	public long BLE_SOS_RECEIVE_SKIP = 60000;
	
	/**
	 * Device model strings; there is one entry by default.
	 */
	public String[] BACKGROUND_RECOVER_MODE = { "LG-F600K" };
	
	public String LAST_GPER_VERSION = "0.0.0";
	public int LAST_GPER_VERSION_CODE = 0;
	
	/**
	 * Eight radius options in ascending order from 500 to 5000. The step is 500 up to 3000 and
	 * 1000 after that.
	 */
	public int[] GEOFENCE_RADIUS = {500, 1000, 1500, 2000, 2500, 3000, 4000, 5000};
	
	public String ADMIN_EVENT_POPUP = "";
	public String ADMIN_EVENT_POPUP_LINK = "";
	public String ADMIN_EVENT_POPUP_START = "";
	public String ADMIN_EVENT_POPUP_END = "";
	/**
	 * Empty strings and 0 are the unset defaults for both popup groups. The START and END values
	 * are kept as plain strings, so no time is parsed here.
	 */
	public long ADMIN_EVENT_POPUP_MIN_TIME = 0;
	
	public String WEB_PAYMENT_EVENT_POPUP = "";
	public String WEB_PAYMENT_EVENT_POPUP_LINK = "";
	public String WEB_PAYMENT_EVENT_POPUP_START = "";
	public String WEB_PAYMENT_EVENT_POPUP_END = "";
	public long WEB_PAYMENT_EVENT_POPUP_MIN_TIME = 0;
	
	public String APK_DOWNLOAD_LINK = "";
	public String APK_NAME = "";
}
