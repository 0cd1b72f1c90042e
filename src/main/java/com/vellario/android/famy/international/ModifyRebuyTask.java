package com.vellario.android.famy.international;

/**
 * The location the server knows for one static BLE device: the device, where it stands (position,
 * accuracy, floor and place of interest) and its description.
 */
class ModifyRebuyTask {
	int deviceSn;
	String deviceName = "";
	String provider = "";
	float accuracy;
	double latitude;
	double longitude;
	String floorInfo = "";
	String poiName = "";
	String poiType = "";
	String desc = "";
}
