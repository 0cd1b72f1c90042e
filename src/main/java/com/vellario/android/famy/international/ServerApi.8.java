package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that call the server and update local state. Each server call either returns a
 * result object or null; failures are caught rather than thrown, except in
 * requestLatlongFromGoogle.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {

	// 전역 변수
	private static long lastUpdateTime = 0;
	private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<NoticeItem> deviceList;

	public static ServerResponse removeSocialReply(Context context, int socialSn, int replySn ) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("social_sn", "" + socialSn);
			parameters.put("reply_sn", "" + replySn);

			String resultString = commApiServer(context, "remove_social_reply", parameters);
			// The result is applied only for a non-empty body that is not "ERROR". Otherwise IsOk
			// keeps its default, and Code is left unset.
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) response.IsOk = true;
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("code");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
		}

		return response;
	}

	// 멤버를 그룹에 등록 요청
	public static ServerResponse requestFamilyAdd(Context context, String toPinCode, int groupSn, String groupName, int usn, String name, String imgName) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("to_pincode", "" + toPinCode);
			parameters.put("group_sn", "" + groupSn);
			parameters.put("group_name", "" + groupName);
			parameters.put("usn", "" + usn);
			parameters.put("action_usn", "" + UserSession.getUsn(context));
			parameters.put("name", "" + name);
			parameters.put("img_name", "" + imgName);

			// SMS delivery is always turned off for this request.
			parameters.put("is_sms", "N");

			String resultString = commApiServer(context, "set_family_add3", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) {
					// On success, the session is refreshed and the local group is reloaded before
					// listeners are notified. This lets receivers of message 12001 see the new
					// membership.
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;

					PlaceInfo gi  = new PlaceInfo();
					gi.index = 12001;
					FamyCommonUtil.sendMessageInfo(context, gi);
				}
				else response.IsOk = false;

				// Unlike the other calls, this one reads "status" as the code. It also requires
				// usn, phone, message and sms_message; if any of these is missing, an exception is
				// thrown, and the request is reported as FAIL even when result was OK.
				response.Code = resultJSONObject.getString("status");
				response.Usn = resultJSONObject.getInt("usn");
				response.Phone = resultJSONObject.getString("phone");
				response.Message = resultJSONObject.getString("message");
				response.ExtMessage = resultJSONObject.getString("sms_message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
			response.Usn = 0;
			response.Phone = "";
			response.Message = e.getMessage()	;
		}

		return response;
	}

	// BLE 추가 요청
	public static ServerResponse requestFamilyAddBle(Context context, int inviteTyp, int sortKey, int groupSn, String groupName, int usn, String name, String type, int sn, String beacon, String password, File imgThumb, File imgOrigin) {
		ServerResponse response = new ServerResponse();
		try {
			String serverUrl = AppConfig2.apiUrl + "/main.php";

			HashMap<String, String> parameters = new HashMap<>();
			HashMap<String, String> attachFiles = new HashMap<>();

			// Null images are left out of the multipart body entirely instead of being sent as
			// empty parts.
			if(imgThumb != null) attachFiles.put("attach_thumb", imgThumb.getAbsolutePath());
			if(imgOrigin != null) attachFiles.put("attach_origin", imgOrigin.getAbsolutePath());

			parameters.put("api", "set_family_add_ble");

			parameters.put("invite_type", "" + inviteTyp);
			parameters.put("sort_key", "" + sortKey);
			parameters.put("group_sn", "" + groupSn);
			parameters.put("group_name", "" + groupName);
			parameters.put("usn", "" + usn);
			parameters.put("name", "" + name);
			parameters.put("beacon_type", "" + type);
			parameters.put("beacon_sn", "" + sn);
			parameters.put("beacon_name", "" + beacon);
			parameters.put("password", "" + password);
			parameters.put("action_usn", "" + UserSession.getUsn(context));

			// This is a direct multipart POST to main.php with a 20-second timeout, rather than
			// commApiServer, so that the image files can be attached. The API name therefore
			// travels as an ordinary "api" parameter.
			String resultString = postMultipart(context, serverUrl, 20000, parameters, attachFiles);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;

					PlaceInfo gi  = new PlaceInfo();
					gi.index = 11001;
					FamyCommonUtil.sendMessageInfo(context, gi);
				}
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("code");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
		}

		return response;
	}

	// GPER 추가 요청
	public static ServerResponse requestFamilyAddGper(Context context, int inviteType, int sortKey, int groupSn, String groupName, int usn, String name, String beaconType, int beaconSn, String beaconName, String beaconDeviceId, String password, File imgThumb, File imgOrigin) {
		ServerResponse response = new ServerResponse();
		try {
			String serverUrl = AppConfig2.apiUrl + "/main.php";

			HashMap<String, String> parameters = new HashMap<>();
			HashMap<String, String> attachFiles = new HashMap<>();

			if(imgThumb != null) attachFiles.put("attach_thumb", imgThumb.getAbsolutePath());
			if(imgOrigin != null) attachFiles.put("attach_origin", imgOrigin.getAbsolutePath());

			// If no location is stored, a zeroed LocationInfo is used, so accuracy and provider
			// are still sent. In that case location_crypto stays an empty string.
			LocationInfo lastLocation = getMyLocation(context, UserSession.getUsn(context));
			String locationCrypto = "";
			if(lastLocation == null) {
				lastLocation = new LocationInfo("", 0, 0, 0, 0, 0, "", 0, 0, 0, 0, "", 0);
			}
			else {
				// The encrypted payload is "lat/lon/now-in-ms". Including the current time makes
				// the ciphertext differ on every call, even for the same position.
				locationCrypto = Crypto.encrypt("LOCATION_CRYPTO_KEY_PLACEHOLDER", lastLocation.latitude + "/" + lastLocation.longitude + "/" + new Date().getTime());
			}

			parameters.put("api", "set_family_add_gper");

			parameters.put("invite_type", "" + inviteType);
			parameters.put("sort_key", "" + sortKey);
			parameters.put("group_sn", "" + groupSn);
			parameters.put("group_name", "" + groupName);
			parameters.put("usn", "" + usn);
			parameters.put("name", "" + name);

			parameters.put("beacon_type", "" + beaconType);
			parameters.put("beacon_sn", "" + beaconSn);
			parameters.put("beacon_name", "" + beaconName);
			parameters.put("beacon_device_id", "" + beaconDeviceId);

			parameters.put("password", "" + password);
			parameters.put("action_usn", "" + UserSession.getUsn(context));

			parameters.put("location_accuracy", "" + lastLocation.accuracy);
			parameters.put("location_provider", "" + lastLocation.provider);
			parameters.put("location_crypto", "" + locationCrypto);

			String resultString = postMultipart(context, serverUrl, 20000, parameters, attachFiles);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				FamyCommonUtil.setLog("requestFamilyAddGper : " + resultString);
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;
					// usn is read only on success, so on failure Usn stays at the ServerResponse
					// default.
					response.Usn = resultJSONObject.getInt("usn");

					PlaceInfo gi  = new PlaceInfo();
					gi.index = 11001;
					FamyCommonUtil.sendMessageInfo(context, gi);
				}
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("code");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
		}

		return response;
	}

	// 멤버를 그룹에서 제거 요청
	public static ServerResponse requestFamilyOut(Context context, int groupSn, String groupName, int usn, String name, String status, String userId) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("group_sn", "" + groupSn);
			parameters.put("group_name", "" + groupName);
			parameters.put("usn", "" + usn);
			parameters.put("action_usn", "" + UserSession.getUsn(context));
			parameters.put("name", "" + name);
			parameters.put("status", "" + status);
			parameters.put("user_id", "" + userId);

			String resultString = commApiServer(context, "request_family_out3", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) {
					UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;

					PlaceInfo gi  = new PlaceInfo();
					gi.index = 12001;
					FamyCommonUtil.sendMessageInfo(context, gi);
				}
				else response.IsOk = false;

				// Here Code holds the raw "result" string ("OK" or otherwise), not a separate code
				// field.
				response.Code = resultJSONObject.getString("result");
				response.Message = resultJSONObject.getString("message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	// 그룹 멤버들의 위치정보 업데이트 요청
	public static ServerResponse requestGroupLocation(Context context, int groupSn, String groupName, int usn, String name, String type) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("group_sn", "" + groupSn);
			parameters.put("group_name", "" + groupName);
			parameters.put("usn", "" + usn);
			parameters.put("name", "" + name);
			parameters.put("type", "" + type);

			String resultString = commApiServer(context, "request_group_location", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) response.IsOk = true;
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("result");
				response.Message = resultJSONObject.getString("message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	// HTTP GET 요청
	public static String requestHttp(String serverUrl) {
		StringBuilder requestResult = new StringBuilder();

		try {
			URL url = new URL(serverUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// An empty string means failure. A non-200 status or any exception also returns "", so
			// callers only need to check for empty.
			if(conn == null) return "";

			// Only a connect timeout is set, so a read on a slow response can block for as long as
			// the platform default allows.
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				while((line = in.readLine()) != null) {
					// Each line is given a trailing newline, so a non-empty result always ends
					// with "\n".
					requestResult.append(line + "\n");
				}

				in.close();
				conn.disconnect();
			}
		}
		catch(Exception ignored) { }

		return requestResult.toString();
	}

	// Cell 정보를 Google 위치 서비스에 전송해 위경도를 요청
	@SuppressLint("NewApi")
	public static boolean requestLatlongFromGoogle(int cid, int lac, int mcc, int mnc) throws IOException {
		// The request body is a JSON object describing a single cell tower, built from cid, lac,
		// mnc and mcc.
		String query = "http://www.google.com/loc/json";
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(stringWriter);

		try {
			jsonWriter.beginObject();

			jsonWriter.name("host").value("localhost");
			jsonWriter.name("version").value("1.1.0");
			jsonWriter.name("request_address").value(true);
			jsonWriter.name("cell_towers");
			jsonWriter.beginArray().beginObject();
			jsonWriter.name("cell_id").value(cid);
			jsonWriter.name("location_area_code").value(lac);
			jsonWriter.name("mobile_network_code").value(mnc);
			jsonWriter.name("mobile_country_code").value(mcc);
			jsonWriter.endObject().endArray();

			jsonWriter.endObject();
		}
		finally {
			// The writers are closed in finally, so the buffer is released even if building the
			// JSON fails. Close errors are ignored because the text is already in the
			// StringWriter.
			try {jsonWriter.close();}
			catch(IOException ignored) { }
			try {stringWriter.close();}
			catch(IOException ignored) { }
		}

		String requestString = stringWriter.toString();
		URL url = new URL(query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The body is written with the platform default charset. The JSON here contains only ASCII
		// field names and numbers.
		conn.getOutputStream().write(requestString.getBytes());
		conn.getOutputStream().flush();
		conn.getOutputStream().close();

		InputStreamReader in = new InputStreamReader(conn.getInputStream());
		BufferedReader buffReader = new BufferedReader(in);

		String result;
		StringBuilder builder = new StringBuilder();
		while(true) {
			result = buffReader.readLine();
			if(result == null) break;
			builder.append(result + "\n");
		}

		// The response is read to the end, but its content is not used. Reaching this line returns
		// true, while network errors propagate as IOException.
		return true;
	}

	// 멤버의 위치정보 조회 요청
	public static LocationResponse requestLocation(Context context, int groupSn, int usn, String name, int toUsn, String type, long lastRequestTs, int days) {
		LocationResponse locationResponse = null;

		try {
			// The server works in epoch seconds, so the millisecond timestamp is divided by 1000.
			// For example, 1700000000123 ms becomes 1700000000. Every date that comes back is
			// multiplied by 1000 to return to milliseconds.
			long lastRequestTime = lastRequestTs / 1000;

			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("group_sn", "" + groupSn);
			parameters.put("usn", "" + usn);
			parameters.put("name", name);
			parameters.put("to_usn", "" + toUsn);
			parameters.put("type", "" + type);
			parameters.put("days", "" + days);
			parameters.put("last_request", "" + lastRequestTime);

			String resultString = commApiServer(context, "get_member_location", parameters);
			// If the response body is empty or "ERROR", nothing is built, so null is returned just
			// as it is on an exception.
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				boolean is_ok = resultJSONObject.getString("result").equals("OK");

				int q_usn = 0;

				ArrayList<LocationInfo> logArray = new ArrayList<>();
				JSONArray jsonLocations = resultJSONObject.getJSONArray("location_list");

				for(int i = 0 ; i < jsonLocations.length() ; i++) {
					JSONObject jsonLogItem = jsonLocations.getJSONObject(i);

					String itemCrypto = jsonLogItem.getString("crypto");

					// Coordinates arrive only inside the encrypted "crypto" field. Accuracy and
					// the dates are read in plain form from the same item.
					LocationPoint itemPoint = parseLastLocation(context, itemCrypto);
					double loc_lat = itemPoint.latitude;
					double loc_lon = itemPoint.longitude;
					float loc_acc = (float) jsonLogItem.getDouble("accuracy");
					long loc_ins_date = jsonLogItem.getLong("in_date") * 1000;
					long loc_out_date = jsonLogItem.getLong("out_date") * 1000;
					long loc_reg_date = jsonLogItem.getLong("reg_date") * 1000;
					long loc_log_date = jsonLogItem.getLong("log_date") * 1000;
					String poi = jsonLogItem.getString("poi_info");
					int battery = jsonLogItem.getInt("battery");

					// The usn slot is always 0 here (q_usn is never assigned), and the item's
					// position in the list is used as its index.
					LocationInfo li = new LocationInfo("LOCATION", q_usn, i, loc_lat, loc_lon, loc_acc, "", loc_ins_date, loc_out_date, loc_reg_date, loc_log_date, poi, battery);
					logArray.add(li);
				}

				// The latest position is also decoded from an encrypted field, separately from the
				// list entries.
				String locationCypto = resultJSONObject.getString("last_location_crypto");
				LocationPoint lp = parseLastLocation(context, locationCypto);

				String msg = resultJSONObject.getString("message");
				int m_code = resultJSONObject.getInt("mode");
				long i_date = resultJSONObject.getLong("from_date") * 1000;
				long o_date = resultJSONObject.getLong("to_date") * 1000;
				double l_lat = lp.latitude;
				double l_lon = lp.longitude;
				float l_acc = (float) resultJSONObject.getDouble("accuracy");
				long l_date = resultJSONObject.getLong("location_date") * 1000;

				locationResponse = new LocationResponse(is_ok, msg, m_code, i_date, o_date, l_lat, l_lon, l_acc, l_date, logArray);
			}
		}
		catch(Exception e) {
			locationResponse = null;
		}

		return locationResponse;
	}

	// 그룹 멤버에게 위치정보 전송을 요청
	public static ServerResponse requestNotifyLocation(Context context, String type, int groupSn, int usn, int toUsn) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("type", "" + type);
			parameters.put("group_sn", "" + groupSn);
			parameters.put("usn", "" + usn);
			parameters.put("to_usn", "" + toUsn);

			String resultString = commApiServer(context, "request_notify_location", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) response.IsOk = true;
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("code");
				response.Message = resultJSONObject.getString("message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	// SNS 멤버를 그룹에 초대
	public static ServerResponse requestSnsInvite(Context context, String snsSn, String snsName, int groupSn, int usn, String name) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("user_id", "" + snsSn);
			parameters.put("user_name", "" + snsName);
			parameters.put("group_sn", "" + groupSn);
			parameters.put("usn", "" + usn);
			parameters.put("name", "" + name);

			String resultString = commApiServer(context, "request_sns_invite", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) response.IsOk = true;
				else response.IsOk = false;

				response.Message = resultJSONObject.getString("message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Message = e.getMessage();
		}

		return response;
	}

	// 만료된 지오펜스를 삭제
	public static void resetGeofenceInfo(Context context) {
		FamilyDatabaseHelper fdb = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = fdb.getWritableDatabase();

		long nowDate = new Date().getTime();

		// A geofence whose end_date is 0 or less has no expiry and is kept. Only those whose end
		// time has already passed are deleted.
		String str = "DELETE FROM geofence WHERE end_date > 0 AND end_date < " + nowDate;
		db.execSQL(str);
	}

	// 지오펜스 목록을 업데이트
	public static ArrayList<GeofenceInfo> resetGeofenceList(Context context, int usn) {
		ArrayList<GeofenceInfo> geofences = new ArrayList<>();

		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("usn", "" + usn);

			String resultString = commApiServer(context, "get_geofence_list", parameters);
			// The length check repeats the empty-string test. An unusable body still leads on to
			// setGeofenceList below.
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR") && resultString.length() > 0) {
				JSONArray csJSONObjects = new JSONArray(resultString);

				for(int i = 0; i < csJSONObjects.length(); i++) {
					JSONObject gpJSONObject = csJSONObjects.getJSONObject(i);
					GeofenceInfo geofence = new GeofenceInfo();

					geofence.sn = gpJSONObject.getInt("geofence_sn");
					geofence.name = gpJSONObject.getString("name");
					geofence.groupSn = gpJSONObject.getInt("group_sn");
					geofence.groupUsn = gpJSONObject.getInt("group_usn");
					geofence.latitude = gpJSONObject.getDouble("latitude");
					geofence.longitude = gpJSONObject.getDouble("longitude");
					geofence.radius = gpJSONObject.getInt("radius");
					// check_in drives enabled and check_out drives alarmEnabled. Only the exact
					// value "Y" counts as true.
					geofence.enabled = gpJSONObject.getString("check_in").equals("Y");
					geofence.alarmEnabled = gpJSONObject.getString("check_out").equals("Y");

					geofences.add(geofence);
				}
			}
		}
		catch(Exception ignored) { }

		// The stored list is replaced even when the request or parsing fails. In that case an
		// empty or partial list overwrites the local geofences.
		setGeofenceList(context, geofences);

		return geofences;
	}

	//위치정보 요청 결과를 업데이트
	public static boolean resetLocationReady(Context context, int usn) {
		FamilyDatabaseHelper fdb = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = fdb.getWritableDatabase();

		String str = "UPDATE location SET reg_date = in_date WHERE usn = ";
		// Rows with a missing or non-positive reg_date take in_date instead. Rows for the given
		// usn that are already registered are left unchanged.
		str += usn + " AND reg_date <= '0'";
		db.execSQL(str);

		return true;
	}

	// 회원의 잔고를 업데이트
	public static int resetMemberBalance(Context context, int usn) {
		// A failed or non-OK response returns 0, which callers cannot tell apart from a real zero
		// balance. The stored balance is updated only on OK.
		int newBalance = 0;
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("usn", "" + usn);

			String resultString = commApiServer(context, "get_member_balance", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) {
					newBalance = resultJSONObject.getInt("balance");
					UserSession.setBalance(context, newBalance);
				}
			}
		}
		catch(Exception ignored) { }

		return newBalance;
	}

	// 회원 비밀번호를 리셋
	public static ServerResponse resetMemberPassword(Context context, int usn) {
		ServerResponse response = new ServerResponse();
		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("usn", "" + usn);

			String resultString = commApiServer(context, "reset_member_password", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR")) {
				JSONObject resultJSONObject = new JSONObject(resultString);

				if( resultJSONObject.getString("result").equals("OK") ) response.IsOk = true;
				else response.IsOk = false;

				response.Code = resultJSONObject.getString("code");
				response.Message = resultJSONObject.getString("message");
			}
		}
		catch(Exception e) {
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	// 회원의 설정 목록을 업데이트
	public static ArrayList<RecordItem> resetMemberSettings(Context context, int usn) {
		ArrayList<RecordItem> settings = new ArrayList<>();

		try {
			HashMap<String, String> parameters = new HashMap<>();

			parameters.put("usn", "" + usn);

			String resultString = commApiServer(context, "get_member_settings", parameters);
			if(resultString != null && !resultString.equals("") && !resultString.equals("ERROR") && resultString.length() > 0) {
				JSONArray resultJSONArray = new JSONArray(resultString);

				for(int i = 0; i < resultJSONArray.length(); i++) {
					JSONObject csJSONObject = resultJSONArray.getJSONObject(i);
					RecordItem settingItem = new RecordItem();

					settingItem.typeCode = csJSONObject.getInt("group_sn");
					settingItem.rank = csJSONObject.getInt("group_usn");
					settingItem.label = csJSONObject.getString("setting_type");
					// Seconds are converted to milliseconds. valid_date becomes startTime and
					// reg_date becomes endTime.
					settingItem.startTime = csJSONObject.getLong("valid_date") * 1000;
					settingItem.endTime = csJSONObject.getLong("reg_date") * 1000;
					settingItem.description = csJSONObject.getString("value_1");
					settingItem.summary = csJSONObject.getString("value_2");
					settingItem.note = csJSONObject.getString("value_3");
					settingItem.tag = csJSONObject.getString("value_4");
					settingItem.code = csJSONObject.getString("value_5");

					settings.add(settingItem);
				}
			}
		}
		catch(Exception ignored) { }

		// As with geofences, local settings are replaced even after a failed fetch, possibly with
		// an empty list.
		setMemberSettings(context, settings);

		return settings;
	}

	//새로운 메시지 수를 리셋
	public static void resetNewMessageCount(Context context, int msgType, int groupSn, int usn) {
		FamilyDatabaseHelper fdb = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = fdb.getWritableDatabase();

		long nowDate = new Date().getTime();

		String str;
		// A msgType of 0 means every message type, so all counters for this group and user are
		// cleared. Any other value clears only that type.
		if(msgType == 0) {
			// 전체 메시지를 읽기처리
			str = "UPDATE notification SET count = 0, last_date = " + nowDate + " WHERE group_sn = " + groupSn + " AND usn = " + usn;
		}
		else {
			// 메시지 종류별로 읽기처리
			str = "UPDATE notification SET count = 0, last_date = " + nowDate + " WHERE msg_type = " + msgType + " AND group_sn = " + groupSn + " AND usn = " + usn;
		}

		db.execSQL(str);
	}

	//위치 요청 메시지를 완료 상태로 변경
	public static void resetNotifyLocation(Context context) {
		FamilyDatabaseHelper fdb = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = fdb.getWritableDatabase();

		// Only pending ("R") messages of type 50002 are marked complete ("C"). Messages in other
		// states are not affected.
		String str = "UPDATE message SET status = 'C' WHERE status = 'R' AND type = 50002;";
		db.execSQL(str);
	}
}
