/*
 * Lets BLE code report app registration success or failure, a disconnection with the device to
 * reconnect, each scan result and found characteristics.
 */
package com.vellario.android.famy.international;

import android.bluetooth.BluetoothDevice;

public interface BleCallback
{
    public void onAppRegisteredInvokedWithSuccess();
    public void onAppRegisteredInvokedWithFailure();
    public void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice deviceToReconnect);
    public void onScanResultInvoked(BluetoothDevice device);
    public void onConnectAndFoundCharacteristics();
}
