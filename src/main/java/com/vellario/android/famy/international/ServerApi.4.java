package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

	private static long lastUpdateTime = 0;
	private static ArrayList<ChatMessage> cachedItems = null;
	private static NewsInfo newsInfo = new NewsInfo();

	private static ArrayList<FamilyGroup> myFamilyGroups = null;
	private static ArrayList<MemberInfo> deviceMembers = null;
	private static ArrayList<GeofenceInfo> geofenceList = null;

	private static ArrayList<ChatRoom> familyFunctionList = null;

	private static SharedPreferences preferences;

	/**
	 * This returns the "result" field of the server response. It returns an empty string when the
	 * call fails, returns "ERROR", or does not parse.
	 */
	public static String getEncryptData(Context context, String target) {
		String encrypt_key = "";

		HashMap<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			map.put("data", target);

			String requestUrl = "get_encrypt_data";

			String result = commApiServer(context, requestUrl, map);

			// An empty body and the literal "ERROR" are both treated as a failed call.
			if (result == null || result.equals("") || result.equals("ERROR")) {
				return encrypt_key;
			}

			JSONObject json = new JSONObject(result);
			encrypt_key = json.getString("result");

		} catch (Exception e) {
		}

		return encrypt_key;
	}

	/**
	 * The result is never null. It is empty on a failed call, and it keeps the entries parsed
	 * before a malformed row.
	 */
	public static ArrayList<MemberInfo> getDeviceLostInfo(Context context, String group) {

		ArrayList<MemberInfo> deviceInfo = new ArrayList<MemberInfo>();

		HashMap<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			map.put("group", group + "");

			String requestUrl = "get_device_lost_list";
			String result = commApiServer(context, requestUrl, map);

			if (result == null || result.equals("") || result.equals("ERROR")) {
				return deviceInfo;
			}

			if (result != null && result.length() > 0) {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					MemberInfo entry = new MemberInfo();
					entry.Usn = jObject.getInt("usn");
					entry.Name = jObject.getString("name");
					entry.GroupSn = jObject.getInt("group_sn");
					entry.GroupName = jObject.getString("group_name");
					entry.Mode = jObject.getInt("mode");
					entry.VersionCode = jObject.getInt("version_code");
					entry.LostStatus = jObject.getInt("lost_status");
					entry.ItemBuySn = jObject.getInt("buy_sn");

					// Only "Y" marks the device or location as active.
					if (jObject.getString("device_status").equals("Y")) {
						entry.DeviceStatus = true;
					} else {
						entry.DeviceStatus = false;
					}

					if (jObject.getString("location_status").equals("Y")) {
						entry.LocationStatus = true;
					} else {
						entry.LocationStatus = false;
					}

					deviceInfo.add(entry);
				}
			}
		} catch (Exception e) {
		}

		return deviceInfo;
	}

	/** Fetches provisioning and service-stop info for the GPER devices and merges it into the list. */
	public static ArrayList<MemberInfo> getDeviceListInfo(Context context, ArrayList<MemberInfo> deviceList) {

		try {
			// The GPER serials are sent as one "/"-joined string, e.g. serials 12 and 34 give
			// "12/34". Entries of other BLE types are skipped.
			String sns = "";

			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).BleType.equals("GPER")) {
					if (i == 0) {
						sns += deviceList.get(i).BleSn;
					} else {
						sns += "/" + deviceList.get(i).BleSn;
					}
				}
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ble_sn", sns + "");

			String requestUrl = "get_device_info2";
			String result = commApiServer(context, requestUrl, map);

			if (result == null || result.equals("") || result.equals("ERROR")) {
				return deviceList;
			}

			if (result != null && result.length() > 0) {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					String ble_sn = jObject.getString("ble_sn");
					String provision_status = jObject.getString("provision_status");
					String provision_valid_date = jObject.getString("provision_valid_date");

					String service_stop = jObject.getString("service_stop");
					String service_stop_cancel = jObject.getString("service_stop_cancel");
					String service_stop2 = jObject.getString("service_stop2");
					String service_stop2_cancel = jObject.getString("service_stop2_cancel");
					String service_cancel = jObject.getString("service_cancel");

					for (int j = 0; j < deviceList.size(); j++) {
						// Each returned row is applied to every list entry with a matching BleSn,
						// so duplicate serials in the list all receive the same provision and
						// service-stop values. A non-numeric "ble_sn" throws here, and rows
						// already merged stay merged.
						if (deviceList.get(j).BleSn == Integer.parseInt(ble_sn)) {
							deviceList.get(j).ProvisionStatus = provision_status;
							deviceList.get(j).ProvisionValidDate = provision_valid_date;

							deviceList.get(j).ServiceStop = service_stop;
							deviceList.get(j).ServiceStopCancel = service_stop_cancel;
							deviceList.get(j).ServiceStop2 = service_stop2;
							deviceList.get(j).ServiceStop2Cancel = service_stop2_cancel;

							deviceList.get(j).ServiceCancel = service_cancel;

							if (deviceList.get(j).ProvisionStatus.equals("OK")) {
								// This relies on the static preferences field, which only
								// getFamilyInfo assigns. If that has not run yet, the exception is
								// swallowed and the remaining rows are not merged. A provisioned
								// device's entry, keyed by its BleSn as a string, is dropped from
								// "mypref".
								SharedPreferences.Editor editor = preferences.edit();
								editor.remove(deviceList.get(j).BleSn + "");
								editor.commit();
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}

		return deviceList;
	}

	public static ArrayList<String> getDeviceProvisionLog(Context context, int bleSn) {

		String service_stop = "";
		String service_stop_cancel = "";
		String service_stop2 = "";
		String service_stop2_cancel = "";

		// The result holds four strings per returned row, in this order: service_stop,
		// service_stop_cancel, service_stop2, service_stop2_cancel. Callers index it in groups of
		// four.
		ArrayList<String> getStops = new ArrayList<String>();

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ble_sn", bleSn + "");

			String requestUrl = "get_device_provision_log";
			String result = commApiServer(context, requestUrl, map);

			if (result == null || result.equals("") || result.equals("ERROR")) {
				// On a failed call the caller still gets exactly one group of four empty strings.
				// An empty JSON array, by contrast, yields an empty list.
				getStops.add(service_stop);
				getStops.add(service_stop_cancel);
				getStops.add(service_stop2);
				getStops.add(service_stop2_cancel);
				return getStops;
			}

			if (result != null && result.length() > 0) {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					service_stop = jObject.getString("service_stop");
					service_stop_cancel = jObject.getString("service_stop_cancel");

					service_stop2 = jObject.getString("service_stop2");
					service_stop2_cancel = jObject.getString("service_stop2_cancel");

					getStops.add(service_stop);
					getStops.add(service_stop_cancel);
					getStops.add(service_stop2);
					getStops.add(service_stop2_cancel);
				}
			}
		} catch (Exception e) {
		}

		return getStops;
	}

	/**
	 * This returns whatever list is cached, which may be null if it has not been filled.
	 */
	public static ArrayList<ChatRoom> getFamilyFunctionList(Context context) {

		return familyFunctionList;

	}

	public static ArrayList<FamilyGroup> getFamilyGroup(Context context) {

		// The family groups load lazily on the first call, and later calls return the cached list
		// without contacting the server.
		if (myFamilyGroups == null) {
			setMyFamilyGroup(context, null, null);
		}

		return myFamilyGroups;

	}

	/**
	 * This returns the cached device member list, which may be null.
	 */
	public static ArrayList<MemberInfo> getFamilyGroupInvite(Context context) {

		return deviceMembers;

	}
	
	public static ArrayList<MemberInfo> getFamilyInfo(Context context, String group) {

		ArrayList<MemberInfo> familyInfo = new ArrayList<MemberInfo>();
		// This also assigns the shared preferences used by getDeviceListInfo, which must therefore
		// run after this method at least once.
		preferences = context.getSharedPreferences("mypref", context.MODE_PRIVATE);

		try {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("group", group);

			String requestUrl = "get_family_list";
			String result = commApiServer(context, requestUrl, map);

			if (result == null || result.equals("") || result.equals("ERROR")) {
				return familyInfo;
			}
			
			if (result != null && result.length() > 0) {
				JSONArray jArray = new JSONArray(result);
				// The raw response is cached before parsing, so the cache is updated even if a
				// later row fails to parse.
				PrefsHelper.saveString(context, "CACHE_FAMILY_INFO", result);

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					// The last location arrives as an encrypted field and is decoded before the
					// entry is built, so the coordinates come from cryptoResult rather than from
					// plain JSON fields.
					CryptoResult cryptoResult = parseLastLocation(context, jObject.getString("last_location_crypto"));

					MemberInfo entry = new MemberInfo();
					entry.Platform = jObject.getString("platform");
					entry.PartnerSn = jObject.getInt("partner_sn");
					entry.Type = jObject.getString("type");
					entry.Usn = jObject.getInt("usn");
					entry.GroupSn = jObject.getInt("group_sn");
					entry.Phone = jObject.getString("phone");
					entry.PhoneGlobal = jObject.getString("phone_global");
					entry.UserID = jObject.getString("user_id");
					entry.Name = jObject.getString("name");
					entry.Profile = jObject.getString("profile");
					entry.Password = jObject.getString("password");
					entry.Mode = jObject.getInt("mode");
					entry.BleSn = jObject.getInt("ble_sn");
					entry.BleType = jObject.getString("ble_type");
					entry.Status = jObject.getString("status");
					entry.ImgName = jObject.getString("image_name");
					entry.Path = jObject.getString("path");
					// The server sends epoch seconds, and this converts them to milliseconds, e.g.
					// 1700000000 becomes 1700000000000. ValidDate below is stored as received,
					// without this scaling.
					entry.RegDate = jObject.getLong("reg_date") * 1000;
					entry.InviteUsn = jObject.getInt("invite_usn");
					entry.LastLogin = jObject.getLong("last_login") * 1000;

					entry.LastLatitude = cryptoResult.latitude;
					entry.LastLongitude = cryptoResult.longitude;

					entry.LastAccuracy = (float) jObject.getDouble("last_accuracy");
					entry.LastLocationInDate = jObject.getLong("last_location_in_date") * 1000;
					entry.LastLocationOutDate = jObject.getLong("last_location_out_date") * 1000;

					entry.LocationCheckDate = jObject.getLong("location_check_date") * 1000;
					entry.LocationInterval = jObject.getInt("location_interval");
					entry.LostStatus = jObject.getInt("lost_status");
					entry.PremiumRemain = jObject.getInt("premium_remain");
					entry.Version = jObject.getString("version");
					entry.VersionCode = jObject.getInt("version_code");
					entry.Geofence = jObject.getInt("geofence");
					entry.Battery = jObject.getInt("battery");
					entry.DeviceSettings = jObject.getString("device_settings");

					entry.ValidDate = jObject.getLong("valid_date");

					if (AppConfig2.enabled) {
						if (entry.BleType.equals("GPER")) {
							// Provision fields are read only for GPER devices when
							// AppConfig2.enabled. A missing key here is logged, and the member is
							// still added without the remaining provision values.
							try {
								entry.ProvisionValidDate = jObject.getString("provision_valid_date");
								entry.ProvisionStatus = jObject.getString("provision_status");

								entry.ServiceStop = jObject.getString("service_stop");
								entry.ServiceStopCancel = jObject.getString("service_stop_cancel");

								entry.ServiceStop2 = jObject.getString("service_stop2");
								entry.ServiceStop2Cancel = jObject.getString("service_stop2_cancel");

								entry.ServiceCancel = jObject.getString("service_cancel");

								if (entry.ProvisionStatus.equals("OK")) {
									SharedPreferences.Editor editor = preferences.edit();
									editor.remove(entry.BleSn + "");
									editor.commit();
								}

								// With no provision date from the server, the general ValidDate is
								// used as its string form.
								if (entry.ProvisionValidDate.equals("")) {
									entry.ProvisionValidDate = entry.ValidDate + "";
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Only the exact value "Y" counts as true. Any other value, including an empty
					// one, gives false.
					if (jObject.getString("device_status").equals("Y")) {
						entry.DeviceStatus = true;
					} else {
						entry.DeviceStatus = false;
					}

					if (jObject.getString("location_status").equals("Y")) {
						entry.LocationStatus = true;
					} else {
						entry.LocationStatus = false;
					}

					if (jObject.getString("time_status").equals("Y")) {
						entry.TimeStatus = true;
					} else {
						entry.TimeStatus = false;
					}

					if (jObject.getString("location_realtime").equals("Y")) {
						entry.LocationRealtime = true;
					} else {
						entry.LocationRealtime = false;
					}

					// ImgMarker is the local file name derived from the attachment URL. It is
					// empty when the member has no image.
					if (entry.ImgName.length() > 0) {
						String imgUrl = AppConfig2.attachUrl + "/" + entry.Path + "/" + entry.ImgName;

						ImageFileDownloader f = new ImageFileDownloader(context, imgUrl);
						String imgName = f.convertUrlToFileName(imgUrl);

						entry.ImgMarker = imgName;
					} else {
						entry.ImgMarker = "";
					}
					familyInfo.add(entry);
				}
			}
		} catch (Exception e) {
			// Any parse failure stops the loop, and the members parsed so far are still returned.
			FamyCommonUtil.setLog("getFamilyInfo error : " + e.getMessage());
		}
		return familyInfo;
	}

	public static ArrayList<MemberInfo> getFamilyRequestList(Context context, String group) {

		ArrayList<MemberInfo> familyInfo = new ArrayList<MemberInfo>();

		try {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("group", group);

			String requestUrl = "get_family_request_list";
			String result = commApiServer(context, requestUrl, map);

			if (result == null || result.equals("") || result.equals("ERROR")) {
				return familyInfo;
			}

			if (result != null && result.length() > 0) {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					MemberInfo entry = new MemberInfo();

					entry.Usn = jObject.getInt("usn");
					entry.GroupSn = jObject.getInt("group_sn");
					entry.Phone = jObject.getString("phone");
					entry.UserID = jObject.getString("user_id");
					entry.Name = jObject.getString("name");
					entry.Profile = jObject.getString("profile");
					entry.Mode = jObject.getInt("mode");
					entry.Status = jObject.getString("status");
					entry.ImgName = jObject.getString("image_name");
					entry.Path = jObject.getString("path");

					entry.RegDate = jObject.getLong("reg_date") * 1000;

					// Request entries carry no location, so these fields are zeroed explicitly.
					entry.LastLatitude = 0;
					entry.LastLongitude = 0;

					entry.LastAccuracy = 0;
					entry.LastLocationInDate = 0;
					entry.LastLocationOutDate = 0;

					entry.PremiumRemain = jObject.getInt("premium_remain");

					entry.ImgMarker = "";

					familyInfo.add(entry);
				}
			}
		} catch (Exception e) {
		}

		return familyInfo;
	}

	public static ChatRoom getFunctionInfo(Context context, String tId, int category, int functionType) {

		ChatRoom room = null;

		ArrayList<ChatRoom> familyFunc = UserSession.getFunctionInfo(context);

		for (int i = 0; i < familyFunc.size(); i++) {
			// A category of 0 matches any category. When several rooms match, the last one in the
			// list wins, because the loop never breaks.
			if (category == 0) {
				if (familyFunc.get(i).address.equals(tId)) {
					if (familyFunc.get(i).type == functionType) {
						room = familyFunc.get(i);
					}
				}
			} else {
				if (familyFunc.get(i).address.equals(tId)) {
					if (familyFunc.get(i).category == category) {
						if (familyFunc.get(i).type == functionType) {
							room = familyFunc.get(i);
						}
					}
				}
			}
		}

		return room;
	}

	public static void getGeocodeAddressKakao(Context context, double latitude, double longitutde) {

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("latitude", "" + latitude);
			map.put("longitude", "" + longitutde);

			String requestUrl = "get_geocode_address";
			// The response is only logged. Nothing from it is stored or returned.
			String response = commApiServer(context, requestUrl, map);

			FamyCommonUtil.setLog("!!!!!!!!!!!!!! get_geocode_address : " + response);
			if (response == null || response.equals("") || response.equals("ERROR")) {
				return;
			}

		} catch (Exception e) {
		}

	}

	public static BeaconScanState getGeofenceInfo(Context context, int gId, int groupSn, int usn) {

		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();

		BeaconScanState callerData = new BeaconScanState();

		// Only the first matching row is used. If no row matches, a default BeaconScanState is
		// returned with its fields unset.
		String queryString = "SELECT * FROM geofence WHERE policy_sn = " + gId + " AND group_sn = " + groupSn + " AND usn = " + usn + " ";

		Cursor cursor = db.rawQuery(queryString, null);

		int groupSnIndex = cursor.getColumnIndex("group_sn");
		int usnIndex = cursor.getColumnIndex("usn");
		int policySnIndex = cursor.getColumnIndex("policy_sn");
		int bsnIndex = cursor.getColumnIndex("bsn");
		int beaconTypeIndex = cursor.getColumnIndex("type");
		int beaconStepIndex = cursor.getColumnIndex("step");
		int beaconNameIndex = cursor.getColumnIndex("device_name");
		int memberNameIndex = cursor.getColumnIndex("member_name");
		int checkInIndex = cursor.getColumnIndex("check_in");
		int checkOutIndex = cursor.getColumnIndex("check_out");
		int alertVolumeIndex = cursor.getColumnIndex("alert_volume");
		int endDateIndex = cursor.getColumnIndex("end_date");

		// Stored flags are integers, where 0 means false and any other value means true.
		if (cursor.moveToNext()) {
			callerData.groupSn = cursor.getInt(groupSnIndex);
			callerData.usn = cursor.getInt(usnIndex);
			callerData.wId = cursor.getInt(policySnIndex);
			callerData.bsn = cursor.getInt(bsnIndex);
			callerData.beaconType = cursor.getString(beaconTypeIndex);
			callerData.wayType = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.userName = cursor.getString(memberNameIndex);
			callerData.statusTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.checkIn = false;
			} else {
				callerData.checkIn = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.checkOut = false;
			} else {
				callerData.checkOut = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.alertVolume = false;
			} else {
				callerData.alertVolume = true;
			}
		}

		// The cursor is closed on the normal path. An exception thrown while reading rows would
		// leave it open.
		cursor.close();

		return callerData;
	}

	public static BeaconScanState getGeofenceInfo(Context context, int gId, int bsn, String type) {

		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();

		BeaconScanState callerData = new BeaconScanState();

		String queryString = "SELECT * FROM geofence WHERE policy_sn = " + gId + " AND bsn = " + bsn + " AND type = ? ";

		// The type is bound as a query argument, while the numeric keys are concatenated into the
		// SQL.
		Cursor cursor = db.rawQuery(queryString, new String[] { String.valueOf(type) });

		int groupSnIndex = cursor.getColumnIndex("group_sn");
		int usnIndex = cursor.getColumnIndex("usn");
		int policySnIndex = cursor.getColumnIndex("policy_sn");
		int bsnIndex = cursor.getColumnIndex("bsn");
		int beaconTypeIndex = cursor.getColumnIndex("type");
		int beaconStepIndex = cursor.getColumnIndex("step");
		int beaconNameIndex = cursor.getColumnIndex("device_name");
		int memberNameIndex = cursor.getColumnIndex("member_name");
		int checkInIndex = cursor.getColumnIndex("check_in");
		int checkOutIndex = cursor.getColumnIndex("check_out");
		int alertVolumeIndex = cursor.getColumnIndex("alert_volume");
		int endDateIndex = cursor.getColumnIndex("end_date");

		if (cursor.moveToNext()) {
			callerData.groupSn = cursor.getInt(groupSnIndex);
			callerData.usn = cursor.getInt(usnIndex);
			callerData.wId = cursor.getInt(policySnIndex);
			callerData.bsn = cursor.getInt(bsnIndex);
			callerData.beaconType = cursor.getString(beaconTypeIndex);
			callerData.wayType = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.userName = cursor.getString(memberNameIndex);
			callerData.statusTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.checkIn = false;
			} else {
				callerData.checkIn = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.checkOut = false;
			} else {
				callerData.checkOut = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.alertVolume = false;
			} else {
				callerData.alertVolume = true;
			}
		}

		cursor.close();

		return callerData;
	}

	/**
	 * Each geofence row is converted into its own BeaconScanState. The result is empty when no
	 * rows match.
	 */
	public static ArrayList<BeaconScanState> getGeofenceList(Context context, int groupSn) {

		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();

		ArrayList<BeaconScanState> result = new ArrayList<BeaconScanState>();

		String queryString = "SELECT * FROM geofence WHERE policy_sn = " + groupSn;

		Cursor cursor = db.rawQuery(queryString, null);

		int groupSnIndex = cursor.getColumnIndex("group_sn");
		int usnIndex = cursor.getColumnIndex("usn");
		int policySnIndex = cursor.getColumnIndex("policy_sn");
		int bsnIndex = cursor.getColumnIndex("bsn");
		int beaconTypeIndex = cursor.getColumnIndex("type");
		int beaconStepIndex = cursor.getColumnIndex("step");
		int beaconNameIndex = cursor.getColumnIndex("device_name");
		int memberNameIndex = cursor.getColumnIndex("member_name");
		int checkInIndex = cursor.getColumnIndex("check_in");
		int checkOutIndex = cursor.getColumnIndex("check_out");
		int alertVolumeIndex = cursor.getColumnIndex("alert_volume");
		int endDateIndex = cursor.getColumnIndex("end_date");

		while (cursor.moveToNext()) {
			BeaconScanState callerData = new BeaconScanState();

			callerData.groupSn = cursor.getInt(groupSnIndex);
			callerData.usn = cursor.getInt(usnIndex);
			callerData.wId = cursor.getInt(policySnIndex);
			callerData.bsn = cursor.getInt(bsnIndex);
			callerData.beaconType = cursor.getString(beaconTypeIndex);
			callerData.wayType = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.userName = cursor.getString(memberNameIndex);
			callerData.wayType = cursor.getInt(beaconStepIndex);
			callerData.statusTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.checkIn = false;
			} else {
				callerData.checkIn = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.checkOut = false;
			} else {
				callerData.checkOut = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.alertVolume = false;
			} else {
				callerData.alertVolume = true;
			}

			result.add(callerData);
		}

		cursor.close();

		return result;
	}

	public static ArrayList<GeofenceInfo> getGeofenceList(Context context, int groupSn, boolean refresh) {

		// The cached list is rebuilt when a refresh is requested or nothing is cached yet.
		// Otherwise the last loaded list is returned, even if it was loaded for a different
		// groupSn.
		if (refresh || geofenceList == null) {
			resetGeofenceList(context, groupSn);
		}

		return geofenceList;
	}

}
