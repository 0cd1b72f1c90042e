package com.vellario.android.famy.international;

/**
 * Counts of new notices, help, events and social posts, and the latest and minimal app version
 * codes. Every value stays 0 until the news reply sets it.
 */
class NewsInfo {
	int noticeCount;
	int helpCount;
	int eventCount;
	int socialCount;
	int loginPopupCount;
	/**
	 * Both version fields are int version codes, like PackageInfo.versionCode.
	 */
	int lastVersion;
	int minimalVersion;
}
