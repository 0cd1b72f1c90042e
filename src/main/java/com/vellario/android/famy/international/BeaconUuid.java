package com.vellario.android.famy.international;

/**
 * A beacon UUID from the server settings, with the device type it stands for and its link.
 */
class BeaconUuid {
	/**
	 * Fields start as "", so a setting without a value reads as "", not null.
	 */
	String uuid = "";
	String type = "";
	String url = "";
}
