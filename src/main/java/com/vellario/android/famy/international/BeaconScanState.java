/*
 * Holds one beacon's ids, signal readings, connection flags, retry count and last-seen time, all
 * starting zero, empty or false.
 */
package com.vellario.android.famy.international;

class BeaconScanState
{
    int		major			= 0;
    int		minor			= 0;
    int		txPower			= 0;
    int		rssi			= 0;
    String  deviceAddress	= "";
    int   	retryCount		= 0;
    String	beaconUuid		= "";
    String	beaconName		= "";
    boolean isScanning		= false;
    boolean isGeofenceReady	= false;
    boolean isConnected		= false;
    long	lastSeenTime	= 0;
}
