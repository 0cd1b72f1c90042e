/*
 * Manages one Bluetooth LE GATT connection and turns its events into numbered PlaceInfo messages.
 * connect opens a new gatt or reuses the current one. The callback then discovers services and
 * keeps a write, a notify and a battery-level characteristic, and enables notifications on the
 * notify one. sendData, readBatteryLevel and the request methods read those characteristic fields,
 * so they only work after discovery has filled them. A disconnect report clears the fields again.
 * Incoming notifications and reads come back asynchronously and are posted as messages: a frame's
 * first byte becomes the message code, and a battery reading is posted as a decimal string.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.valralio.signature.HexUtils;

import java.util.Locale;
import java.util.UUID;

@SuppressLint({"NewApi", "DefaultLocale"})
class BluetoothGattManager {
    // Standard Bluetooth Client Characteristic Configuration descriptor; setNotification writes
    // the enable or disable value into it so the peripheral starts or stops sending notifications.
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static int counter = 0;
    // Fetched and cached on the first connect; setNotification and disconnect return early while
    // it is still null.
    BluetoothAdapter bluetoothAdapter = null;
    String deviceAddress = "";
    // Current connection handle. connect reuses it for the same address, and closes and replaces
    // it for any other address.
    BluetoothGatt gatt = null;
    // Set by connect and again when the callback reports connected; connect compares its address
    // to decide whether the existing gatt can be reused.
    BluetoothDevice device = null;
    BluetoothGattCharacteristic firstCharacteristic = null;
    BleCallback listener = null;
    // Set true when connect starts an attempt and when discovery finds either the write or the
    // notify characteristic; set false by disconnect and on a disconnected report.
    boolean connected = false;
    // The write, notify and battery fields are filled by onServicesDiscovered and cleared on
    // disconnection. Sending needs both write and notify to be non-null; battery reads need only
    // the battery field.
    BluetoothGattCharacteristic writeCharacteristic = null;
    BluetoothGattCharacteristic notifyCharacteristic = null;
    BluetoothGattCharacteristic batteryCharacteristic = null;
    Context context;
    // Every callback posts its outcome as a PlaceInfo message through FamyCommonUtil.sendMessageInfo;
    // callers learn state only through these codes, never through return values.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            FamyCommonUtil.setLog("BluetoothGattCallback -> onConnectionStateChange (" + gatt + ") newState is " + newState + "/" + status);

            // The null check guards the discoverServices call below, which runs on this field
            // rather than on the callback parameter.
            if (newState == BluetoothProfile.STATE_CONNECTED && BluetoothGattManager.this.gatt != null) {
                postMessage(context, 60002, "");    // connect success.
                FamyCommonUtil.setLog("BluetoothGattCallback -> connected from " + gatt.getDevice().getName());
                device = gatt.getDevice();

                // Discovery is asynchronous and its result arrives in onServicesDiscovered; until
                // it does, sendData and the request methods refuse to write.
                BluetoothGattManager.this.gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                // Disconnecting and disconnected post the same code, 60003, so receivers cannot
                // tell them apart.
                postMessage(context, 60003, "");
                FamyCommonUtil.setLog("BluetoothGattCallback -> disconnection from " + gatt.getDevice().getName() + " in progress");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                postMessage(context, 60003, "");    // disconnect success.
                FamyCommonUtil.setLog("BluetoothGattCallback -> disconnected from " + gatt.getDevice().getName());
                // Clearing these makes every write path refuse after a drop, until discovery runs
                // again on the next connection.
                firstCharacteristic = null;
                writeCharacteristic = null;
                notifyCharacteristic = null;
                batteryCharacteristic = null;
                connected = false;
                // Called only when a listener has been set; it receives the device that dropped.
                if (listener != null) listener.onConnectionStateChangeInvokedBecauseOfDisconnection(gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Services are read from the field gatt, not from the callback parameter.
            for (BluetoothGattService gattService : BluetoothGattManager.this.gatt.getServices()) {
                @SuppressWarnings("unused")
                String uuidStr = gattService.getUuid().toString();

                // Services and characteristics are matched by a lowercase prefix of the UUID
                // string, so only the first eight hex digits matter and letter case does not. For
                // example, 0000180f-0000-1000-8000-00805f9b34fb takes the battery branch below.
                if (gattService.getUuid().toString().toLowerCase(Locale.US).startsWith("00000001")) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        String uuidStr1 = gattCharacteristic.getUuid().toString();
                        FamyCommonUtil.setLog("onServicesDiscovered : found uuidStr --> " + uuidStr1);
                        if (uuidStr1.toLowerCase(Locale.US).startsWith("00000002")) {    // Write
                            // Set as soon as either characteristic is found, even if the other one
                            // is missing.
                            connected = true;
                            writeCharacteristic = gattCharacteristic;
                        } else if (uuidStr1.toLowerCase(Locale.US).startsWith("00000003")) {    // Notify
                            connected = true;
                            notifyCharacteristic = gattCharacteristic;
                            // Runs during discovery; it needs bluetoothAdapter and gatt, both of
                            // which connect has already set.
                            setNotification(notifyCharacteristic, true);
                        }
                    }
                } else if (gattService.getUuid().toString().toLowerCase(Locale.US).startsWith("0000180f")) {    // Battery Service
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        if (gattCharacteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("00002a19")) {    // Battery Level
                            batteryCharacteristic = gattCharacteristic;
                        }
                    }
                }
            }

            // The characteristic fields above are assigned whatever the status, but 60004 is
            // posted only on GATT_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (writeCharacteristic != null && notifyCharacteristic != null) {

                }
                postMessage(context, 60004, "");    // bluetooth initialized
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            FamyCommonUtil.setLog("1 onCharacteristicChanged receive_data : " );
            // Characteristics with this prefix carry text, read as a string from offset 0 and
            // posted under 70008. Every other characteristic is treated as a binary frame.
            if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("6e400003")) {    // Notice the UUID.
                String receive_data = characteristic.getStringValue(0);    // received string data
                FamyCommonUtil.setLog("onCharacteristicChanged receive_data : [" + characteristic.getUuid() + "]" + "/" + receive_data);
                postMessage(context, 70008, receive_data);
            } else {
                byte[] readBuffer = characteristic.getValue();
                // An empty frame posts nothing.
                if (readBuffer.length == 0) return;

                String readMessage = "";

                // Bytes after the first are joined with "/" as signed decimals. For example, the
                // frame {0x11, 0x05, 0xFF} posts code 17 with "5/-1", and a one-byte frame posts
                // its code with "".
                for (int i = 1; i < readBuffer.length; i++) {
                    if (i == 1) {
                        readMessage = readBuffer[i] + "";
                    } else {
                        readMessage = readMessage + "/" + readBuffer[i];
                    }
                }

                FamyCommonUtil.setLog("2 onCharacteristicChanged receive_data : [" + characteristic.getUuid() + "]" + HexUtils.toHexString(readBuffer));
                // An empty frame has returned above, so readBuffer[0] exists here.
                postMessage(context, readBuffer[0], readMessage);
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The battery level is read as unsigned 8-bit at offset 0 (0x64 gives "100") and
                // posted under 70006. Other reads go through postCharacteristicMessage under
                // 60005, and failed reads post nothing.
                if (characteristic.getUuid().toString().toLowerCase(Locale.US).startsWith("00002a19")) {    // Battery Level
                    String receive_data = "" + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);    // received battery level
                    postMessage(context, 70006, receive_data);
                } else {
                    postCharacteristicMessage(context, 60005, characteristic);
                }
            }
        }
    };

    // Stores the context used for posting messages, for connectGatt and for toasts; nothing else
    // is set up until connect.
    BluetoothGattManager(Context context) {
        this.context = context;
    }

    /*
     * BLE Set Notification
     */
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        FamyCommonUtil.setLog("setCharacteristicNotification : " + enabled);
        // Needs the adapter, gatt and characteristic to be present; otherwise it only logs.
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            FamyCommonUtil.setLog("2 BluetoothAdapter not initialized");
            return;
        }

        // A characteristic without the NOTIFY property is left untouched.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            FamyCommonUtil.setLog("BluetoothGattCharacteristic.PROPERTY_NOTIFY : NO");
        } else {
            FamyCommonUtil.setLog("gatt.setCharacteristicNotification(" + characteristic.getUuid() + ", true)");
            // The local flag alone only routes notifications to this callback; the descriptor
            // write below asks the peripheral to send them. If the descriptor is absent, only the
            // local flag changes.
            gatt.setCharacteristicNotification(characteristic, enabled);

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
            if (enabled) {
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            } else {
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    // Builds the title as the raw bytes decoded with the default charset, a newline, then each
    // byte as two uppercase hex digits followed by a space; for example, {0x41, 0x42} gives
    // "AB\n41 42 ".
    private void postCharacteristicMessage(Context context, int msgId, BluetoothGattCharacteristic gattCharacteristic) {
        gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        byte[] data = gattCharacteristic.getValue();
        StringBuilder stringBuilder = new StringBuilder(data.length);

        if (data != null && data.length > 0) {
            for(byte byteChar : data)
                stringBuilder.append(String.format("%02X ", byteChar));
        }

        PlaceInfo placeInfo = new PlaceInfo();
        placeInfo.index = msgId;
        placeInfo.title = new String(data) + "\n" + stringBuilder.toString();

        FamyCommonUtil.sendMessageInfo(context, placeInfo);
    }

    // Wraps a code and text in a PlaceInfo (index and title) and hands it to
    // FamyCommonUtil.sendMessageInfo.
    private void postMessage(Context context, int msgId, String message) {
        PlaceInfo placeInfo = new PlaceInfo();
        placeInfo.index = msgId;
        placeInfo.title = message;
        FamyCommonUtil.sendMessageInfo(context, placeInfo);
    }

    String getAddress() {
        return deviceAddress;
    }

    /*
     * BLE Connect
     */
    void connect(String connectingBluetoothDeviceAddress) {
        // If the device has no Bluetooth adapter, connect does nothing at all.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter != null) {
            // An existing gatt is reused only when the address matches the last device; any other
            // address, or a failed reconnect, falls through, closes the old gatt and opens a new
            // one.
            if (device != null && connectingBluetoothDeviceAddress.equals(device.getAddress()) && gatt != null) {
                /*
                 * RECONNECT : USE EXISTING gatt
                 */
                FamyCommonUtil.setLog("BluetoothGattConnect -> bluetoothGatt.connect RECONNECT : " + connectingBluetoothDeviceAddress);
                // When the reuse succeeds, no new gatt is created, and the callback reports the
                // outcome later.
                if (gatt.connect()) {
                    connected = true;
                    return;
                }
            }
            FamyCommonUtil.setLog("BluetoothGattConnect -> bluetoothGatt.connect : " + connectingBluetoothDeviceAddress);
            // The old gatt is closed before being replaced, so its callbacks and resources do not
            // linger beside the new one.
            if (gatt != null) gatt.close();
            device = bluetoothAdapter.getRemoteDevice(connectingBluetoothDeviceAddress);
            // With autoConnect false this is a direct attempt. connectGatt may return null, and
            // every later method checks gatt for null before using it.
            gatt = device.connectGatt(context, false, gattCallback);    // Connect to GATT Server.
            // Set before the callback confirms anything, whatever the eventual outcome.
            connected = true;

            if (gatt != null) {
                FamyCommonUtil.setLog("BluetoothGattConnect -> SUCCESS : connection attempt succeeded : " + connectingBluetoothDeviceAddress);
            } else {
                FamyCommonUtil.setLog("BluetoothGattConnect -> FAILURE : connection attempt failed : " + connectingBluetoothDeviceAddress);
            }
        }
    }

    // Needs both the write and the notify characteristic, so replies can arrive; otherwise it logs
    // and writes nothing. WRITE_TYPE_DEFAULT asks for a write with response.
    void sendData(byte[] sendBuffer) {
        if(writeCharacteristic == null) {
            FamyCommonUtil.setLog("sendBleData : mWriteCharacteristic == null");
        } else if(notifyCharacteristic == null) {
            FamyCommonUtil.setLog("sendBleData : mNotifyCharacteristic == null");
        } else {
            if (writeCharacteristic != null) {
                FamyCommonUtil.setLog("writeCharacteristic : sendBleData : " + HexUtils.toHexString(sendBuffer));
                writeCharacteristic.setValue(sendBuffer);
                writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                if (gatt != null) {
                    // The boolean only says whether the write was started; completion is not
                    // awaited here.
                    if (gatt.writeCharacteristic(writeCharacteristic)) {
                        FamyCommonUtil.setLog("writeCharacteristic : complete");
                    } else {
                        FamyCommonUtil.setLog("writeCharacteristic : failed");
                    }
                }
            }
        }
    }

    /*
     * BLE Disconnect
     */
    void disconnect() {
        // Without an adapter or gatt there is nothing to disconnect, so it only logs.
        if (bluetoothAdapter == null || gatt == null) {
            FamyCommonUtil.setLog("1 BluetoothAdapter not initialized");
            return;
        }
        FamyCommonUtil.setLog("mBluetoothGatt.disconnect...");
        // connected drops at once, but the characteristics are cleared only when the callback
        // reports the disconnect. The gatt is kept rather than closed, so a later connect to the
        // same address can reuse it.
        connected = false;
        gatt.disconnect();    // disconnect() will trigger BluetoothGattCallback onConnectionStateChange
    }

    // Does nothing until discovery has found the battery characteristic; the value arrives
    // asynchronously through onCharacteristicRead as 70006.
    void readBatteryLevel() {
        if (gatt != null) {
            if (batteryCharacteristic != null) {
                gatt.readCharacteristic(batteryCharacteristic);    // onCharacteristicRead call
            }
        }
    }

    // Each request method sends a one-byte command under the same readiness rule as sendData and
    // shows a toast when not ready. The device's reply comes back through onCharacteristicChanged.
    void requestMajorMinor() {
        if(writeCharacteristic != null && notifyCharacteristic != null) {
            byte[] majorMinor = new byte[]{0x11};    // Hex type
            FamyCommonUtil.setLog("writeCharacteristic : sendGetMajorMinor : " + HexUtils.toHexString(majorMinor));
            sendData(majorMinor);
        } else {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0040));
            // Of the request methods, only this one also logs the not-ready case.
            FamyCommonUtil.setLog("sendGetMajorMinor : mWriteCharacteristic == null || mNotifyCharacteristic == null");
        }
    }

    // Same pattern as requestMajorMinor, sending 0x1A.
    void requestFirmwareVersion() {
        if(writeCharacteristic != null && notifyCharacteristic != null) {
            byte[] firmwareVersion = new byte[]{0x1A};    // Hex type
            FamyCommonUtil.setLog("writeCharacteristic : sendGetFirmwareVersion : " + HexUtils.toHexString(firmwareVersion));
            sendData(firmwareVersion);
        } else {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0040));
        }
    }

    void requestDfuMode() {
        if(writeCharacteristic != null && notifyCharacteristic != null) {
            // 0xF0 is 240, outside the signed byte range, so the cast is required and stores -16
            // with the same bit pattern.
            byte[] dfuMode = new byte[]{(byte)0xF0};    // Hex type
            FamyCommonUtil.setLog("writeCharacteristic : sendSetDfuMode : " + HexUtils.toHexString(dfuMode));
            sendData(dfuMode);
        } else {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0040));
        }
    }
}
