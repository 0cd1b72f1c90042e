/*
 * Plain record for one Wi-Fi network's scan fields, defaulting to empty or zero.
 */
package com.vellario.android.famy.international;

class ScanResultItem {
	String ssid = "";
	String bssid = "";
	int frequency = 0;
	int level = 0;
	int signalLevel = 0;
}
