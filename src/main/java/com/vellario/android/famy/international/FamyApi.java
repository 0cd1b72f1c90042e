package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FamyApi {
	private static ArrayList<InfoEntry> infoEntries;
	private static ArrayList<RecordEntry> recordEntries;
	private static ArrayList<FamilyGroup> familyGroups;
	private static ArrayList<FamilyMember> familyMembers;

	/**
	 * Fetches server-driven settings once, when SERVER_SETTINGS.IS_RESET is false. Every key is
	 * read with a strict getter, so a single missing or mistyped key aborts the parse into the
	 * catch. The caught error is only logged.
	 */
	public static void resetServerSettings(Context m_cont) {
    	// Once settings have been marked reset, later calls do nothing and make no network
    	// request.
    	if( !AppConfig2.SERVER_SETTINGS.IS_RESET) {
    		
    		AppConfig config = new AppConfig();
    		
    		try {
    			HashMap<String,String> params = new HashMap<String,String>();
    			String response = commApiServer( m_cont, "get_server_settings2", params );
    			// An empty body and the literal "ERROR" are both treated as no response. In that
    			// case the config stays unset and the default is installed below.
    			if( response != null && !response.equals("") && !response.equals("ERROR")) {
    				
    				JSONObject oJson = new JSONObject( response );
        			
    				config.LOCATION_ENGINE_1ST = oJson.getString("location_engine_1st");
    				config.LOCATION_ENGINE_2ND = oJson.getString("location_engine_2nd");
    				config.LOCATION_UPDATE_TIME = oJson.getLong("location_update_time");
    				config.BLE_SCAN_TIME = oJson.getLong("ble_scan_time");
    				config.GPS_FIND_TIME = oJson.getLong("gps_find_time");
    				config.LOCATION_MIN_DISTANCE = (float) oJson.getDouble("location_min_distance");
    				config.LOCATION_MIN_DISTANCE_REALTIME = (float) oJson.getDouble("location_min_distance_realtime");
    				config.LOCATION_MIN_DISTANCE_DEVICE = (float) oJson.getDouble("location_min_distance_device");
    				config.LOCATION_RETRY_DISTANCE = (float) oJson.getDouble("location_retry_distance");
    				config.LOCATION_MAX_SPEED = (float) oJson.getDouble("location_max_speed");
    				config.LOCATION_MIN_ACCURACY = (float) oJson.getDouble("location_min_accuracy");			
    				config.LOCATION_MIN_TIME = oJson.getLong("location_min_time");
    				config.LOCATION_MIN_REALTIME = oJson.getLong("location_min_realtime");
    				config.LOCATION_MIN_DISTANCE_CELLTOWER = (float) oJson.getDouble("location_min_distance_celltower");
    				
    				
    				config.STATUS_MIN_TIME = oJson.getLong("status_min_time");
    				
    				config.LOCATION_UPDATE_ALERT_MIN_TIME = oJson.getLong("location_update_alert_min_time");
    				config.LOCATION_UPDATE_ERROR_MIN_TIME = oJson.getLong("location_update_error_min_time");

    				config.LOCATION_FAMLIY_REQUEST_MIN_TIME = oJson.getLong("location_family_reqeust_min_time");

    				config.ITEM_REBUY_ALERT_TIME = oJson.getLong("item_rebuy_alert_time");
    				
    				config.DEFAULT_FAMILY_SIZE = oJson.getInt("default_family_size");
    				config.DEFAULT_FAMILY_MEMBER_SIZE = oJson.getInt("default_family_member_size");
    				config.DEFAULT_SELECTED_CHARGE = oJson.getInt("default_selected_charge");
    				
    				config.MAX_FAMILY_SIZE = oJson.getInt("max_family_size");
    				config.MAX_FAMILY_MEMBER_SIZE = oJson.getInt("max_family_member_size");
    				config.LOCATION_DAYS_DEFAULT = oJson.getInt("location_days_default");
    				config.LOCATION_DAYS_MIN = oJson.getInt("location_days_min");
    				config.LOCATION_DAYS_MAX = oJson.getInt("location_days_max");
    				
    				config.SHOP_FAMY_ADD_ITEM = oJson.getInt("shop_famy_add_item");
    				config.SHOP_FAMY_MEMBER_ADD_ITEM = oJson.getInt("shop_famy_member_add_item");
    				config.SHOP_NOTIFY_LOCATION_ITEM = oJson.getInt("shop_notify_location_item");
    				config.SHOP_PROTECT_DEVICE_LOST_ITEM = oJson.getInt("shop_protect_device_lost_item");
    				config.SHOP_EXPAND_LOCATION_HISTORY_ITEM = oJson.getInt("shop_expand_location_history_item");
    				config.SHOP_REALTIME_LOCATION_ITEM = oJson.getInt("shop_realtime_location_item");
    				config.SHOP_PACKAGE_ITEM = oJson.getInt("shop_package_item");
    				config.SHOP_BLE_DEVICE = oJson.getInt("shop_ble_device"); // 블루투스 디바이스
    				config.SHOP_REMOVE_AD = oJson.getInt("shop_remove_ad"); // 광고제거
    				config.SHOP_REMOVE_AD_30 = oJson.getInt("shop_remove_ad_30"); // 광고제거

    				config.SHOP_LOCATION_SAVE = oJson.getInt("shop_location_save"); // 위치저장
    				config.SHOP_LOCATION_SAVE_30 = oJson.getInt("shop_location_save_30"); // 위치저장
    				config.SHOP_LOCATION_FAKE_DETECT = oJson.getInt("shop_location_fake_detect"); // 가짜위치 점검
    				config.SHOP_LOCATION_FAKE_DETECT_30 = oJson.getInt("shop_location_fake_detect_30"); // 가짜위치 점검
    				config.SHOP_GPER_TICKET_30 = oJson.getInt("shop_gper_ticket_30"); // G-PER 이용권
    				config.SHOP_GPER_TICKET_365 = oJson.getInt("shop_gper_ticket_365"); // G-PER 이용권
    				config.SHOP_GPER_SUBSCRIPTION = oJson.getInt("shop_gper_subscription"); // G-PER 자동결제
    				config.SHOP_GPER_DEVICE = oJson.getInt("shop_gper_device"); // G-PER 디바이스
    				config.SHOP_GEOFENCE_30 = oJson.getInt("shop_geofence_30"); // Geofence 기능
    				config.SHOP_GEOFENCE_365 = oJson.getInt("shop_geofence_365"); //Geofence 기능

    				config.MINIMAL_VERSION = oJson.getInt("minimal_version");
    				config.MEMBER_INFO_REFRESH_MIN_TIME = oJson.getLong("member_info_refresh_min_time");
    				
    				// for main event popup
    				config.MAIN_EVENT_POPUP = oJson.getString("main_event_popup");
    				config.MAIN_EVENT_POPUP_LINK = oJson.getString("main_event_popup_link");
    				config.MAIN_EVENT_POPUP_MIN_TIME = oJson.getLong("main_event_popup_min_time");
    				
    				// for geocode
    				config.GEOCODE_ADDRESS = oJson.getString("geocode_address");

    				// IS_RESET is set before the remaining keys are read. A throw after this point
    				// therefore also skips the fallback at the end, because config.IS_RESET is
    				// already true.
    				config.IS_RESET = true;
    				
    				config.AD_RATE_CAULY = oJson.getInt("ad_rate_cauly");
    				config.SETTING_BLUETOOTH_DEFAULT = oJson.getInt("setting_bluetooth_default");
    				
	   				// for admin popup
    				config.ADMIN_EVENT_POPUP = oJson.getString("admin_event_popup");
    				config.ADMIN_EVENT_POPUP_LINK = oJson.getString("admin_event_popup_link");
    				config.ADMIN_EVENT_POPUP_START = oJson.getString("admin_event_popup_start");
    				config.ADMIN_EVENT_POPUP_END = oJson.getString("admin_event_popup_end");
    				config.ADMIN_EVENT_POPUP_MIN_TIME = oJson.getLong("admin_event_popup_min_time");

    				// for web payment popup
    				config.WEB_PAYMENT_EVENT_POPUP = oJson.getString("web_payment_event_popup");
    				config.WEB_PAYMENT_EVENT_POPUP_LINK = oJson.getString("web_payment_event_popup_link");
    				config.WEB_PAYMENT_EVENT_POPUP_START = oJson.getString("web_payment_event_popup_start");
    				config.WEB_PAYMENT_EVENT_POPUP_END = oJson.getString("web_payment_event_popup_end");
    				config.WEB_PAYMENT_EVENT_POPUP_MIN_TIME = oJson.getLong("web_payment_event_popup_min_time");
    				
    				// for apk download
    				config.APK_DOWNLOAD_LINK = oJson.getString("apk_download_link");
    				config.APK_NAME = oJson.getString("apk_name");
    				
    				// These static URLs are assigned immediately, not through config. They take
    				// effect even if a later key is missing and the config object is discarded.
    				AppConfig2.apiUrl = oJson.getString("api_server_addr");
    				AppConfig2.fallbackApiUrl = oJson.getString("home_url");
    				
    				AppConfig2.locationUrl = oJson.getString("location_server_addr");
    				AppConfig2.attachUrl = oJson.getString("attach_server_addr");
    				
    				// APP_INFO 활성 여부
    				if (oJson.getString("is_app_info").equals("Y")) {
    					config.IS_APP_INFO = true;
    				} else {
    					config.IS_APP_INFO = false;
    				}
    				
    				// DAUM MAP 사용 여부
    				if (oJson.getString("daum_map_enable").equals("Y")) {
    					config.DAUM_MAP_ENABLE = true;
    				} else {
    					config.DAUM_MAP_ENABLE = false;
    				}

    				// LOCATION_MIN_ACCURACY 적용여부
    				if (oJson.getString("location_min_accuracy_cut").equals("Y")) {
    					config.LOCATION_MIN_ACCURACY_CUT = true;
    				} else {
    					config.LOCATION_MIN_ACCURACY_CUT = false;
    				}

    				// 위치 정보 근처에 업소 보기
    				if (oJson.getString("show_poi_info").equals("Y")) {
    					config.IS_SHOW_POI_INFO = true;
    				} else {
    					config.IS_SHOW_POI_INFO = false;
    				}
    				
    				// FAKE_LOCATION_APP_INFO 설정
    				JSONArray fake_location_app_array = oJson.getJSONArray("fake_location_app_info");
    				// An empty array keeps whatever default FAKE_LOCATION_APP_INFO the new
    				// AppConfig holds. The same rule applies to the arrays that follow.
    				if (fake_location_app_array.length() > 0) {
    					String fake_location_app_list[]  = new String[fake_location_app_array.length()];
    					for (int i=0;i<fake_location_app_array.length();i++) {
    						fake_location_app_list[i]  = fake_location_app_array.get(i).toString();
    					}
    					config.FAKE_LOCATION_APP_INFO = fake_location_app_list;
    				}
    				
    				// BACKGROUND_RECOVER_MODE 설정
    				JSONArray b_recover_array = oJson.getJSONArray("background_recover_mode");
    				if (b_recover_array.length() > 0) {
    					String recover_array[]  = new String[b_recover_array.length()];
    					for (int i=0; i < b_recover_array.length(); i++) {
    						recover_array[i]  = b_recover_array.get(i).toString();
    					}
    					config.BACKGROUND_RECOVER_MODE = recover_array;
    				}
    				// 비콘 설정
    				JSONArray famy_beacon_uuid_array = oJson.getJSONArray("famy_beacon_uuid");
    				if (famy_beacon_uuid_array.length() > 0) {
    					ArrayList<BeaconUuid> famy_beacon_uuid  = new ArrayList<BeaconUuid>();
    					for (int i=0; i < famy_beacon_uuid_array.length(); i++) {
    						// Each element is re-parsed from its string form, so it must be a JSON
    						// object carrying UUID, TYPE and URL.
    						JSONObject famy_beacon_uuid_object = new JSONObject(famy_beacon_uuid_array.get(i).toString());
    						BeaconUuid mBeaconUuid = new BeaconUuid();
    						mBeaconUuid.uuid = famy_beacon_uuid_object.getString("UUID");
    						mBeaconUuid.type = famy_beacon_uuid_object.getString("TYPE");
							mBeaconUuid.url = famy_beacon_uuid_object.getString("URL");
    						famy_beacon_uuid.add(mBeaconUuid);
    					}
    					config.BEACON_UUID = famy_beacon_uuid;
    				}
    				
    				// GEOFENCE_RADIUS 설정
    				JSONArray geofence_radius_array = oJson.getJSONArray("geofence_radius");
    				if (geofence_radius_array.length() > 0) {
    					int geofence_radius_int[]  = new int[geofence_radius_array.length()];
    					for (int i=0; i < geofence_radius_array.length(); i++) {
    						// Elements may be numbers or numeric strings. Anything else throws
    						// NumberFormatException and aborts the whole settings parse.
    						geofence_radius_int[i] = Integer.parseInt(geofence_radius_array.get(i).toString());
    					}
    					config.GEOFENCE_RADIUS = geofence_radius_int;
    				}
    				
    				// G-PER 최신 버전 및 버전 코드
    				String strVersion = oJson.getString("last_version_gper");
    				String[] strVerArray = strVersion.split("\\.");
    				int[] iVer = new int[3];
    				iVer[0] = Integer.parseInt(strVerArray[0]);
    				iVer[1] = Integer.parseInt(strVerArray[1]);
    				iVer[2] = Integer.parseInt(strVerArray[2]);
    				// Packs the dotted version into one int with 255 per place. For example,
    				// "1.2.3" gives 1*255*255 + 2*255 + 3 = 65538. The string must have at least
    				// three dot-separated numeric parts, or the parse throws and the settings
    				// below are never published.
    				int iVerCode = iVer[0] * 255 * 255 + iVer[1] * 255 + iVer[2];
    				config.LAST_GPER_VERSION = strVersion;
    				config.LAST_GPER_VERSION_CODE = iVerCode;

    				// This is the only place the parsed config is published. Any exception above
    				// it leaves AppConfig2.SERVER_SETTINGS as it was, even though the URLs set
    				// above may already have changed.
    				AppConfig2.SERVER_SETTINGS = config;
    			}
    			
    		} catch (Exception e) {
    			FamyCommonUtil.setLog("getServerSettings error : " + e.getMessage());
    		}
    		
    		// A failed or skipped parse still installs a fresh default AppConfig, so callers never
    		// see the previous object when the flag is unset.
    		if( !config.IS_RESET) {
    			AppConfig2.SERVER_SETTINGS = new AppConfig();
    		}
    	}
    }
	
	/**
	 * Reports an echo reply for the stored member. It fails locally with "INVALID USN" when no
	 * positive MEMBER_USN is saved in prefs.
	 */
	public static ServerResponse responseEchoMessage( Context m_cont, String code, String message ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	SharedPreferences prefs = m_cont.getSharedPreferences("mypref", 0);
		int usn = prefs.getInt("MEMBER_USN", -1);
		
		String client_env = FamyCommonUtil.buildDeviceStatus(m_cont, "6");
		int iVersionCode = 0;
		try {
			String version = m_cont.getPackageName();
			// On NameNotFoundException the version code stays 0 and is still sent.
			iVersionCode = m_cont.getPackageManager().getPackageInfo(version, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A usn of 0 or less, including the -1 default for a missing pref, never reaches the
		// server.
		if( usn <= 0 ) {
    		oResult.IsOk = false;
    		oResult.Code = "FAIL";
    		oResult.Message = "INVALID USN";
    	} else {
    		try {
    			HashMap<String,String> params = new HashMap<String,String>();
    			params.put("usn", "" + usn);
    			params.put("type", "" + code);
    			params.put("device_date", "" + new Date().getTime());
    			params.put("client_env", "" + client_env);
    			params.put("version_code", "" + iVersionCode);
    			params.put("message", "" + message );
    			
    			String response = commApiServer( m_cont, "response_echo_message", params );
    			// When the response is empty or "ERROR", no exception occurs and oResult keeps its
    			// constructed defaults.
    			if( response != null && !response.equals("") && !response.equals("ERROR")) {
    				
    				JSONObject oJson = new JSONObject( response );
        			
        			if( oJson.getString("result").equals("OK") ){
        				oResult.IsOk = true;
        			} else {
        				oResult.IsOk = false;
        			}
        			oResult.Code = oJson.getString("code");
        			oResult.Message = oJson.getString("message");
    			}
    			
    		} catch (Exception e) {
    			oResult.IsOk = false;
    			oResult.Code = "FAIL";
    			oResult.Message = e.getMessage();
    		}
    	}
    	
    	return oResult;
    }
	
	/**
	 * Accepts a family invitation. invite_date is expected in milliseconds and is sent in seconds.
	 */
	public static ServerResponse responseFamilyAccept( Context m_cont, int group_sn, int usn, String name, long invite_date, int invite_usn ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	long lDate = invite_date;
    	// Integer division truncates. For example, 1500 ms becomes 1.
    	lDate = lDate / 1000;
    	
    	try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("group_sn", "" + group_sn);
			params.put("usn", "" + usn);
			params.put("name", "" + name);
			params.put("invite_date", "" + lDate);
			params.put("invite_usn", "" + invite_usn);
			params.put("action_usn", "" + UserSession.getUsn(m_cont));
			
			String response = commApiServer( m_cont, "set_family_accept", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				
    				// The session and group cache are refreshed before the message is broadcast,
    				// so listeners read updated data.
    				UserSession.RefreshSession(m_cont, "UPDATE");
    				setMyFamilyGroup(m_cont, null, null);
    				
    				oResult.IsOk = true;
    				
    				PlaceInfo oMsg = new PlaceInfo();
    				oMsg.index = 12001;
    				FamyCommonUtil.sendMessageInfo( m_cont, oMsg );
    			} else {
    				oResult.IsOk = false;
    			}
    			// Code here is the "result" field, whereas the echo and BLE calls use "code".
    			oResult.Code = oJson.getString("result");
    			oResult.Message = oJson.getString("message");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	
    	return oResult;
    }
	
	/**
	 * Automatic accept variant. On OK it refreshes the session and group exactly like the manual
	 * accept, but broadcasts index 40001 instead.
	 */
	public static ServerResponse responseFamilyAcceptAuto( Context m_cont, String type, int group_sn, int invite_usn, int usn, String name, String status, String is_force ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("type", "" + type);
			params.put("group_sn", "" + group_sn);
			params.put("invite_usn", "" + invite_usn);
			params.put("usn", "" + usn);
			params.put("name", "" + name);
			params.put("status", "" + status);
			params.put("is_force", "" + is_force);
			params.put("action_usn", "" + UserSession.getUsn(m_cont));
			
			String response = commApiServer( m_cont, "response_family_accept_auto", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				
    				UserSession.RefreshSession(m_cont, "UPDATE");
    				setMyFamilyGroup(m_cont, null, null);
    				
    				oResult.IsOk = true;
    				
    				PlaceInfo oMsg = new PlaceInfo();
    				oMsg.index = 40001;
    				
    				FamyCommonUtil.sendMessageInfo( m_cont, oMsg );
    				
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Code = oJson.getString("result");
    			oResult.Message = oJson.getString("message");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	
    	return oResult;
    }
	
	/**
	 * Sends a location reply. The coordinates and date travel only inside location_crypto, which
	 * is formed as "lat/lon/date"; only accuracy and reg_date go in plain fields.
	 */
	public static ServerResponse responseLocation( Context m_cont, int group_sn, int usn, String name, int to_usn, int mode, double latitude, double longitude, float accuracy, Long date, String message ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
			// A null date is concatenated as the text "null" and is not rejected.
			String location_crypto = Crypto.encrypt("LOCATION_CRYPTO_KEY_PLACEHOLDER", latitude + "/" + longitude + "/" + date );
			
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("group_sn", "" + group_sn);
			params.put("usn", "" + usn);
			// name is put without the "" + prefix, so a null name is stored as null rather than as
			// "null".
			params.put("name", name);
			params.put("to_usn", "" + to_usn);
			params.put("mode", "" + mode);
			params.put("message", "" + message);
			params.put("accuracy", "" + accuracy);
			params.put("location_crypto", "" + location_crypto);
			params.put("reg_date", "" + date);
			
			String response = commApiServer( m_cont, "response_location", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				oResult.IsOk = true;
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Code = oJson.getString("result");
    			oResult.Message = oJson.getString("message");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	
    	return oResult;
    }
	
	/**
	 * Silent-call reply. It touches no session or group state and only reports the server result.
	 */
	public static ServerResponse responseSilentCall( Context m_cont, int group_sn, int usn, String name, int to_usn, String message, Long date ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("group_sn", "" + group_sn);
			params.put("usn", "" + usn);
			params.put("name", name);
			params.put("to_usn", "" + to_usn);
			params.put("message", "" + message);
			params.put("reg_date", "" + date);
			
			String response = commApiServer( m_cont, "response_silent_call", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				oResult.IsOk = true;
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Code = oJson.getString("result");
    			oResult.Message = oJson.getString("message");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	
    	return oResult;
    }
	
	
	/**
	 * SNS invite acceptance. On OK the sequence is session refresh, then group reload, then
	 * broadcast of index 12001, the same as responseFamilyAccept.
	 */
	public static ServerResponse responseSnsInviteAccept( Context m_cont, String type, String user_id, int usn, String name, int valid_group, int max_group ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("type", "" + type);
			params.put("user_id", "" + user_id);
			params.put("usn", "" + usn);
			params.put("name", "" + name);
			params.put("valid_group", "" + valid_group);
			params.put("max_group", "" + max_group);
			params.put("action_usn", "" + UserSession.getUsn(m_cont));
			
			String response = commApiServer( m_cont, "response_sns_invite_accept", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				
    				UserSession.RefreshSession(m_cont, "UPDATE");
    				setMyFamilyGroup(m_cont, null, null);
    				
    				oResult.IsOk = true;
    				
    				PlaceInfo placeInfo = new PlaceInfo();
    				placeInfo.index = 12001;

    				FamyCommonUtil.sendMessageInfo( m_cont, placeInfo );
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Message = oJson.getString("message");
    			oResult.Code = oJson.getString("code");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	
    	return oResult;
    }
    
    /**
     * Sends BLE enter/exit events for MAC strings. A null or empty list returns "NO DATA" without
     * contacting the server.
     */
    public static ServerResponse sendBleStaticInOutNotification( Context m_cont, int usn, int partner_sn, ArrayList<String> ble_macs, String action ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
    		JSONArray ble_array = new JSONArray();
    		String ble_list = "";
    		int count = 0;
    		if(ble_macs != null && ble_macs.size() > 0) {
    			for(int i = 0; i < ble_macs.size(); i++) {
    				// Entries are written at explicit indexes, so the JSON array order matches
    				// ble_macs.
    				ble_array.put(i, ble_macs.get(i));
    				count += 1;
    			}
    			ble_list = ble_array.toString();
    		}
    		// count equals ble_macs.size() whenever the list is non-null, so it is zero only for
    		// an empty input.
    		if(count == 0) {
    			oResult.IsOk = false;
	    		oResult.Code = "FAIL";
	    		oResult.Message = "NO DATA";
    		} else {
    			HashMap<String,String> params = new HashMap<String,String>();
    			params.put("usn", "" + usn);
    			params.put("partner_sn", "" + partner_sn);
    			params.put("action", "" + action);
    			params.put("ble_list", "" + ble_list);
    			
    			String response = commApiServer( m_cont, "send_ble_static_inout_notification", params );
    			if( response != null && !response.equals("") && !response.equals("ERROR")) {
    				
    				JSONObject oJson = new JSONObject( response );
        			
        			if( oJson.getString("result").equals("OK") ){
        				oResult.IsOk = true;
        			} else {
        				oResult.IsOk = false;
        			}
        			oResult.Code = oJson.getString("code");
        			oResult.Message = oJson.getString("message");
    			}
    		}
    	} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	return oResult;
    }
		
	/**
	 * Unlike the in/out variant, an empty or null ble_sns is still sent, with ble_list as an empty
	 * string.
	 */
	public static ServerResponse sendBleStaticNotification( Context m_cont, int usn, int partner_sn, ArrayList<BleDeviceInfo> ble_sns, String action ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
    		JSONArray ble_array = new JSONArray();
    		String ble_list = "";
    		if(ble_sns != null && ble_sns.size() > 0) {
    			for(int i = 0; i < ble_sns.size(); i++) {
    				JSONObject object = new JSONObject();
    				object.put("ble_sn", ble_sns.get(i).sn);
    				object.put("action", ble_sns.get(i).action);
    				object.put("type", ble_sns.get(i).type);
    				ble_array.put(i, object);
    			}
    			ble_list = ble_array.toString();
    		}
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("usn", "" + usn);
			params.put("partner_sn", "" + partner_sn);
			params.put("action", "" + action);
			params.put("ble_list", "" + ble_list);
			
			String response = commApiServer( m_cont, "send_ble_static_notification", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				oResult.IsOk = true;
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Code = oJson.getString("code");
    			oResult.Message = oJson.getString("message");
			}
			
		} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
			oResult.Message = e.getMessage();
		}
    	return oResult;
    }
	
	/**
	 * On failure only IsOk and Code are set. Message stays at its default because this method
	 * never reads "message".
	 */
	public static ServerResponse sendCustomerReport( Context m_cont, int usn, String category, String subject, String content ) {
    	ServerResponse oResult = new ServerResponse();
    	
    	try {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("usn", "" + usn);
			params.put("category", "" + category);
			params.put("subject", "" + subject);
			params.put("content", "" + content);
			
			String response = commApiServer( m_cont, "send_customer_report", params );
			if( response != null && !response.equals("") && !response.equals("ERROR")) {
				
				JSONObject oJson = new JSONObject( response );
    			
    			if( oJson.getString("result").equals("OK") ){
    				oResult.IsOk = true;
    			} else {
    				oResult.IsOk = false;
    			}
    			oResult.Code = oJson.getString("code");
			}
			
    	} catch (Exception e) {
			oResult.IsOk = false;
			oResult.Code = "FAIL";
    	}
    	return oResult;
    }
}
