package com.vellario.android.famy.international;

/**
 * One notify-location setting, stored as JSON in the SETTING_NOTIFY_LOCATION preference.
 * startTime and endTime are hours of the day; weekday and interval are the codes the item uses.
 */
class StatusRecord {
	int usn;
	int groupSn;
	boolean isEnable;
	int interval;
	int weekday;
	int startTime;
	int endTime;
}
