package com.vellario.android.famy.international;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user: the result of ServerApi.LoginProcess (my info, owned items, lost-protected
 * devices), the heart balance and the SNS join token. Everything is kept in memory for the
 * running process; before any login getMyInfo is null and getUsn is 0, after a failed login
 * getUsn is negative.
 *
 * After a login with a valid usn the member number and partner number are written to the
 * preferences (MEMBER_USN, PARTNER_SN), where the login request and the background receivers read
 * them.
 */
final class UserSession {

	/**
	 * Static fields last only as long as the process; after a restart they are empty until
	 * LoginProcess runs again.
	 */
	private static MemberInfo myInfo = null;
	private static ArrayList<MessageRecord> inventoryInfo = new ArrayList<MessageRecord>();
	private static ArrayList<MemberInfo> deviceLostInfo = new ArrayList<MemberInfo>();
	private static FamilyLimits myItem = null;
	private static int balance = 0;
	private static String token = null;

	private UserSession() {
	}

	/**
	 * Logs in (or, offline, loads the cached copy of the last login) and keeps the result. The
	 * app-wide offline flag also makes it an offline login.
	 */
	static void LoginProcess(Context context, boolean offline) {
		boolean isOffline = offline || FamyApplication.offline;
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);

		// PHONE defaults to an empty string when it was never stored.
		FamilyData data = ServerApi.LoginProcess(context, isOffline, prefs.getString("PHONE", ""));
		myInfo = data.MyInfo;

		// With a usn of 0 or below only myInfo changes. The preferences, lists and items from an
		// earlier login stay as they were.
		if (myInfo.Usn > 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("MEMBER_USN", myInfo.Usn);
			editor.putInt("PARTNER_SN", myInfo.PartnerSn);
			// commit writes synchronously, so receivers reading MEMBER_USN see the new value once
			// this returns.
			editor.commit();

			inventoryInfo = data.ItemHaveList;
			deviceLostInfo = data.LostDeviceList;
			myItem = ServerApi.setMyItemInfo(inventoryInfo);
			ServerApi.setFamilyFunctionList(context, data.ItemFunctionList);
			ServerApi.setMyFamilyGroup(context, data.GroupList, data.FamilyList);

			// The balance is reset only online; an offline login keeps the current balance.
			if (!isOffline) {
				ServerApi.resetMemberBalance(context, myInfo.Usn);
			}
		}
	}

	/** Reloads the session from the server, whatever the mode ("UPDATE", "LOGIN" or ""). */
	static void RefreshSession(Context context, String mode) {
		// mode is ignored. FamyApplication.offline still turns this into an offline login.
		LoginProcess(context, false);
	}

	static MemberInfo getMyInfo(Context context) {
		return myInfo;
	}

	static int getUsn(Context context) {
		return (myInfo != null) ? myInfo.Usn : 0;
	}

	/**
	 * Read from the preferences, so it outlives the process and keeps the last good usn even after
	 * a failed login, unlike getUsn.
	 */
	static int getUsnLocal(Context context) {
		return context.getSharedPreferences("mypref", 0).getInt("MEMBER_USN", 0);
	}

	static int getPartnerSnLocal(Context context) {
		return context.getSharedPreferences("mypref", 0).getInt("PARTNER_SN", 0);
	}

	static boolean getIsVerify(Context context) {
		return myInfo != null && myInfo.Usn > 0;
	}

	static String getName(Context context) {
		return (myInfo != null && myInfo.Name != null) ? myInfo.Name : "";
	}

	static String getImgName(Context context) {
		return (myInfo != null && myInfo.ImgName != null) ? myInfo.ImgName : "";
	}

	static String getPinCode() {
		return (myInfo != null && myInfo.PinCode != null) ? myInfo.PinCode : "";
	}

	static String getStatus(Context context) {
		return (myInfo != null && myInfo.Status != null) ? myInfo.Status : "";
	}

	static String getAppInfo(Context context) {
		return (myInfo != null && myInfo.AppInfo != null) ? myInfo.AppInfo : "DEFAULT";
	}

	static String getPlatform(Context context) {
		return (myInfo != null && myInfo.Platform != null) ? myInfo.Platform : "GOOGLE";
	}

	/** The same privilege the screens test inline: the operator account or a PREMIUM app. */
	static boolean getIsSuper(Context context) {
		return getUsn(context) == 10000001 || getAppInfo(context).equals("PREMIUM");
	}

	static void setToken(Context context, String joinToken) {
		token = joinToken;
	}

	/** The SNS join token; it is the value kept in the preferences as JOIN_ID. */
	static String getToken(Context context) {
		// The in-memory token wins when non-empty; otherwise JOIN_ID is used, and "" when neither
		// is set.
		if (token != null && !token.equals("")) return token;
		return context.getSharedPreferences("mypref", 0).getString("JOIN_ID", "");
	}

	/** The session sent with every request: the join token, by which the server knows the user. */
	static String getSessionKey(Context context) {
		return getToken(context);
	}

	/** Lower-case ISO country of the SIM, else of the network, else of the device locale. */
	static String getCountryCode(Context context) {
		String country = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			country = tm.getSimCountryIso();
			if (country == null || country.equals("")) country = tm.getNetworkCountryIso();
		}
		if (country == null || country.equals("")) country = Locale.getDefault().getCountry();
		// Locale.US keeps lower-casing independent of the device language, e.g. "KR" becomes "kr".
		// An empty locale country gives "".
		return country.toLowerCase(Locale.US);
	}

	static String getLanguageCode(Context context) {
		return FamyCommonUtil.getLocaleTag();
	}

	static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	static int getBalance(Context context) {
		return balance;
	}

	static void setBalance(Context context, int newBalance) {
		balance = newBalance;
	}

	static ArrayList<MessageRecord> getInventoryInfo(Context context) {
		return inventoryInfo;
	}

	static void setInventoryInfo(Context context, ArrayList<MessageRecord> list) {
		// null becomes an empty list, so getIsRemoveAd can always iterate.
		inventoryInfo = (list != null) ? list : new ArrayList<MessageRecord>();
	}

	static FamilyLimits getMyItem(Context context) {
		return myItem;
	}

	static void setMyItem(Context context, FamilyLimits limits) {
		myItem = limits;
	}

	/** True while an owned remove-ad item (either length) has not expired. */
	static boolean getIsRemoveAd(Context context) {
		long now = new Date().getTime();
		for (MessageRecord item : inventoryInfo) {
			if ((item.usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD || item.usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30)
					&& !item.flagA && (item.logDate == 0 || item.logDate > now)) {
				return true;
			}
		}
		return false;
	}

	static ArrayList<MemberInfo> getDeviceLostInfo(Context context) {
		return deviceLostInfo;
	}

	/** Reloads the lost-protected members of all my groups from the server. */
	static void setDeviceLostInfo(Context context) {
		// Built in a new list and swapped in at the end, so readers never see a half-filled list.
		ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
		ArrayList<GroupInfo> groups = ServerApi.getFamilyGroup(context);
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				// Group numbers are taken by position, 0 to size-1, and passed as strings.
				list.addAll(ServerApi.getDeviceLostInfo(context, "" + ServerApi.getGroupSn(i)));
			}
		}
		deviceLostInfo = list;
	}
}
