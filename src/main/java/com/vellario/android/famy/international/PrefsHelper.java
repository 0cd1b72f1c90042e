/*
 * Reads and writes string values in one private SharedPreferences file used by all three methods;
 * a missing key reads back as an empty string.
 */
package com.vellario.android.famy.international;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
	
	static boolean hasCachedMyInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
		String cached = prefs.getString("CACHE_MY_INFO", "");
		// A value saved as empty counts as not cached, the same as an absent key.
		return (cached != null && !cached.equals(""));
	}
	
	static String loadString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
	
	static void saveString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putString(key, value);
		
		// commit writes synchronously, blocking the calling thread until the write finishes.
		edit.commit();
	}

}
