/*
 * Starts and stops Bluetooth LE scanning for beacon geofencing, handing each scan result to
 * BeaconManager. The context and adapter fields are static, so all instances share them and each
 * construction replaces both. startBleScan scans only when the server settings list at least one
 * beacon UUID, and then sets BeaconManager.isGeofenceReady; stopBleScan clears that flag on every
 * call, even when the scan keeps running. restartBleScan chains the two with a 500 ms gap.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

@SuppressLint("NewApi")
public class BleScanner {

    static Context context = null;
    static BluetoothAdapter bluetoothAdapter = null;

    public BleScanner(Context tmpContext)
    {
        this.context = tmpContext;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Runs for each advertisement the adapter reports and passes device, RSSI and raw scan record
     * straight on; stopLeScan stops the scan only when given this same callback instance.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {


        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BeaconManager.setBleScanInfo(device, rssi, scanRecord);
        }
    };

    public void restartBleScan(final boolean isEnable)
    {

        if(FamyCommonUtil.checkDeviceApi18(context)) {


            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (bluetoothAdapter != null) {

                // The forced stop ignores the log flags, but stopBleScan still leaves the scan
                // running while MyLocationService.bleGeofenceOn is set or Bluetooth is off.
                stopBleScan(true);

                // new Handler() binds to the calling thread's Looper, so this method needs a
                // thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startBleScan(isEnable);
                    }
                }, 500);


            }
        }

    }

    public boolean startBleScan(final boolean isEnable)
    {
        boolean bResult = false;

        // Both counters reset on every call, even when checkDeviceApi18 returns false and nothing
        // starts.
        BeaconManager.scanCount = 0;
        BeaconManager.farRangeCount = 0;

        if(FamyCommonUtil.checkDeviceApi18(context)) {

            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (bluetoothAdapter != null) {

                // Switching Bluetooth on is asynchronous, so the scan is posted 5000 ms later and
                // true is returned before it is known whether the scan began.
                if (isEnable && bluetoothAdapter.isEnabled() == false) {
                    bluetoothAdapter.enable();

                    // Give the adapter time to turn on before starting the scan
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AppConfig2.SERVER_SETTINGS.BEACON_UUID != null && AppConfig2.SERVER_SETTINGS.BEACON_UUID.size() > 0) {
                                BeaconManager.isGeofenceReady = true;
                                bluetoothAdapter.startLeScan(scanCallback);
                                BeaconManager.setBleGeofenceInit(context);
                            }
                        }
                    }, 5000);

                    bResult = true;
                } else if (bluetoothAdapter.isEnabled()) {
                    // Returns true whenever the adapter is on, even when a null or empty UUID list
                    // leaves the scan unstarted; false only when Bluetooth is off with isEnable
                    // false, or the API check or adapter lookup fails.
                    if (AppConfig2.SERVER_SETTINGS.BEACON_UUID != null && AppConfig2.SERVER_SETTINGS.BEACON_UUID.size() > 0) {
                        BeaconManager.isGeofenceReady = true;
                        bluetoothAdapter.startLeScan(scanCallback);
                        BeaconManager.setBleGeofenceInit(context);
                    }
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    public void stopBleScan(boolean isForce)
    {
        BeaconManager.isGeofenceReady = false;

        if(FamyCommonUtil.checkDeviceApi18(context)) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }

            if(bluetoothAdapter != null){
                // Scanning is kept while the service's BLE geofence is on; otherwise an unforced
                // stop happens only when scan, range and debug logging are all off.
                if(MyLocationService.bleGeofenceOn == false && bluetoothAdapter.isEnabled()){
                    if(isForce || (!BeaconManager.isScanLogEnabled && !BeaconManager.isRangeLogEnabled
                            && !BeaconManager.isDebugLogEnabled)){
                        bluetoothAdapter.stopLeScan(scanCallback);
                    }
                }
            }
        }
    }
}
