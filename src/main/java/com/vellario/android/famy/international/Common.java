package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Common {
	private static int loginCount = -1;
	private static ArrayList<GroupInfo> familyGroups;
	private static ArrayList<GroupInfo> myFamilyGroups;
	private static ArrayList<RecordItem> memberSettings;
	private static ArrayList<NoticeItem> loginPopupList;
	private static ArrayList<ChatMessage> cachedItems;
	
	private static long lastUpdateTime = 0;
	
	public static String getLocationLog(Context context, long date) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		// The date is compared as a quoted literal; the query returns rows registered at or after
		// it, ordered by in_date so the JSON array runs oldest first.
		Cursor list = db.rawQuery("SELECT * FROM location_log WHERE reg_date >= '" + date + "' ORDER BY in_date ASC", null);
		
		int latitude_idx = list.getColumnIndex("latitude");
		int longitude_idx = list.getColumnIndex("longitude");
		int accuracy_idx = list.getColumnIndex("accuracy");
		int in_date_idx = list.getColumnIndex("in_date");
		int out_date_idx = list.getColumnIndex("out_date");
		int reg_date_idx = list.getColumnIndex("reg_date");
		int log_date_idx = list.getColumnIndex("log_date");
		int provider_idx = list.getColumnIndex("provider");
		int client_env_idx = list.getColumnIndex("client_env");
		
		JSONArray array = new JSONArray();
		
		int i = 0;
		while (list.moveToNext()) {
			double latitude = 0;
			double longitude = 0;
			long in_date = 0;
			long out_date = 0;
			long reg_date = 0;
			String provider = "";
			String client_env = "";
			long log_date = 0;
			float accuracy = 0;
			
			accuracy = list.getFloat(accuracy_idx);
			latitude = list.getDouble(latitude_idx);
			longitude = list.getDouble(longitude_idx);
			in_date = list.getLong(in_date_idx);
			out_date = list.getLong(out_date_idx);
			reg_date = list.getLong(reg_date_idx);
			log_date = list.getLong(log_date_idx);
			provider = list.getString(provider_idx);
			client_env = list.getString(client_env_idx);
			
			// The plain coordinates never leave in clear form; only this "lat/lng/in_date" triple
			// is encrypted and sent as LocationCrypto, while accuracy, provider and dates go
			// alongside in plain form.
			String plainLocation = latitude + "/" + longitude + "/" + in_date;
			String location = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER", plainLocation);
			
			// Stored times are milliseconds and the server side expects seconds, e.g.
			// 1700000000123 ms becomes 1700000000; the division truncates any sub-second part.
			long t_in_date = in_date / 1000;
			long t_out_date = out_date / 1000;
			long t_reg_date = reg_date / 1000;
			long t_log_date = log_date / 1000;
			
			JSONObject object = new JSONObject();
			try {
				object.put("Accuracy", accuracy);
				object.put("Provider", provider);
				object.put("InDate", t_in_date);
				object.put("OutDate", t_out_date);
				object.put("RegDate", t_reg_date);
				object.put("LogDate", t_log_date);
				object.put("ClientEnv", client_env);
				object.put("LocationCrypto", location);
				
				// The index i advances even when a put fails, so a JSONException on one row could
				// leave a gap that JSONArray fills with null.
				array.put(i, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			i++;
		}
		
		// The cursor is closed only on the normal path; an exception thrown inside the loop would
		// skip this close.
		list.close();
		
		return array.toString();
	}
	
	public static TextHolder getLocationOption(Context context, int partnerSn, int usn) {
		TextHolder holder = new TextHolder();
		
		// A zero partnerSn or usn short-circuits to an empty holder without contacting the server.
		if (partnerSn == 0 || usn == 0) return holder;
		
		try {
			String res = "";
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("partner_sn", "" + partnerSn);
			param.put("usn", "" + usn);
			
			res = commApiServer(context, "get_location_option", param);
			
			// The API signals failure with null, an empty body or the literal "ERROR"; any of
			// these, or a parse failure, leaves holder.text unchanged.
			if (res != null && !res.equals("") && !res.equals("ERROR")) {
				JSONObject json = new JSONObject(res);
				
				holder.text = json.getString("location_option_schedule");
			}
		} catch (Exception e) {
		}
		
		return holder;
	}
	
	public static ArrayList<LocationData> getLocationReady(Context context, int usn) {
		ArrayList<LocationData> locations = new ArrayList<LocationData>();
		
		try {
			SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
			// Only rows with reg_date at or below zero are picked up, which here marks fixes not
			// yet registered; usn is concatenated as an int, so only a number can reach the SQL.
			Cursor list = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND reg_date <= '0' ORDER BY in_date ASC", null);
			
			int latitude_idx = list.getColumnIndex("latitude");
			int longitude_idx = list.getColumnIndex("longitude");
			int accuracy_idx = list.getColumnIndex("accuracy");
			int speed_idx = list.getColumnIndex("speed");
			int in_date_idx = list.getColumnIndex("in_date");
			int out_date_idx = list.getColumnIndex("out_date");
			int reg_date_idx = list.getColumnIndex("reg_date");
			int provider_idx = list.getColumnIndex("provider");
			int battery_idx = list.getColumnIndex("battery");
			
			while (list.moveToNext()) {
				double latitude = 0;
				double longitude = 0;
				long in_date = 0;
				long out_date = 0;
				long reg_date = 0;
				String provider = "";
				int battery = 0;
				float accuracy = 0;
				float speed = 0;
				
				latitude = list.getDouble(latitude_idx);
				longitude = list.getDouble(longitude_idx);
				in_date = list.getLong(in_date_idx);
				out_date = list.getLong(out_date_idx);
				reg_date = list.getLong(reg_date_idx);
				provider = list.getString(provider_idx);
				battery = list.getInt(battery_idx);
				
				String plainLocation = latitude + "/" + longitude + "/" + in_date;
				String location = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER", plainLocation);
				
				LocationData data = new LocationData();
				
				accuracy = list.getFloat(accuracy_idx);
				speed = list.getFloat(speed_idx);
				
				// Fields are reused for other values: latitude gets accuracy, longitude gets
				// speed, address gets provider, and type gets battery, so readers of this list
				// must map them back the same way.
				data.latitude = accuracy;
				data.longitude = speed;
				data.address = provider;
				data.startTime = in_date;
				data.endTime = out_date;
				data.updateTime = reg_date;
				// The existing comment holds: imagePath carries the encrypted
				// "latitude/longitude/in_date" string for this row, not a file path.
				data.imagePath = location;			// 위치 컬럼 쿼리 결과가 이미지 컬럼쪽에 들어간다.
				data.type = battery;				// 배터리 값을 type에 넣어 저장함
				
				locations.add(data);
			}
			
			list.close();
		} catch (Exception e) {}
		
		return locations;
	}

	public static LocationSaveItem getLocationSaveData(Context context, int usn, int saveItemSn) {
		// Stays null unless the server answers with a parsable object, so callers must check for
		// null; any missing key also yields null because the exception is swallowed.
		LocationSaveItem item = null;
		
		try {
			String res = "";
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("usn", "" + usn);
			param.put("save_sn", "" + saveItemSn);
			
			res = commApiServer(context, "get_location_save_info", param);
			
			if (res != null && !res.equals("") && !res.equals("ERROR")) {
				JSONObject json = new JSONObject(res);
				
				item = new LocationSaveItem();
				
				item.saveSn = json.getInt("save_sn");
				item.usn = json.getInt("usn");
				item.memberSn = json.getInt("group_sn");
				item.kind = json.getInt("group_usn");
				item.fileName = json.getString("name");
				item.path = json.getString("image_name");
				item.memo = json.getString("path");
				item.status = json.getString("data");
				// Server times are seconds and are scaled to milliseconds; all three dates come
				// from reg_date in this response.
				item.startDate = json.getLong("reg_date") * 1000;
				item.endDate = json.getLong("reg_date") * 1000;
				item.createdTime = json.getLong("reg_date") * 1000;
			}
		} catch (Exception e) {
		}
		
		return item;
	}

	/**
	 * Returns an empty list, never null, on any server error or parse failure; items parsed before
	 * a failing entry are discarded along with it only if the exception happens, since the list is
	 * returned as built so far.
	 */
	public static ArrayList<LocationSaveItem> getLocationSaveList(Context context, int usn) {
		ArrayList<LocationSaveItem> list = new ArrayList<LocationSaveItem>();
		
		try {
			String res = "";
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("usn", "" + usn);
			
			res = commApiServer(context, "get_location_save_list", param);
			
			if (res != null && !res.equals("") && !res.equals("ERROR")) {
				// Repeats part of the check above; a non-empty body is then parsed as a JSON
				// array.
				if (res != null && res.length() > 0) {
					JSONArray array = new JSONArray(res);
					
					for (int i=0; i<array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						
						LocationSaveItem item = new LocationSaveItem();
						
						item.saveSn = json.getInt("save_sn");
						item.usn = json.getInt("usn");
						item.memberSn = json.getInt("group_sn");
						item.kind = json.getInt("group_usn");
						item.fileName = json.getString("name");
						item.startDate = json.getLong("from_date") * 1000;
						item.endDate = json.getLong("to_date") * 1000;
						item.createdTime = json.getLong("reg_date") * 1000;
						
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
		}
		
		return list;
	}

	/**
	 * The count is cached after the first read; -1 marks "not yet loaded", and later changes to
	 * the stored preference are not seen until the process restarts.
	 */
	public static int getLoginCount(Context context) {
		if (loginCount >= 0) return loginCount;
		
		SharedPreferences pref = context.getSharedPreferences("mypref", 0);
		loginCount = pref.getInt("LOGIN_COUNT", 0);
		
		return loginCount;
	}

	/**
	 * Returns the cached list as is, which may be null if it was never filled.
	 */
	public static ArrayList<NoticeItem> getLoginPopupList(Context context) {
		return loginPopupList;
	}
	
	/**
	 * Returns an empty MemberInfo rather than null when no member has this BLE serial; the break
	 * leaves only the inner loop, so a later group with the same serial wins.
	 */
	public static MemberInfo getMemberInfo(Context context, int bleSn) {
		MemberInfo info = new MemberInfo();
		
		for (int i=0; i<getFamilyGroup(context).size(); i++) {
			for (int k=0; k<getFamilyGroup(context).get(i).members.size(); k++) {
				if (getFamilyGroup(context).get(i).members.get(k).BleSn == bleSn) {
					info = getFamilyGroup(context).get(i).members.get(k);
					break;
				}
			}
		}
		
		return info;
	}
	
	/**
	 * Fetches the member from the server every time; returns null on any server error or when a
	 * single expected key is missing, because the catch resets the result.
	 */
	public static MemberInfo getMemberInfo(Context context, int groupSn, int usn) {
		MemberInfo memberInfo = null;
		
		try {
			String res = "";
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("group_sn", "" + groupSn);
			param.put("usn", "" + usn);
			
			res = commApiServer(context, "get_member_info", param);
			
			if (res != null && !res.equals("") && !res.equals("ERROR")) {
				if (res != null && res.length() > 0) {
					JSONObject json = new JSONObject(res);
					// Coordinates arrive only in encrypted form and are decoded before the object
					// is built, so a bad cipher text aborts the whole lookup.
					LocationPoint lastLocation = parseLastLocation(context, json.getString("last_location_crypto"));
					
					memberInfo = new MemberInfo();
					
					memberInfo.Platform = json.getString("platform");
					memberInfo.PartnerSn = json.getInt("partner_sn");
					memberInfo.PartnerType = json.getString("partner_type");
					memberInfo.ObjectStatus = json.getInt("object_status");
					memberInfo.GroupSn = json.getInt("group_sn");
					memberInfo.Usn = json.getInt("usn");
					memberInfo.Mode = json.getInt("mode");
					memberInfo.RegId = json.getString("reg_id");
					memberInfo.ValidDate = json.getLong("valid_date") * 1000;
					memberInfo.Phone = json.getString("phone");
					memberInfo.UserID = json.getString("user_id");
					memberInfo.Name = json.getString("name");
					memberInfo.Profile = json.getString("profile");
					memberInfo.Status = json.getString("status");
					memberInfo.Password = json.getString("password");
					memberInfo.ImgName = json.getString("image_name");
					memberInfo.Path = json.getString("path");
					memberInfo.RegDate = json.getLong("reg_date") * 1000;
					memberInfo.PremiumRemain = json.getInt("premium_remain");
					memberInfo.LastLogin = json.getLong("last_login") * 1000;
					
					memberInfo.LastLatitude = lastLocation.latitude;
					memberInfo.LastLongitude = lastLocation.longitude;
					
					memberInfo.LastAccuracy = (float) json.getDouble("last_accuracy");
					memberInfo.LastLocationInDate = json.getLong("last_location_in_date") * 1000;
					memberInfo.LastLocationOutDate = json.getLong("last_location_out_date") * 1000;

					memberInfo.LocationCheckDate = json.getLong("location_check_date") * 1000;
					memberInfo.LocationInterval = json.getInt("location_interval");
					
					memberInfo.VersionCode = json.getInt("version_code");
					memberInfo.Version = json.getString("version");
					
					memberInfo.Geofence = json.getInt("geofence");

					memberInfo.BleSn = json.getInt("ble_sn");
					memberInfo.BleType = json.getString("ble_type");
					
					// Flags are true only for the exact string "Y"; anything else, including
					// lowercase, becomes false.
					memberInfo.DeviceStatus = (json.getString("device_status").equals("Y") ? true : false);
					memberInfo.LocationStatus = (json.getString("location_status").equals("Y") ? true : false);
					memberInfo.LocationRealtime = (json.getString("location_realtime").equals("Y") ? true : false);
					memberInfo.LocationEnable = (json.getString("location_enable").equals("Y") ? true : false);
					
					// ImgMarker stores the local file name derived from the attachment URL, or an
					// empty string when the member has no image.
					if (memberInfo.ImgName.length() > 0) {
						String url = AppConfig2.attachUrl + "/" + memberInfo.Path + "/" + memberInfo.ImgName;
						ImageFileDownloader down = new ImageFileDownloader(context, url);
						String fileName = down.convertUrlToFileName(url);
						
						memberInfo.ImgMarker = fileName;
					} else {
						memberInfo.ImgMarker = "";
					}
					
					// Members of type "GPER" are passed through the device list lookup to fill
					// device data, and the first entry of the result replaces the member.
					if (memberInfo.BleType.equals("GPER")) {
						ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
						members.add(memberInfo);
						
						members = getDeviceListInfo(context, members);
						memberInfo = members.get(0);
					}
				}
			}
		} catch (Exception e) {
			memberInfo = null;
		}
		
		return memberInfo;
	}

	/**
	 * When flag is true only the cached groups are searched and null is returned on a miss; when
	 * false a miss falls back to a live server query.
	 */
	public static MemberInfo getMemberInfo(Context context, boolean flag, int groupSn, int usn) {
		MemberInfo memberInfo = null;
		
		// 데이터가 없으면 서버에서 가져오자
		if (myFamilyGroups == null || myFamilyGroups.size() == 0) {
			// Loads the groups when the cache is empty, so the loops below assume myFamilyGroups
			// is non-null afterwards.
			setMyFamilyGroup(context, null, null);
		}
		
		// 우선 끝까지 찾았는데 없을 경우는 아래쪽에서 API 호출로 실시간 조회를 수행 함
		
		if (groupSn == 0) {
			// 그룹 SN이 0이면 무조건 내장 그룹 전체에서 조회를 수행 함
			outerFor:
			for (int i=0; i<myFamilyGroups.size(); i++) {
				for (int k=0; k<myFamilyGroups.get(i).members.size(); k++) {
					if (myFamilyGroups.get(i).members.get(k).Usn == usn) {
						memberInfo = myFamilyGroups.get(i).members.get(k);
						
						break outerFor;
					}
				}
			}
		} else {
			for (int i=0; i<myFamilyGroups.size(); i++) {
				// Here a group is matched by its usn field against groupSn; without a break, the
				// last matching member found is kept.
				if (groupSn != 0 && myFamilyGroups.get(i).usn != groupSn) continue;
				
				for (int k=0; k<myFamilyGroups.get(i).members.size(); k++) {
					if (myFamilyGroups.get(i).members.get(k).Usn == usn) {
						memberInfo = myFamilyGroups.get(i).members.get(k);
					}
		        }
		    }
		}
		
		if (memberInfo == null && !flag) {
			try {
				String res = "";
				HashMap<String, String> param = new HashMap<String, String>();
				
				param.put("group_sn", "" + groupSn);
				param.put("usn", "" + usn);
				
				res = commApiServer(context, "get_member_info", param);
				
				if (res != null && !res.equals("") && !res.equals("ERROR")) {
					if (res != null && res.length() > 0) {
						JSONObject json = new JSONObject(res);
						LocationPoint lastLocation = parseLastLocation(context, json.getString("last_location_crypto"));
						
						memberInfo = new MemberInfo();
						
						memberInfo.Platform = json.getString("platform");
						memberInfo.PartnerSn = json.getInt("partner_sn");
						memberInfo.PartnerType = json.getString("partner_type");
						memberInfo.ObjectStatus = json.getInt("object_status");
						memberInfo.GroupSn = json.getInt("group_sn");
						memberInfo.Usn = json.getInt("usn");
						memberInfo.RegId = json.getString("reg_id");
						memberInfo.ValidDate = json.getLong("valid_date") * 1000;
						memberInfo.Phone = json.getString("phone");
						memberInfo.UserID = json.getString("user_id");
						memberInfo.Name = json.getString("name");
						memberInfo.Profile = json.getString("profile");
						memberInfo.Status = json.getString("status");
						memberInfo.Password = json.getString("password");
						memberInfo.ImgName = json.getString("image_name");
						memberInfo.Path = json.getString("path");
						
						memberInfo.RegDate = json.getLong("reg_date") * 1000;
						memberInfo.PremiumRemain = json.getInt("premium_remain");
						// Unlike the other overload, this path also reads invite_usn and skips
						// mode and the "GPER" device lookup.
						memberInfo.InviteUsn = json.getInt("invite_usn");
						memberInfo.LastLogin = json.getLong("last_login") * 1000;

						memberInfo.LastLatitude = lastLocation.latitude;
						memberInfo.LastLongitude = lastLocation.longitude;
						
						memberInfo.LastAccuracy = (float) json.getDouble("last_accuracy");
						memberInfo.LastLocationInDate = json.getLong("last_location_in_date") * 1000;
						memberInfo.LastLocationOutDate = json.getLong("last_location_out_date") * 1000;

						memberInfo.LocationCheckDate = json.getLong("location_check_date") * 1000;
						memberInfo.LocationInterval = json.getInt("location_interval");
						
						memberInfo.VersionCode = json.getInt("version_code");
						memberInfo.Version = json.getString("version");
						
						memberInfo.Geofence = json.getInt("geofence");

						memberInfo.BleSn = json.getInt("ble_sn");
						memberInfo.BleType = json.getString("ble_type");
						
						memberInfo.DeviceStatus = (json.getString("device_status").equals("Y") ? true : false);
						memberInfo.LocationStatus = (json.getString("location_status").equals("Y") ? true : false);
						memberInfo.LocationRealtime = (json.getString("location_realtime").equals("Y") ? true : false);
						memberInfo.LocationEnable = (json.getString("location_enable").equals("Y") ? true : false);
						
						if (memberInfo.ImgName.length() > 0) {
							String url = AppConfig2.attachUrl + "/" + memberInfo.Path + "/" + memberInfo.ImgName;
							ImageFileDownloader down = new ImageFileDownloader(context, url);
							String fileName = down.convertUrlToFileName(url);
							
							memberInfo.ImgMarker = fileName;
						} else {
							memberInfo.ImgMarker = "";
						}
					}
				}
			} catch (Exception e) {
				// Errors are logged and the result stays whatever was set before the failure,
				// which may be a partly filled object.
				LogUtil.setLog("getMemberInfo error : " + e.getMessage());
			}
		}
		
		return memberInfo;
	}	
	
	public static ArrayList<MessageRecord> getMemberItemList(Context context, String tableName, int[] usnList, int readCount) {
		ArrayList<MessageRecord> records = new ArrayList<MessageRecord>();
		JSONArray usnArray = new JSONArray();
		
		// A fixed page size of 31 is sent with every request; readCount is sent separately as the
		// limit.
		int pageSize = 31;
		
		// The usn array is serialised as JSON text, e.g. {3, 7} becomes "[3,7]".
		for (int i=0; i<usnList.length; i++) {
			usnArray.put(usnList[i]);
		}
		
		try {
			String res = "";
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("usn_list", "" + usnArray.toString());
			param.put("limit", "" + readCount);
			param.put("page_size", "" + pageSize);
			param.put("type", "" + tableName);
			
			res = commApiServer(context, "get_member_item", param);
			
			if (res != null && !res.equals("") && !res.equals("ERROR")) {
				if (res != null && res.length() > 0) {
					JSONArray array = new JSONArray(res);
					
					for (int i=0; i<array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						
						MessageRecord record = new MessageRecord();
						
						// Purchase fields are stored in generic record slots; keep this mapping in
						// step with any code that reads these records.
						record.groupSn = json.getInt("bsn");
						record.tusn = json.getInt("group_sn");
						record.status = json.getString("group_name");
						record.type = json.getInt("group_usn");
						record.usn = json.getInt("goods_sn");
						record.count = json.getInt("price");
						record.alertVolume = json.getInt("valid_day");
						record.priority = json.getInt("item_sn");
						record.attachName = json.getString("item_name");
						record.message = json.getString("item_desc");
						record.address = json.getString("item_type");
						record.provider = json.getString("buy_type");
						record.regDate = json.getLong("buy_date") * 1000;
						record.logDate = json.getLong("valid_date") * 1000;
						record.textA = json.getString("extra_var_1");
						record.textB = json.getString("extra_var_2");
						record.textC = json.getString("extra_var_3");
						record.textD = json.getString("extra_var_4");
						record.textE = json.getString("extra_var_5");
						
						record.isRead = (json.getString("rebuy").equals("Y") ? true : false);
						record.isDeleted = (json.getString("auto_rebuy").equals("Y") ? true : false);
						record.flagA = (json.getString("expire").equals("Y") ? true : false);
						
						records.add(record);
					}
				}
			}
		} catch (Exception e) {
		}
		
		return records;
	}
	
	/**
	 * Falls back to the server default member size when the group is not found in either cache;
	 * the personal groups are checked before the full group list.
	 */
	public static int getMemberMaxCount(int groupSn) {
		int defaultSequence = AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;
		
		if (myFamilyGroups != null) {
			for (int i=0; i<myFamilyGroups.size(); i++) {
				if (myFamilyGroups.get(i).usn == groupSn) {
					return myFamilyGroups.get(i).sequence;
				}
			}
		}
		
		if (familyGroups != null) {
			for (int i=0; i<familyGroups.size(); i++) {
				if (familyGroups.get(i).usn == groupSn) {
					return familyGroups.get(i).sequence;
				}
			}
		} else {
			return defaultSequence;
		}
		
		return defaultSequence;
	}
	
	/**
	 * The cached settings are reloaded when renew is set or nothing is cached yet; the groupSn is
	 * used only when a reload happens.
	 */
	public static ArrayList<RecordItem> getMemberSettings(Context context, int groupSn, boolean renew) {
		if (renew || memberSettings == null) {
			resetMemberSettings(context, groupSn);
		}
		
		return memberSettings;
	}
	
	public static int getMemberVaildCount(int groupSn) {
		int vaildCount = 0;
		
		if (myFamilyGroups != null) {
			for (int i=0; i<myFamilyGroups.size(); i++) {
				if (myFamilyGroups.get(i).usn == groupSn) {
					for (int k=0; k<myFamilyGroups.get(i).members.size(); k++) {
						// 유효한 멤버의 수를 카운트해서 알려 줌
						vaildCount += myFamilyGroups.get(i).members.get(k).Status.equals("C") ? 1 : 0;
					}
					
					return vaildCount;
				}
			}
		}
		
		if (familyGroups != null) {
			for (int i=0; i<familyGroups.size(); i++) {
				if (familyGroups.get(i).usn == groupSn) {
					for (int k=0; k<familyGroups.get(i).members.size(); k++) {
						vaildCount += familyGroups.get(i).members.get(k).Status.equals("C") ? 1 : 0;
					}
					
					return vaildCount;
				}
			}
		}
		
		return vaildCount;
	}
}
