package com.vellario.android.famy.international;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<NoticeItem> deviceList;
	private static NewsInfo newsInfo = new NewsInfo();

	private static long lastUpdateTime = 0;
	
	static FirmwareInfo getFirmwareInfo(Context context, int bleSn, String bleType) {
			FirmwareInfo fi = new FirmwareInfo();
			try {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("type"      , "GPER");
				hm.put("ble_sn"    , String.valueOf(bleSn));
				hm.put("ble_type"  , bleType);

				String dataText = commApiServer(context, "get_firmware_info", hm) ;
				FamyCommonUtil.setLog("getFirmwareInfo : " + dataText);
				
				// An empty string, "ERROR" or a transport failure all yield a FirmwareInfo with no
				// fields set, so callers must check it before use.
				if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
					return fi;				
				
				JSONObject obj = new JSONObject(dataText);
				String version = obj.getString("version");
				
				String[] temp = version.split("\\.");
				int[] verCode = { Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]) }; 
				// Packs major.minor.patch into one int, 256 per step, so larger versions compare
				// larger: "1.2.3" gives 65536 + 512 + 3 = 66051. A part of 256 or more spills into
				// the next slot, and a version with fewer than three dot-separated parts throws,
				// leaving fi at its defaults.
				int ver = 256 * 256 * verCode[0] + 256 * verCode[1] + verCode[2];
				
				fi.version = version;
				fi.versionCode = ver;
				fi.downloadUrl = obj.getString("firmware_url");
			} catch (Exception e) {
				FamyCommonUtil.setLog("getFirmwareInfo Error : " + e.getMessage());
			}
			return fi;
	}

	static FirmwareInfo getFirmwareInfoByVersion(Context context, int bleSn, String bleType, String curVersion) {
			FirmwareInfo fi = new FirmwareInfo();
			try {
				String mainUrl = AppConfig2.apiUrl + "/main.php";
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("session"   , UserSession.getSessionKey(context));
				hm.put("api"       , "get_firmware_info");
				hm.put("type"      , "GPER");
				hm.put("ble_sn"    , String.valueOf(bleSn));
				hm.put("ble_type"  , bleType);
				hm.put("version"   , curVersion);
				
				// The session key is put into the form by hand here, because
				// postHttpWithoutSession adds no session, platform or app_info fields.
				String dataText = postHttpWithoutSession(mainUrl, 20000, hm);
				
				if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
					return fi;				
				
				JSONObject obj = new JSONObject(dataText);
				String version = obj.getString("version");
				
				String[] temp = version.split("\\.");
				int[] verCode = { Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]) }; 
				int ver = 256 * 256 * verCode[0] + 256 * verCode[1] + verCode[2];
				
				fi.version = version;
				fi.versionCode = ver;
				fi.downloadUrl = obj.getString("firmware_url");
				
			} catch (Exception e) {}
			return fi;
	}

	static ServerResponse setDeviceBleSn(Context context, String device_id, int ble_sn) {
		ServerResponse rtData = new ServerResponse();
			try {
				String mainUrl = AppConfig2.apiUrl + "/api.php";
				
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("session"   , UserSession.getSessionKey(context));
				hm.put("api"       , "set_device_ble_sn");
				hm.put("device_id" , device_id);
				hm.put("ble_sn"    , String.valueOf(ble_sn));
				
				String dataText = postHttpWithoutSession(mainUrl, 20000, hm);
				FamyCommonUtil.setLog("setDeviceBleSn : " + dataText);
				
				// On an empty or "ERROR" reply rtData comes back untouched, with no Code or
				// Message, unlike the exception path below, which sets "FAIL".
				if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
					return rtData;				
				
				JSONObject rtObject = new JSONObject(dataText);
				
				String result = rtObject.getString("result");
				
				if (result.equals("OK"))
					rtData.IsOk = true;
				else
					rtData.IsOk = false;
				
				rtData.Code    = rtObject.getString("code");
				rtData.Message = rtObject.getString("message");
				
			} catch (Exception e) {
				rtData.IsOk    = false;
				rtData.Code    = "FAIL";
				rtData.Message = e.getMessage();

				FamyCommonUtil.setLog("setDeviceBleSn Error : " + e.getMessage());
			}
			return rtData;
	}

	static String postHttp(Context context, String apiUrl, int timeout, HashMap<String,String> params) {
			String result = "";
			StringBuilder sbResult = new StringBuilder() ;
			
			try {
                // Mutates the caller's map: session, platform and app_info overwrite any entries
                // with those keys and stay in the map after the call.
                params.put("session", UserSession.getSessionKey(context));
				params.put("platform", UserSession.getPlatform(context));
				params.put("app_info", UserSession.getAppInfo(context));
				
				URL url = new URL(apiUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				if (conn == null) {
					return "";
				}
				
				StringBuilder output = new StringBuilder();;
				
				// api_system is always sent first; a params entry named api_system would be sent a
				// second time.
				output.append(URLEncoder.encode("api_system", "UTF-8")).append("=").append(URLEncoder.encode("CATCHLOCSDK", "UTF-8"));
				
				if (params != null && params.size() > 0)
				{
					for (Map.Entry<String, String> entry: params.entrySet())
					{
						// URLEncoder.encode throws on a null value, so a null entry aborts the
						// whole request and the method returns whatever was read so far, usually
						// "".
						output.append("&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
				}
				
				conn.setConnectTimeout(timeout);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				
				writer.write(output.toString());
				writer.flush();
				writer.close();
				os.close();
				
				// Only HTTP 200 is read; any other status, or any exception, yields an empty
				// string rather than null, which is why callers test for "".
				if (conn.getResponseCode() == 200)
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line = null;
					
					while ((line = reader.readLine()) != null)
					{
						// Every line gets a trailing newline, so even a one-line reply ends in
						// "\n"; callers that compare with equals must allow for it.
						sbResult.append(line + "\n");
					}
					
					reader.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				FamyCommonUtil.setLog("postHttp Exception : " + e.getMessage());
			}
			
			result = sbResult.toString();
			FamyCommonUtil.setLog("postHttp : " + result);
			
			return result;
	}

	/**
	 * Builds the multipart body by hand; every part is framed by "--" plus the boundary and CRLF,
	 * and part values are written as UTF-8 bytes.
	 */
	static String postMultipart(Context context, String urlString, int timeout, HashMap<String,String> params, HashMap<String,String> files) {
		String result = "";
		
		try {
			
			String boundary = "*****";
			
			params.put("session", UserSession.getSessionKey(context));
			params.put("platform", UserSession.getPlatform(context));
			params.put("app_info", UserSession.getAppInfo(context));
			
			URL url = new URL(urlString);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// api_system goes first as its own part, matching the urlencoded senders.
			dos.writeBytes("--" + boundary + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"api_system\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("CATCHLOCSDK");
			dos.writeBytes("\r\n");
			
			if (params != null && params.size() > 0)
			{
				for (Map.Entry<String, String> entry: params.entrySet())
				{
					dos.writeBytes("--" + boundary + "\r\n");
					// Keys go out through writeBytes, which keeps only the low byte of each char,
					// so field names must be ASCII; values below are UTF-8 encoded.
					dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					dos.writeBytes("\r\n");
					byte[] data = entry.getValue().getBytes("UTF-8");
					dos.write(data);
					dos.writeBytes("\r\n");
				}
			}
			
			if (files != null && files.size() > 0)
			{
				for (Map.Entry<String, String> entry: files.entrySet())
                {
					dos.writeBytes("--" + boundary + "\r\n");
					// The filename is the full local path taken from the map value, which is also
					// the path opened below.
					dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\";filename=\"" + entry.getValue() +"\"\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\";filename=\"" + entry.getValue() +"\"\r\n");
					dos.writeBytes("\r\n");
					FileInputStream fis = new FileInputStream(entry.getValue());
					// available() sets the chunk size, so the loop copies at most 1024 bytes per
					// read and stops when a read returns 0 or -1.
					int bytesAvailable = fis.available();
					int maxBufferSize  = 1024;
					int bufferSize     = Math.min(bytesAvailable, maxBufferSize);
					byte[] buffer      = new byte[bufferSize];
					int bytesRead      = fis.read(buffer, 0, bufferSize);
					while (bytesRead > 0)
					{
						dos.write(buffer, 0, bufferSize);
						bytesAvailable = fis.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = fis.read(buffer, 0, bufferSize);
					}
					
					dos.writeBytes("\r\n");
					// The closing boundary is written after each file, so a request with no files
					// has no closing marker, and with several files the later ones follow a
					// closing marker.
					dos.writeBytes("--" + boundary + "--" + "\r\n");
					fis.close();
				}
			}
			
			dos.flush();
			dos.close();
			int responseCode = conn.getResponseCode();
			
			StringBuilder sb = new StringBuilder();
			
			if (responseCode == 200)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String line = null;
				
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				
				reader.close();
				conn.disconnect();
			}
			
			result = sb.toString();
		} catch (Exception e) {
			// Failures only print a stack trace; the caller receives "" just as for a non-200
			// reply.
			e.printStackTrace();
		}
		
		return result;
	}

	static String postHttpWithoutSession(String apiUrl, int timeout, HashMap<String,String> params) {
		String result = "";
		StringBuilder sbResult = new StringBuilder() ;
		
		try {
			URL url = new URL(apiUrl);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			if (conn == null) {
				return "";
			}
			
			StringBuilder output = new StringBuilder();;
			
			output.append(URLEncoder.encode("api_system", "UTF-8")).append("=").append(URLEncoder.encode("CATCHLOCSDK", "UTF-8"));
			
			if (params != null && params.size() > 0)
			{
				for (Map.Entry<String, String> entry: params.entrySet())
				{
					output.append("&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			
			conn.setConnectTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			
			writer.write(output.toString());
			writer.flush();
			writer.close();
			os.close();
			
			if (conn.getResponseCode() == 200)
			{
				// Unlike postHttp, this reader uses the platform default charset instead of naming
				// UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				
				while ((line = reader.readLine()) != null)
				{
					sbResult.append(line + "\n");
				}
				
				reader.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			FamyCommonUtil.setLog("postHttp Error : " + e.getMessage());
		}
		
		result = sbResult.toString();
		
		return result;
	}
	
	public static void addGeofenceInfo(Context context, BeaconScanState gi) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		
		// The flags are stored as 0/1 integers, as SQLite has no boolean type; check_in, check_out
		// and alert_volume map to columns named differently from the local variables.
		int is_scanning = 0;
		if (gi.checkIn) is_scanning = 1;
		int is_boarding = 0;
		if (gi.checkOut) is_boarding = 1;
		int is_connect = 0;
		if (gi.alertVolume) is_connect = 1;
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO geofence ");
		// _id is passed as null so SQLite assigns the row id.
		sb.append("(_id, group_sn, usn, policy_sn, bsn, type, step, device_name, member_name, check_in, check_out, alert_volume, end_date) VALUES "); 
		sb.append("(null, "); 
		sb.append(gi.groupSn).append(", "); 	//  group sn
		sb.append(gi.usn).append(", "); 		//  usn
		sb.append(gi.policySn).append(", "); 	//  policy sn
		sb.append(gi.bsn).append(", "); 		//  bsn
		sb.append("?, ");						//  type
		sb.append(gi.step).append(", "); 		// 	step
		sb.append("?, ");						//  Device Name
		sb.append("?, ");						//  Member Name
		sb.append(is_scanning).append(", "); 		// 	check_in
		sb.append(is_boarding).append(", ");  		//	check_out
		sb.append(is_connect).append(", "); 		// 	alert_volume
		sb.append(gi.endDate).append(");"); 		//  end_date
		
		// text values are bound so quotes in names do not break the statement
		db.execSQL(sb.toString(), new Object[] { gi.type, gi.deviceName, gi.memberName });
	}

	/**
	 * Returns a LabelInfo holding an empty label and zero numbers whenever decryption fails or the
	 * text has fewer than four "/"-separated fields.
	 */
	static LabelInfo parseEncryptedInfo(Context context, String info) {
		LabelInfo li = new LabelInfo();
		
		String decStr = "";
		try {
			decStr = Crypto.decrypt("DECRYPT_KEY_PLACEHOLDER", info);
		} catch (Exception e) {
		}
		
		// If decryption throws, decStr stays "" and splits into one element, which takes the
		// length < 4 branch.
		String[] temp = decStr.split("\\/");
		
		if (temp == null) {
			li.label = "";
			li.type  = 0;
			li.index = 0;
			li.timestamp = 0L;
		} else if (temp.length < 4){
			li.label = "";
			li.type  = 0;
			li.index = 0;
			li.timestamp = 0L;
		} else {
			li.label = temp[0];	
			if (temp[1] == null || temp[2] == null || temp[3] == null) {
				li.label = "";
				li.type  = 0;
				li.index = 0;
				li.timestamp = 0L;
			} else {
				// A non-numeric field throws NumberFormatException here, which is not caught, so
				// the caller receives the exception, not a default LabelInfo.
				li.type  = Integer.parseInt(temp[1]);
				li.index = Integer.parseInt(temp[2]);
				li.timestamp = Long.parseLong(temp[3]);
			}
		}
		
		return li;
	}
	
	public static String certificationSMS(Context context, String phone) {
		try {
 			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("phone", "" + phone);
			String dataText = commApiServer(context, "certification_sms", hm);

			if (dataText == null || dataText.equals("") || dataText.equals("ERROR")) {
				return "" ;
			}
			
			return  dataText;
			
		} catch (Exception e){
			return "";
		}
	}
	
	public static ServerResponse changeMemberPassword(Context context, int usn, String type, String prevPwd, String newPwd) {
		ServerResponse rtData = new ServerResponse();
		
			try {
	 			HashMap<String,String> hm = new HashMap<String,String>();
				hm.put("usn"         , "" + usn);
				hm.put("type"        , "" + type);
				hm.put("user_pwd_prev", "" + prevPwd);
				hm.put("user_pwd_new", "" + newPwd);
				
				String dataText = commApiServer(context, "change_password", hm);
	
				if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
					return rtData;
				
				JSONObject reObj = new JSONObject(dataText);
				
				String result  = reObj.getString("result");
				
				if (result.equals("OK"))
					rtData.IsOk = true;
				else
					rtData.IsOk = false;
				
				rtData.Usn     = reObj.getInt("usn");
				// Code takes the "result" field, not a separate code field, so it holds "OK" or
				// the failure word.
				rtData.Code    = reObj.getString("result");
				rtData.Message = reObj.getString("message");
				
			} catch (Exception e){
				rtData.IsOk    = false;
				rtData.Code    = "FAIL";
				rtData.Message = e.getMessage();
			}
		return rtData;
	}

	public static boolean checkJoinedId(Context context, String token) {
		try {
	 			HashMap<String,String> hm = new HashMap<String,String>();
				hm.put("token"        , "" + token);
				
				String dataText = commApiServer(context, "check_joined_id", hm);
	
				if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
					return false;

				JSONObject reObj = new JSONObject(dataText);
				
				// A reply with no "count" field throws and is reported as false, the same as not
				// joined.
				if(reObj.getInt("count") > 0){
					return true;
				} else {
					return false;
				}
				
			} catch (Exception e){
				return false;
			}
	}

	public static void checkLocalDatabase(Context context) {

	}
	
	public static String[] checkOffTime(Context context, int bsn) {
		String[] offTime = new String[2];
		try {
			HashMap<String,String> hm = new HashMap<String,String>();
			// The bsn argument is sent under the "usn" key.
			hm.put("usn"          , "" + bsn);
			
			String dataText = commApiServer(context, "check_off_time", hm);

			// On failure both entries of the returned array stay null.
			if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
				return offTime;

			JSONObject reObj = new JSONObject(dataText);
			
			offTime[0] = reObj.getString("device_status");
			offTime[1] = reObj.getString("time_status");
			
		} catch (Exception e){
		}

		return offTime;
	}
	
	public static ServerStatus checkServerStatus(Context context) {
			ServerStatus ss = new ServerStatus();
			
			// Network status 0 is treated as offline, so no request is made.
			if (FamyCommonUtil.getNetworkStatus(context) == 0) {
				ss.available = false;
				ss.type = "OFFLINE";
				ss.fromTime = 0L;
				ss.toTime = 0L;
				ss.message =  context.getString(R.string.famy_string_0363);
				return ss;
			}
			
			HashMap<String,String> hm = new HashMap<String,String>();
			String dataText = commApiServer(context, "check_server_status", hm);
			
			// Only "" and "SERVER_FAIL" are mapped to states here; "ERROR" and any reply without
			// the prefix fall through with ss at its defaults.
			if (dataText == null || dataText.equals("")) {
				ss.available = false;
				ss.type = "EMERGENCY";
				ss.fromTime = 0L;
				ss.toTime = 0L;
				ss.message = context.getString(R.string.server_status_emergency);
				return ss;
			}
			
			if (dataText.equals("SERVER_FAIL")) {
				ss.available = false;
				ss.type = "OFFLINE";
				ss.fromTime = 0L;
				ss.toTime = 0L;
				ss.message = context.getString(R.string.famy_string_0362);
				return ss;
			}
				
			 
			
			// A server stop notice must start with the 13-character "SERVER_STOP::" prefix; the
			// JSON after it is parsed, and any other reply returns ss at its defaults.
			if (dataText.length() >= 13) {
				String dataHead = dataText.substring(0, 13);
				
				if (dataHead.equals("SERVER_STOP::")) {
					dataText = dataText.substring(13);
				} else {
					return ss;
				}
			} else {
				return ss;
			}
			
			try {
	            JSONObject reObj = new JSONObject(dataText);
	            
	            String t1 = reObj.getString("status");
	            
	            if (t1.equals("STOP")) {
	            	ss.available = false;
	            } else {
	            	ss.available = true;
	            }
	            
	            ss.type = reObj.getString("type");
	            // from and to arrive in seconds and are scaled to milliseconds for Date
	            // arithmetic.
	            ss.fromTime = reObj.getLong("from") * 1000L;
	            ss.toTime = reObj.getLong("to") * 1000L;
	            
	            long now = new Date().getTime();
	            long term = ss.toTime - ss.fromTime;
	            long fromNow = now - ss.fromTime;
	            long toNow = ss.toTime - now;
	            // Minute counts are truncated toward zero; fromMin is negative before the window
	            // opens and toMin is negative after it closes.
	            int termMin = (int) (term/60000L);
	            int fromMin = (int) (fromNow/60000L);
	            int toMin = (int) (toNow/60000L);
	            
	            if (ss.type.equals("REGULAR"))
	            	ss.message =  context.getString(R.string.server_status_regular, "" + FamyCommonUtil.getDateWeekday(context, ss.fromTime, 0), FamyCommonUtil.setDateToDisp(context, ss.fromTime, 2), FamyCommonUtil.setDateToDisp(context, ss.toTime, 2));
	            else
	            	ss.message =  context.getString(R.string.server_status_emergency);
	            
	            // The timing sentence is added only when both ends of the window are known.
	            if (ss.fromTime > 0 && ss.toTime > 0)
	            	ss.message +=  context.getString(R.string.server_status_time, termMin, fromMin, toMin);
	            
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return ss;
	}

	public static ArrayList<GroupInfo> cloneFamilyGroup(Context context) {
		ArrayList<GroupInfo> orgGi = getFamilyGroup(context);
		ArrayList<GroupInfo> dstGi = new ArrayList<GroupInfo>();
		
		if (orgGi != null && orgGi.size() > 0) {
			// clone() is shallow, so the GroupInfo objects are shared with the original list; the
			// member lists are then copied, but their elements are still shared.
			dstGi = (ArrayList<GroupInfo>) orgGi.clone();
			
			for (int i = 0; i < orgGi.size(); i++) {
				dstGi.get(i).members = (ArrayList) orgGi.get(i).members.clone();
			}
			
			// Reset
			setMyFamilyGroup(context, null, null);
		}
		
		return dstGi;
	}
	
    public static String commApiLocationServer(Context context, String API, HashMap<String,String> params)
    {
		String dataText = "" ;
		
		try {
			String locationUrl = AppConfig2.locationUrl + "/main.php";
			
			params.put("api"    , API) ;

			dataText = postHttp(context, locationUrl, 20000, params);
			FamyCommonUtil.setLog("commApiLocationServer : " + API + "/" + dataText);
			
			if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
				return dataText ;
			
		} catch (Exception e){
			FamyCommonUtil.setLog("commApiServer Exception[" + API + "] : " + e.getMessage());
			// "SERVER_FAIL" is returned only if building the request throws; postHttp's own
			// failures come back as "".
			return "SERVER_FAIL" ;
		}
		
		return dataText ;
    }
    
    public static String commApiServer(Context context, String API, HashMap<String,String> params)
    {
		String dataText = "" ;
		
		try {
			String mainUrl = AppConfig2.apiUrl + "/main.php";
			
			params.put("api"    , API) ;

			dataText = postHttp(context, mainUrl, 20000, params);
			FamyCommonUtil.setLog("commApiServer : " + API + "/" + dataText);
			
			if (dataText == null || dataText.equals("") || dataText.equals("ERROR"))
				return dataText ;
			
		} catch (Exception e){
			FamyCommonUtil.setLog("commApiServer Exception[" + API + "] : " + e.getMessage());
			return "SERVER_FAIL" ;
		}
		
		return dataText ;
    }
	
    public static void deleteMyLocation(Context context, long inDate) {
        SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
        // inDate is concatenated into the SQL; rows with in_date at or before it are removed from
        // both tables.
        db.execSQL("DELETE FROM location WHERE in_date <= " + inDate);
        db.execSQL("DELETE FROM location_log WHERE in_date <= " + inDate);
    }

	public static boolean displayCellTowerLocation(int cellTd, int locationAreaCode, int mobileCountryCode, int mobileNetworkCode) throws IOException
	{
	    URL url = new URL("https://www.google.com/glm/mmap/api");
	
	    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	    connection.setRequestMethod("POST");
	    connection.setDoOutput(true);
	    connection.setDoInput(true);
	    connection.connect();
	
	    WriteData(connection.getOutputStream(), cellTd, locationAreaCode, mobileCountryCode, mobileNetworkCode);
	 
	    //Get Response
	    InputStream is = connection.getInputStream();
	    DataInputStream dataInputStream = new DataInputStream(is);
	 
	    // The first short, byte and int are read in order to reach the status code; code 0 means a
	    // location was returned, and its two ints and string are read but not kept.
	    dataInputStream.readShort();
	    dataInputStream.readByte();
	    int code = dataInputStream.readInt();
	
	    if (code == 0)
	    {
	        dataInputStream.readInt();
	        dataInputStream.readInt();
	        dataInputStream.readUTF();
	
	        return true;
	    }
	    else
	    {
	        return false;
	    }
	}

	public static void execSilentCall(Context context, String callNumber){
		Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:" + callNumber ));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The call starts only when CALL_PHONE is granted; otherwise the method returns without
		// any sign.
		if ( PackageManager.PERMISSION_GRANTED  ==  ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)) {

			context.startActivity(intent);
		}
	}

    public static ArrayList<int[]> getAllNotification(Context context)
    {
        SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
        ArrayList<int[]> result  = new ArrayList<int[]>();

        String query = "SELECT * FROM notification";
        Cursor cursor = db.rawQuery(query, null);
        // getColumnIndex returns -1 for a missing column, and getInt would then fail.
        int usn_index = cursor.getColumnIndex("usn");
        int count_index = cursor.getColumnIndex("count");
        int msg_type_index = cursor.getColumnIndex("msg_type");

        result  = new ArrayList<int[]>();

        while(cursor.moveToNext()) {
            // Each array holds usn, count and msg_type, in that order.
            int[] r = new int[] { cursor.getInt(usn_index), cursor.getInt(count_index), cursor.getInt(msg_type_index) };
            result.add(r);
        }
        cursor.close();

        return result;
    }

    public static ArrayList<ChatMessage> getArrChatting(Context context) {
        // Returns the shared static list itself, which may be null; changes by the caller affect
        // every other reader.
        return cachedItems;
    }

    public static ArrayList<NoticeItem> getArrNotice(Context context) {
        return deviceList;
    }

    private static int loginCount = -1;

}
