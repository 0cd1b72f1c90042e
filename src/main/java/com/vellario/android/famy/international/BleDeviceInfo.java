package com.vellario.android.famy.international;

/**
 * A BLE device: either a beacon sighting parsed from a scan record (with its signal and the
 * bookkeeping of repeated sightings) or the device record the server keeps for a serial. Both
 * share the serial (id), the device type ("GPER", "LINK", ...) and the name.
 */
class BleDeviceInfo {
	/**
	 * The serial in both kinds of record.
	 */
	int id;
	/**
	 * Texts start as "", so none is null before it is filled.
	 */
	String type = "";
	String name = "";
	String uuid = "";
	String address = "";

	int status;
	int active;
	// flags: the two battery bits; firstBit: the SOS bit; mode: the static geofence role
	int flags;
	int firstBit;
	int mode;

	int rawRssi;
	int txPower;
	double distance;
	int dataDistance;
	String bitsText = "";

	// sightings: how many, first and last time seen, last SOS sent; the sums of rssi and Tx power
	// over the sightings are averaged by count
	int count;
	long firstSeen;
	long lastSeen;
	long lastSosTime;
	/**
	 * Integer sums: sightings at -60, -70 and -80 give a sum of -210, averaged over a count of 3
	 * to -70.
	 */
	int rssiSum;
	int powerSum;

	// server record: owner (admin) usn, encrypted password, device serial and group count
	int ownUsn;
	String password = "";
	int deviceSn;
	int groupCount;

	// the group and member usn of the device as shown in a group's device list
	int groupSn;
	int usn;
}
