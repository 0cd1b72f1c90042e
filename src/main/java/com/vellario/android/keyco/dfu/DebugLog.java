/*
 * Mirrors the level-named static methods of android.util.Log. Callers still build the message and
 * throwable arguments before each call.
 */
package com.vellario.android.keyco.dfu;

// Logging calls are no-ops in this build
public class DebugLog {
	public static void wtf(String tag, String message) {
	}
	
	public static void wtf(String tag, String message, Throwable t) {
	}
	
	public static void e(String tag, String message) {
	}
	
	public static void e(String tag, String message, Throwable t) {
	}
	
	public static void w(String tag, String message) {
	}
	
	public static void v(String tag, String message) {
	}
	
	public static void i(String tag, String message) {
	}
	
	public static void d(String tag, String message) {
	}
}
