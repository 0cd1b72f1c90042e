/*
 * Turns Bluetooth LE scan results into beacon records and raises geofence enter and leave events
 * from them. setBleScanInfo handles each scan result: parseBeacon decodes an iBeacon-style
 * advertisement into an id, mode, flag bits and a distance estimate. The record is then merged by
 * id into maps kept in MyLocationService and into this class's geofence maps. A first sighting
 * runs the IN check at once; leaving is detected by Handler timers that drop entries not seen
 * within a time limit and report OUT. Reports go to ServerApi, and to the user as a system
 * notification and an optional popup. All state is static and is set by the constructor, which
 * must run before the static start and stop methods, because they use appContext and the scanner
 * fields.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class BeaconManager {

	
	// Set only by the constructor. Static methods that send notifications or check the API level
	// use it, so a BeaconManager must be constructed before they are called.
	static Context appContext;
	static BluetoothAdapter bluetoothAdapter = null;
	static BleScanner lollipopScanner;
	static BleScanner legacyScanner;

	// Keyed by the decimal beacon id. Holds LINK beacons whose gauge passed gageThreshold.
	// checkBleGeofenceOut removes an entry once it has not been seen within geofenceDurationMs.
	static HashMap<String, BleDeviceInfo> geofenceInDevices      = new HashMap<String, BleDeviceInfo>();
	// Same keying and gauge rule as geofenceInDevices. It is used only when partnerSerialNumber is
	// positive, and checkBleStaticGeofenceOut empties it.
	static HashMap<String, BleDeviceInfo> staticGeofenceDevices  = new HashMap<String, BleDeviceInfo>();
	static HashMap<String, BleDeviceInfo> geofenceCache = new HashMap<String, BleDeviceInfo>();
    // The check methods look up entries as "id_type", for example "65_LINK" for id 65 and type
    // LINK.
    static HashMap<String, BeaconScanState> geofenceInfos = new HashMap<String, BeaconScanState>();
	// Counts calls to checkBleGeofenceOut. IN and OUT notifications stay suppressed until it
	// reaches 2.
	static int geofenceCheckCount = 0;
	static int staticGeofenceCheckCount = 0;
	static boolean isScanLogEnabled  = false;
	static boolean isRangeLogEnabled = false;
	static boolean isDebugLogEnabled = false;
	static boolean isGeofenceReady   = false;
	static boolean geofenceInitialized = false;
	static boolean staticGeofenceRunning = false;
	// Minimum gauge value (0 to 10) for a beacon to count as inside. It starts at the sensitivity
	// setting, and setBleScanInfo drops it to 0 when too many sightings carry RSSI 127. A
	// threshold of 0 admits every beacon, because the gauge is never negative.
	static int gageThreshold = 0;
	static int geofenceSensitivity = 0;
	// The constructor overwrites this with 1000 times the stored duration setting, which is 5000
	// ms when no setting exists. It is both the OUT timeout and the period of the dynamic geofence
	// timer.
	static int geofenceDurationMs = 10000;
	// Period of the static geofence timer.
	static int staticGeofenceDurationMs = 20000;
	// scanCount and farRangeCount are reset on every tick of the dynamic geofence timer, so the
	// far-range rate covers only one period.
	static int scanCount = 0;
	static int farRangeCount = 0;
	static int sdkVersion = 0;
	// A positive value turns on static geofence tracking, both in the constructor and in
	// setBleScanInfo.
	static int partnerSerialNumber = 0;
	
	static BluetoothGatt bluetoothGatt = null;
	static BluetoothDevice bleDevice = null;
	static BluetoothGattCharacteristic notifyCharacteristic = null;
	static BleCallback gattHandler = null;
	static boolean isConnected = false;
	static BluetoothGattCharacteristic characteristicD = null;
	static BluetoothGattCharacteristic characteristicE = null;
	static BluetoothGattCharacteristic characteristicF = null;

	
	// Each construction overwrites the shared static settings from the "mypref" preferences. It
	// resets geofenceInitialized, so setBleGeofenceInit can start the timer loop again;
	// geofenceCheckCount is not reset.
	public BeaconManager(Context context) {
    	
        appContext = context;
        SharedPreferences prefs = appContext.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        geofenceSensitivity = prefs.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
        geofenceDurationMs = 1000 * prefs.getInt("SETTING_BLE_GEOFENCE_DURATION", 5);
        gageThreshold = geofenceSensitivity;
        geofenceInitialized = false;
        staticGeofenceRunning = false;
        partnerSerialNumber = prefs.getInt("PARTNER_SN", 0);


        sdkVersion = Build.VERSION.SDK_INT;
		
		// API 21 and above gets lollipopScanner; API 18 to 20 gets legacyScanner. Below 18 neither
		// is created, so startBeacon returns false and stop and restart do nothing.
		if (sdkVersion >= 21) {

			lollipopScanner = new BleScanner(appContext);
		}
		else if (sdkVersion >= 18) {
			
			legacyScanner = new BleScanner(appContext);
		}

        // Static geofence timeouts are polled only for a partner, which is identified by a
        // positive serial number.
        if (partnerSerialNumber > 0) setBleStaticGeofenceThread(context);

	}
		
	// Estimates distance from the RSSI to transmit-power ratio. input is a divisor applied to both
	// values, so sums averaged over a count can be passed in. input 0 returns 0.0.
	private static double calculateDistance(int txPower, int rssi, int input) {
								
		double distance = 0.0;

		if (input == 0) return distance;
				
		// Integer division truncates the averages before the ratio is taken; for example, an RSSI
		// sum of -141 over 2 gives -70.
		int txPower2 = txPower / input;
		int rssi2 = rssi / input;
		
		double ratio = rssi2 * 1.0 / txPower2;
	    // Ratio below 1 means the signal is stronger than the reference power. Example: tx -59,
	    // rssi -50 gives ratio 0.847, and 0.847^10 is about 0.19.
	    if (ratio < 1.0) {
	    	distance = Math.pow(ratio, 10.0);
	    }
	    else {
	    	// Example: tx -59, rssi -70 gives ratio 1.186, so this branch runs: 0.89976 *
	    	// (70/59)^7.7095 + 0.111 is about 3.46. The base uses a fixed -59, not txPower2.
	    	distance = (0.89976) * Math.pow((rssi2 * 1.0 / -59.0), 7.7095) + 0.111;
	    }
	    
	    return distance;
		
	}
		
    // bits is in the little-endian order built by concatBitArrays, so this reads minor bits 2 and
    // 1 as a 0 to 3 value. Example: minor 6 (binary 110) gives "11", which is 3.
    private static int parseFlagsBits(int[] bits){
    	
    	int flags;
    	String binFlags;
    	binFlags = ""+bits[2] + bits[1];

    	try {
    		flags = Integer.parseInt(binFlags, 2);
    	} catch(NumberFormatException e) {
    		flags = 0;
    	}
    	
		return flags;
    	
    }

	// Returns null when the record is missing, too short, or its UUID and device name match no
	// known group. Otherwise it returns a fresh record whose sums and distances come from this
	// single sighting. It reads device.getName(), and checkBeaconUUID calls equals on that name.
	static BleDeviceInfo parseBeacon (BluetoothDevice device, int rssi, byte[] scanRecord) {
		
		
		BleDeviceInfo beacon = new BleDeviceInfo();
    	String uuidStr = "";
    	int[] numMajor = new int[16];
    	int[] numMinor = new int[16];
    	
    	// Look for the iBeacon prefix (0x02, 0x15); if absent the offset ends at 6
    	if (scanRecord == null) return null;
    	int startPosition;
    	boolean isUuidSet = false;
    	// Tries offsets 2 to 5 for the 0x02 0x15 pair at startPosition+2 and +3. An advertisement
    	// with a 3-byte flags structure and a 4-byte manufacturer header has the pair at indexes 7
    	// and 8, so startPosition is 5, the UUID spans 9 to 24 and txPower sits at 29.
    	for (startPosition = 2; startPosition <= 5; startPosition++) {
    		if (startPosition + 3 < scanRecord.length && (scanRecord[startPosition+2] & 0xff) == 0x02 && (scanRecord[startPosition+3] & 0xff) == 0x15) {
    			isUuidSet = true;
    			break;
    		}
    	}
    	// Ensures index 24+startPosition, the txPower byte, exists. When no prefix was found
    	// startPosition is 6, so more than 30 bytes are needed.
    	if (scanRecord.length <= 24 + startPosition) return null;
		
		// Without the prefix, uuidStr stays empty and major and minor stay all zeros. The id then
		// parses as 0, and setBleScanInfo discards the record even if the group lookup succeeds.
		if (isUuidSet) {
			
	    	byte[] uuidBytes  = new byte[16];
	    	System.arraycopy(scanRecord, 4+startPosition, uuidBytes, 0, 16);
	    	String hexUUID = toHexString(uuidBytes);
	    	StringBuffer uuidBuf = new StringBuffer();
	    	uuidBuf.append(hexUUID.substring(0, 8)).append("-");
	    	uuidBuf.append(hexUUID.substring(8, 12)).append("-");
	    	uuidBuf.append(hexUUID.substring(12, 16)).append("-");
	    	uuidBuf.append(hexUUID.substring(16, 20)).append("-");
	    	uuidBuf.append(hexUUID.substring(20, 32));
	    	uuidStr = uuidBuf.toString();
	    	// Major and minor are big-endian 16-bit values; for example, bytes 0x01 0x02 give 258.
	    	int major = (scanRecord[20+startPosition] & 0xff) * 0x100 + (scanRecord[21+startPosition] & 0xff);
	    	numMajor = toBitArray(major, 16);
	    	int minor = (scanRecord[22+startPosition] & 0xff) * 0x100 + (scanRecord[23+startPosition] & 0xff);
	    	numMinor = toBitArray(minor, 16);
	    	
		}
		
		String beaconName = device.getName();
		
		// The group name becomes beacon.type. null means the beacon is not one this app tracks.
		String groupName = checkBeaconUUID(uuidStr, beaconName);	    	
    	if (groupName == null) return null;
    	
    	// Minor is passed second, so its least significant bit lands at index 0. Index i then
    	// holds bit i of (major << 16 | minor).
    	int[] bitFields = concatBitArrays(numMajor, numMinor);
    	int firstBit = getFirstBit(bitFields);
    	int flags = parseFlagsBits(bitFields);
    	int id   = parseIdBits(bitFields);
    	int mode = parseModeBits(bitFields);
    	
    	beacon.uuid = uuidStr;
    	beacon.address = device.getAddress();
    	beacon.name = beaconName;
    	beacon.type = groupName;
    	beacon.status = 0;
		beacon.active = 0;
		beacon.id = id;
		beacon.flags = flags;
    	beacon.firstBit = firstBit;
    	beacon.mode = mode;
		beacon.rawRssi = rssi;
    	// The signed byte gives a negative dBm value; for example, 0xC5 becomes -59.
    	beacon.txPower = (int)scanRecord[24+startPosition];
		// The first sighting opens the sums that are averaged over count when sent.
		beacon.rssiSum = beacon.rawRssi;
		beacon.powerSum = beacon.txPower;
		beacon.distance = calculateDistance(beacon.txPower, beacon.rawRssi, 1);
		beacon.dataDistance = getDataDistance(beacon.txPower, beacon.rawRssi, 1);
    	beacon.bitsText = Arrays.toString(bitFields);
    	
		return beacon;
		
	}

	// Upper-case hex, two characters per byte, high nibble first. parseBeacon splits this
	// 32-character result into the 8-4-4-4-12 UUID form.
	private static String toHexString(byte[] bytes) {
    	
    	char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        
        return new String(hexChars);
        
    }
	
    // Most significant bit first, left-padded with zeros to digitNum. Example: 5 with 16 digits
    // gives index 13 = 1, index 14 = 0, index 15 = 1, and zeros before. Callers pass 16-bit
    // values, so the binary string never exceeds 16 digits.
    private static int[] toBitArray(int value, int digitNum) {
    	
    	int[] result = new int[digitNum];
    	
    	String binValue = Integer.toBinaryString(value);
    	char[] binchar = binValue.toCharArray();
    	
    	// gap is the number of leading zero positions. Each output index i reads binary digit i -
    	// gap, and indexes before the digits start stay 0.
    	int gap = result.length - binchar.length;
    	for (int i = digitNum-1; i >= 0; i--) {
    		
    		if (result.length == binchar.length) {
    			result[i] = Integer.parseInt(String.valueOf(binchar[i]));
    		}
    		else {
	    		int j = i - gap;
	    		if (j >= 0) {
	    			result[i] = Integer.parseInt(String.valueOf(binchar[j]));
	    		}
	    		else {
	    			result[i] = 0;
	    		}
    		}
    	}
    	
    	return result;
    	
    }
    
    // Reverses each array while appending, array2 first. Two most-significant-first arrays
    // therefore become one least-significant-first array with array2 in the low half.
    private static int[] concatBitArrays(int[] array1, int[] array2) {

    	int[] mergedArray = new int[array1.length + array2.length];
    	int mergePosition = 0;

    	for (int i = array2.length - 1; i >= 0; i--) {
    		mergedArray[mergePosition] = array2[i];
    		mergePosition++;
    	}
    	
    	for (int i = array1.length - 1; i >= 0; i--) {
    		mergedArray[mergePosition] = array1[i];
    		mergePosition++;
    	}
    	
    	return mergedArray;
    	
    }

    // Index 0 is the least significant minor bit. setBleScanInfo treats 1 there as an SOS request
    // for non-GPER beacons.
    private static int getFirstBit(int[] bits) {
	
		return bits[0];
		
	}
    
    // Nothing happens unless the push setting is on (default true), so the popup also depends on
    // push being enabled. An empty message is replaced by a default IN or OUT string built from
    // targetUuid and targetName.
    private static void sendGeofenceNotification(Context context, String geofence, boolean active, int major, int minor, String targetUuid, String targetName, String message) {
    	
        SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    	boolean notifyPush = prefs.getBoolean("SETTING_NOTIFY_PUSH", true);
    	boolean notifyPopup = prefs.getBoolean("SETTING_NOTIFY_POPUP", false);
    	boolean notifySound = prefs.getBoolean("SETTING_NOTIFY_SOUND", true);
    	boolean notifyVibration = prefs.getBoolean("SETTING_NOTIFY_VIBRATE", true);

    	if (notifyPush) {
    		
    		Notification notice = null;
    		long startTime = System.currentTimeMillis();
    		
    		// Any geofence value other than "IN" uses the leave text.
    		if (message.equals("")) {
	    		if (geofence.equals("IN")) {
	    			message = context.getString(R.string.famy_string_0128, targetUuid, targetName);
	    		}
	    		else {
		    		message = context.getString(R.string.famy_string_0129, targetUuid, targetName);
	    		}
    		}
    		
    		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		String title = context.getString(R.string.app_name);

    		Intent intent = new Intent(context, LocationUpdateErrorActivity.class);
    		intent.putExtra("message", message);
    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so an earlier
    		// pending notification's extras are replaced by this message.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        	//Notice設定
    		Notification.Builder builder = new Notification.Builder(context);
    		builder.setContentTitle(title)
    		   .setContentText(message.replace("\n", " "))
    		   .setSmallIcon(R.drawable.famy_icon)
    		   .setWhen(startTime)
    		   .setContentIntent(contentIntent);
    		notice = builder.build();
    		
    		if (notifySound) {
	    		notice.defaults |= Notification.DEFAULT_SOUND;
    		}
    		if (notifyVibration) {
	    		notice.defaults |= Notification.DEFAULT_VIBRATE;
    		}
    		
    		notice.flags |= Notification.FLAG_AUTO_CANCEL;
    		// Fixed id 0, so each new geofence notification replaces the one already shown.
    		notificationManager.notify(0, notice);

    		// Records the event through FamyCommonUtil with the major value in count and the minor
    		// value in level. The static callers pass 0 for both.
    		PlaceInfo messageInfo = new PlaceInfo();
    		messageInfo.index = 50014;
    		messageInfo.image = message;
    		messageInfo.timeMillis = new Date().getTime();
    		messageInfo.count = major;
    		messageInfo.level = minor;
    		FamyCommonUtil.sendMessageInfo(context, messageInfo);

    		// The leave sound plays only for OUT events whose active flag is true. The popup shows
    		// the string returned by ServerApi.setMessageInfo next to the notification text.
    		if (notifyPopup) {

				if (geofence.equals("OUT") && active) {
					FamyCommonUtil.playGeofenceOutSound(context);
				}

				String resultString = ServerApi.setMessageInfo(context, messageInfo);
				Intent settingIntent = new Intent(context, MessagePopupActivity.class);
				settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				settingIntent.putExtra("MESSAGE", resultString);
				settingIntent.putExtra("MESSAGE_NOTIFY", message);

				context.startActivity(settingIntent);

			}
    		
    	}	
    	
    }
    
    // Reads minor bits 5, 4 and 3 as a 0 to 7 mode. Example: minor 16 (binary 10000) gives "010",
    // which is mode 2.
    private static int parseModeBits(int[] bits){
    	
    	int mode;
    	String binMode;
    	binMode = ""+bits[5] + bits[4] + bits[3];
    	
    	try {
    		mode = Integer.parseInt(binMode, 2);
    	} catch(NumberFormatException e) {
    		mode = 0;
    	}
    	
		return mode;
    	
    }
      
    // A device named GPER is accepted whatever its UUID. For other names, the first
    // server-configured entry with an equal UUID string supplies the type; null means no match.
    public static String checkBeaconUUID(String uuid, String deviceName) {
    	
    	if (deviceName.equals("GPER")) {
    		
			return "GPER";
			
		}
    	else {
    		
			for(int i=0; i < AppConfig2.SERVER_SETTINGS.BEACON_UUID.size(); i++) {
				
				if (AppConfig2.SERVER_SETTINGS.BEACON_UUID.get(i).uuid.equals(uuid)) {
					
					return AppConfig2.SERVER_SETTINGS.BEACON_UUID.get(i).type;
					
				}

			}
    		
    	}
			
		return null;
		
    }
    
    // IN notifications are suppressed until checkBleGeofenceOut has run at least twice, so beacons
    // already nearby at startup do not notify. State is looked up under the key "id_type".
    public static void checkBleGeofenceIn (Context context, BleDeviceInfo beacon) {
    	
    	if (geofenceCheckCount <= 1) return;
    	
    	BeaconScanState info = geofenceInfos.get(""+beacon.id + "_" + beacon.type);
    	// Needs a stored state with a positive major whose isScanning flag is set. The state's
    	// isConnected value is passed as the notification's active flag.
    	if (info != null && info.major > 0 && info.isScanning) {
    		
    		sendGeofenceNotification(context, "IN", info.isConnected, info.major, info.minor, info.beaconUuid, info.beaconName, "");
    		
    	}

    }
    
    // Must be called periodically. The counter makes the first two calls no-ops: on call 1 the
    // count is 0, on call 2 it is 1, and only from call 3, when it is 2, are stale beacons removed
    // and reported.
    public static void checkBleGeofenceOut (Context context) {
    	
    	if (geofenceCheckCount > 1) {
            
            long now = new Date().getTime();
            ArrayList<BleDeviceInfo> deleteListOut = new ArrayList<BleDeviceInfo>();
            
            if (geofenceInDevices != null && geofenceInDevices.size() > 0) {
            	
                for (Map.Entry<String, BleDeviceInfo> entry : geofenceInDevices.entrySet()) {
                	
                	// An entry counts as gone when more than geofenceDurationMs has passed since
                	// lastSeen; with the default 5000 ms, a beacon last seen 6 s ago is removed.
                	if (now - entry.getValue().lastSeen > geofenceDurationMs) {

            			BleDeviceInfo tmp = new BleDeviceInfo();
            			tmp.id = entry.getValue().id;
            			tmp.type = entry.getValue().type;
            			deleteListOut.add(tmp);

            		}

            	}
                
        		// Removal happens after the loop over entrySet, because removing during that
        		// iteration would throw ConcurrentModificationException. The copies keep only id
        		// and type for the state lookup.
        		if (deleteListOut.size() > 0) {
        			
        			for (int j=0; j < deleteListOut.size(); j++) {
                		geofenceInDevices.remove(""+deleteListOut.get(j).id);
                    }
        			
        		}
            	
            }

            for (int j=0; j < deleteListOut.size(); j++) {
            	
            	BeaconScanState info = geofenceInfos.get(""+deleteListOut.get(j).id + "_" + deleteListOut.get(j).type);
            	// OUT is reported only when the stored state is geofence-ready and has a positive
            	// major.
            	if (info != null && info.major > 0 && info.isGeofenceReady) {
	        		
	        		sendGeofenceNotification(context, "OUT", info.isConnected, info.major, info.minor, info.beaconUuid, info.beaconName, "");
	        		
            	}
            	
            }

    	}
    	
    	// Increments on every call, including the early ones, so the IN check in
    	// checkBleGeofenceIn starts passing after the second call.
    	geofenceCheckCount++;

    }

	// Static counterpart of checkBleGeofenceOut with the same two-call warm-up. It compares
	// lastSeen against geofenceDurationMs and keeps each removed entry's mode so checkBleStaticOut
	// can filter on it.
	public static void checkBleStaticGeofenceOut (Context context) {

		if (staticGeofenceCheckCount > 1) {

			long now = new Date().getTime();
			ArrayList<BleDeviceInfo> deleteListOut = new ArrayList<BleDeviceInfo>();

			if (staticGeofenceDevices != null && staticGeofenceDevices.size() > 0) {

				for (Map.Entry<String, BleDeviceInfo> entry : staticGeofenceDevices.entrySet()) {

					if (now - entry.getValue().lastSeen > geofenceDurationMs) {

						BleDeviceInfo tmp = new BleDeviceInfo();
						tmp.id = entry.getValue().id;
						tmp.type = entry.getValue().type;
						tmp.mode = entry.getValue().mode;
						deleteListOut.add(tmp);

					}

				}

				if (deleteListOut.size() > 0) {

					for (int j=0; j < deleteListOut.size(); j++) {
						staticGeofenceDevices.remove("" + deleteListOut.get(j).id);
					}

					// Called only when something was removed, and with only the removed entries.
					checkBleStaticOut(context, deleteListOut);

				}

			}

		}

		staticGeofenceCheckCount++;

	}
    
    // Called on a beacon's first entry into staticGeofenceDevices, after the beacon has been
    // stored there. Restarts the timeout timer if it had stopped on an empty map.
    public static void checkBleStaticIn (Context context, BleDeviceInfo beacon) {

		if (!staticGeofenceRunning) {
			setBleStaticGeofenceThread(context);
		}

		// A mode 2 arrival is paired with every tracked mode 3 beacon as "mode2Id-mode3Id" and
		// sent as IN. Nothing is sent when no mode 3 beacon is tracked.
		if (beacon.mode == 2) {

			ArrayList<String> bleInOutStep = new ArrayList<String>();
			if (staticGeofenceDevices != null && staticGeofenceDevices.size() > 0) {
				for (Map.Entry<String, BleDeviceInfo> entry : staticGeofenceDevices.entrySet()) {
					if  (entry.getValue().mode == 3) {
						bleInOutStep.add(beacon.id + "-" + entry.getValue().id);
					}
				}
				if (bleInOutStep.size() > 0) {

					ServerResponse result = ServerApi.sendBleStaticInOutNotification(context, MyLocationService.memberUsn, MyLocationService.partnerSn, bleInOutStep, "IN");
					if (result.IsOk) {
						if (result.Message != null && !result.Message.equals("")) {
							sendGeofenceNotification(context, "IN", false, 0, 0, "", "", result.Message);
						}
					}
					else {
						// On a failed send the same steps are retried once after 10 s, on a
						// Handler bound to the calling thread's Looper.
						final ArrayList<String> bleInOutStep2 = bleInOutStep;
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								ServerResponse result2 = ServerApi.sendBleStaticInOutNotification(context, MyLocationService.memberUsn,  MyLocationService.partnerSn, bleInOutStep2, "IN");
								if (result2.IsOk) {
									if (result2.Message != null && !result2.Message.equals("")) {
										sendGeofenceNotification(context, "IN", false, 0, 0, "", "", result2.Message);
									}
								}
								else {
									// If the retry also fails, the user is still notified. A null
									// server message becomes "", which makes
									// sendGeofenceNotification fall back to the default IN text
									// with empty UUID and name.
									sendGeofenceNotification(context, "IN", false, 0, 0, "", "", result2.Message != null ? result2.Message : "");
								}
							}
						}, 10000L);

					}

				}
			}

		}
		else if (beacon.mode == 3) {

			// A mode 3 arrival is paired with every tracked mode 2 beacon, still as
			// "mode2Id-mode3Id", and sent as OUT. The retry logic matches the mode 2 branch.
			ArrayList<String> bleInOutStep = new ArrayList<String>();
			if (staticGeofenceDevices != null && staticGeofenceDevices.size() > 0) {
				for (Map.Entry<String, BleDeviceInfo> entry : staticGeofenceDevices.entrySet()) {
					if  (entry.getValue().mode == 2) {
						bleInOutStep.add(entry.getValue().id + "-" + beacon.id);
					}
				}
				if (bleInOutStep.size() > 0) {

				ServerResponse result = ServerApi.sendBleStaticInOutNotification(context, MyLocationService.memberUsn, MyLocationService.partnerSn, bleInOutStep, "OUT");
				if (result.IsOk) {
					if (result.Message != null && !result.Message.equals("")) {
						sendGeofenceNotification(context, "OUT", false, 0, 0, "", "", result.Message);
					}
				}
				else {
					final ArrayList<String> bleInOutStep2 = bleInOutStep;
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							ServerResponse result2 = ServerApi.sendBleStaticInOutNotification(context, MyLocationService.memberUsn,  MyLocationService.partnerSn, bleInOutStep2, "OUT");
							if (result2.IsOk) {
								if (result2.Message != null && !result2.Message.equals("")) {
									sendGeofenceNotification(context, "OUT", false, 0, 0, "", "", result2.Message);
								}
							}
							else {
								sendGeofenceNotification(context, "OUT", false, 0, 0, "", "", result2.Message != null ? result2.Message : "");
							}
						}
					}, 10000L);

					}

				}
			}

		}
		else {

			// Any other mode sends just this beacon as IN through sendBleStaticNotification, once,
			// with no retry.
			ArrayList<BleDeviceInfo> bleInList = new ArrayList<BleDeviceInfo>();
			bleInList.add(beacon);
			ServerResponse result = ServerApi.sendBleStaticNotification(context, MyLocationService.memberUsn, MyLocationService.partnerSn, bleInList, "IN");
			if (result.IsOk) {
				if (result.Message != null && !result.Message.equals("")) {
					sendGeofenceNotification(context, "IN", false, 0, 0, "", "", result.Message);
				}
			}

		}

    }
    
    // Sends only if at least one timed-out entry has mode 1, and the server receives only the
    // mode 1 entries.
    public static void checkBleStaticOut (Context context, ArrayList<BleDeviceInfo> deleteListOut) {

    	ArrayList<BleDeviceInfo> bleOutList = new ArrayList<BleDeviceInfo>();
    	for (int j=0; j < deleteListOut.size(); j++) {
    		if (deleteListOut.get(j).mode == 1) bleOutList.add(deleteListOut.get(j));
    	}
    	
    	if (bleOutList.size() > 0) {

			// As with the single-beacon IN send, there is no retry, and a local notification
			// appears only when the server returns a non-empty message.
			ServerResponse result = ServerApi.sendBleStaticNotification(context, MyLocationService.memberUsn, MyLocationService.partnerSn, bleOutList, "OUT");
			if (result.IsOk) {
				if (result.Message != null && !result.Message.equals("")) {
					sendGeofenceNotification(context, "OUT", false, 0, 0, "", "", result.Message);
				}
			}
			
    	}
    	
    }
    
    // Reads indexes 31 down to 10, which gives (major << 6) | (minor >> 10) as a 22-bit value.
    // Example: major 1 and minor 1024 give 64 + 1 = 65.
    private static int parseIdBits(int[] bits){
    	
    	int id = 0;
    	String binId = "";
    	for (int i = bits.length - 1; i >= 10; i--) {
    		binId += bits[i];
    	}
    	
    	id = Integer.parseInt(binId, 2);
    	
		return id;
    	
    }
        
	// setBleScanInfo stores the device before its name filter, so this is the last scanned device
	// of any name.
	public static BluetoothDevice getBleDevice() {

		return bleDevice;

	}

	// Maps distance to a gauge: 101 - 5 * distance, floored at 0, then scaled to scale/100 and
	// truncated. Example: 3.46 with scale 10 gives 83.7 and then 8. Distance 0 gives 10, and any
	// distance beyond 20.2 gives 0. A scale of 0 returns 0.
	public static int getBleGagePerRange(double distance, int scale) {

		int finalGage = 0;
		double actualGage = 101 - (distance * 5);
		if (actualGage < 0) actualGage = 0;
		if (scale != 0) finalGage = (int)(actualGage * scale / 100);

		return finalGage;

	}

    // Buckets the estimate: under 3 gives 3, under 6 gives 2, anything else gives 1. Example: 3.46
    // gives 2. input 0 returns 1 without computing a distance.
    public static int getDataDistance(int txPower, int rssi, int input){
    	
    	int dataDistance = 1;
    	
    	if (input == 0) return dataDistance;
    	
    	double distance = calculateDistance(txPower, rssi, input);
    	
        if (distance >= 0) {
            if (distance < 3) dataDistance = 3;
            else if (distance < 6) dataDistance = 2;
        }
        

        return dataDistance;
        
    }

    // Resets the geofence state on the server and reloads it into geofenceInfos. Earlier entries
    // are kept, and entries with the same key are overwritten. Returns true only when the server
    // list is non-empty.
    public static boolean resetBleGeofenceSetting(Context context) {

        boolean isReset = false;
        ServerApi.resetGeofenceInfo(context);

        ArrayList<BeaconScanState> beaconList = ServerApi.getGeofenceList(context, 0);
        //Server INした内容をmapに持つ
        if (beaconList != null && beaconList.size() > 0) {
            for (int i = 0; i < beaconList.size(); i++) {
                // The key is the entry's rssi and deviceAddress fields joined by an underscore.
                geofenceInfos.put(beaconList.get(i).rssi+"_"+beaconList.get(i).deviceAddress, beaconList.get(i));
            }
            isReset = true;
        }

        return isReset;

    }

    // Runs once per initialization flag. The immediate call to checkBleGeofenceOut uses up the
    // first warm-up count before the timer loop starts.
    public static void setBleGeofenceInit(Context context) {

        if (!geofenceInitialized && MyLocationService.bleGeofenceOn) {
            geofenceInitialized = true;
            checkBleGeofenceOut(context);
            setBleGeofenceThread(context);
        }

    }

    // Each tick reschedules itself for as long as MyLocationService.bleGeofenceOn is true, and the
    // chain ends on the first tick that finds it false. The Handler is bound to the calling
    // thread's Looper.
    public static void setBleGeofenceThread(final Context context) {
    	
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	if (MyLocationService.bleGeofenceOn) {
            		// Clears the far-range statistics, so the RSSI-127 rate in setBleScanInfo is
            		// judged per period.
            		scanCount = 0;
            		farRangeCount = 0;
		            checkBleGeofenceOut(context);
		            setBleGeofenceThread(context);
            	}
            }
        }, geofenceDurationMs);
    	
    }
 
    // Handles one scan result. Only devices named LINK or GPER with a decoded id above 1 are
    // processed. Each target map keeps the record object from the first sighting, and later
    // sightings refresh only the fields copied below.
    public static void setBleScanInfo(BluetoothDevice device, int rssi, byte[] scanRecord) {

    	bleDevice = device;
        if (device.getName() == null || !(device.getName().equals("LINK") || device.getName().equals("GPER"))) return;

    	BleDeviceInfo beacon = null;
    	beacon = parseBeacon(device, rssi, scanRecord);
    	
    	if (beacon != null && beacon.id > 1) {
                    		    	
        	long now = new Date().getTime();

        	scanCount++;
        	// RSSI 127 is counted as a far-range reading. Example: 2 of 4 scans at 127 give a rate
        	// of 0.5, which is more than 3 scans and more than 0.3, so gageThreshold becomes 0.
        	if (beacon.rawRssi == 127) farRangeCount++;
        	float farRate = ((float)farRangeCount) / scanCount;
        	if (scanCount > 3 && farRate > 0.3) gageThreshold = 0;
        	
	    	//Near Beaconsのmapに追加
	    	if (beacon.name.equals("LINK") && beacon.mode > 0) {
	    		
	    		// LINK beacons with a non-zero mode go only into nearbyBleBeacons and the static
	    		// geofence. They skip the dynamic geofence and SOS handling below.
	    		if (MyLocationService.nearbyBleBeacons == null)  MyLocationService.nearbyBleBeacons = new HashMap<String, BleDeviceInfo>();
		    	if (MyLocationService.nearbyBleBeacons.get(""+beacon.id) == null) {
		    		beacon.count = 1;
		    		beacon.firstSeen = now;
		    		beacon.lastSeen = now;
		    		MyLocationService.nearbyBleBeacons.put(""+beacon.id, beacon);
		    	}
		    	else {
		    		// Later sightings add to rssiSum and powerSum and increment count, so averages
		    		// are sum divided by count. The name, mode, id and distance of the stored
		    		// record stay as they were first seen.
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).firstBit = beacon.firstBit;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).flags = beacon.flags;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).rawRssi = beacon.rawRssi;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).txPower = beacon.txPower;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).rssiSum += beacon.rawRssi;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).powerSum += beacon.txPower;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).lastSeen = now;
		    		MyLocationService.nearbyBleBeacons.get(""+beacon.id).count++;
		    	}

	    		//Static Geofence
	    		if (partnerSerialNumber > 0) {

					// Only beacons whose gauge at scale 10 meets gageThreshold are tracked, and
					// their lastSeen refreshed. A beacon that drifts out of range stops refreshing
					// and later times out.
					if (getBleGagePerRange(beacon.distance, 10) >= gageThreshold) {

						if (staticGeofenceDevices == null) staticGeofenceDevices = new HashMap<String, BleDeviceInfo>();

						if (staticGeofenceDevices.get("" + beacon.id) == null) {
							beacon.count = 1;
							beacon.firstSeen = now;
							beacon.lastSeen = now;
							staticGeofenceDevices.put("" + beacon.id, beacon);
							// The beacon is put into the map first, so the pairing loops in
							// checkBleStaticIn see the map including it.
							checkBleStaticIn(appContext, beacon);
						} else {
							staticGeofenceDevices.get("" + beacon.id).firstBit = beacon.firstBit;
							staticGeofenceDevices.get("" + beacon.id).flags = beacon.flags;
							staticGeofenceDevices.get("" + beacon.id).rawRssi = beacon.rawRssi;
							staticGeofenceDevices.get("" + beacon.id).txPower = beacon.txPower;
							staticGeofenceDevices.get("" + beacon.id).rssiSum += beacon.rawRssi;
							staticGeofenceDevices.get("" + beacon.id).powerSum += beacon.txPower;
							staticGeofenceDevices.get("" + beacon.id).lastSeen = now;
							staticGeofenceDevices.get("" + beacon.id).count++;
							// firstSeen restarts whenever it is more than 60 s old, so it marks
							// the start of the current window of at most one minute.
							if (now - staticGeofenceDevices.get("" + beacon.id).firstSeen > 60000) {
								staticGeofenceDevices.get("" + beacon.id).firstSeen = now;
							}
						}

					}

				}

	    	}
	    	else {
	            
	    		// Non-GPER types, including LINK with mode 0, go into staticBleBeacons. The SOS
	    		// check below relies on that entry.
	    		if (beacon.type.equals("GPER")) {
	            
	            	if (MyLocationService.bleBeacons == null) MyLocationService.bleBeacons = new HashMap<String, BleDeviceInfo>();
			    	if (MyLocationService.bleBeacons.get(""+beacon.id) == null) {
			    		beacon.count = 1;
			    		beacon.firstSeen = now;
			    		beacon.lastSeen = now;
			    		MyLocationService.bleBeacons.put(""+beacon.id, beacon);
			    	}
			    	else {
			    		MyLocationService.bleBeacons.get(""+beacon.id).firstBit = beacon.firstBit;
			    		MyLocationService.bleBeacons.get(""+beacon.id).flags = beacon.flags;
			    		MyLocationService.bleBeacons.get(""+beacon.id).rawRssi = beacon.rawRssi;
			    		MyLocationService.bleBeacons.get(""+beacon.id).txPower = beacon.txPower;
			    		MyLocationService.bleBeacons.get(""+beacon.id).rssiSum += beacon.rawRssi;
			    		MyLocationService.bleBeacons.get(""+beacon.id).powerSum += beacon.txPower;
			    		MyLocationService.bleBeacons.get(""+beacon.id).lastSeen = now;
			    		MyLocationService.bleBeacons.get(""+beacon.id).count++;
			    	}
		        	
	            }
	        	else {
		            
	        		if (MyLocationService.staticBleBeacons == null) MyLocationService.staticBleBeacons = new HashMap<String, BleDeviceInfo>();
			    	if (MyLocationService.staticBleBeacons.get(""+beacon.id) == null) {
			    		beacon.count = 1;
			    		beacon.firstSeen = now;
			    		beacon.lastSeen = now;
			    		MyLocationService.staticBleBeacons.put(""+beacon.id, beacon);
			    	}
			    	else {
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).firstBit = beacon.firstBit;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).flags = beacon.flags;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).rawRssi = beacon.rawRssi;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).txPower = beacon.txPower;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).rssiSum += beacon.rawRssi;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).powerSum += beacon.txPower;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).lastSeen = now;
			    		MyLocationService.staticBleBeacons.get(""+beacon.id).count++;
			    	}

	        	}

	        	// The gauge gate matches the static geofence one, so gageThreshold affects both.
	        	if (beacon.name.equals("LINK") && getBleGagePerRange(beacon.distance, 10) >= gageThreshold) {

		        	if (geofenceInDevices == null) geofenceInDevices= new HashMap<String, BleDeviceInfo>();
		        	
		        	if (geofenceInDevices.get(""+beacon.id) == null) {
		        		beacon.count = 1;
		        		beacon.firstSeen = now;
		        		beacon.lastSeen = now;
		        		geofenceInDevices.put(""+beacon.id, beacon);
				    	// Only a first entry into the map triggers the IN check; continued
				    	// sightings only refresh the stored record.
				    	checkBleGeofenceIn(appContext, beacon);
		        		
		        	}
		        	else {
		        		geofenceInDevices.get(""+beacon.id).uuid = beacon.uuid;
		        		geofenceInDevices.get(""+beacon.id).firstBit = beacon.firstBit;
		        		geofenceInDevices.get(""+beacon.id).flags = beacon.flags;
		        		geofenceInDevices.get(""+beacon.id).rawRssi = beacon.rawRssi;
		        		geofenceInDevices.get(""+beacon.id).txPower = beacon.txPower;
		        		geofenceInDevices.get(""+beacon.id).rssiSum += beacon.rawRssi;
		        		geofenceInDevices.get(""+beacon.id).powerSum += beacon.txPower;
		        		geofenceInDevices.get(""+beacon.id).lastSeen = now;
		        		geofenceInDevices.get(""+beacon.id).count++;
		        	}

	        	}
	    		
	    		// When any of the log flags is set, every processed non-mode LINK or GPER sighting
	    		// is sent as a JSON message with index 50018.
	    		if (isScanLogEnabled || isRangeLogEnabled || isDebugLogEnabled) {
		    		PlaceInfo messageInfo = new PlaceInfo();
		    		messageInfo.index = 50018;
		    		messageInfo.title = FamyCommonUtil.beaconToJson(beacon);
		    		if (appContext != null) FamyCommonUtil.sendMessageInfo(appContext, messageInfo);
	    		}
	    		
	    		if (!beacon.type.equals("GPER")) {
		    		
	    			// The entry exists because the branch above inserted or updated it for every
	    			// non-GPER type. The SOS bit is read from the stored record, which the merge
	    			// keeps up to date.
	    			if (MyLocationService.staticBleBeacons.get(""+beacon.id).firstBit == 1) {
	    				
	    				long bleSosSkip = AppConfig2.SERVER_SETTINGS.BLE_SOS_SEND_SKIP;
	    				// Limits SOS sends per beacon to one per BLE_SOS_SEND_SKIP ms. lastSosTime
	    				// is stamped before the server call.
	    				if (now - MyLocationService.staticBleBeacons.get(""+beacon.id).lastSosTime >= bleSosSkip) {
	    					MyLocationService.staticBleBeacons.get(""+beacon.id).lastSosTime = now;
	    					ServerApi.sendSOSMessage(appContext, beacon.id, beacon.type);
	    				}
	    			}

	    		}
	            
	    	}
	    	
    	}
    	
    }

    // Sets the running flag before posting, so checkBleStaticIn does not start a second loop. Each
    // tick runs the timeout check and reschedules.
    public static void setBleStaticGeofenceThread(final Context context) {

		staticGeofenceRunning = true;
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				checkBleStaticGeofenceOut(context);
				// The loop stops only after the warm-up (count at least 2) and when no static
				// beacons remain. The next checkBleStaticIn call restarts it.
				if ((staticGeofenceCheckCount >= 2 && staticGeofenceDevices.size() == 0)) {
					staticGeofenceRunning = false;
				}
				else {
					setBleStaticGeofenceThread(context);
				}

			}
		}, staticGeofenceDurationMs);

	}

	// Returns false when FamyCommonUtil.checkDeviceApi18 fails or when no scanner was created for
	// this API level. Otherwise it returns the scanner's own result. clear is passed straight
	// through.
	public static boolean startBeacon(boolean clear) {

		boolean ret = false;
    	if (!FamyCommonUtil.checkDeviceApi18(appContext)) return ret;

    	// Only one scanner field is set for a given SDK level, so at most one branch can run.
    	if (lollipopScanner != null && sdkVersion >= 21) {
			ret = lollipopScanner.startBleScan(clear);
		}
		else if (legacyScanner != null && sdkVersion >= 18) {
			ret = legacyScanner.startBleScan(clear);
		}

		return ret;

	}
	
	public static void stopBeacon(boolean clear) {
		
    	if (!FamyCommonUtil.checkDeviceApi18(appContext)) return;

    	if (lollipopScanner != null && sdkVersion >= 21) {
			lollipopScanner.stopBleScan(clear);
		}
		else if (legacyScanner != null && sdkVersion >= 18) {
			legacyScanner.stopBleScan(clear);
		}
		
	}
	
	// Instance method, unlike start and stop, but it uses the same static scanners and returns
	// nothing.
	public void restartBeacon(boolean clear) {

    	if (!FamyCommonUtil.checkDeviceApi18(appContext)) return;

    	if (lollipopScanner != null && sdkVersion >= 21) {
			lollipopScanner.restartBleScan(clear);
		}
		else if (legacyScanner != null && sdkVersion >= 18) {
			legacyScanner.restartBleScan(clear);
		}
		
	}

}
