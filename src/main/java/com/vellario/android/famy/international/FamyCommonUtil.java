package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's common helpers: log and toast, the in-app message bus, date texts, phone numbers,
 * files and images, device state, the location settings kept in the preferences, ads and the
 * share messages.
 */
final class FamyCommonUtil {

	static final String ACTION_DISPLAY_MESSAGE = "com.vellario.android.famy.international.DISPLAY_MESSAGE";

	private static final String TAG = "FAMY";
	private static final String PACKAGE = "com.vellario.android.famy.international";
	private static final String CRYPTO_KEY = "tmvkzhtkeoqkr";

	/** Plays while a member has left a geofence; MessagePopupActivity stops it. */
	static MediaPlayer mGeofenceOutMediaPlayer = null;

	private FamyCommonUtil() {
	}

	// ----------------------------------------------------------------------------------------
	// Log, toast, strict mode, message bus

	static void setLog(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	/** Shows a short toast, none for an empty message; from a background thread it is posted to the main thread. */
	static void setToastMessage(final Context context, final String message) {
		if (message == null || message.equals("")) return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Network and disk access on the calling (UI) thread are logged, not punished. */
	static void setStrictMode() {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Broadcasts a message to the app's screens: action DISPLAY_MESSAGE with the message, written
	 * by ServerApi.setMessageInfo, in the extra "message". It stays inside the app.
	 */
	static void sendMessageInfo(Context context, PlaceInfo info) {
		Intent intent = new Intent(ACTION_DISPLAY_MESSAGE);
		intent.putExtra("message", ServerApi.setMessageInfo(context, info));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Message 50019: every open screen closes (leaving the app without showing its location). */
	static void sendProtectLocationMessage(Context context) {
		PlaceInfo info = new PlaceInfo();
		info.index = 50019;
		sendMessageInfo(context, info);
	}

	// ----------------------------------------------------------------------------------------
	// Dates and texts

	/**
	 * The date text for a display format code. Codes 8 and 4 give the day, 3, 2 and 9 the time of
	 * day, 14 a text for file names, 15 and 21 a full time stamp; the others a day with time.
	 */
	static String setDateToDisp(Context context, long millis, int format) {
		String pattern;
		switch (format) {
			case 1:
			case 7:
				pattern = "yyyy.MM.dd (E)";
				break;
			case 2:
			case 3:
			case 9:
				pattern = "HH:mm";
				break;
			case 4:
			case 8:
				pattern = "yyyy-MM-dd";
				break;
			case 14:
				pattern = "yyyyMMddHHmm";
				break;
			case 15:
			case 21:
				pattern = "yyyy-MM-dd HH:mm:ss";
				break;
			case 17:
				pattern = "MM/dd HH:mm";
				break;
			case 19:
				pattern = "MM-dd HH:mm";
				break;
			case 20:
				pattern = "MM/dd (E)";
				break;
			default:
				pattern = "yyyy-MM-dd HH:mm";
				break;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** yyyyMMddHHmmss: the first 8 characters are the day; setDateTime reads it back. */
	static String setDateToDisp(Context context, long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(millis));
	}

	/** Reads a yyyyMMddHHmmss text back into milliseconds; 0 when it does not parse. */
	static long setDateTime(String dateText) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateText).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The weekday name: format 0 the full name, otherwise the short one. */
	static String getDateWeekday(Context context, long millis, int format) {
		return new SimpleDateFormat(format == 0 ? "EEEE" : "E", Locale.getDefault()).format(new Date(millis));
	}

	/** The device language as a tag, e.g. "ko-KR", "en-US", or "en" when no country is set. */
	static String getLocaleTag() {
		Locale locale = Locale.getDefault();
		if (locale.getCountry().equals("")) return locale.getLanguage();
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	/** The upper-case country of the device locale, e.g. "KR". */
	static String getCountryCode() {
		return Locale.getDefault().getCountry().toUpperCase(Locale.US);
	}

	static String ConvertNumberComma(int number) {
		return new DecimalFormat("#,##0", new DecimalFormatSymbols(Locale.US)).format(number);
	}

	/** The number as digits only (a leading "+" is kept), e.g. "010-1234 5678" gives "01012345678". */
	static String setPhoneNumber(String phone) {
		if (phone == null) return "";
		String trimmed = phone.trim();
		StringBuilder sb = new StringBuilder();
		if (trimmed.startsWith("+")) sb.append('+');
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			if (c >= '0' && c <= '9') sb.append(c);
		}
		return sb.toString();
	}

	/** The number in the display form of the device country, e.g. "010-1234-5678". */
	static String setPhoneNumberFormat(String phone) {
		if (phone == null) return "";
		String formatted;
		if (Build.VERSION.SDK_INT >= 21) {
			formatted = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
		} else {
			formatted = PhoneNumberUtils.formatNumber(phone);
		}
		return (formatted != null) ? formatted : phone;
	}

	/** 8 to 15 digits, optionally after a "+". */
	static boolean isValidPhoneNumber(String phone) {
		if (phone == null) return false;
		String digits = setPhoneNumber(phone).replace("+", "");
		return digits.length() >= 8 && digits.length() <= 15;
	}

	/** SHA-256 of the password as upper-case hex, the form PasswordLoginActivity compares. */
	static String getPasswordHash(String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Reads the LOCATION_MATCH_LIST text (a JSON object keyed by label); "" gives an empty map. */
	static HashMap<String, GeoRecord> stringToMap(String text) {
		HashMap<String, GeoRecord> map = new HashMap<String, GeoRecord>();
		if (text == null || text.equals("")) return map;
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject item = json.getJSONObject(key);
				GeoRecord record = new GeoRecord();
				record.label = item.getString("label");
				record.latitude = item.getDouble("latitude");
				record.longitude = item.getDouble("longitude");
				record.altitude = item.getDouble("altitude");
				record.timestamp = item.getLong("timestamp");
				map.put(key, record);
			}
		} catch (JSONException e) {
			setLog("stringToMap : " + e.getMessage());
		}
		return map;
	}

	static String mapToString(HashMap<String, GeoRecord> map) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, GeoRecord> entry : map.entrySet()) {
				GeoRecord record = entry.getValue();
				JSONObject item = new JSONObject();
				item.put("label", record.label);
				item.put("latitude", record.latitude);
				item.put("longitude", record.longitude);
				item.put("altitude", record.altitude);
				item.put("timestamp", record.timestamp);
				json.put(entry.getKey(), item);
			}
		} catch (JSONException e) {
			setLog("mapToString : " + e.getMessage());
		}
		return json.toString();
	}

	// ----------------------------------------------------------------------------------------
	// Files and images

	static void makeDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) dir.mkdirs();
	}

	/**
	 * Deletes the files in a folder, keeping the folder. With no path, mode 0 is the downloaded
	 * images folder (Pictures/famy) and mode 1 the app's cache folder.
	 */
	static void clearDirectory(Context context, String path, int mode) {
		File dir;
		if (path != null) {
			dir = new File(path);
		} else if (mode == 0) {
			dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/famy");
		} else {
			dir = context.getCacheDir();
		}
		deleteChildren(dir);
	}

	private static void deleteChildren(File dir) {
		File[] files = (dir != null) ? dir.listFiles() : null;
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) deleteChildren(file);
			file.delete();
		}
	}

	static boolean isFile(File file) {
		return file != null && file.exists() && file.isFile();
	}

	static boolean isFile(String path) {
		return path != null && isFile(new File(path));
	}

	static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Fetches and decodes the image at the URL on its own thread and shows it in the view on the
	 * UI thread. A bad URL or I/O error is ignored and the view keeps its image.
	 */
	static void setImageFromUrl(final Activity activity, final ImageView view, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							view.setImageBitmap(bmp);
						}
					});
				} catch (IOException e) {
				}
			}
		}).start();
	}

	/** The picture for a member without a photo: the tracker icon for a G-PER, else the sample. */
	static int getManIcon(int index, String type) {
		return "GPER".equals(type) ? R.drawable.ico_gper : R.drawable.pic_profilesample;
	}

	/** The marker of a point on a location path. */
	static int getTrackerIcon(Context context, int index, boolean info, boolean am) {
		return R.drawable.icon_basic;
	}

	static int getIntroImageResource(String localeTag) {
		return R.drawable.famy_icon;
	}

	// ----------------------------------------------------------------------------------------
	// Device

	/** Bluetooth LE needs API 18 and the hardware feature. */
	static boolean checkDeviceApi18(Context context) {
		return Build.VERSION.SDK_INT >= 18 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	@SuppressWarnings("deprecation")
	static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) return false;
		for (ActivityManager.RunningServiceInfo service : services) {
			if (className.equals(service.service.getClassName())) return true;
		}
		return false;
	}

	/** Starts the two location services (MyLocationService and MyLocationUpdater). */
	static void startBackgroundService(Context context) {
		context.startService(new Intent().setClassName(context, PACKAGE + ".MyLocationService"));
		context.startService(new Intent().setClassName(context, PACKAGE + ".MyLocationUpdater"));
	}

	/** 0 = no connection, 1 = Wi-Fi, 2 = other (mobile). */
	@SuppressWarnings("deprecation")
	static int getNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) return 0;
		return (info.getType() == ConnectivityManager.TYPE_WIFI) ? 1 : 2;
	}

	/** Tells the user when there is no network connection. */
	static void checkNetworkStatus(Context context) {
		if (getNetworkStatus(context) == 0) {
			setToastMessage(context, context.getString(R.string.famy_string_0363));
		}
	}

	/** Battery charge in percent; 0 when unknown. */
	static int getBatteryLevel(Context context) {
		Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) return 0;
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) return 0;
		return level * 100 / scale;
	}

	/**
	 * The device state sent as client_env: a JSON object with the given type, model, OS, app
	 * version, network, battery, GPS and fake_location ("Y" when one of the fake-location apps
	 * named in the server settings is installed).
	 */
	static String buildDeviceStatus(Context context, String type) {
		JSONObject json = new JSONObject();
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			json.put("type", type);
			json.put("model", Build.MODEL);
			json.put("os", Build.VERSION.RELEASE);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("version_code", UserSession.getVersionCode(context));
			json.put("network", getNetworkStatus(context));
			json.put("battery", getBatteryLevel(context));
			json.put("gps", gps ? "Y" : "N");
			json.put("fake_location", hasFakeLocationApp(context) ? "Y" : "N");
		} catch (Exception e) {
			setLog("buildDeviceStatus : " + e.getMessage());
		}
		return json.toString();
	}

	private static boolean hasFakeLocationApp(Context context) {
		PackageManager pm = context.getPackageManager();
		for (String name : AppConfig2.SERVER_SETTINGS.FAKE_LOCATION_APP_INFO) {
			try {
				pm.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	/** A member's device settings (the JSON of buildDeviceStatus) report a fake location. */
	static boolean isFakeLocation(String deviceSettings) {
		if (deviceSettings == null || deviceSettings.equals("")) return false;
		try {
			return new JSONObject(deviceSettings).optString("fake_location").equals("Y");
		} catch (JSONException e) {
			return false;
		}
	}

	static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = (tm != null) ? tm.getSimOperator() : null;
		return (operator != null) ? operator : "";
	}

	static String getInstallerPackageName(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return (installer != null) ? installer : "";
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** The advertising id, or "" when it cannot be had. Blocks: call it off the UI thread. */
	static String getAdvertisingId(Context context) {
		try {
			String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			return (id != null) ? id : "";
		} catch (Exception e) {
			setLog("getAdvertisingId : " + e.getMessage());
			return "";
		}
	}

	/** Simulates a tap (down, then up) on the view, so its touch listener runs. */
	static void sendTouchEvent(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}

	// ----------------------------------------------------------------------------------------
	// Beacons and locations

	/** A beacon sighting as JSON text, for PlaceInfo.title; parseBeaconJson reads it back. */
	static String beaconToJson(BleDeviceInfo beacon) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", beacon.id);
			json.put("type", beacon.type);
			json.put("name", beacon.name);
			json.put("uuid", beacon.uuid);
			json.put("address", beacon.address);
			json.put("status", beacon.status);
			json.put("active", beacon.active);
			json.put("flags", beacon.flags);
			json.put("firstBit", beacon.firstBit);
			json.put("mode", beacon.mode);
			json.put("rawRssi", beacon.rawRssi);
			json.put("txPower", beacon.txPower);
			json.put("distance", beacon.distance);
			json.put("dataDistance", beacon.dataDistance);
			json.put("bitsText", beacon.bitsText);
			json.put("count", beacon.count);
			json.put("firstSeen", beacon.firstSeen);
			json.put("lastSeen", beacon.lastSeen);
			json.put("lastSosTime", beacon.lastSosTime);
		} catch (JSONException e) {
			setLog("beaconToJson : " + e.getMessage());
		}
		return json.toString();
	}

	/** Reads beaconToJson's text; anything else gives an empty record (id 0, type ""). */
	static BleDeviceInfo parseBeaconJson(String text) {
		BleDeviceInfo beacon = new BleDeviceInfo();
		if (text == null || text.equals("")) return beacon;
		try {
			JSONObject json = new JSONObject(text);
			beacon.id = json.optInt("id");
			beacon.type = json.optString("type");
			beacon.name = json.optString("name");
			beacon.uuid = json.optString("uuid");
			beacon.address = json.optString("address");
			beacon.status = json.optInt("status");
			beacon.active = json.optInt("active");
			beacon.flags = json.optInt("flags");
			beacon.firstBit = json.optInt("firstBit");
			beacon.mode = json.optInt("mode");
			beacon.rawRssi = json.optInt("rawRssi");
			beacon.txPower = json.optInt("txPower");
			beacon.distance = json.optDouble("distance", 0);
			beacon.dataDistance = json.optInt("dataDistance");
			beacon.bitsText = json.optString("bitsText");
			beacon.count = json.optInt("count");
			beacon.firstSeen = json.optLong("firstSeen");
			beacon.lastSeen = json.optLong("lastSeen");
			beacon.lastSosTime = json.optLong("lastSosTime");
		} catch (JSONException e) {
			setLog("parseBeaconJson : " + e.getMessage());
		}
		return beacon;
	}

	/**
	 * Where a G-PER tracker heard over Bluetooth is: beside this phone, so the phone's last fix
	 * (null when there is none yet).
	 */
	static Location getBleGperLocation(String macAddress) {
		return LocationHelper.cachedLocation;
	}

	/** The latest in_date (ms) of the member's locations kept on this phone; 0 when none. */
	static long getLastLocationtDate(Context context, GroupInfo group, int usn) {
		long last = 0;
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT MAX(in_date) FROM location WHERE usn = ?", new String[]{"" + usn});
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			last = cursor.getLong(0);
		}
		cursor.close();
		return last;
	}

	/**
	 * Whether now is inside a notify schedule: week 0 every day, 1 Monday to Friday, 2 Saturday
	 * and Sunday; hours timeStart (0-23) up to timeEnd (1-24), over midnight when timeEnd is not
	 * after timeStart.
	 */
	static boolean isInSchedule(int interval, int week, int timeStart, int timeEnd) {
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK);
		boolean weekend = (day == Calendar.SATURDAY || day == Calendar.SUNDAY);
		if (week == 1 && weekend) return false;
		if (week == 2 && !weekend) return false;

		int hour = now.get(Calendar.HOUR_OF_DAY);
		if (timeStart < timeEnd) return hour >= timeStart && hour < timeEnd;
		return hour >= timeStart || hour < timeEnd;
	}

	// ----------------------------------------------------------------------------------------
	// Settings kept in the preferences

	static boolean getLocationEnable(Context context) {
		return prefs(context).getBoolean("SETTING_LOCATION_ENABLE", true);
	}

	static void setLocationEnable(Context context, boolean enable) {
		prefs(context).edit().putBoolean("SETTING_LOCATION_ENABLE", enable).commit();
	}

	/** The location interval in ms; 10 minutes until the login sets it. */
	static long getLocationInterval(Context context) {
		return prefs(context).getLong("SETTING_LOCATION_INTERVAL", 10 * 60 * 1000);
	}

	/** Minutes of Bluetooth geofence scanning; above 0 means on. */
	static int getSettingBluetoothOption(Context context) {
		return prefs(context).getInt("SETTING_BLUETOOTH_TIME", AppConfig2.SERVER_SETTINGS.SETTING_BLUETOOTH_DEFAULT);
	}

	/**
	 * Fetches the partner's location option for me and keeps it: 0 longer interval, 1 real time,
	 * 2 by schedule, -1 none.
	 */
	static void setLocationOptionSchedule(Context context) {
		MemberInfo me = UserSession.getMyInfo(context);
		int option = -1;
		if (me != null) {
			try {
				option = Integer.parseInt(ServerApi.getLocationOption(context, me.PartnerSn, me.Usn).text.trim());
			} catch (NumberFormatException e) {
				option = -1;
			}
		}
		prefs(context).edit().putInt("SETTING_LOCATION_OPTION_SCHEDULE", option).commit();
	}

	static int getLocationOptionSchedule(Context context) {
		return prefs(context).getInt("SETTING_LOCATION_OPTION_SCHEDULE", -1);
	}

	/** The pending member request message (message JSON), "" when there is none. */
	static void setCatchLocMemberRequest(Context context, String message) {
		prefs(context).edit().putString("CATCHLOC_MEMBER_REQUEST", message).commit();
	}

	static String getCatchLocMemberRequest(Context context) {
		return prefs(context).getString("CATCHLOC_MEMBER_REQUEST", "");
	}

	/** My geofence value from the login (sent with every location); 0 before login. */
	static int getLocationGeofence(Context context) {
		MemberInfo me = UserSession.getMyInfo(context);
		return (me != null) ? me.Geofence : 0;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mypref", 0);
	}

	// ----------------------------------------------------------------------------------------
	// Ads

	/** A banner for ad unit index (0-3) in the layout; hidden while a remove-ad item is owned. */
	static void showBannerAd(Activity activity, Context context, ViewGroup layout, int index) {
		if (layout == null) return;
		if (UserSession.getIsRemoveAd(context)) {
			layout.setVisibility(View.GONE);
			return;
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConfig2.adUnitIds[index]);
		layout.removeAllViews();
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/** Starts loading an interstitial; null while a remove-ad item is owned. */
	static InterstitialAd createInterstitialAd(Activity activity, Context context, int index, AdListener listener) {
		if (UserSession.getIsRemoveAd(context)) return null;
		InterstitialAd ad = new InterstitialAd(context);
		ad.setAdUnitId(AppConfig2.adUnitIds[index]);
		ad.setAdListener(listener);
		ad.loadAd(new AdRequest.Builder().build());
		return ad;
	}

	/**
	 * Called after the start-up status check of the main screens. Nothing in the app names what
	 * should be uninstalled, so it shows nothing.
	 */
	static void showUninstallPrompt(Activity activity) {
	}

	// ----------------------------------------------------------------------------------------
	// Screens

	/** Back to the app's main screen (the family list). */
	static void goHome(Activity activity) {
		Intent intent = new Intent(activity, MyFamyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/** Follows a link's "action" parameter. */
	static void goTarget(Activity activity, Uri uri) {
		goTarget(activity, uri.getQueryParameter("action"));
	}

	/** A target is either a URI (with a scheme), "social_sos" or the name of one of the app's screens. */
	static void goTarget(Activity activity, String target) {
		if (target == null || target.equals("")) return;
		Intent intent;
		if (target.indexOf(':') > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		} else if (target.equals("social_sos")) {
			// the family screen's new-SOS banner: the board's SOS list
			intent = new Intent(activity, SocialActivity.class).putExtra("TYPE", "SOS");
		} else {
			intent = new Intent().setClassName(activity, PACKAGE + "." + target);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			setLog("goTarget : " + target + " : " + e.getMessage());
		}
	}

	// ----------------------------------------------------------------------------------------
	// Sharing

	/** Offers the web payment details (the payment JSON, one "key : value" a line) to send on. */
	static void sendAccountInfoMessage(Context context, String paymentJson) {
		StringBuilder text = new StringBuilder("[" + context.getString(R.string.app_name) + "]");
		try {
			JSONObject json = new JSONObject(paymentJson);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				text.append("\n").append(key).append(" : ").append(json.optString(key));
			}
		} catch (Exception e) {
			text.append("\n").append(paymentJson);
		}
		share(context, text.toString());
	}

	/** Recommends the app through the share sheet, with a recommend link as the SNS screens make. */
	static void sendShareRecommendMessage(Context context) {
		JSONObject data = new JSONObject();
		try {
			data.put("sns", "sms");
			data.put("usn", UserSession.getUsn(context));
			data.put("timestamp", new Date().getTime());
		} catch (JSONException e) {
			setLog("sendShareRecommendMessage : " + e.getMessage());
		}
		ServerResponse hash = ServerApi.getServerHash(context, data.toString());
		if (hash.IsOk) {
			String url = "http://api.app-server.example/recommend.php?sns=sms&crypto=" + hash.Message;
			share(context, "[" + context.getString(R.string.app_name) + "]\n" + context.getString(R.string.MainActivity_77) + "\n - " + url);
		}
	}

	/** Invites to a group through the share sheet, with an invite link as the SNS screens make. */
	static void sendShareInviteMessage(Context context, int groupSn, String groupName) {
		String crypto = "sms/" + groupSn + "/" + UserSession.getUsn(context) + "/" + new Date().getTime();
		String url = "http://api.app-server.example/invite.php?type=sms&invite_crypto=" + Crypto.encrypt(CRYPTO_KEY, crypto);
		share(context, "[" + context.getString(R.string.app_name) + "]\n"
				+ context.getString(R.string.ListAdapter_36, UserSession.getName(context), groupName) + "\n\n" + url);
	}

	/** The text of a shared SOS post. */
	static String buildSosMessage(Context context, int socialSn, String name, long regDate, String address, String content) {
		return "[" + context.getString(R.string.app_name) + "] SOS\n"
				+ name + "\n"
				+ setDateToDisp(context, regDate, 5) + "\n"
				+ address + "\n\n"
				+ content;
	}

	private static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.famy_string_0281));
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	// ----------------------------------------------------------------------------------------
	// Sound

	/** Plays the alarm sound for a member leaving a geofence. */
	static void playGeofenceOutSound(Context context) {
		if (mGeofenceOutMediaPlayer != null) {
			mGeofenceOutMediaPlayer.release();
			mGeofenceOutMediaPlayer = null;
		}
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (sound == null) sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (sound == null) return;
		mGeofenceOutMediaPlayer = new MediaPlayer();
		try {
			mGeofenceOutMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mGeofenceOutMediaPlayer.setDataSource(context, sound);
			mGeofenceOutMediaPlayer.prepare();
			mGeofenceOutMediaPlayer.start();
		} catch (Exception e) {
			setLog("playGeofenceOutSound : " + e.getMessage());
		}
	}
}
