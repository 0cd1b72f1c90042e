// Stand-in for the legacy GCM client helper com.google.android.gcm.GCMRegistrar (gcm.jar).
//
// There is no GCM service on this machine, so this class stands for it. register() makes a
// registration id here (a random UUID, kept in the preferences "com.google.android.gcm" with the
// on-server flag) and hands it to the app as GCM does: a REGISTRATION intent (extra
// "registration_id") sent to the app's GCMBroadcastReceiver, which starts the app's
// GCMIntentService (a GCMBaseIntentService). unregister() sends REGISTRATION with "unregistered".
// deliver(...) is the way in for pushed messages (the replacement server's push sink calls it): a
// message for the id registered here reaches the app as a RECEIVE intent, its data as string
// extras. The application context is kept from the calls that give one (register(), etc.).
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_FROM = "from";
	/** The id being dropped, for onUnregistered (the stand-in's own extra). */
	static final String EXTRA_OLD_REGISTRATION_ID = "com.google.android.gcm.old_registration_id";
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_SENDER_IDS = "senderIds";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private static Context appContext;

	private GCMRegistrar() {
	}

	/** GCM needs Android 2.2 or later; the service itself is this stand-in, so nothing else is needed. */
	public static void checkDevice(Context context) {
		keepContext(context);
		// Only the API level is checked; gcm.jar also requires the Google Services Framework
		// package.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/**
	 * Checks the manifest as GCM needs it: the permission <package>.permission.C2D_MESSAGE, and a
	 * receiver guarded by com.google.android.c2dm.permission.SEND that takes the REGISTRATION and
	 * RECEIVE intents of this package.
	 */
	public static void checkManifest(Context context) {
		keepContext(context);
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		Set<String> allowedReceivers = new HashSet<String>();
		if (packageInfo.receivers != null) {
			for (ActivityInfo receiver : packageInfo.receivers) {
				if (PERMISSION_GCM_INTENTS.equals(receiver.permission))
					allowedReceivers.add(receiver.name);
			}
		}
		if (allowedReceivers.isEmpty())
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context, Set<String> allowedReceivers, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		for (ResolveInfo receiver : receivers) {
			if (allowedReceivers.contains(receiver.activityInfo.name))
				return;
		}
		throw new IllegalStateException("No receivers for action " + action);
	}

	/** Registers with the given sender ids; the id follows by intent to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		keepContext(context);
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		SharedPreferences preferences = getPreferences(context);
		String regId = preferences.getString(PROPERTY_REG_ID, "");
		if (regId.equals(""))
			regId = UUID.randomUUID().toString();
		preferences.edit().putString(PROPERTY_REG_ID, regId)
				.putString(PROPERTY_SENDER_IDS, TextUtils.join(",", senderIds)).commit();

		Intent intent = newIntentForApp(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/** Drops the registration; onUnregistered follows by intent to the app's GCMIntentService. */
	public static void unregister(Context context) {
		keepContext(context);
		// The id is cleared here at once; gcm.jar clears it only when the unregistered reply
		// arrives.
		String oldRegId = setRegistrationId(context, "");
		Intent intent = newIntentForApp(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		intent.putExtra(EXTRA_OLD_REGISTRATION_ID, oldRegId);
		context.sendBroadcast(intent);
	}

	/** Nothing to release: the stand-in keeps no receiver of its own. */
	public static void onDestroy(Context context) {
	}

	/** The registration id of this app, or "" when it is not registered. */
	public static String getRegistrationId(Context context) {
		keepContext(context);
		// Unlike gcm.jar, the stored id is not dropped when the app version changes.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		keepContext(context);
		// No lifespan applies here; gcm.jar reports false once the on-server flag expires.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		keepContext(context);
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * Delivers a pushed message as GCM would: when registrationId is the id registered here, the
	 * app gets the RECEIVE intent with each data entry as a string extra (and "from", the sender
	 * id). Returns whether the message was delivered.
	 */
	public static boolean deliver(String registrationId, Map<String, String> data) {
		Context context;
		synchronized (GCMRegistrar.class) {
			context = appContext;
		}
		if (context == null || registrationId == null)
			return false;
		SharedPreferences preferences = getPreferences(context);
		if (!registrationId.equals(preferences.getString(PROPERTY_REG_ID, "")))
			return false;

		Intent intent = newIntentForApp(context, INTENT_FROM_GCM_MESSAGE);
		intent.putExtra(EXTRA_FROM, preferences.getString(PROPERTY_SENDER_IDS, ""));
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet())
				intent.putExtra(entry.getKey(), entry.getValue());
		}
		context.sendBroadcast(intent);
		return true;
	}

	/** Stores the id (GCMBaseIntentService on REGISTRATION); returns the one it replaces. */
	static String setRegistrationId(Context context, String regId) {
		SharedPreferences preferences = getPreferences(context);
		String oldRegId = preferences.getString(PROPERTY_REG_ID, "");
		preferences.edit().putString(PROPERTY_REG_ID, regId).commit();
		return oldRegId;
	}

	/** An intent for the app's GCMBroadcastReceiver, as GCM sends it (category = the package). */
	private static Intent newIntentForApp(Context context, String action) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setComponent(new ComponentName(context.getPackageName(), GCMBroadcastReceiver.class.getName()));
		return intent;
	}

	private static synchronized void keepContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
