package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Map;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import java.util.Iterator;
import android.content.pm.PackageInfo;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.app.Activity;
import android.content.pm.Signature;
import android.util.Base64;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import android.util.JsonWriter;
import java.io.File;
import java.io.StringWriter;
import android.location.Location;

/**
 * 서버 명령 API
 */
/**
 * Static helpers that call the server and update local state. Each server call either returns a
 * result object or null; failures are caught rather than thrown, except in
 * requestLatlongFromGoogle.
 */
// Server calls that send messages and buy items for the family groups.
/**
 * Applies to the whole class; every request method below returns a ServerResponse instead of
 * throwing, because all exceptions are caught inside.
 */
/**
 * Server Class
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {

	private static ArrayList<ShopItem> shopItems;
	private static ArrayList<NoticeItem> noticeList;
	private static ArrayList<GroupInfo> familyGroups;
    /**
     * Static caches shared by the whole process. Setters store the caller's list reference without
     * copying it, so later changes to that list show through here.
     */
	private static ArrayList<GroupInfo> myFamilyGroups;
	private static ArrayList<MemberInfo> deviceMembers;
	private static ArrayList<MessageRecord> familyFunctionList;
	private static ArrayList<NoticeItem> loginPopupList;
	private static ArrayList<NoticeItem> shopEvents;
	private static ArrayList<GeofenceInfo> geofenceList;

	private static SharedPreferences preferences;
	private static ArrayList<RecordItem> memberSettings;
	// 채팅 목록에서 마지막으로 처리한 메시지의 등록 시각
	// 전역 변수
	private static long lastUpdateTime = 0;

	private static int loginCount = -1;

	private static NewsInfo newsInfo = new NewsInfo();
	/**
	 * Static lists shared by every caller in the process; the setters replace the reference.
	 */
	private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<NoticeItem> deviceList;
	private static ArrayList<MemberInfo> gperList;
    private static ArrayList<ShopItem>      extraList;

	public static String GetTextFromURL(Context context, String textUrl) {
		StringBuilder builder = new StringBuilder();
		String result = "";

		try {
			final URL url = new URL(textUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection != null) {
				connection.setConnectTimeout(5 * 1000);
				connection.setUseCaches(false);
				BufferedReader reader;
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					while (true) {
						String line = reader.readLine();
						if (line != null)
							builder.append(line + "\n");
						else
							break;
					}

					reader.close();
				}

				connection.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
		result = builder.toString();
		return result;
	}

	public static ServerResponse InquireMemberLocation(Context mContext, int memberUsn) {
		ServerResponse response = null;
		return response;
	}

	public static FamilyData LoginProcess(Context mContext, boolean isOffline, String phoneNumber) {
		FamilyData familyData = new FamilyData();
		JSONObject jsonObject = new JSONObject();
		preferences = mContext.getSharedPreferences("mypref", 0);

		if (!isOffline) {
			try {
				HashMap<String, String> params = new HashMap<>();
				params.put("usn", "" + preferences.getInt("MEMBER_USN", -1));
				params.put("cert_key", Crypto.encrypt("tmvkzhtkeoqkr", phoneNumber + "||" + (new Date().getTime() / 1000)));
				params.put("type", "");
				String result = commApiServer(mContext, "login_process3", params);

				if (result != null && !result.equals("") && !result.equals("ERROR")) {
					jsonObject = new JSONObject(result);
					if (jsonObject.getString("result").equals("OK")) {
						familyData.IsSuccess = true;
					} else {
						familyData.IsSuccess = false;
					}
				}
			} catch (Exception e) {
				familyData.MyInfo.Usn = -1;
				familyData.MyInfo.GlobalNumber = "";
			}
		}

		try {
			JSONObject myInfoObject;
			if (isOffline) {
				String myinfoStr = PrefsHelper.loadString(mContext, "CACHE_MY_INFO");
				myInfoObject = new JSONObject(myinfoStr);
			} else {
				myInfoObject = jsonObject.getJSONObject("my_info");
				if (familyData.IsSuccess) {
					PrefsHelper.saveString(mContext, "CACHE_MY_INFO", myInfoObject.toString());
				}
			}

			LocationPoint lastLocationObj;
			if (myInfoObject.getString("last_location_crypto") == "") {
				lastLocationObj = new LocationPoint();
			} else {
				lastLocationObj = parseLastLocation(mContext, myInfoObject
						.getString("last_location_crypto"));
			}

			familyData.MyInfo.Platform = myInfoObject.getString("platform");
			familyData.MyInfo.PartnerSn = myInfoObject.getInt("partner_sn");
			familyData.MyInfo.PartnerType = myInfoObject.getString("partner_type");
			familyData.MyInfo.ObjectStatus = myInfoObject.getInt("object_status");
			familyData.MyInfo.AppInfo = myInfoObject.getString("app_info");
			familyData.MyInfo.Usn = myInfoObject.getInt("usn");
			familyData.MyInfo.RegId = myInfoObject.getString("reg_id");
			familyData.MyInfo.ValidDate = myInfoObject.getLong("valid_date") * 1000;
			familyData.MyInfo.Phone = myInfoObject.getString("phone");
			familyData.MyInfo.PhoneGlobal = myInfoObject.getString("phone_global");
			familyData.MyInfo.UserID = myInfoObject.getString("user_id");
			familyData.MyInfo.GlobalNumber = myInfoObject.getString("global_number");
			familyData.MyInfo.Name = myInfoObject.getString("name");
			familyData.MyInfo.Profile = myInfoObject.getString("profile");
			familyData.MyInfo.Sex = myInfoObject.getString("sex");
			familyData.MyInfo.Birth = myInfoObject.getInt("birth");
			familyData.MyInfo.Status = myInfoObject.getString("status");
			familyData.MyInfo.ImgName = myInfoObject.getString("image_name");
			familyData.MyInfo.Path = myInfoObject.getString("path");
			familyData.MyInfo.RegDate = myInfoObject.getLong("reg_date") * 1000;
			familyData.MyInfo.LastLogin = myInfoObject.getLong("last_login") * 1000;
			familyData.MyInfo.LastAccuracy = (float) myInfoObject.getDouble("last_accuracy");
			familyData.MyInfo.LastLatitude = lastLocationObj.latitude;
			familyData.MyInfo.LastLongitude = lastLocationObj.longitude;
			familyData.MyInfo.LastLocationInDate = myInfoObject.getLong("last_location_in_date") * 1000;
			familyData.MyInfo.LastLocationOutDate = myInfoObject.getLong("last_location_out_date") * 1000;
			familyData.MyInfo.LocationInterval = myInfoObject.getInt("location_interval");
			familyData.MyInfo.PremiumRemain = myInfoObject.getInt("premium_remain");
			familyData.MyInfo.Password = myInfoObject.getString("password");
			familyData.MyInfo.VersionCode = myInfoObject.getInt("version_code");
			familyData.MyInfo.Version = myInfoObject.getString("version");
			familyData.MyInfo.Geofence = myInfoObject.getInt("geofence");
			familyData.MyInfo.PinCode = myInfoObject.getString("pin_code");
			familyData.MyInfo.LostStatus = myInfoObject.getInt("lost_status");
			familyData.MyInfo.SosPhone = myInfoObject.getString("sos_phone");
			familyData.MyInfo.LocationDays = 0;
			familyData.MyInfo.LocationHistoryDays = AppConfig2.SERVER_SETTINGS.LOCATION_DAYS_MAX;
			familyData.MyInfo.DeviceSettings = myInfoObject.getString("device_settings");

			if (myInfoObject.getString("device_status").equals("Y")) {
				familyData.MyInfo.DeviceStatus = true;
			} else {
				familyData.MyInfo.DeviceStatus = false;
			}
			// the own device status is always cleared
			familyData.MyInfo.DeviceStatus = false;

			if (myInfoObject.getString("location_status").equals("Y")) {
				familyData.MyInfo.LocationStatus = true;
			} else {
				familyData.MyInfo.LocationStatus = false;
			}

			if (myInfoObject.getString("time_status").equals("Y")) {
				familyData.MyInfo.TimeStatus = true;
			} else {
				familyData.MyInfo.TimeStatus = false;
			}

			if (myInfoObject.getString("location_realtime").equals("Y")) {
				familyData.MyInfo.LocationRealtime = true;
			} else {
				familyData.MyInfo.LocationRealtime = false;
			}

			if (myInfoObject.getString("location_enable").equals("Y")) {
				familyData.MyInfo.LocationEnable = true;
			} else {
				familyData.MyInfo.LocationEnable = false;
			}

			if (familyData.MyInfo.ImgName.length() > 0) {
				String imgUrl = AppConfig2.attachUrl + "/" + familyData.MyInfo.Path + "/" + familyData.MyInfo.ImgName;
				ImageFileDownloader downloader = new ImageFileDownloader(mContext, imgUrl);
				String convertedImageFileName = downloader.convertUrlToFileName(imgUrl);
				familyData.MyInfo.ImgMarker = convertedImageFileName;
			} else {
				familyData.MyInfo.ImgMarker = "";
			}

			if (familyData.MyInfo.Usn > 0) {
				JSONArray groupArray;
				if (isOffline) {
					String groupInfoStr = PrefsHelper.loadString(mContext, "CACHE_GROUP_INFO");
					groupArray = new JSONArray(groupInfoStr);
				} else {
					groupArray = jsonObject.getJSONArray("group_info");
					if (groupArray != null) {
						PrefsHelper.saveString(mContext, "CACHE_GROUP_INFO", groupArray.toString());
					}
				}
				if (groupArray != null) {
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject groupObject = groupArray.getJSONObject(i);
						ArrayList<ItemRecord> deviceList = new ArrayList<>();
						if (!groupObject.isNull("member_item")) {
							JSONArray deviceArray = groupObject.getJSONArray("member_item");
							for (int j = 0; j < deviceArray.length(); j++) {
								JSONObject deviceObject = deviceArray.getJSONObject(j);
								ItemRecord itemRecord = new ItemRecord();
								itemRecord.code = deviceObject.getInt("usn");
								itemRecord.kind = deviceObject.getInt("buy_sn");
								itemRecord.timestamp = deviceObject.getLong("valid_date") * 1000;
								deviceList.add(itemRecord);
							}
						}
						GroupInfo groupRecord = new GroupInfo();
						groupRecord.usn = groupObject.getInt("group_sn");
						groupRecord.name = groupObject.getString("group_name");
						groupRecord.type = groupObject.getInt("mode");
						groupRecord.validDate = groupObject.getString("status");
						groupRecord.count = groupObject.getInt("invite_usn");
						groupRecord.status = groupObject.getInt("master_usn");
						groupRecord.imgPath = groupObject.getString("master_phone");
						groupRecord.provisionStatus = groupObject.getString("master_name");
						groupRecord.provisionValidDate = groupObject.getString("master_image");
						groupRecord.sequence = groupObject.getInt("max_member");
						groupRecord.devices = deviceList;
						groupRecord.members = new ArrayList<>();
						familyData.GroupList.add(groupRecord);
					}
				}

				JSONArray memberArray;
				if (isOffline) {
					String familyInfoCache = PrefsHelper.loadString(mContext, "CACHE_FAMILY_INFO");
					memberArray = new JSONArray(familyInfoCache);
				} else {
					memberArray = jsonObject.getJSONArray("family_info");
					if (memberArray != null) {
						PrefsHelper.saveString(mContext, "CACHE_FAMILY_INFO", memberArray.toString());
					}
				}
				if (memberArray != null) {
					for (int i = 0; i < memberArray.length(); i++) {
						JSONObject memberObject = memberArray.getJSONObject(i);
						lastLocationObj = parseLastLocation(mContext, memberObject.getString("last_location_crypto"));

						MemberInfo memberRecord = new MemberInfo();
						memberRecord.Platform = memberObject.getString("platform");
						memberRecord.PartnerSn = memberObject.getInt("partner_sn");
						memberRecord.Type = memberObject.getString("type");
						memberRecord.Usn = memberObject.getInt("usn");
						memberRecord.GroupSn = memberObject.getInt("group_sn");
						memberRecord.Phone = memberObject.getString("phone");
						memberRecord.PhoneGlobal = memberObject.getString("phone_global");
						memberRecord.UserID = memberObject.getString("user_id");
						memberRecord.Name = memberObject.getString("name");
						memberRecord.Profile = memberObject.getString("profile");
						memberRecord.Password = memberObject.getString("password");
						memberRecord.InviteUsn = memberObject.getInt("invite_usn");
						memberRecord.Mode = memberObject.getInt("mode");
						memberRecord.BleSn = memberObject.getInt("ble_sn");
						memberRecord.BleType = memberObject.getString("ble_type");
						memberRecord.Status = memberObject.getString("status");
						memberRecord.ImgName = memberObject.getString("image_name");
						memberRecord.Path = memberObject.getString("path");
						memberRecord.RegDate = memberObject.getLong("reg_date") * 1000;
						memberRecord.LastLogin = memberObject.getLong("last_login") * 1000;
						memberRecord.LastLatitude = lastLocationObj.latitude;
						memberRecord.LastLongitude = lastLocationObj.longitude;
						memberRecord.LastAccuracy = (float) memberObject.getDouble("last_accuracy");
						memberRecord.LastLocationInDate = memberObject.getLong("last_location_in_date") * 1000;
						memberRecord.LastLocationOutDate = memberObject.getLong("last_location_out_date") * 1000;
						memberRecord.LocationInterval = memberObject.getInt("location_interval");
						memberRecord.LostStatus = memberObject.getInt("lost_status");
						memberRecord.PremiumRemain = memberObject.getInt("premium_remain");
						memberRecord.Version = memberObject.getString("version");
						memberRecord.VersionCode = memberObject.getInt("version_code");

						memberRecord.Geofence = memberObject.getInt("geofence");
						memberRecord.Battery = memberObject.getInt("battery");
						memberRecord.DeviceSettings = memberObject.getString("device_settings");
						memberRecord.ValidDate = memberObject.getLong("valid_date");

						if (memberObject.getString("device_status").equals("Y")) {
							memberRecord.DeviceStatus = true;
						} else {
							memberRecord.DeviceStatus = false;
						}

						if (memberObject.getString("location_status").equals("Y")) {
							memberRecord.LocationStatus = true;
						} else {
							memberRecord.LocationStatus = false;
						}

						if (memberObject.getString("time_status").equals("Y")) {
							memberRecord.TimeStatus = true;
						} else {
							memberRecord.TimeStatus = false;
						}

						if (memberObject.getString("location_realtime").equals("Y")) {
							memberRecord.LocationRealtime = true;
						} else {
							memberRecord.LocationRealtime = false;
						}

						if (memberRecord.ImgName.length() > 0) {
							String imgUrl = AppConfig2.attachUrl + "/" + memberRecord.Path + "/" + memberRecord.ImgName;
							ImageFileDownloader downloader = new ImageFileDownloader(mContext, imgUrl);
							String convertedImageFileName = downloader.convertUrlToFileName(imgUrl);
							memberRecord.ImgMarker = convertedImageFileName;
						} else {
							memberRecord.ImgMarker = "";
						}
						familyData.FamilyList.add(memberRecord);
					}
				}

				if (!jsonObject.isNull("item_info_have")) {
					JSONArray itemArray = jsonObject.getJSONArray("item_info_have");
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject itemObject = itemArray.getJSONObject(i);
						MessageRecord itemRecordHave = new MessageRecord();

						itemRecordHave.groupSn = itemObject.getInt("bsn");
						itemRecordHave.tusn = itemObject.getInt("group_sn");
						itemRecordHave.status = itemObject.getString("group_name");
						itemRecordHave.type = itemObject.getInt("group_usn");
						itemRecordHave.usn = itemObject.getInt("goods_sn");
						itemRecordHave.count = itemObject.getInt("price");
						itemRecordHave.alertVolume = itemObject.getInt("valid_day");
						itemRecordHave.priority = itemObject.getInt("item_sn");
						itemRecordHave.attachName = itemObject.getString("item_name");
						itemRecordHave.message = itemObject.getString("item_desc");
						itemRecordHave.address = itemObject.getString("item_type");
						itemRecordHave.provider = itemObject.getString("buy_type");
						itemRecordHave.regDate = itemObject.getLong("buy_date") * 1000;
						itemRecordHave.logDate = itemObject.getLong("valid_date") * 1000;
						itemRecordHave.textA = itemObject.getString("extra_var_1");
						itemRecordHave.textB = itemObject.getString("extra_var_2");
						itemRecordHave.textC = itemObject.getString("extra_var_3");
						itemRecordHave.textD = itemObject.getString("extra_var_4");
						itemRecordHave.textE = itemObject.getString("extra_var_5");
						itemRecordHave.textF = itemObject.getString("extra_var_6");
						if (itemObject.getString("rebuy").equals("Y")) {
							itemRecordHave.isRead = true;
						} else {
							itemRecordHave.isRead = false;
						}
						if (itemObject.getString("auto_rebuy").equals("Y")) {
							itemRecordHave.isDeleted = true;
						} else {
							itemRecordHave.isDeleted = false;
						}
						if (itemObject.getString("expire").equals("Y")) {
							itemRecordHave.flagA = true;
						} else {
							itemRecordHave.flagA = false;
						}
						familyData.ItemHaveList.add(itemRecordHave);
					}
				}

				if (!jsonObject.isNull("item_info_function")) {
					JSONArray itemArray = jsonObject.getJSONArray("item_info_function");
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject itemObject = itemArray.getJSONObject(i);
						MessageRecord itemRecordFunction = new MessageRecord();

						itemRecordFunction.groupSn = itemObject.getInt("bsn");
						itemRecordFunction.tusn = itemObject.getInt("group_sn");
						itemRecordFunction.status = itemObject.getString("group_name");
						itemRecordFunction.type = itemObject.getInt("group_usn");
						itemRecordFunction.usn = itemObject.getInt("goods_sn");
						itemRecordFunction.count = itemObject.getInt("price");
						itemRecordFunction.alertVolume = itemObject.getInt("valid_day");
						itemRecordFunction.priority = itemObject.getInt("item_sn");
						itemRecordFunction.attachName = itemObject.getString("item_name");
						itemRecordFunction.message = itemObject.getString("item_desc");
						itemRecordFunction.address = itemObject.getString("item_type");
						itemRecordFunction.provider = itemObject.getString("buy_type");
						itemRecordFunction.regDate = itemObject.getLong("buy_date") * 1000;
						itemRecordFunction.logDate = itemObject.getLong("valid_date") * 1000;
						itemRecordFunction.textA = itemObject.getString("extra_var_1");
						itemRecordFunction.textB = itemObject.getString("extra_var_2");
						itemRecordFunction.textC = itemObject.getString("extra_var_3");
						itemRecordFunction.textD = itemObject.getString("extra_var_4");
						itemRecordFunction.textE = itemObject.getString("extra_var_5");
						itemRecordFunction.textF = itemObject.getString("extra_var_6");
						if (itemObject.getString("rebuy").equals("Y")) {
							itemRecordFunction.isRead = true;
						} else {
							itemRecordFunction.isRead = false;
						}
						if (itemObject.getString("auto_rebuy").equals("Y")) {
							itemRecordFunction.isDeleted = true;
						} else {
							itemRecordFunction.isDeleted = false;
						}
						if (itemObject.getString("expire").equals("Y")) {
							itemRecordFunction.flagA = true;
						} else {
							itemRecordFunction.flagA = false;
						}
						familyData.ItemFunctionList.add(itemRecordFunction);
					}
				}

				if (!jsonObject.isNull("item_info_subscription")) {
					JSONArray itemArray = jsonObject.getJSONArray("item_info_subscription");
					// subscription items are read but not stored
					for (int i = 0; i < itemArray.length(); i++) {
					}
				}

				if (!jsonObject.isNull("lost_device_info")) {
					JSONArray lostArray = jsonObject.getJSONArray("lost_device_info");
					for (int i = 0; i < lostArray.length(); i++) {
						JSONObject memberObject = lostArray.getJSONObject(i);
						MemberInfo memberRecord = new MemberInfo();

						memberRecord.Usn = memberObject.getInt("usn");
						memberRecord.Name = memberObject.getString("name");

						memberRecord.GroupSn = memberObject.getInt("group_sn");
						memberRecord.GroupName = memberObject.getString("group_name");

						memberRecord.Mode = memberObject.getInt("mode");
						memberRecord.VersionCode = memberObject.getInt("version_code");
						memberRecord.LostStatus = memberObject.getInt("lost_status");
						memberRecord.ItemBuySn = memberObject.getInt("buy_sn");

						if (memberObject.getString("device_status").equals("Y")) {
							memberRecord.DeviceStatus = true;
						} else {
							memberRecord.DeviceStatus = false;
						}

						if (memberObject.getString("location_status").equals("Y")) {
							memberRecord.LocationStatus = true;
						} else {
							memberRecord.LocationStatus = false;
						}
						familyData.LostDeviceList.add(memberRecord);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return familyData;
	}

	public static int RequestMemberCount(Context mContext, int groupSn) {
		int result = 0;
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("group_sn", "" + groupSn);
			String resultJson = commApiServer(mContext, "request_member_count", params);

			if (resultJson != null && !resultJson.equals("") && !resultJson.equals("ERROR") && resultJson.length() > 0) {
				JSONObject jsonObject = new JSONObject(resultJson);
				result = jsonObject.getInt("member_count");
			}
		} catch (Exception e) {
		}
		return result;

	}

	public static ServerResponse VerifyPhoneNumber(Context context, String phoneNumber, String message) {
		ServerResponse result = new ServerResponse();
		try {
			HashMap<String, String> params = new HashMap<>();
			params.put("phone", Crypto.encrypt("tmvkzhtkeoqkr", phoneNumber));
			params.put("message", "" + message);

			String resultJson = commApiServer(context, "verify_phone_number2", params);

			if (resultJson != null && !resultJson.equals("") && !resultJson.equals("ERROR")) {
				JSONObject resultObject = new JSONObject(resultJson);
				if (resultObject.getString("result").equals("OK")) {
					result.IsOk = true;
				} else {
					result.IsOk = false;
				}

				result.Message = resultObject.getString("cert_key");
			}
		} catch (Exception e) {
			result.IsOk = false;
			result.Message = e.getMessage();
		}

		return result;
	}

	public static void WriteData(OutputStream out, int mode, int usn, int clientUsn, int tcpMode) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(out);
		dataOut.writeShort(0x15);
		dataOut.writeLong(0);
		dataOut.writeUTF("kr");
		dataOut.writeUTF("Android");
		dataOut.writeUTF("1.0");
		dataOut.writeUTF("Web");

		dataOut.writeByte(0x1b);
		dataOut.writeInt(0);
		dataOut.writeInt(0);
		dataOut.writeInt(0x03);
		dataOut.writeUTF("");
		dataOut.writeInt(mode);
		dataOut.writeInt(usn);
		dataOut.writeInt(clientUsn);
		dataOut.writeInt(tcpMode);
		dataOut.writeInt(0);
		dataOut.writeInt(0);
		dataOut.flush();
	}

	static LocationPoint parseLastLocation(Context mContext, String cryptString) {
		LocationPoint lacationeObj = new LocationPoint();

		String decryptedValue = "";
		if (cryptString == null)
			return lacationeObj;

		if (cryptString.equals(""))
			return lacationeObj;

		try {
			decryptedValue = Crypto.decrypt("tmvkzhtkeoqkr", cryptString);
		} catch (Exception e) {

		}

		// decrypted form is "latitude/longitude/time"
		String[] locationData = decryptedValue.split("\\/");
		if (locationData == null || locationData.length < 3) {
			lacationeObj.latitude = 0.0;
			lacationeObj.longitude = 0.0;
			lacationeObj.time = 0;
			return lacationeObj;
		}

		lacationeObj.latitude = Double.parseDouble(locationData[0]);
		lacationeObj.longitude = Double.parseDouble(locationData[1]);
		lacationeObj.time = Long.parseLong(locationData[2]);

		return lacationeObj;
	}
	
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
						// Every line gets a trailing newline; the last one is trimmed off below,
						// so a one-line reply such as "ERROR" or a usn compares as sent.
						sbResult.append(line + "\n");
					}
					
					reader.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				FamyCommonUtil.setLog("postHttp Exception : " + e.getMessage());
			}
			
			result = sbResult.toString().trim();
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
		if (gi.isScanning) is_scanning = 1;
		int is_boarding = 0;
		if (gi.isGeofenceReady) is_boarding = 1;
		int is_connect = 0;
		if (gi.isConnected) is_connect = 1;
		
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO geofence ");
		// _id is passed as null so SQLite assigns the row id.
		sb.append("(_id, group_sn, usn, policy_sn, bsn, type, step, device_name, member_name, check_in, check_out, alert_volume, end_date) VALUES "); 
		sb.append("(null, "); 
		sb.append(gi.major).append(", "); 	//  group sn
		sb.append(gi.minor).append(", "); 		//  usn
		sb.append(gi.txPower).append(", "); 	//  policy sn
		sb.append(gi.rssi).append(", "); 		//  bsn
		sb.append("?, ");						//  type
		sb.append(gi.retryCount).append(", "); 		// 	step
		sb.append("?, ");						//  Device Name
		sb.append("?, ");						//  Member Name
		sb.append(is_scanning).append(", "); 		// 	check_in
		sb.append(is_boarding).append(", ");  		//	check_out
		sb.append(is_connect).append(", "); 		// 	alert_volume
		sb.append(gi.lastSeenTime).append(");"); 		//  end_date
		
		// text values are bound so quotes in names do not break the statement
		db.execSQL(sb.toString(), new Object[] { gi.deviceAddress, gi.beaconName, gi.beaconUuid });
	}

	/**
	 * Returns a LabelInfo holding an empty label and zero numbers whenever decryption fails or the
	 * text has fewer than four "/"-separated fields.
	 */
	static LabelInfo parseEncryptedInfo(Context context, String info) {
		LabelInfo li = new LabelInfo();
		
		String decStr = "";
		try {
			decStr = Crypto.decrypt("tmvkzhtkeoqkr", info);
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
				
				if (result.equals("OK")) {
					UserSession.RefreshSession(context, "UPDATE");
					rtData.IsOk = true;
				} else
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

	public static ServerResponse getAutoRebuy(Context c, int bsn) {
		ServerResponse responseData = new ServerResponse();

		responseData.Code = "OK";
		responseData.Message = "";

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("ble_sn", bsn + "");
			String jsonResponse = commApiServer(c, "get_auto_rebuy", param);

			// An empty, null or "ERROR" response leaves Code "OK" and Message "", with IsOk at its
			// default.
			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else {
				JSONObject resObject = new JSONObject(jsonResponse);

				if ("SUCCESS".equals(resObject.getString("result"))) {
					if ("Y".equals(resObject.getString("auto_rebuy"))) {
						responseData.IsOk = true;
						// The price goes back in Message. When auto rebuy is off, Message is "0".
						responseData.Message = resObject.getString("price");
					} else {
						responseData.IsOk = false;
						responseData.Message = "0";
					}
				} else {
					responseData.IsOk = false;
				}
			}
		} catch (Exception e) {
		}

		return responseData;
	}

	public static BleDeviceInfo getBleDeviceInfo(Context c, int usn) {
		BleDeviceInfo responseData = new BleDeviceInfo();

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			String jsonResponse = commApiServer(c, "get_ble_device_info", param);

			// An empty, null or "ERROR" response, or any parse failure, returns an object with
			// only its default field values.
			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else {
				JSONObject resObject = new JSONObject(jsonResponse);

				responseData.id = resObject.getInt("bsn");
				responseData.name = resObject.getString("name");
				responseData.type = resObject.getString("type");
				responseData.ownUsn = resObject.getInt("own_usn");
			}
		} catch (Exception e) {
		}

		return responseData;
	}

	public static BleDeviceInfo getBleDeviceInfo(Context c, int bid, String deviceSn) {
		BleDeviceInfo responseData = new BleDeviceInfo();

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("bsn", bid + "");
			param.put("type", deviceSn + "");
			String jsonResponse = commApiServer(c, "get_ble_device_info", param);

			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else {
				JSONObject resObject = new JSONObject(jsonResponse);

				responseData.id = resObject.getInt("bsn");
				responseData.name = resObject.getString("name");
				// deviceSn is filled from the same "bsn" field as id.
				responseData.deviceSn = resObject.getInt("bsn");
				responseData.type = resObject.getString("type");
				responseData.password = resObject.getString("password");
				responseData.groupCount = resObject.getInt("group_count");
				responseData.ownUsn = resObject.getInt("own_usn");
			}
		} catch (Exception e) {
		}

		return responseData;
	}

	public static ArrayList<ModifyRebuyTask> getBleStaticInfo(Context c, HashMap<String, BleDeviceInfo> device_list) {
		ArrayList<ModifyRebuyTask> list = new ArrayList<ModifyRebuyTask>();

		try {
			// 비콘 리스트 작성
			JSONArray  beacon_list = new JSONArray();
			String     temp        = "";

			if (device_list != null && device_list.size() > 0) {
				int idx = 0;

				Iterator iterator = device_list.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry me = (Map.Entry)iterator.next();

					JSONObject rowData = new JSONObject();
					rowData.put("BeaconSn", ((BleDeviceInfo)me.getValue()).id);
					rowData.put("Type",     ((BleDeviceInfo)me.getValue()).type);
					rowData.put("Battery",  ((BleDeviceInfo)me.getValue()).flags);
					rowData.put("IsSOS",    ((BleDeviceInfo)me.getValue()).firstBit);
					// The average is rssiSum or powerSum divided by count, for example 300 /
					// 4 = 75. Each entry needs a count above zero. Any exception in the
					// block ends in the catch, and the method returns whatever the list holds at
					// that point.
					rowData.put("Rssi",     ((BleDeviceInfo)me.getValue()).rssiSum  / ((BleDeviceInfo)me.getValue()).count);
					rowData.put("Power",    ((BleDeviceInfo)me.getValue()).powerSum / ((BleDeviceInfo)me.getValue()).count);

					beacon_list.put(idx++, rowData);
				}

				temp = beacon_list.toString();
			}



			HashMap<String, String> param = new HashMap<String, String>();
			// When device_list is null or empty, temp stays "" and the request is still sent with
			// an empty beacon_list.
			param.put("beacon_list", temp+"");
			String jsonResponse = commApiServer(c, "get_ble_stable_info", param);

			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse) || jsonResponse.isEmpty()) {
			} else {
				JSONArray resArray = new JSONArray(jsonResponse);
				JSONObject resObjectStatic = null;

				for (int i = 0; i < resArray.length(); i++) {
					resObjectStatic = resArray.getJSONObject(i);

					ModifyRebuyTask rowData = new ModifyRebuyTask();
					rowData.deviceSn = resObjectStatic.getInt("device_sn");
					rowData.deviceName = resObjectStatic.getString("device_name");
					rowData.provider = resObjectStatic.getString("provider");
					rowData.accuracy = (float)resObjectStatic.getDouble("accuracy");
					rowData.latitude = resObjectStatic.getDouble("latitude");
					rowData.longitude = resObjectStatic.getDouble("longitude");
					rowData.floorInfo = resObjectStatic.getString("floor_info");
					rowData.poiName = resObjectStatic.getString("POI_name");
					rowData.poiType = resObjectStatic.getString("POI_type");
					rowData.desc = resObjectStatic.getString("desc");
					list.add(rowData);
				}
			}
		} catch (Exception e) {
		}

		return list;
	}

	public static LocationInfo getBleStaticLocation(Context c, HashMap<String, BleDeviceInfo> device_list) {
		LocationInfo locationInfo = null;

		try {
			// 비콘 리스트 작성
			JSONArray beacon_list = new JSONArray();

			// Unlike getBleStaticInfo, no request is sent for an empty or null map, and the method
			// returns null.
			if (device_list != null && device_list.size() > 0) {
				int idx = 0;

				Iterator iterator = device_list.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry me = (Map.Entry)iterator.next();

					JSONObject rowData = new JSONObject();
					rowData.put("BeaconSn", ((BleDeviceInfo)me.getValue()).id);
					rowData.put("Type",     ((BleDeviceInfo)me.getValue()).type);
					rowData.put("Battery",  ((BleDeviceInfo)me.getValue()).flags);
					rowData.put("IsSOS",    ((BleDeviceInfo)me.getValue()).firstBit);
					rowData.put("Rssi",     ((BleDeviceInfo)me.getValue()).rssiSum  / ((BleDeviceInfo)me.getValue()).count);
					rowData.put("Power",    ((BleDeviceInfo)me.getValue()).powerSum / ((BleDeviceInfo)me.getValue()).count);

					beacon_list.put(idx++, rowData);
				}

				String temp = beacon_list.toString();

				HashMap<String, String> param = new HashMap<String, String>();
				param.put("beacon_list", temp+"");
				String jsonResponse = commApiServer(c, "get_ble_stable_location", param);

				if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse) || jsonResponse.isEmpty()) {
				} else {
					JSONObject resObjectStatic = new JSONObject(jsonResponse);

					// The location is read from the "crypto" field through parseLastLocation, not
					// from plain latitude and longitude fields.
					LocationPoint location   = parseLastLocation(c, resObjectStatic.getString("crypto"));
					// All four timestamps are the device's current time, because the response
					// gives no time of its own.
					long          regDateMsec = new Date().getTime();

					locationInfo = new LocationInfo("LOCATION",
							resObjectStatic.getInt("device_sn"),
							0,
							location.latitude,
							location.longitude,
							(float)resObjectStatic.getDouble("accuracy"),
							"B" + resObjectStatic.getInt("device_sn"),
							regDateMsec,
							regDateMsec,
							regDateMsec,
							regDateMsec,
							resObjectStatic.getString("poi_info"), // POI 안내
							0
					);
				}
			}
		} catch (Exception e) {
		}

		// This is null when no request was made, the response was empty or "ERROR", or parsing
		// failed.
		return locationInfo;
	}

	public static CellTowerLocation getCelltowerLocation(Context c, int cellId, int cellLac, int cellMcc, int cellMnc) {
		CellTowerLocation responseData = new CellTowerLocation();

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("cell_id", cellId + "");
			param.put("cell_lac", cellLac + "");
			param.put("cell_mcc", cellMcc + "");
			param.put("cell_mnc", cellMnc + "");
			String jsonResponse = commApiServer(c, "get_celltower_info", param);

			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else {
				JSONObject resObject = new JSONObject(jsonResponse);

				responseData.cellId = resObject.getInt("cell_id");
				responseData.cellLac = resObject.getInt("cell_lac");
				responseData.cellMcc = resObject.getInt("cell_mcc");
				responseData.cellMnc = resObject.getInt("cell_mnc");
				responseData.cellType = resObject.getInt("cell_type");
				responseData.weight = resObject.getInt("weight");
				responseData.latitude = resObject.getDouble("latitude");
				responseData.longitude = resObject.getDouble("longitude");
				// The server sends seconds and the app uses milliseconds, for example 1700000000
				// becomes 1700000000000.
				responseData.regDate = resObject.getLong("reg_date") * 1000;
				responseData.lastDate = resObject.getLong("last_date") * 1000;
			}
		} catch (Exception e) {
		}

		return responseData;
	}

	public static ArrayList<ShopItem2> getChargeList(Context c, String paymentGroup, int pageIndex) {
		ArrayList<ShopItem2> list = new ArrayList<ShopItem2>();

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", UserSession.getUsn(c) + "");
			param.put("charge_type", paymentGroup + "");
			// limit carries pageIndex, and the page size is fixed at 31 rows.
			param.put("limit", pageIndex + "");
			param.put("page_size", "31");
			String jsonResponse = commApiServer(c, "get_member_charge", param);

			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else if (jsonResponse != null && jsonResponse.length() > 0) {
				JSONArray resArray = new JSONArray(jsonResponse);
				JSONObject resObject = null;

				for (int i = 0; i < resArray.length(); i++){
					resObject = resArray.getJSONObject(i);

					ShopItem2 rowData = new ShopItem2();
					rowData.heartCount = resObject.getInt("amount");
					rowData.priceText = resObject.getString("payment");
					rowData.balance = resObject.getInt("balance");
					// reg_date is changed from seconds to milliseconds, the same as in the cell
					// tower lookup.
					rowData.buyDate = resObject.getLong("reg_date") * 1000;
					list.add(rowData);
				}
			}
		} catch (Exception e) {
		}

		return list;
	}

	public static ArrayList<ShopItem2> getChargeProductList(Context c, String platform) {
		ArrayList<ShopItem2> list = new ArrayList<ShopItem2>();

		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", UserSession.getUsn(c) + "");
			param.put("platform", platform + "");
			String jsonResponse = commApiServer(c, "get_charge_product", param);

			if (jsonResponse == null || "".equals(jsonResponse) || "ERROR".equals(jsonResponse)) {
			} else if (jsonResponse != null && jsonResponse.length() > 0) {
				JSONArray resArray = new JSONArray(jsonResponse);
				JSONObject resObject = null;

				for (int i = 0; i < resArray.length(); i++){
					resObject = resArray.getJSONObject(i);

					ShopItem2 rowData = new ShopItem2();
					rowData.itemCode = resObject.getString("billing_id");
					rowData.heartCount = resObject.getInt("amount");
					rowData.bonusAmount = resObject.getInt("bonus");
					rowData.priceKrw = resObject.getInt("price");
					rowData.discountRate = resObject.getInt("discount_rate");
					// priceText holds the price as text, so lists that read priceText show the price.
					rowData.priceText = rowData.priceKrw + "";
					list.add(rowData);
				}
			}
		} catch (Exception e) {
			FamyCommonUtil.setLog("getGoodsList error : " + e.getMessage() + "/" + e.toString());
		}

		return list;
	}

	public static ArrayList<ChatMessage> getChattingData(Context c, int roomDiv, int warnGroupSn,
	                                                     int sUsn, int rUsn, ArrayList<MemberInfo> memberList,
	                                                     int limitCount, String warnDiv) {

		ArrayList<ChatMessage> messageList   = new ArrayList<ChatMessage>();
		SQLiteDatabase         db;
		Cursor                 cur;
		String                 selectName    = "left";
		int                    baseBubbleImg = R.drawable.bg_chat_base;
		int                    imgBackground = R.drawable.bg_chat_base;
		String                 chatColor     = "#313131";
		String                 headerDate    = null;

		db = FamilyDatabaseHelper.getInstance(c).getWritableDatabase();

		if (roomDiv == 0) {
			// In "LIMIT offset, count", limitCount is the number of rows to skip. Each call
			// returns at most 51 rows, for example limitCount 51 gives rows 52 to 102.
			cur = db.rawQuery("SELECT * FROM message WHERE (type = 50002 OR type = 30001) ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
		} else if (roomDiv == 30001) {
			cur = db.rawQuery("SELECT * FROM message WHERE (type = 30001) ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
		} else if (roomDiv == 50002) {
			cur = db.rawQuery("SELECT * FROM message WHERE (type = 50002) ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
		} else if (roomDiv == 18001) {
			String whereTarget = "(type = 18001 OR type = 18002 OR type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";

			if (warnDiv.equals("ALL")) {
				whereTarget = "(type = 18001 OR type = 18002 OR type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else if (warnDiv.equals("CHAT")) {
				whereTarget = "(type = 18001 OR type = 18002)";
			} else if (warnDiv.equals("LOCATION")) {
				whereTarget = "(type = 19001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else {
				whereTarget = "(type = 18001 OR type = 18002 OR type = 19001)";
			}

			cur = db.rawQuery("SELECT * FROM message WHERE group_sn = " + warnGroupSn  + " AND " + whereTarget + " ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
		} else {
			String whereTarget = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";

			if (warnDiv.equals("ALL")) {
				whereTarget = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
			} else if (warnDiv.equals("CHAT")) {
				whereTarget = "(type = 10001)";
			} else if (warnDiv.equals("LOCATION")) {
				whereTarget = "(type = 13001 OR type = 14001 OR type = 50007 OR type = 50008 OR type = 50009)";
			} else {
				whereTarget = "(type = 10001 OR type = 13001 OR type = 14001 OR type = 15001 OR type = 16001)";
			}

			cur = db.rawQuery("SELECT * FROM message WHERE group_sn = " + warnGroupSn  + " AND " + whereTarget + " AND usn = " + sUsn + " AND tusn = " + rUsn + " ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
		}

		int usnIndex        = cur.getColumnIndex("usn");
		int tusnIndex       = cur.getColumnIndex("tusn");
		int typeIndex       = cur.getColumnIndex("type");
		int actionIndex     = cur.getColumnIndex("action");
		int attachNameIndex = cur.getColumnIndex("attach_name");
		int messageIndex    = cur.getColumnIndex("message");
		int regDateIndex    = cur.getColumnIndex("reg_date");
		int latitudeIndex   = cur.getColumnIndex("latitude");
		int longitudeIndex  = cur.getColumnIndex("longitude");

		boolean checkNoticeDate = false;

		// lastUpdateTime is static, so it keeps its value between calls. The first call seeds it
		// with the current time, and each later page keeps comparing dates from the last row the
		// previous page handled.
		if (lastUpdateTime == 0) lastUpdateTime = new Date().getTime();

		while(cur.moveToNext()) {
			if (cur.getInt(actionIndex) == 20001) {
				// 보내는 사람 = 나
				selectName = "right";
			} else {
				selectName = "left";
			}

			if (cur.getInt(typeIndex) == 13001 || cur.getInt(typeIndex) == 14001 || cur.getInt(typeIndex) == 19001) {
				// Only type 18002 uses the warning bubble and white text. Every other type uses
				// the normal bubble with dark text, chosen by direction.
				baseBubbleImg = (cur.getInt(actionIndex) == 20001) ? R.drawable.bg_chat_me : R.drawable.bg_chat_base;
				chatColor = "#313131";
			} else if (cur.getInt(typeIndex) == 15001 || cur.getInt(typeIndex) == 16001) {
				baseBubbleImg = (cur.getInt(actionIndex) == 20001) ? R.drawable.bg_chat_me : R.drawable.bg_chat_base;
				chatColor = "#313131";
			} else if (cur.getInt(typeIndex) == 18002) {
				baseBubbleImg = (cur.getInt(actionIndex) == 20001) ? R.drawable.bg_chat_warning_me : R.drawable.bg_chat_warning;
				chatColor = "#ffffff";
			} else {
				baseBubbleImg = (cur.getInt(actionIndex) == 20001) ? R.drawable.bg_chat_me : R.drawable.bg_chat_base;
				chatColor = "#313131";
			}

			imgBackground = baseBubbleImg;

			if (cur.getLong(regDateIndex) > 0) {
				// 날짜 비교에는 앞 8자리만 사용하고, 날짜가 바뀌면 이전 메시지의 날짜를 헤더로 표시한다.
				checkNoticeDate = false;

				// Rows arrive newest first, so the previous time is the newer neighbour. Only the
				// first 8 characters of setDateToDisp are compared, so that text must be at least
				// 8 characters long. When the day changes, the header carries the newer row's
				// date, not the current row's.
				String currentDate = FamyCommonUtil.setDateToDisp(c, cur.getLong(regDateIndex)).substring(0, 8);
				String prevDate = FamyCommonUtil.setDateToDisp(c, lastUpdateTime).substring(0, 8);
				if (!currentDate.equals(prevDate)) checkNoticeDate = true;

				if (checkNoticeDate) {
					headerDate = FamyCommonUtil.setDateToDisp(c, lastUpdateTime, 1);
				} else {
					headerDate = null;
				}

				// Rows with reg_date 0 or less skip this block. They leave lastUpdateTime
				// unchanged and reuse the headerDate from the last dated row.
				lastUpdateTime = cur.getLong(regDateIndex);
			}

			String targetName = "";
			String targetImgName = "";
			String profilePicturePath = "";
			String messageText = "";
			String status = "C";
			float accuracy = 0;
			double latitude = 0;
			double longitude = 0;
			String address = "";
			long location_date = 0;
			String groupType = "NORMAL";
			// Action 20001 marks the row as sent by this user, so the sender details come from the
			// session rather than the row.
			if (cur.getInt(actionIndex) == 20001) {
				// 보내는 사람 = 나
				targetName = UserSession.getMyInfo(c).Name;
				targetImgName = UserSession.getMyInfo(c).ImgName;
				profilePicturePath = UserSession.getMyInfo(c).Path;
				messageText = cur.getString(messageIndex);
				latitude = cur.getDouble(latitudeIndex);
				longitude = cur.getDouble(longitudeIndex);
				groupType = "NORMAL";
			} else if (cur.getInt(typeIndex) == 50002) {
				// 메시지 본문이 JSON 으로 저장되어 있다.
				try {
					JSONObject rowData = new JSONObject(cur.getString(messageIndex));

					targetName = rowData.getString("name");
					targetImgName = rowData.getString("img_name");
					messageText = rowData.getString("message");
					accuracy = (float)rowData.getDouble("accuracy");
					latitude = rowData.getDouble("latitude");
					longitude = rowData.getDouble("longitude");
					profilePicturePath = rowData.getString("path");
					status = rowData.getString("status");
					address = rowData.getString("address");
					location_date = rowData.getLong("location_date");
					// This overwrites the parameter. Rows after a 50002 message carry that
					// message's group_sn unless another 50002 row replaces it.
					warnGroupSn = rowData.getInt("group_sn");
					groupType = "NORMAL";
				} catch (JSONException e) {
					e.printStackTrace();
					groupType = "NORMAL";
				}
			} else {
				messageText = cur.getString(messageIndex);

				// 멤버 목록에서 상대방 정보를 찾는다.
				if (memberList != null && memberList.size() > 0) {
					for (int i2 = 0; i2 < memberList.size(); i2++) {
						// Every member is checked, so if two members share the Usn, the last one
						// in the list supplies the name and picture.
						if (memberList.get(i2).Usn == cur.getInt(tusnIndex)) {
								targetName = memberList.get(i2).Name;
								targetImgName = memberList.get(i2).ImgName;
								profilePicturePath = memberList.get(i2).Path;
								groupType = memberList.get(i2).Type;
						}
					}
				}
				latitude = cur.getDouble(latitudeIndex);
				longitude = cur.getDouble(longitudeIndex);
			}

			messageList.add(
					new ChatMessage(
							cur.getInt(typeIndex),
							selectName,
							groupType,
							"#e7e7e7",
							"#8c8c8c",
							chatColor,
							imgBackground,
							headerDate,
							warnGroupSn,
							cur.getInt(usnIndex),
							cur.getInt(tusnIndex),
							targetName,
							targetImgName,
							cur.getString(attachNameIndex),
							profilePicturePath,
							messageText,
							cur.getLong(regDateIndex),
							false,
							accuracy,
							latitude,
							longitude,
							address,
							location_date,
							status
					));
		}

		cur.close();
		return messageList;
	}

	public static int getContactCount(Context c) {
		Cursor cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// This counts phone-number rows, not people. A contact with two numbers counts twice.
		int checkCount = cur.getCount();

		cur.close();
		return checkCount;
	}

	public static ArrayList<ContactItem> getContactList(Context c, String queryStr, int limitCount) {
		ArrayList<ContactItem> contactItemList = new ArrayList<ContactItem>();

		FamilyDatabaseHelper.getInstance(c).getWritableDatabase();
		String displayName = "";
		String phoneNumber = "";

		Cursor cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		// 전화번호 연락처를 요청할 컬럼을 준비한다.
		int displayNameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		int phoneNumberIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		int checkCount = 0;
		boolean isChecked = false;
		// moveToPosition(limitCount - 1) leaves the cursor just before row limitCount, so the next
		// moveToNext lands on it. With 0, the cursor stays before the first row.
		if (limitCount > 0) cur.moveToPosition(limitCount - 1);

		// At most 41 matching contacts are returned. Rows that do not match are skipped and do not
		// count toward the 41.
		while (cur.moveToNext() && checkCount < 41) {
			displayName = cur.getString(displayNameIndex);
			isChecked = false;
			// A null or blank query accepts every row.
			if (queryStr == null || "".equals(queryStr.trim())) {
				isChecked = true;
			} else {
                String convertedNumber = FamyCommonUtil.setPhoneNumber(cur.getString(phoneNumberIndex));
                // The query is matched against the initial-sound form of "name number", so it can
                // hit either the name or the number.
                String convertedNumber2 = HangulUtil.getHangulInitialSound(displayName + " " + convertedNumber, queryStr);

				if (convertedNumber2.indexOf(queryStr) >= 0) isChecked = true;
			}

			if (isChecked) {
				phoneNumber = cur.getString(phoneNumberIndex);
				contactItemList.add(new ContactItem(0, 0, displayName, phoneNumber, 0, false, "", "", "", false, true));
				checkCount++;
			}
		}

		cur.close();
		return contactItemList;
	}

	public static ArrayList<ContactItem> getContactRecommendList(Context c) {
		ArrayList<ContactItem> contactItemList = new ArrayList<ContactItem>();

		String   queryGroupColumns[] = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE,
		};
		// Only groups that are not deleted and are visible are searched, by title substring.
		String queryGroupFilter = ContactsContract.Groups.DELETED + " = 0 " +
				" AND " + ContactsContract.Groups.GROUP_VISIBLE + " = 1 " +
				" AND ( " +
				ContactsContract.Groups.TITLE + " LIKE '%" + c.getString(R.string.ApiComm_0) + "%' OR " +
				ContactsContract.Groups.TITLE + " LIKE '%" + c.getString(R.string.ApiComm_1) + "%' OR " +
				ContactsContract.Groups.TITLE + " LIKE '%" + c.getString(R.string.ApiComm_2) + "%' " +
				")";

		Cursor cur = c.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
				queryGroupColumns, queryGroupFilter,
				null, ContactsContract.Groups.TITLE + " COLLATE LOCALIZED ASC");
		int checkCount = 0;

		int displayGroupSnIndex   = cur.getColumnIndex(ContactsContract.Groups._ID);
		String queryGroupSnFilter = "";
		String displayGroupSn     = "";

		while (cur.moveToNext()) {
			displayGroupSn = cur.getString(displayGroupSnIndex);
			// This builds "GROUP_ROW_ID = a OR GROUP_ROW_ID = b ..." from every group whose title
			// matched one of the three strings.
			if (checkCount == 0) {
				queryGroupSnFilter = GroupMembership.GROUP_ROW_ID + " = " + displayGroupSn;
			} else {
				queryGroupSnFilter += " OR " + GroupMembership.GROUP_ROW_ID + " = " + displayGroupSn;
			}

			checkCount++;
		}

		String displayContactIdQueryList = "";

		// 해당 그룹에 속한 연락처가 있을 때만 그룹 멤버를 조회한다.
		if (!queryGroupSnFilter.equals("")) {
			queryGroupSnFilter = " AND (" + queryGroupSnFilter + ")";

			String queryColumns[] = new String[] {
					Data.DISPLAY_NAME,
					GroupMembership.GROUP_ROW_ID,
					GroupMembership.GROUP_ROW_ID,
					GroupMembership.CONTACT_ID
			};

			String queryWhere = ContactsContract.Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "'" + queryGroupSnFilter;

			cur = c.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					queryColumns,
					queryWhere, null, null);

			int displayContactIdIndex = cur.getColumnIndex(GroupMembership.CONTACT_ID);
			int displayNameIndex      = cur.getColumnIndex(GroupMembership.GROUP_ROW_ID);
			while (cur.moveToNext()) {
				String displayContactId = cur.getString(displayContactIdIndex);
				cur.getString(displayNameIndex);
				// Each term starts with " OR ", so the list can be added straight after the last
				// name LIKE term in queryWhere2.
				displayContactIdQueryList += " OR " + GroupMembership.CONTACT_ID + " = " + displayContactId;
			}
		}

		String queryColumns2[] = new String[] {
				GroupMembership.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		// A contact is kept if its name contains any of the six strings or it belongs to a
		// matching group. A contact with several numbers appears once per number.
		String queryWhere2 = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_3) + "%' OR " +
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_4) + "%' OR " +
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_5) + "%' OR " +
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_6) + "%' OR " +
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_7) + "%' OR " +
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%" + c.getString(R.string.ApiComm_8) + "%'" + displayContactIdQueryList;

		String displayName   = "";
		String phoneNumber   = "";
		int displayNameColIndex;
		int phoneNumberColIndex;

		cur = c.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, queryColumns2, queryWhere2,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// 전화번호 연락처를 요청할 컬럼을 준비한다.
		displayNameColIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		phoneNumberColIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

		// 친구 추천 리스트에 기본적인 데이터를 세팅한다.
		while (cur.moveToNext()) {
			displayName = cur.getString(displayNameColIndex);
			phoneNumber = cur.getString(phoneNumberColIndex);

			contactItemList.add(new ContactItem(0, 0, displayName, phoneNumber, 0, false, "", "", "", false, true));
		}

		cur.close();
		return contactItemList;
	}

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
								// This relies on the static preferences field, which
								// getFamilyInfo, LoginProcess or setNewsInfo assigns. If that has not run yet, the exception is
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
	public static ArrayList<MessageRecord> getFamilyFunctionList(Context context) {

		return familyFunctionList;

	}

	public static ArrayList<GroupInfo> getFamilyGroup(Context context) {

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
					LocationPoint cryptoResult = parseLastLocation(context, jObject.getString("last_location_crypto"));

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

	public static MessageRecord getFunctionInfo(Context context, String tId, int category, int functionType) {

		MessageRecord room = null;

		ArrayList<MessageRecord> familyFunc = getFamilyFunctionList(context);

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
					if (familyFunc.get(i).usn == category) {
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
			callerData.major = cursor.getInt(groupSnIndex);
			callerData.minor = cursor.getInt(usnIndex);
			callerData.txPower = cursor.getInt(policySnIndex);
			callerData.rssi = cursor.getInt(bsnIndex);
			callerData.deviceAddress = cursor.getString(beaconTypeIndex);
			callerData.retryCount = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.beaconUuid = cursor.getString(memberNameIndex);
			callerData.lastSeenTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.isScanning = false;
			} else {
				callerData.isScanning = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.isGeofenceReady = false;
			} else {
				callerData.isGeofenceReady = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.isConnected = false;
			} else {
				callerData.isConnected = true;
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
			callerData.major = cursor.getInt(groupSnIndex);
			callerData.minor = cursor.getInt(usnIndex);
			callerData.txPower = cursor.getInt(policySnIndex);
			callerData.rssi = cursor.getInt(bsnIndex);
			callerData.deviceAddress = cursor.getString(beaconTypeIndex);
			callerData.retryCount = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.beaconUuid = cursor.getString(memberNameIndex);
			callerData.lastSeenTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.isScanning = false;
			} else {
				callerData.isScanning = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.isGeofenceReady = false;
			} else {
				callerData.isGeofenceReady = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.isConnected = false;
			} else {
				callerData.isConnected = true;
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

			callerData.major = cursor.getInt(groupSnIndex);
			callerData.minor = cursor.getInt(usnIndex);
			callerData.txPower = cursor.getInt(policySnIndex);
			callerData.rssi = cursor.getInt(bsnIndex);
			callerData.deviceAddress = cursor.getString(beaconTypeIndex);
			callerData.retryCount = cursor.getInt(beaconStepIndex);
			callerData.beaconName = cursor.getString(beaconNameIndex);
			callerData.beaconUuid = cursor.getString(memberNameIndex);
			callerData.retryCount = cursor.getInt(beaconStepIndex);
			callerData.lastSeenTime = cursor.getLong(endDateIndex);

			if (cursor.getInt(checkInIndex) == 0) {
				callerData.isScanning = false;
			} else {
				callerData.isScanning = true;
			}

			if (cursor.getInt(checkOutIndex) == 0) {
				callerData.isGeofenceReady = false;
			} else {
				callerData.isGeofenceReady = true;
			}

			if (cursor.getInt(alertVolumeIndex) == 0) {
				callerData.isConnected = false;
			} else {
				callerData.isConnected = true;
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
	
	public static ArrayList<ShopItem> getGoodsList(Context context, int goodsSn, String goodsType) {
		// The goods list is fetched once and kept in a static cache; an empty result is treated as
		// missing, so the next call fetches again.
		if(shopItems==null || shopItems.size()==0) {
			shopItems = new ArrayList<ShopItem>();
			try {
				int serverVersion = 0;
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					serverVersion = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("version", ""+serverVersion);
				// The request always asks for every item (goods_sn 0, empty type); filtering by
				// the arguments happens on the client afterwards.
				params.put("goods_sn", "0");
				params.put("goods_type", "");
				String response = ServerApi.commApiServer(context, "get_goods_list", params);
				
			    // Only a non-empty reply other than "ERROR" is parsed, as a JSON array with one
			    // object per item.
			    if(response != null && !response.equals("") && !response.equals("ERROR")) {
			    	if(response != null && response.length() > 0) {
			    		// Any parse error or missing key stops the loop, so the cache keeps the
			    		// items read before the failure.
			    		JSONArray jsonArray = new JSONArray(response);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							ShopItem data = new ShopItem();
							data.itemType = json.getInt("goods_sn"); // SN
							data.code = json.getString("goods_type"); // TYPE
							data.extra = json.getString("remarks"); //  goods remarks
							data.price = json.getInt("price"); // PRICE
							data.currency = json.getString("unit"); // UNIT
							data.count = json.getInt("item_sn"); // item sn
							data.title = json.getString("item_name"); // item name
							data.description = json.getString("item_desc"); // item desc
							data.kind = json.getString("item_type"); // item type
							data.imagePath = json.getString("image"); // icon
							data.infoUrl = json.getString("info_link"); // info link
							data.buyUrl = json.getString("buy_link"); // buy link
							data.period = json.getInt("valid_day"); // valid day
							data.name = json.getString("package_info"); // package info
							shopItems.add(data);
						}
			    	}
			    }
			 } catch (Exception e) {
				 FamyCommonUtil.setLog("getGoodsList error : " + e.getMessage() + "/" + e.toString());
			}
		}
		ArrayList<ShopItem> newShops = new ArrayList<ShopItem>(); // 실제리턴될
		// 골라 새로담기
        if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) { 
        	for(int i=0; i < shopItems.size(); i++) {
        		// A goodsSn above 0 narrows the result to that one serial number; 0 or below keeps
        		// every item of the allowed types.
        		if(goodsSn > 0) {
        			if(shopItems.get(i).itemType==goodsSn && (shopItems.get(i).code.equals("CATCHLOC") || shopItems.get(i).code.equals("SHOP"))) {
        				newShops.add(shopItems.get(i));
        			}
        		} else {
        			if(shopItems.get(i).code.equals("CATCHLOC") || shopItems.get(i).code.equals("SHOP")) {
        				newShops.add(shopItems.get(i));
        			}
        		}
            }
        } else {
        	for(int i=0; i < shopItems.size(); i++) {
        		if(goodsSn > 0) {
        			if(shopItems.get(i).itemType==goodsSn && shopItems.get(i).code.equals(goodsType)) {
        				newShops.add(shopItems.get(i));
        			}
        		} else {
        			if(shopItems.get(i).code.equals(goodsType)) {
        				newShops.add(shopItems.get(i));
        			}
        		}
           }
        }
        
        // Also always true: items whose serial number matches one of the subscription and ticket
        // goods in AppConfig2.SERVER_SETTINGS are dropped from the result.
        if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) { 
        	ArrayList<ShopItem> liveShops = new ArrayList<ShopItem>();
        	for (int i = 0; i < newShops.size(); i++) {
        		if(newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION ||
	               newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION ||
	               newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365 ||
	               newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365 ||
	               newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30 ||
	               newShops.get(i).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30
	        	   ) {
	            } else {
		       		liveShops.add(newShops.get(i));
		        }
           	}
            return liveShops;
        } 
		return newShops;
	}
	
	/**
	 * Not cached: every call fetches again, and any failure returns whatever was parsed so far,
	 * which may be an empty list.
	 */
	public static ArrayList<ShopItem> getGoodsListFromCatchloc(Context context, int goodsSn, String goodsType) {
		ArrayList<ShopItem> newShops = new ArrayList<ShopItem>();
		try {
			int serverVersion = 0;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				serverVersion = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("version", ""+serverVersion);
			params.put("goods_sn", "0");
			params.put("goods_type", "");
			String response = ServerApi.commApiServer(context, "get_goods_list_from_catchloc", params);
			
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	if(response != null && response.length() > 0) {
		    		JSONArray jsonArray = new JSONArray(response);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						ShopItem data = new ShopItem();
						data.itemType = json.getInt("goods_sn"); // SN
						data.code = json.getString("goods_type"); // TYPE
						data.extra = json.getString("remarks"); //  goods remarks
						data.price = json.getInt("price"); // PRICE
						data.currency = json.getString("unit"); // UNIT
						data.count = json.getInt("item_sn"); // item sn
						data.title = json.getString("item_name"); // item name
						data.description = json.getString("item_desc"); // item desc
						data.kind = json.getString("item_type"); // item type
						data.imagePath = json.getString("image"); // icon
						data.infoUrl = json.getString("info_link"); // info link
						data.buyUrl = json.getString("buy_link"); // buy link
						data.period = json.getInt("valid_day"); // valid day
						data.name = json.getString("package_info"); // package info
						newShops.add(data);
					}
		    	}
		    }
		} catch (Exception e) {
		}
		return newShops;
	}

	/**
	 * The reply's result string becomes Code and IsOk is true only when it is "OK"; an exception
	 * sets Code to "FAIL" and the exception text as Message.
	 */
	public static ServerResponse getGperCancelState(Context context, int bleSn) {		
		ServerResponse sr = new ServerResponse();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ble_sn", ""+bleSn);
		    
			String response = commApiServer(context, "get_gper_cancel_state", params);
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	JSONObject json = new JSONObject(response);

		    	if(json.getString("result").equals("OK")) {
		        	sr.IsOk = true;
		        } else {
		        	sr.IsOk = false;
		        }
				sr.Code = json.getString("result");
				sr.Message = json.getString("message");
	        }
	    } catch (Exception e) {
	    	sr.IsOk = false;
	    	sr.Code = "FAIL";
	    	sr.Message = e.getMessage();
		}
		return sr;
	}

	public static ArrayList<MemberInfo> getGperList(Context context) {
		// Loaded lazily on first use; a list that is empty but not null is not fetched again.
		if(gperList==null) {
			setGperList(context);
		}
		return gperList;
	}

	/**
	 * Returns 0 both for the first group and when no group matches or no groups are loaded, so
	 * callers cannot tell these apart.
	 */
	public static int getGroupIndex(int groupSn) {
		int index = 0;
		if(myFamilyGroups!=null) {
			// the last matching group wins
			for(int i=0; i<myFamilyGroups.size(); i++) {
				if(myFamilyGroups.get(i).usn==groupSn) {
					index = i;
				}
			}
		}
		return index;
	}
	
	/**
	 * Scans the whole list, so the last match is returned; null when nothing matches or no groups
	 * are loaded.
	 */
	public static GroupInfo getGroupInfo(int groupSn) {
		GroupInfo groupInfo = null;
		if(myFamilyGroups!=null) {
			for(int i=0; i<myFamilyGroups.size(); i++) {
				groupInfo = (myFamilyGroups.get(i).usn==groupSn) ? myFamilyGroups.get(i) : groupInfo;
			}
		}
		return groupInfo;
	}

	/**
	 * Loads groups first if they are not loaded yet; the loop expects that load to leave
	 * myFamilyGroups non-null.
	 */
	public static GroupInfo getGroupInfo(Context context, int groupSn) {
		if(myFamilyGroups==null) {
			setMyFamilyGroup(context, null, null);
		}
		GroupInfo groupInfo = null;
		for(int i=0; i<myFamilyGroups.size(); i++) {
			groupInfo = (myFamilyGroups.get(i).usn==groupSn) ? myFamilyGroups.get(i) : groupInfo;
		}
		return groupInfo;
	}

	public static ArrayList<GroupInfo> getGroupList(Context context, int usn) {
		ArrayList<GroupInfo> groupinfos = new ArrayList<GroupInfo>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("usn", ""+usn);
			String response = ServerApi.commApiServer(context, "get_group_list", params);
			
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	FamyCommonUtil.setLog("getGroupList : " + response);
		    	if(response != null && response.length() > 0) {
		    		JSONArray jsonArray = new JSONArray(response);
		    		// Only the session user's own group list is saved under CACHE_FAMILY_INFO, as
		    		// the raw reply.
		    		if(usn==UserSession.getUsn(context)) { // 나의
		    			PrefsHelper.saveString(context, "CACHE_FAMILY_INFO", response);
		    		}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						ArrayList<ItemRecord> itemRecords = new ArrayList<ItemRecord>();
						if(!json.isNull("member_item")) {
							JSONArray jsonArray2 =json.getJSONArray("member_item");
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject json2 = jsonArray2.getJSONObject(j);
								ItemRecord itemRecord = new ItemRecord();
								itemRecord.code = json2.getInt("usn");
								itemRecord.kind = json2.getInt("buy_sn");
								// valid_date comes in seconds and is stored in milliseconds, e.g.
								// 1700000000 becomes 1700000000000.
								itemRecord.timestamp = (long)(json2.getLong("valid_date")*1000); //1000곱하고 Long캐스팅해야
								itemRecords.add(itemRecord);
							}
						}
						GroupInfo groupInfo = new GroupInfo();
	    				groupInfo.usn = json.getInt("group_sn");
	    				groupInfo.name = json.getString("group_name");
	    				groupInfo.type = json.getInt("mode");
	    				groupInfo.validDate = json.getString("status");
	    				groupInfo.count = json.getInt("invite_usn");
	    				groupInfo.status = json.getInt("master_usn");
	    				groupInfo.imgPath = json.getString("master_phone");
	    				groupInfo.provisionStatus = json.getString("master_name");
	    				groupInfo.provisionValidDate = json.getString("master_image");
	    				groupInfo.sequence = json.getInt("max_member");
	    				groupInfo.devices = itemRecords;
	    				// Members are left empty here; this list is not placed in the
	    				// myFamilyGroups cache.
	    				groupInfo.members = new ArrayList<MemberInfo>();
						groupinfos.add(groupInfo);
					}
		    	}
		    }
		} catch (Exception e) {
			FamyCommonUtil.setLog("getGroupList error : " + e.getMessage());
		}
		FamyCommonUtil.setLog("getGroupList  : " + groupinfos.size());
		return groupinfos;
	}

	public static int getGroupMaxCount(Context context) {
		// A user with no item record may have no groups, giving 0.
		return (UserSession.getMyItem(context)!=null) ? UserSession.getMyItem(context).familySize : 0;
	}
	
	/**
	 * gperIndex counts only the members that are included; when the own user is excluded, the
	 * indexes skip them. Having no match returns a new empty MemberInfo rather than null. The
	 * group must be in the cache, or groupInfo is null.
	 */
	public static MemberInfo getGroupMemberInfo(Context context, int groupSn, int gperIndex, boolean isIncludeSelf) {
		GroupInfo groupInfo = getGroupInfo(groupSn);
		MemberInfo memberInfo = new MemberInfo();
		int index = 0;
		for(int i=0; i<groupInfo.members.size(); i++) {
			if(isIncludeSelf) {
				if(index==gperIndex) {
					return groupInfo.members.get(i);
				}
				index++;
			} else {
				if(groupInfo.members.get(i).Usn!=UserSession.getUsn(context)) {
					if(index==gperIndex) {
						return groupInfo.members.get(i);
					}
					index++;
				}
			}
		}
		return memberInfo;
	}
	
	/**
	 * Same indexing rule as getGroupMemberInfo; 0 is returned when the index is out of range.
	 */
	public static int getGroupMemberUsn(Context context, int groupSn, int memberIndex, boolean isIncludeSelf) {
		GroupInfo groupInfo = getGroupInfo(groupSn);
		int gperUsn = 0;
		int index = 0;
		for(int i=0; i<groupInfo.members.size(); i++) {
			if(isIncludeSelf) {
				if(index==memberIndex) {
					return groupInfo.members.get(i).Usn;
				}
				index++;
			} else {
				if(groupInfo.members.get(i).Usn!=UserSession.getUsn(context)) {
					if(index==memberIndex) {
						return groupInfo.members.get(i).Usn;
					}
					index++;
				}
			}
		}
		return gperUsn;
	}
	
	public static int getGroupSn(int index) {
		int sn = 0;
		// An index that is out of range or negative, or a cache that is not loaded yet, gives 0.
		if(myFamilyGroups!=null && myFamilyGroups.size()>index) {
			sn = myFamilyGroups.get(index).usn;
		}
		return sn;
	}
		
	public static int getGroupVaildCount() {
		int count = 0;
		if(myFamilyGroups!=null) {
			for(int i=0; i<myFamilyGroups.size(); i++) {
				// Only groups with status "C" (kept in validDate) are counted.
				if(myFamilyGroups.get(i).validDate.equals("C")) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The last record that matches all three keys wins; null when none match.
	 */
	public static MessageRecord getInventoryInfo(Context context, int groupSn, int masterUsn, int onlyInvite) {
		ArrayList<MessageRecord> infos = UserSession.getInventoryInfo(context);
		MessageRecord record = null;
		for(int i=0; i<infos.size(); i++) {
			
			record = (infos.get(i).groupSn==groupSn && infos.get(i).tusn==masterUsn && infos.get(i).type==onlyInvite) ? infos.get(i) : record;
		}
		return record;
	}

	public static MessageRecord getInventoryInfo(Context context, String deviceId, int masterUsn, int onlyInvite) {
		ArrayList<MessageRecord> infos = UserSession.getInventoryInfo(context);
		MessageRecord record = null;
		for(int i=0; i<infos.size(); i++) {
			
			// Calls equals on the stored item type (address), so each stored record must have a
			// non-null address.
			record = (infos.get(i).address.equals(deviceId) && infos.get(i).tusn==masterUsn && infos.get(i).type==onlyInvite) ? infos.get(i) : record;
		}
		return record;
	}
	
	/**
	 * Code starts as "OK", so if the call fails or the reply is rejected the caller sees Code "OK"
	 * with IsOk left at its default.
	 */
	public static ServerResponse getIsSubscription(Context context, int bleSn, String deviceType) {		
		ServerResponse sr = new ServerResponse();
		sr.Code = "OK";
		sr.Message = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("ble_sn", ""+bleSn);
		    params.put("type", ""+deviceType);
		    
		    String response = commApiServer(context, "get_is_subscription", params);
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	JSONObject json = new JSONObject(response);

		    	if(json.getString("result").equals("OK")) {
		        	sr.IsOk = true;
		        } else {
		        	sr.IsOk = false;
		        }
				sr.Code = json.getString("result");
				sr.Message = json.getString("message");
		    }
	    } catch (Exception e) {
	    }
		return sr;
	}
	
	/**
	 * Like getIsSubscription, it adds ext_message; a reply that lacks ext_message throws after
	 * Code and Message are set, and the exception is silently ignored.
	 */
	public static ServerResponse getIsSubscriptionFromCatchloc(Context context, int bleSn, int goodsSn) {		
		ServerResponse sr = new ServerResponse();
		sr.Code = "OK";
		sr.Message = "";
		sr.ExtMessage = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("ble_sn", ""+bleSn);
		    params.put("goods_sn", ""+goodsSn);
		    
		    String response = commApiServer(context, "get_is_subscription_from_catchloc", params);
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	JSONObject json = new JSONObject(response);

		    	if(json.getString("result").equals("OK")) {
		        	sr.IsOk = true;
		        } else {
		        	sr.IsOk = false;
		        }
				sr.Code = json.getString("result");
				sr.Message = json.getString("message");
				sr.ExtMessage = json.getString("ext_message");
		    }
	    } catch (Exception e) {
	    }
		return sr;
	}
	
	public static ServerResponse getLastAccount(Context context, String deviceId, String deviceType) {
		ServerResponse sr = new ServerResponse();

		try {
			HashMap<String, String> params = new HashMap<String, String>();
		    params.put("value", ""+deviceId);
		    params.put("type", ""+deviceType);
		    
		    String response = commApiServer(context, "get_last_account", params);
		    if(response != null && !response.equals("") && !response.equals("ERROR")) {
		    	JSONObject json = new JSONObject(response);

		    	if(json.getString("result").equals("OK")) {
		        	sr.IsOk = true;
		        } else {
		        	sr.IsOk = false;
		        }
				sr.Code = json.getString("result");
				//기존의 device를 사용함
				sr.Message = json.getString("device");
				sr.Phone = json.getString("email");
				sr.Usn = json.getInt("usn");
		    }
	    } catch (Exception e) {
	    	sr.IsOk = false;
	    	sr.Code = "FAIL";
	    	sr.Message = e.getMessage();
	    	sr.Usn = 0;
		}
		return sr;
	}
	
	public static ArrayList<LocationInfo> getLocationInfo(Context context, int usn, long date, int index) {
		ArrayList<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
		
		FamilyDatabaseHelper dbHelper = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		SimpleDateFormat local_format = new SimpleDateFormat("yyyyMMddHHmmss");
		// A date of 0 means today; the value is read as epoch milliseconds and only its local
		// calendar day (the first 8 characters, yyyyMMdd) is kept.
		if(date==0) date = new Date().getTime();
		String locDate = local_format.format(new Date(date)).substring(0, 8);

		long endOfDay = 0;
		long startOfDay = 0;
		try {
			// Both bounds are in local time, e.g. day 20240101 gives 23:59:59.000 and 00:00:00.000
			// of that day in milliseconds; if parsing fails, both stay 0.
			endOfDay = local_format.parse(locDate + "235959").getTime();
			startOfDay = local_format.parse(locDate + "000000").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String sql = "";
		sql += "SELECT * FROM location WHERE usn = " + usn;
		sql += " AND in_date <= '" + endOfDay + "'";		
		// A row matches when its stay overlaps the day: it started by the end of the day and
		// either ended after the start of the day or has no end yet (empty out_date).
		sql += " AND (out_date >= '" + startOfDay + "' OR out_date = '')";		
	    sql += " ORDER BY in_date DESC, _id DESC";
	    // The offset is the caller's index and at most 8640 rows come back per call, which is one
	    // row for every 10 seconds of a day.
	    sql += " limit "+index+", "+ 8640;
	    
		Cursor cursor = db.rawQuery(sql, null);
	    
		int idx_id = cursor.getColumnIndex("_id");
	    int idx_latitude = cursor.getColumnIndex("latitude");
	    int idx_longitude = cursor.getColumnIndex("longitude");
	    int idx_accuracy = cursor.getColumnIndex("accuracy");
	    int idx_provider = cursor.getColumnIndex("provider");
	    int idx_in_date = cursor.getColumnIndex("in_date");
	    int idx_out_date = cursor.getColumnIndex("out_date");
	    int idx_reg_date = cursor.getColumnIndex("reg_date");
	    int idx_log_date = cursor.getColumnIndex("log_date");
	    int idx_poi_info = cursor.getColumnIndex("poi_info");
	    int idx_battery = cursor.getColumnIndex("battery");
	    
	    // Numbering continues from the offset, so a page that starts at index 20 numbers its first
	    // row 21.
	    int cnt = index + 1;
	    while (cursor.moveToNext()) {
	    	double lat = cursor.getDouble(idx_latitude);
	    	double lng = cursor.getDouble(idx_longitude);
	    	
	    	LocationInfo item = new LocationInfo("LOCATION", // CATEGORY 
				cursor.getInt(idx_id), // _id
				cnt, // index
				lat, // ltitude
				lng, // longitude
				cursor.getFloat(idx_accuracy), // accuracy
				cursor.getString(idx_provider), // provider
				cursor.getLong(idx_in_date), // in_date
				cursor.getLong(idx_out_date), // out_date
				cursor.getLong(idx_reg_date), // reg_date
				cursor.getLong(idx_log_date), // log_date
				cursor.getString(idx_poi_info), // poi_info
				cursor.getInt(idx_battery) // battery
	    	);
	    	// The state is copied from the ON, OFF or SOS marker kept in poi_info; any other value
	    	// leaves the state as LocationInfo set it (empty).
	    	if("ON".equals(item.poiInfo)) {
	    		item.state = "ON";
	    	} else if("OFF".equals(item.poiInfo)) {
	    		item.state = "OFF";
	    	} else if("SOS".equals(item.poiInfo)) {
	    		item.state = "SOS";
	    	}
	    	
	    	locationInfos.add(item);
    	    cnt++;
        }
	    
	    // The cursor is closed here only on the normal path; an exception while reading skips this
	    // close.
	    cursor.close();
		return locationInfos;
	}
	
	public static ArrayList<LocationInfo> getLocationList(Context context, int usn, long fromDate, long toDate) {
		ArrayList<LocationInfo> locationInfos = new ArrayList<LocationInfo>();
		
		FamilyDatabaseHelper dbHelper = FamilyDatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sql = "";
		sql += "SELECT * FROM location WHERE usn = " + usn;
		sql += " AND in_date <= '" + toDate + "'";		
		sql += " AND (out_date >= '" + fromDate + "' OR out_date = '')";		
	    sql += " ORDER BY in_date DESC, _id DESC";
	    
		Cursor cursor = db.rawQuery(sql, null);
		int idx_id = cursor.getColumnIndex("_id");
	    int idx_latitude = cursor.getColumnIndex("latitude");
	    int idx_longitude = cursor.getColumnIndex("longitude");
	    int idx_accuracy = cursor.getColumnIndex("accuracy");
	    int idx_provider = cursor.getColumnIndex("provider");
	    int idx_in_date = cursor.getColumnIndex("in_date");
	    int idx_out_date = cursor.getColumnIndex("out_date");
	    int idx_reg_date = cursor.getColumnIndex("reg_date");
	    int idx_log_date = cursor.getColumnIndex("log_date");
	    int idx_poi_info = cursor.getColumnIndex("poi_info");
	    int idx_battery = cursor.getColumnIndex("battery");
	    
	    // Same overlap rule as getLocationInfo, but over an arbitrary millisecond range with no
	    // row limit, and numbering starts at 1.
	    int cnt = 1;
	    while (cursor.moveToNext()) {
	    	double lat = cursor.getDouble(idx_latitude);
	    	double lng = cursor.getDouble(idx_longitude);
	    	
	    	LocationInfo item = new LocationInfo("LOCATION", // CATEGORY 
				cursor.getInt(idx_id), // _id
				cnt, // index
				lat, // ltitude
				lng, // longitude
				cursor.getFloat(idx_accuracy), // accuracy
				cursor.getString(idx_provider), // provider
				cursor.getLong(idx_in_date), // in_date
				cursor.getLong(idx_out_date), // out_date
				cursor.getLong(idx_reg_date), // reg_date
				cursor.getLong(idx_log_date), // log_date
				cursor.getString(idx_poi_info), // poi_info
				cursor.getInt(idx_battery) // battery
	    	);
	    	locationInfos.add(item);
    	    cnt++;
        }
	    
	    cursor.close();
		return locationInfos;
	}
	
	public static MemberInfo getMemberVerify(Context ctx, String token, String country, String number) {
		MemberInfo member = new MemberInfo();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("country", country);
			param.put("type", number);
			String result = ServerApi.commApiServer(ctx, "member_verify3", param);
			if( result != null && !result.equals("") && !result.equals("ERROR") ) {
				JSONObject jObject = new JSONObject(result);
				// The raw response is cached before any field is parsed, so a reply that later
				// fails parsing is still stored under CACHE_FAMILY_INFO.
				PrefsHelper.saveString(ctx, "CACHE_FAMILY_INFO", result);

				LocationPoint location = null;
				// The empty check uses ==, which compares string references rather than contents,
				// so an empty value may still reach parseLastLocation; location must be non-null
				// before LastLatitude and LastLongitude are read below.
				if (jObject.getString("last_location_crypto") == "") {
					location = new LocationPoint();
				} else {
					location = parseLastLocation(ctx, jObject.getString("last_location_crypto"));
				}
				member.Platform = jObject.getString("platform");
				member.AppInfo = jObject.getString("app_info");
				member.PartnerSn = jObject.getInt("partner_sn");
				member.PartnerType = jObject.getString("partner_type");
				member.ObjectStatus = jObject.getInt("object_status");
				member.Usn = jObject.getInt("usn");
				member.RegId = jObject.getString("reg_id");
				// The server sends seconds; multiplying by 1000L gives epoch milliseconds, e.g.
				// 1500000000 becomes 1500000000000.
				member.ValidDate = jObject.getLong("valid_date") * 1000L;

				member.Phone = jObject.getString("phone");
				member.UserID = jObject.getString("user_id");
				member.GlobalNumber = jObject.getString("global_number");
				member.Name = jObject.getString("name");
				member.Profile = jObject.getString("profile");
				member.Sex = jObject.getString("sex");
				member.Birth = jObject.getInt("birth");
				member.Status = jObject.getString("status");
				member.ImgName = jObject.getString("image_name");
				member.Path = jObject.getString("path");
				member.RegDate = jObject.getLong("reg_date") * 1000L;
				member.LastLogin = jObject.getLong("last_login") * 1000L;
				member.LastAccuracy = (float)jObject.getDouble("last_accuracy");
				member.LastLatitude = location.latitude;
				member.LastLongitude = location.longitude;
				member.LastLocationInDate = jObject.getLong("last_location_in_date") * 1000L;
				member.LastLocationOutDate = jObject.getLong("last_location_out_date") * 1000L;
				member.LocationInterval = jObject.getInt("location_interval");
				member.PremiumRemain = jObject.getInt("premium_remain");
				member.Password = jObject.getString("password");
				member.VersionCode = jObject.getInt("version_code");
				member.Version = jObject.getString("version");
				member.Geofence = jObject.getInt("geofence");
				member.PinCode = jObject.getString("pin_code");

				member.LostStatus = jObject.getInt("lost_status");
				member.SosPhone = jObject.getString("sos_phone");
				// LocationDays is always reset to 0 here and LocationHistoryDays is taken from
				// local settings, not from the response.
				member.LocationDays = 0;
				member.LocationHistoryDays = AppConfig2.SERVER_SETTINGS.LOCATION_DAYS_MAX;
				member.DeviceSettings = jObject.getString("device_settings");
				if( jObject.getString("device_status").equals("Y") )
					member.DeviceStatus = true;				
				else
					member.DeviceStatus = false;

				if( jObject.getString("location_status").equals("Y") )
					member.LocationStatus = true;
				else
					member.LocationStatus = false;

				if( jObject.getString("time_status").equals("Y") )
					member.TimeStatus = true;
				else
					member.TimeStatus = false;

				if( jObject.getString("location_realtime").equals("Y") )
					member.LocationRealtime = true;
				else
					member.LocationRealtime = false;

				if( jObject.getString("location_enable").equals("Y") )
					member.LocationEnable = true;
				else
					member.LocationEnable = false;

				// An empty image name yields an empty ImgMarker; otherwise the marker holds the
				// local file name derived from the attachment URL.
				if( member.ImgName.length() > 0 ) {
					String imgUrl = AppConfig2.attachUrl + "/" + member.Path + "/" + member.ImgName;
					ImageFileDownloader imgDownloader = new ImageFileDownloader(ctx, imgUrl);

					String imgPath = imgDownloader.convertUrlToFileName(imgUrl);
					member.ImgMarker = imgPath;
				} else
					member.ImgMarker = "";
			}
		} catch( Exception e ) {
			member.Usn = -1;
			member.GlobalNumber = "";
		}
		return member;
	}



	// Returns an empty PlaceInfo, never null, when the request fails or the reply cannot be
	// parsed.
	public static PlaceInfo getMessageInfo(Context ctx, int msn) {
		String result;
		PlaceInfo msgInfo = new PlaceInfo();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("msn", "" + msn);
			result = ServerApi.commApiServer(ctx, "get_message_info", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				JSONObject jObject = new JSONObject(result);
				msgInfo.level = jObject.getInt("usn");
				msgInfo.order = jObject.getInt("to_usn");
				msgInfo.count = jObject.getInt("group_sn");
				msgInfo.index = jObject.getInt("type");
				msgInfo.title = jObject.getString("message");
				msgInfo.remark = jObject.getString("attach_name");
				msgInfo.timeMillis = jObject.getLong("reg_date") * 1000;
			}
		} catch (Exception e) {
		}
		return msgInfo;
	}

	// 메시지 정보를 JSON 문자열에서 바로 읽어온다
	public static PlaceInfo getMessageInfo(Context ctx, String json) {
		PlaceInfo msgInfo = null;
		if (json != null && !json.equals("")) {
			try {
				msgInfo = new PlaceInfo();
				JSONObject jObject = new JSONObject(json);
				msgInfo.title			= jObject.getString("message");				// 메세지
				msgInfo.index 	= jObject.getInt("message_type");		// 메세지 구분
				msgInfo.count 		= jObject.getInt("group_sn");			// 그룹 usn
				msgInfo.level 			= jObject.getInt("usn");				// 사용자 usn
				msgInfo.order 			= jObject.getInt("to_usn");				// 수신자 usn
				msgInfo.kind 		= jObject.getInt("action_usn");
				msgInfo.label 			= jObject.getString("name");			// 이름
				msgInfo.address 			= jObject.getString("to_name");			// 수신자 이름 
				msgInfo.phone 			= jObject.getString("phone");			// 전화번호 
				msgInfo.nickname 		= jObject.getString("to_phone");		// 수신자 전화번호 
				msgInfo.image 	= jObject.getString("message_notify");
				msgInfo.timeMillis 		= FamyCommonUtil.setDateTime(jObject.getString("reg_date"));	// 등록일자
				msgInfo.memo 		= jObject.getString("img_name");		// 이미지 이름 
				msgInfo.remark 		= jObject.getString("attach_name");
				msgInfo.latitude 		= jObject.getDouble("latitude");		// 위도 
				// The key is spelled "longtitude" in this payload, unlike "longitude" elsewhere;
				// both sides must keep the same spelling.
				msgInfo.longitude 		= jObject.getDouble("longtitude");		// 경도 
				msgInfo.accuracy 		= (float) jObject.getDouble("accuracy");// 정확도 
				msgInfo.place 	= jObject.getString("location_crypto");	// 위치 
				msgInfo.updateTime 	= FamyCommonUtil.setDateTime(jObject.getString("location_date"));
				msgInfo.score 			= jObject.getInt("mode");
				msgInfo.url	= jObject.getString("message_response");// 메세지 리스폰스 
				
				// 웹링크용
				msgInfo.region 			= jObject.getString("link");		// 링크주소
				msgInfo.unit 		= jObject.getString("link_name");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msgInfo;
	}	
	
	// Returns an empty list on any failure; items parsed before an exception stay in the list.
	public static ArrayList<MessageRecord> getMyItemList(Context ctx, String type, int usn, int limit) {
		ArrayList<MessageRecord> itemList = new ArrayList<MessageRecord>();
		try {
			int appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", "" + usn);
			param.put("limit", "" + limit);
			// The page size is fixed at 31 whatever limit is passed.
			param.put("page_size", "31");
			param.put("type", "" + type);
			param.put("version", "" + appVersion);
			FamyCommonUtil.setLog("usn " + usn);
			FamyCommonUtil.setLog("type " + type);
			String result = ServerApi.commApiServer(ctx, "get_member_item3", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				if (result != null && result.length() > 0) {
					JSONArray jObject = new JSONArray(result);
					for (int i = 0; i < jObject.length(); i++) {
						JSONObject portionObject = jObject.getJSONObject(i);
						MessageRecord item = null;
						item = new MessageRecord();
						item.groupSn = portionObject.getInt("bsn");
						item.tusn = portionObject.getInt("group_sn");
						item.status = portionObject.getString("group_name");
						item.type = portionObject.getInt("group_usn");
						item.usn = portionObject.getInt("goods_sn");
						item.count = portionObject.getInt("price");
						item.alertVolume = portionObject.getInt("valid_day");
						item.priority = portionObject.getInt("item_sn");
						item.attachName = portionObject.getString("item_name");
						item.message = portionObject.getString("item_desc");
						item.address = portionObject.getString("item_type");
						item.provider = portionObject.getString("buy_type");
						item.regDate = portionObject.getLong("buy_date") * 1000;
						item.logDate = portionObject.getLong("valid_date") * 1000;
						item.textA = portionObject.getString("extra_var_1");
						item.textB = portionObject.getString("extra_var_2");
						item.textC = portionObject.getString("extra_var_3");
						item.textD = portionObject.getString("extra_var_4");
						item.textE = portionObject.getString("extra_var_5");
						item.textF = portionObject.getString("extra_var_6");

						if (portionObject.getString("rebuy").equals("Y")) {
							item.isRead = true;
						} else {
							item.isRead = false;
						}
						if (portionObject.getString("auto_rebuy").equals("Y")) {
							item.isDeleted = true;
						} else {
							item.isDeleted = false;
						}
						if (portionObject.getString("expire").equals("Y")) {
							item.flagA = true;
						} else {
							item.flagA = false;
						}
						// member_sn is optional in the reply; when missing, action keeps its
						// default instead of aborting the whole list.
						try {
							item.action = portionObject.getInt("member_sn");
						} catch (Exception e) {

						}
						itemList.add(item);
					}
				}
			}
		} catch (Exception e) {
			FamyCommonUtil.setLog("getMyItemList error : " + e.getMessage() + "/" + e.toString());
		}
		return itemList;
	}
	
	
	// Same layout as getMyItemList without group fields; here auto_rebuy values "Y" and "C" both
	// count as enabled.
	public static ArrayList<MessageRecord> getMyItemListFromCatchloc(Context ctx, int usn, String type, int limit) {
		ArrayList<MessageRecord> itemList = new ArrayList<MessageRecord>();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", "" + usn);
			param.put("limit", "" + limit);
			param.put("page_size", "31");
			param.put("type", "" + type);
			String result = ServerApi.commApiServer(ctx, "get_member_item_from_catchloc", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				if( result != null && result.length() > 0 ) {
					JSONArray jObject = new JSONArray(result);
					for( int i = 0; i < jObject.length(); i++ ) {
						JSONObject portionObject = (JSONObject) jObject.getJSONObject(i);
						MessageRecord item = null;
						item = new MessageRecord();
						item.groupSn = portionObject.getInt("bsn");
						item.usn = portionObject.getInt("goods_sn");
						item.count = portionObject.getInt("price");
						item.alertVolume = portionObject.getInt("valid_day");
						item.priority = portionObject.getInt("item_sn");
						item.attachName = portionObject.getString("item_name");
						item.message = portionObject.getString("item_desc");
						item.address = portionObject.getString("item_type");
						item.provider = portionObject.getString("buy_type");
						item.regDate = portionObject.getLong("buy_date") * 1000;
						item.logDate = portionObject.getLong("valid_date") * 1000;
						item.textA = portionObject.getString("extra_var_1");
						item.textB = portionObject.getString("extra_var_2");
						item.textC = portionObject.getString("extra_var_3");
						item.textD = portionObject.getString("extra_var_4");
						item.textE = portionObject.getString("extra_var_5");
						item.textF = portionObject.getString("extra_var_6");

						if( portionObject.getString("rebuy").equals("Y") ) item.isRead = true;
						else item.isRead = false;

						if( portionObject.getString("auto_rebuy").equals("Y") ) item.isDeleted = true;
						else if( portionObject.getString("auto_rebuy").equals("C") ) item.isDeleted = true;
						else item.isDeleted = false;

						if( portionObject.getString("expire").equals("Y") ) item.flagA = true;
						else item.flagA = false;

						try {
							item.action = portionObject.getInt("member_sn");
						} catch(Exception e) {
						}

						itemList.add(item);
					}
				}
			}
		} catch( Exception e ) {
			FamyCommonUtil.setLog("! Exception e : " + e.getMessage());
		}
		return itemList;
	}

	// Returns an empty string when the request or parsing fails.
	public static String getProvisionStataus(Context ctx, int bleSn) {
		String status = "";
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("ble_sn", "" + bleSn);
			String result = ServerApi.commApiServer(ctx, "get_provision_status", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				JSONObject jObject = new JSONObject(result);
				status = jObject.getString("provision_status");
			}
		} catch (Exception e) {
		}
		return status;
	}	
	
	// SHOP_EVENT results are cached in a static list for the life of the process; an empty result
	// is not reused, so it is requested again next time.
	public static ArrayList<NoticeItem> getNoticeList(Context ctx, String menu, int limit, int version) {
		if( menu.equals("SHOP_EVENT") ) {
			if (shopEvents != null && shopEvents.size() > 0)
				return shopEvents;
		}
		ArrayList<NoticeItem> noticeList = new ArrayList<NoticeItem>();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("menu", menu);
			param.put("limit", "" + limit);
			param.put("version", "" + version);
			param.put("page_size", "31");
			String result = ServerApi.commApiServer(ctx, "notice_list", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				if( result != null && result.isEmpty() == false ) {
					JSONArray jObject = new JSONArray(result);
					for (int i = 0; i < jObject.length(); i++) {
						JSONObject portionObject = (JSONObject) jObject.getJSONObject(i);
						// reg_date has "-", ":" and spaces stripped first, so "2020-01-02
						// 03:04:05" becomes "20200102030405" to match this pattern in the device
						// time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						NoticeItem item = null;
						item = new NoticeItem();
						item.noticeId = portionObject.getInt("notice_id");
						item.boardType = portionObject.getString("board_type");
						item.subject = portionObject.getString("subject");

						String regDate = portionObject.getString("reg_date");
						regDate = regDate.replace("-", "");
						regDate = regDate.replace(":", "");
						regDate = regDate.replace(" ", "");
						Date date = sdf.parse(regDate);
						item.regDate = date.getTime();

						item.isChecked = false;
						item.systemType = portionObject.getString("system_type");
						item.version = portionObject.getInt("version");
						item.linkUrl = portionObject.getString("link_url");

						if (portionObject.getString("is_link").equals("Y")) {
							item.isLink = true;
						} else {
							item.isLink = false;
						}
						noticeList.add(item);
					}
				}
			}
		} catch (Exception e) {
		}
		// The cache is replaced even by an empty or partial list after a failure.
		if( menu.equals("SHOP_EVENT") ) {
			shopEvents = noticeList;
		}
		return noticeList;
	}	
	
	// Reads only type 50002 rows, newest first; the group and user filter applies only when both
	// groupSn and usn are positive.
	public static ArrayList<DataRecord> getNotifyLocation(Context ctx, int groupSn, int usn, String type, int limit) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(ctx).getWritableDatabase();
		ArrayList<DataRecord> messages = new ArrayList<DataRecord>();
		Cursor result = null;
		String criteria = "";
		if (groupSn > 0 && usn > 0) {
			criteria = "AND group_sn = " + groupSn + " AND usn = " + usn;
		}
		// A null or empty type skips the status filter; otherwise type is matched against the
		// status column.
		if (type == null || type.equals(""))
			result = db.rawQuery("SELECT * FROM message WHERE type = 50002 " + criteria + " ORDER BY reg_date DESC LIMIT " + limit + " ", null);
		else
			result = db.rawQuery("SELECT * FROM message WHERE status = ? AND type = 50002 " + criteria + " ORDER BY reg_date DESC LIMIT " + limit + " ", new String[] { type });
		int colGroupSn = result.getColumnIndex("group_sn");
		int colUsn = result.getColumnIndex("usn");
		int colMessage = result.getColumnIndex("message");
		int colRegDate = result.getColumnIndex("reg_date");
		while (result.moveToNext()) {
			DataRecord temp = new DataRecord();
			temp.groupSn = result.getInt(colGroupSn);
			temp.usn = result.getInt(colUsn);
			temp.regDate = result.getLong(colRegDate);
			// A row whose message JSON fails to parse is still added with only group, user and
			// date set.
			try {
				JSONObject jObject = new JSONObject(result.getString(colMessage));
				temp.name = jObject.getString("name");
				temp.imgName = jObject.getString("img_name");
				temp.message = jObject.getString("message");
				temp.accuracy = (float) jObject.getDouble("accuracy");
				temp.latitude = jObject.getDouble("latitude");
				temp.longitude = jObject.getDouble("longitude");
				temp.mode = jObject.getInt("mode");
				temp.path = jObject.getString("path");
				temp.status = jObject.getString("status");
				temp.address = jObject.getString("address");
				temp.locationDate = jObject.getLong("location_date");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			messages.add(temp);
		}
		result.close();
		return messages;
	}

	// Reads settings stored as a JSON array in preferences; with onOnly true, entries whose
	// is_enable is false are skipped.
	public static ArrayList<StatusRecord> getNotifylocationSetting(Context ctx, boolean onOnly) {
		ArrayList<StatusRecord> nlSettings = new ArrayList<StatusRecord>();
		SharedPreferences pref	= ctx.getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		String record 			= pref.getString("SETTING_NOTIFY_LOCATION", "");				// json 형태로 저장
		if (record != null) {
			if (!record.equals("")) {
				try { 
					JSONArray jObjectArray = new JSONArray(record);
					if (jObjectArray.length() > 0) {
						for (int i = 0; i < jObjectArray.length(); i++) {
							JSONObject portionObject = (JSONObject) jObjectArray.getJSONObject(i);
							if (onOnly) {
								if (portionObject.getBoolean("is_enable")) {
									StatusRecord temp = new StatusRecord();
									temp.usn = portionObject.getInt("usn");
									temp.groupSn = portionObject.getInt("group_sn");
									temp.isEnable = portionObject.getBoolean("is_enable");
									temp.interval = portionObject.getInt("interval");
									temp.weekday = portionObject.getInt("weekday");
									temp.startTime = portionObject.getInt("start");
									temp.endTime = portionObject.getInt("end");
									nlSettings.add(temp);
								}
							} else {
								StatusRecord temp = new StatusRecord();
								temp.usn = portionObject.getInt("usn");
								temp.groupSn = portionObject.getInt("group_sn");
								temp.isEnable = portionObject.getBoolean("is_enable");
								temp.interval = portionObject.getInt("interval");
								temp.weekday = portionObject.getInt("weekday");
								temp.startTime = portionObject.getInt("start");
								temp.endTime = portionObject.getInt("end");
								nlSettings.add(temp);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return nlSettings;
	}	
	
	// limit and page_size are sent as 0; usn is not sent to the server.
	public static ArrayList<LocationInfo2> getPoiList(Context ctx, int usn, double lat, double lng) {
		ArrayList<LocationInfo2> poiList = new ArrayList<LocationInfo2>();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("limit", "0");
			param.put("latitude", "" + lat);
			param.put("longitude", "" + lng);
			param.put("page_size", "0");
			String result = ServerApi.commApiServer(ctx, "get_poi_list", param);
			if (result != null && !result.equals("") && !result.equals("ERROR")) {
				if( result != null && result.isEmpty() == false) {
					JSONArray jObject = new JSONArray(result);
					for (int i = 0; i < jObject.length(); i++) {
						JSONObject portionObject = (JSONObject) jObject.getJSONObject(i);
						LocationInfo2 item = null;
						item = new LocationInfo2();
						item.poiSn = portionObject.getInt("poi_sn");
						item.poiType = portionObject.getString("poi_type");
						item.poiName = portionObject.getString("poi_name");
						item.poiInfo = portionObject.getString("poi_info");
						item.latitude = portionObject.getDouble("latitude");
						item.longitude = portionObject.getDouble("longitude");
						poiList.add(item);
					}
				}
			}
		} catch (Exception e) {
		}
		return poiList;
	}

	// Returns the newest location row by in_date, or null when none exists or the query fails.
	public static LocationInfo getMyLocation(Context ctx, int usn) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(ctx).getWritableDatabase();
		LocationInfo loc = null;
		try {
			Cursor result = null;
			result = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " ORDER BY in_date DESC LIMIT 1 ", null);
			int colId = result.getColumnIndex("_id");
			int colLatitude = result.getColumnIndex("latitude");
			int colLongitude = result.getColumnIndex("longitude");
			int colAccuracy = result.getColumnIndex("accuracy");
			int colProvider = result.getColumnIndex("provider");
			int colInDate = result.getColumnIndex("in_date");
			int colOutDate = result.getColumnIndex("out_date");
			int colRegDate = result.getColumnIndex("reg_date");
			int colLogDate = result.getColumnIndex("log_date");
			int colPoiInfo = result.getColumnIndex("poi_info");
			int colBattery = result.getColumnIndex("battery");
			if (result.moveToNext()) {
				loc = new LocationInfo("LOCATION", result.getInt(colId), 1, result.getDouble(colLatitude), result.getDouble(colLongitude), result.getFloat(colAccuracy), result.getString(colProvider),
						result.getLong(colInDate), result.getLong(colOutDate), result.getLong(colRegDate), result.getLong(colLogDate),
						result.getString(colPoiInfo), result.getInt(colBattery));
			}
			result.close();
		} catch (Exception e) {
		}
		return loc;
	}
	
	public static ArrayList<NewMessageCount> getNewMessageCount(Context ctx, int type, int groupSn, int[] usn) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(ctx).getWritableDatabase();
		NewMessageCount temp;
		Cursor result = null;
		ArrayList<NewMessageCount> messages = new ArrayList<NewMessageCount>();
		// A null usn array queries "in (0)"; an empty array leaves the list empty and produces "in
		// ()".
		String array = "0";
		if (usn != null) {
			array = "";
			for (int i = 0; i < usn.length; i++) {
				if (i == 0) array = "" + usn[i];
				else array += ("," + usn[i]);
			}
		}
		// Type 0 counts all message types; any other value filters on msg_type.
		if (type == 0) {
			result = db.rawQuery("SELECT usn, sum(count) as count FROM notification WHERE group_sn = " + groupSn + " AND usn in (" + array + ") GROUP BY usn", null);
		} else {
			result = db.rawQuery("SELECT usn, sum(count) as count FROM notification WHERE msg_type = " + type + " AND group_sn = " + groupSn + " AND usn in (" + array + ") GROUP BY usn", null);
		}
		int colUsn = result.getColumnIndex("usn");
		int colCount = result.getColumnIndex("count");
		while (result.moveToNext()) {
			// One record per user with a summed count; users with no rows are absent from the
			// list.
			temp = new NewMessageCount(type, groupSn, result.getInt(colUsn), result.getInt(colCount), 0);
			messages.add(temp);
		}
		result.close();
		return messages;
	}


	// The context is unused; the same shared static instance is always returned.
	public static NewsInfo getNewsInfo(Context ctx) { return newsInfo; }

	public static long getPrevDate(Context ctx) {
		// Returns the static lastUpdateTime, which getChattingData and setPrevDate assign.
		return lastUpdateTime;
	}
    
    /**
     * 소셜 정보 요청
     * 1. 소셜 번호
     *
     * @param  context
     * @param  socialSn
     * @return SocialInfo
     */
    public static SocialInfo getSocialInfo(Context context, int socialSn)
    {
        SocialInfo socialInfo = new SocialInfo();
        
        try {
            
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("social_sn"  , socialSn + "" );
    
            String serverRecv = commApiServer(context, "get_social_info", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                if(!serverRecv.isEmpty())
                {
                    JSONObject jsonServer = new JSONObject(serverRecv);
        
                    socialInfo = new SocialInfo();
                    socialInfo.socialSn = jsonServer.getInt( "social_sn" );
                    socialInfo.latitude = jsonServer.getDouble( "latitude" );
                    socialInfo.longitude = jsonServer.getDouble( "longitude" );
                    socialInfo.poiSn = jsonServer.getInt( "poi_sn" );
                    socialInfo.type = jsonServer.getString( "type" );
                    socialInfo.sort = jsonServer.getString( "sort" );
                    socialInfo.language = jsonServer.getString( "language" );
                    socialInfo.country = jsonServer.getString( "country" );
                    socialInfo.appInfo = jsonServer.getString( "app_info" );
                    socialInfo.usn = jsonServer.getInt( "usn" );
                    socialInfo.userName = jsonServer.getString( "user_name" );
                    socialInfo.userImage = jsonServer.getString( "user_image" );
                    socialInfo.userPath = jsonServer.getString( "user_path" );
                    socialInfo.socialPath = jsonServer.getString( "social_path" );
                    socialInfo.position = jsonServer.getString( "position" );
                    socialInfo.subject = jsonServer.getString( "subject" );
                    socialInfo.content = jsonServer.getString( "content" );
                    socialInfo.progress = jsonServer.getString( "progress" );
                    socialInfo.address = jsonServer.getString( "address" );
        
                    socialInfo.replyCount = jsonServer.getInt( "reply_count" );
                    socialInfo.goodCount = jsonServer.getInt( "good_count" );
                    // The server sends reg_date in seconds, and multiplying by 1000 turns it into
                    // milliseconds. For example, 1500000000 becomes 1500000000000.
                    socialInfo.regDate = jsonServer.getLong( "reg_date" ) * 1000;
        
                    // A JSON null is read back through getString as the text "null", so both that
                    // text and an empty string count as having no attachments. Otherwise the value
                    // is split on "/" into separate names.
                    if( !jsonServer.getString( "attach_info" ).equals("null") && !jsonServer.getString( "attach_info" ).equals("") )
                        socialInfo.attachInfo = jsonServer.getString( "attach_info" ).split("/");
                }
            }
            
        }
        catch(Exception e)
        {
        
        }
        
        // If the call or parsing fails, the caller gets an empty SocialInfo with default field
        // values, not null. Any field missing from the reply aborts all filling after it, so
        // fields already set stay filled and the rest keep their defaults.
        return socialInfo;
    }
    
    /**
     * 소셜 리스트 요청
     * 1. 종류
     * 2. 라스트 인덱스
     *
     * @param  context
     * @param  kind
     * @param  lastIndex
     * @return ArrayList<SocialInfo>
     */
    public static ArrayList<SocialInfo> getSocialList(Context context, String kind, int lastIndex)
    {
        ArrayList<SocialInfo> socialList = new ArrayList<SocialInfo>();
        
        try {
            
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            // limit carries lastIndex as the paging position, and 31 rows are asked for per page.
            sendPostData.put("type"        , kind + "" );
            sendPostData.put("limit"       , lastIndex + "" );
            sendPostData.put("page_size"   , "31" );
    
            String serverRecv = commApiServer(context, "get_social_list", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                if(!serverRecv.isEmpty())
                {
                    JSONArray jsonMessage = new JSONArray(serverRecv);
        
                    for ( int i = 0; i < jsonMessage.length(); i++ )
                    {
                        JSONObject acct = jsonMessage.getJSONObject(i);
            
                        SocialInfo socialInfo = new SocialInfo();
                        socialInfo.socialSn = acct.getInt( "social_sn" );
                        socialInfo.latitude = acct.getDouble( "latitude" );
                        socialInfo.longitude = acct.getDouble( "longitude" );
                        socialInfo.poiSn = acct.getInt( "poi_sn" );
                        socialInfo.type = acct.getString( "type" );
                        socialInfo.sort = acct.getString( "sort" );
                        socialInfo.language = acct.getString( "language" );
                        socialInfo.country = acct.getString( "country" );
                        socialInfo.appInfo = acct.getString( "app_info" );
                        socialInfo.usn = acct.getInt( "usn" );
                        socialInfo.userName = acct.getString( "user_name" );
                        socialInfo.userImage = acct.getString( "user_image" );
                        socialInfo.userPath = acct.getString( "user_path" );
                        socialInfo.socialPath = acct.getString( "social_path" );
                        socialInfo.position = acct.getString( "position" );
                        socialInfo.subject = acct.getString( "subject" );
                        socialInfo.content = acct.getString( "content" );
                        socialInfo.progress = acct.getString( "progress" );
                        socialInfo.address = acct.getString( "address" );
                        
                        socialInfo.replyCount = acct.getInt( "reply_count" );
                        socialInfo.goodCount = acct.getInt( "good_count" );
                        socialInfo.regDate = acct.getLong( "reg_date" ) * 1000;
        
                        // Only the exact text "Y" in "more" marks that another page follows. Any
                        // other value means this is the last page.
                        if(acct.getString( "more" ).equals("Y"))
                            socialInfo.hasMore = true;
                        else
                            socialInfo.hasMore = false;
        
                        if( !acct.getString( "attach_info" ).equals("null") && !acct.getString( "attach_info" ).equals("") )
                            socialInfo.attachInfo = acct.getString( "attach_info" ).split("/");
            
                        socialList.add(socialInfo);
                    }
                }
            }
        }
        catch(Exception e)
        {
        
        }
        
        return socialList;
    }
    
    /**
     * 소셜 댓글 리스트 요청
     * 1. 소셜 번호
     * 2. 종류
     * 3. 라스트 인덱스
     *
     * @param  context
     * @param  socialSn
     * @param  type
     * @param  lastIndex
     * @return ArrayList<ReplyItem>
     */
    public static ArrayList<ReplyItem> getSocialReplyList(Context context, int socialSn, String type, int lastIndex)
    {
        ArrayList<ReplyItem> replyList = new ArrayList<ReplyItem>();
        
        try {
            
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("social_sn"    , socialSn + "" );
            sendPostData.put("type"         , type + "" );
            sendPostData.put("limit"        , lastIndex + "" );
            // Replies are paged the same way as the social list, 31 rows per request, starting
            // from lastIndex.
            sendPostData.put("page_size"    , "31" );
    
            String serverRecv = commApiServer(context, "get_social_reply_list", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                if(!serverRecv.isEmpty())
                {
                    JSONArray jsonMessage = new JSONArray(serverRecv);
        
                    for ( int i = 0; i < jsonMessage.length(); i++ )
                    {
                        JSONObject acct = jsonMessage.getJSONObject(i);
            
                        ReplyItem replyItem = new ReplyItem();
            
                        replyItem.socialSn = acct.getInt( "social_sn" );
                        replyItem.replySn = acct.getInt( "reply_sn" );
                        replyItem.parentSn = acct.getInt( "parent_sn" );
                        replyItem.threadKey = acct.getString( "type" );
                        replyItem.status = acct.getString( "status" );
                        replyItem.appInfo = acct.getString( "app_info" );
                        replyItem.writerUsn = acct.getInt( "usn" );
                        replyItem.writerName = acct.getString( "user_name" );
                        replyItem.imageName = acct.getString( "user_image" );
                        replyItem.imagePath = acct.getString( "user_path" );
                        replyItem.message = acct.getString( "message" );
                        // reg_date is sent in seconds and stored in milliseconds, the same as for
                        // social posts.
                        replyItem.regDate = acct.getLong( "reg_date" ) * 1000;
                        
                        replyList.add(replyItem);
                    }
                }
            }
            
        }
        catch(Exception e)
        {
        
        }
    
        return replyList;
    }
    
    /**
     * 구독정보(개별)
     *
     * @param  context
     * @return boolean
     */
    public static boolean getSubscriptionInfo(Context context)
    {
        // This always returns false. The reply is parsed only to check that it is a JSON array,
        // and its contents never change the result.
        boolean charge = false;
        
        try {
    
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("usn", "" + UserSession.getUsn(context));
    
            String serverRecv = commApiServer(context, "get_member_subscription", sendPostData);
    
            if (serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR")) {
                new JSONArray(serverRecv).length();
            }
        }
        catch(Exception e)
        {
            FamyCommonUtil.setLog("Exception : " + e.getMessage());
        }
        
        return charge;
    }
    
    /**
     * 구독 리스트 요청
     * 1. 사용자 식별자
     * 2. 상품 식별자
     *
     * @param  context
     * @param  memUsn
     * @param  memSn
     * @return ServerResponse
     */
    public static ServerResponse getSubscriptionList(Context context, int memUsn, int memSn)
    {
        ServerResponse serverResult = new ServerResponse();
        // The result starts as "OK", so when the server gives no reply or an "ERROR" reply, Code
        // stays "OK" while IsOk keeps its default value. Callers should check IsOk, not Code.
        serverResult.Code = "OK";
        serverResult.Message = "";
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("usn"                  , memUsn + "" );
            sendPostData.put("goods_sn"             , memSn + "" );
            
            String serverRecv = commApiServer(context, "get_subscription_list", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
        
                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;
        
                serverResult.Code = jsonServer.getString("result");
                serverResult.Message = jsonServer.getString("message");
            }
        }
        catch (Exception e)
        {
        
        }
        
        return serverResult;
    }

    /**
     * 서비스 상태 요청
     *
     * @param  context
     * @return ServerResponse
     */
    public static ServerResponse getServiceStatus(Context context)
    {
        ServerResponse serverResult = new ServerResponse();

        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("type"  , "16843169");

            String serverRecv = commApiServer(context, "get_service_status", sendPostData);

            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);

                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;

                serverResult.Message = jsonServer.getString("message");
                // For this call, Code takes the server's "code" field, not the "result" text.
                serverResult.Code = jsonServer.getString("code");
            }

        }
        catch (Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL";
            serverResult.Message = e.getMessage();
        }

        return serverResult;
    }
    
    /**
     * 서버 해시 요청
     *
     * @param  context
     * @param  tag
     * @return ServerResponse
     */
    public static ServerResponse getServerHash(Context context, String tag)
    {
        ServerResponse serverResult = new ServerResponse();
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("message"  , tag + "" );
    
            String serverRecv = commApiServer(context, "get_server_hash", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
        
                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;
        
                serverResult.Code = jsonServer.getString("code");
                serverResult.Message = jsonServer.getString("message");
            }
    
        }
        catch (Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL";
            serverResult.Message = e.getMessage();
        }
        
        return serverResult;
    }
    
    /**
     * 서버 토큰 요청
     *
     * @param  context
     * @param  type
     * @param  content
     * @return ServerResponse
     */
    public static ServerResponse getServerToken(Context context, String type, String content)
    {
        ServerResponse serverResult = new ServerResponse();
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("device_id"    , "" + UserSession.getToken(context));
            sendPostData.put("type"         , "" + type);
            sendPostData.put("usn"          , "" + UserSession.getUsn(context));
            sendPostData.put("content"      , "" + content);
    
            String serverRecv = commApiServer(context, "get_server_token", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
        
                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;
        
                // Code holds the returned token, not a status code, so callers read the token from
                // Code.
                serverResult.Code = jsonServer.getString("token");
                serverResult.Message = jsonServer.getString("message");
            }
    
        }
        catch (Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL";
            serverResult.Message = e.getMessage();
        }
    
        return serverResult;
    }
    
    /**
     * 회원 가입
     *
     * @param  context
     * @param   token
     * @param   country
     * @param   versionCode
     * @return ServerResponse
     */    
    public static ServerResponse joinService(Context context, String token, String country, int versionCode)
    {
        ServerResponse serverResult = new ServerResponse(); 
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("token"        , "" + token);
            sendPostData.put("country"      , "" + country);
            sendPostData.put("version_code" , "" + versionCode);
    
            String serverRecv = commApiServer(context, "join_member_famy", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
        
                if(jsonServer.getString("result").equals("OK")) 
                {                                
                    serverResult.IsOk = true;
                    // The session is refreshed only on success, and before the fields below are
                    // read. If a field is then missing, IsOk is reset to false while the refreshed
                    // session remains.
                    UserSession.RefreshSession(context, "LOGIN");
                }
                else
                    serverResult.IsOk = false;
                
                serverResult.Usn     = jsonServer.getInt("usn");
                // Unlike the social fields, reg_date is stored here as received, without being
                // scaled to milliseconds.
                serverResult.RegDate = jsonServer.getLong("reg_date");
                serverResult.Message = jsonServer.getString("message");
                
            }
            
        }
        catch(Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL"; 
            serverResult.Message = e.getMessage(); 
        }
                     
        return serverResult;
    }  

    /**
     * 회원 탈퇴
     * @param context
     * @param usn
     * @return ServerResponse
     */
    public static ServerResponse outService(Context context, int usn)
    {
        ServerResponse serverResult = new ServerResponse();
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("usn"          , "" + usn);
            
            String serverRecv = commApiServer(context, "out_member", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
                
                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;
                
                serverResult.Code = jsonServer.getString("result");
                serverResult.Message = jsonServer.getString("message");
            }
        }
        catch(Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL"; 
            serverResult.Message = e.getMessage();
        }        
        
        return serverResult;
    }
    
    /**
     * 유효한 그룹 번호
     *
     * @return  int
     */
    public static int getValidGroupSn()
    {
        // This always returns 0.
        return 0;
    }

    /**
     * 패밀리 그룹 정보 요청
     * 1. 그룹 번호
     *
     * @param  groupSn
     * @return GroupInfo
     */
    public static GroupInfo getRequestGroupInfo(int groupSn)
    {
        GroupInfo groupInfo = null;
        
        if(familyGroups != null)
            for(int i=0; i<familyGroups.size(); i++)
                groupInfo = (familyGroups.get(i).usn == groupSn) ? familyGroups.get(i) : groupInfo;
        
        return groupInfo;
    }
    
    /**
     * 패밀리 그룹 요청
     *
     * @param  context
     * @return ArrayList<GroupInfo>
     */
    public static ArrayList<GroupInfo> getRequestFamilyGroup(Context context)
    {
        // Returns the shared static list itself, which may be null. Changes made by a caller are
        // seen by every other user of the list.
        return familyGroups;
    }

    /**
     * 위치 요청 메시지 목록
     *
     * @param  context
     * @param  index 시작 위치
     * @return ArrayList<PlaceInfo>
     */
    public static ArrayList<PlaceInfo> getRequestLocationList(Context context, int index)
    {
        ArrayList<PlaceInfo> locationList = new ArrayList<PlaceInfo>();

        FamilyDatabaseHelper databaseHelper = FamilyDatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // The offset is joined into the SQL text as a number. Because index is an int, only a
        // numeric value can reach the query here.
        Cursor cursor = db.rawQuery("SELECT _id, group_sn, tusn, type, action, status, reg_date FROM message WHERE type = 13001 AND action = 20002 AND status = 'N' ORDER BY _id DESC LIMIT " + index + ", 51 ", null);

        int idx_id          = cursor.getColumnIndex("_id");
        int idx_group_sn    = cursor.getColumnIndex("group_sn");
        int idx_tusn        = cursor.getColumnIndex("tusn");
        int idx_status      = cursor.getColumnIndex("status");
        int idx_reg_date    = cursor.getColumnIndex("reg_date");

        while (cursor.moveToNext())
        {
            boolean RecordNull = true;

            // 같은 대상(tusn)의 요청은 한 번만 추가
            for(int i=0; i<locationList.size(); i++)
                RecordNull = (locationList.get(i).level == cursor.getInt(idx_tusn)) ? false : RecordNull;

            // Because rows arrive newest first, the row kept for each tusn is its newest request.
            // Rows dropped here still count toward the 51 LIMIT, so a page can hold fewer than 51
            // items even when more rows exist.
            if(RecordNull) {

                PlaceInfo item = new PlaceInfo();
                // PlaceInfo fields are reused under other names. kind holds the row _id, count
                // holds group_sn, level holds tusn and memo holds status. Readers of this list
                // must use the same mapping.
                item.kind       = cursor.getInt(idx_id);
                item.count      = cursor.getInt(idx_group_sn);
                item.level      = cursor.getInt(idx_tusn);
                item.timeMillis = cursor.getLong(idx_reg_date);
                item.memo       = cursor.getString(idx_status);

                locationList.add(item);
            }
        }

        cursor.close();

        return locationList;
    }

    /**
     * SOS
     *
     * @param context
     * @param usn 회원 번호
     * @return ArrayList<LocationInfo>
     */
    public static ArrayList<LocationInfo> getSOS(Context context, int usn)
    {
        FamilyDatabaseHelper databaseHelper = FamilyDatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ArrayList<LocationInfo> SOSListBuffer = new ArrayList<LocationInfo>();

        // usn is an int, so the value joined into the SQL can only be a number. Only rows of type
        // 18002 for this member are read.
        Cursor cursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND type = 18002", null);

        int idx_usn         = cursor.getColumnIndex("usn");
        int idx_tusn        = cursor.getColumnIndex("tusn");
        int idx_type        = cursor.getColumnIndex("type");
        int idx_act         = cursor.getColumnIndex("action");
        int idx_attach      = cursor.getColumnIndex("attach_name");
        int idx_msg         = cursor.getColumnIndex("message");
        int idx_reg_date    = cursor.getColumnIndex("reg_date");
        int idx_latitude    = cursor.getColumnIndex("latitude");
        int idx_longitude   = cursor.getColumnIndex("longitude");

        while (cursor.moveToNext())
        {
            FamyCommonUtil.setLog("idx_usn : " + cursor.getInt(idx_usn));
            FamyCommonUtil.setLog("idx_tusn : " + cursor.getInt(idx_tusn));
            FamyCommonUtil.setLog("idx_type : " + cursor.getInt(idx_type));
            FamyCommonUtil.setLog("idx_action : " + cursor.getInt(idx_act));
            FamyCommonUtil.setLog("idx_attach_name : " + cursor.getInt(idx_attach));
            FamyCommonUtil.setLog("idx_message : " + cursor.getString(idx_msg));
            FamyCommonUtil.setLog("idx_reg_date : " + FamyCommonUtil.setDateToDisp(context, cursor.getLong(idx_reg_date), 15));
            FamyCommonUtil.setLog("idx_latitude : " + cursor.getDouble(idx_latitude));
            FamyCommonUtil.setLog("idx_longitude : " + cursor.getDouble(idx_longitude));

            // Every entry starts as a fixed placeholder with zero coordinates. Only the three time
            // fields are copied from the row, and all three take reg_date. The values logged above
            // are not kept in the result.
            LocationInfo SOSBuffer = new LocationInfo("SOS", 0, 0, 0.0, 0.0, 0.0F, "", 0L, 0L, 0L, 0L, "SOS", 0);

            SOSBuffer.regDate       = cursor.getLong(idx_reg_date);
            SOSBuffer.inDate        = cursor.getLong(idx_reg_date);
            SOSBuffer.outDate       = cursor.getLong(idx_reg_date);

            SOSListBuffer.add(SOSBuffer);
        }

        // The cursor is never closed before this return.
        return SOSListBuffer;
    }

    /**
     * 쇼핑 목록
     *
     * @param  context
     * @return ArrayList<ShopItem>
     */
    public static ArrayList<ShopItem> getShopList(Context context)
    {
        // Returns the shared static list, which may be null.
        return extraList;
    }
    
    /**
     * 쇼핑(이벤트) 목록
     *
     * @param  context
     * @return ArrayList<NoticeItem>
     */
    public static ArrayList<NoticeItem> getShopEventList(Context context)
    {
        // Returns the shared static list, which may be null.
        return shopEvents;
    }

    /**
     * 등록 회원 리스트 요청
     *
     * @param  context
     * @param  bleSn 기기 번호
     * @return ArrayList<MemberInfo>
     */
    public static ArrayList<MemberInfo> getRegistMemberList(Context context, int bleSn)
    {
        ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
       
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("ble_sn"   , "" + bleSn );
            
            String serverRecv = commApiServer(context, "get_regist_member_list", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONArray jsonMessage = new JSONArray(serverRecv);
        
                for(int i=0; i<jsonMessage.length(); i++)
                {
                    JSONObject acct = jsonMessage.getJSONObject(i);
            
                    MemberInfo listItem = new MemberInfo();
                    
                    listItem.Usn        = acct.getInt( "usn" );
                    listItem.Name       = acct.getString( "name" );
                    // reg_date is stored as received, without scaling.
                    listItem.RegDate    = acct.getLong( "reg_date" );
                    listItem.GroupName  = acct.getString( "group_name" );
            
                    memberList.add(listItem);
                }
            }
            
        }
        catch(Exception e)
        {
        
        }
        
        return memberList;
    }
    
    /**
     * 소셜 글 삭제
     *
     * @param context
     * @param socialSn 소셜 번호
     * @return ServerResponse
     */
    public static ServerResponse removeSocial(Context context, int socialSn)
    {
        ServerResponse serverResult = new ServerResponse();
    
        try {
        
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("social_sn" , socialSn + "" );
        
            String serverRecv = commApiServer(context, "remove_social", sendPostData);
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
                
                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;
                
                serverResult.Code = jsonServer.getString("code");
            }
    
        }
        catch (Exception e)
        {
            serverResult.IsOk = false;
            // Message is not set on failure, unlike the other remove calls.
            serverResult.Code = "FAIL";
        }
    
        return serverResult;
    }
    
    /**
     * 구독 타입 요청
     *
     * @param  context
     * @param   buySn
     * @return String[ 0 : 종류, 1 : 상태 ]
     */
    public static String[] getSubscriptionType(Context context, int buySn)
    {
        // When the call fails, both slots stay null.
        String [] subType = new String[2];
        
        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("buy_sn" , buySn + "" );
    
            String serverRecv = commApiServer(context, "get_subscription_type", sendPostData);
    
            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);
    
                // 구독 종류
                subType[0] = jsonServer.getString("charge_type");
    
                // 구독 상태
                subType[1] = jsonServer.getString("status");
    
            }
            
        }
        catch (Exception e)
        {
        
        }
        
        return subType;
    }
    
    /**
     * 서브스크립션 사용자 정보 요청
     *
     * @param  context
     * @param  receiptCode
     * @param  ownerUsn
     * @return int[ 0 : 그룹 사용자 번호, 1 : 그룹 번호 ]
     */
    public static int[] getSubscriptionUsn(Context context, String receiptCode, int ownerUsn)
    {
        // Both values stay 0 when there is no reply or the call fails, so 0 means not found.
        int [] usn = new int[2];
        usn[0]	= 0;
        usn[1]	= 0;

        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("usn" , "" + ownerUsn);
            sendPostData.put("gpa", receiptCode);

            String serverRecv = commApiServer(context, "get_subscription_info", sendPostData);

            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);

                usn[0] = jsonServer.getInt("group_usn");
                usn[1] = jsonServer.getInt("group_sn");
            }

        }
        catch (Exception e)
        {
        
        }
        
        return usn;
    }

    /**
     * 토큰으로 사용자 번호 요청
     *
     * @param  context
     * @param  token
     * @return String
     */
    public static String getUsn(Context context, String token)
    {
        String usn = "";

        // This compares references, not content, so an empty string built at run time still goes
        // on to the server call. A null token is also sent, because null is not the same reference
        // as the literal.
        if(token != "")
        {
            try {

                HashMap<String, String> sendPostData = new HashMap<String, String>();
                sendPostData.put("token", token);

                String serverRecv = commApiServer(context, "get_usn", sendPostData);

                // Unlike the other calls, an "ERROR" reply is not filtered out here. It is
                // returned as the usn string once its quotes are removed.
                if (serverRecv != null && !serverRecv.equals("")) {
                    // The reply is a bare JSON string value, so stripping the double quotes turns
                    // a reply of "123" into 123.
                    usn = serverRecv.replace("\"", "");
                }
            }
            catch(Exception e)
            {

            }

        }

        return usn;
    }

    /**
     * 구독 상태
     *
     * @param   memberInfo
     * @return boolean
     *         SHOP_NORMAL 이 있으면 true
     */
    public static boolean isChargedMember(ArrayList<MessageRecord> memberInfo)
    {
        boolean chargedMember = false;
        
        // limitSize is filled in but never read, so it has no effect on the result.
        FamilyLimits limitSize = new FamilyLimits();
        
        if(memberInfo != null)
        {
            if(memberInfo.size() > 0)
            {
                limitSize.familySize    = AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
                limitSize.memberSize    = AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;
                
                for(int i=0; i < memberInfo.size(); i++) {
                        // This returns on the first SHOP_NORMAL provider found. A null provider
                        // would throw a NullPointerException here.
                        if(memberInfo.get(i).provider.equals("SHOP_NORMAL"))
                            return true;
                }
            }
        }
        
        // Returns false for a null list or an empty one.
        return chargedMember;
    }

    /**
     * 위치 저장 데이터 삭제
     *
     * @param  context
     * @param  usn
     * @param  code 저장 번호
     * @return ServerResponse
     */
    public static ServerResponse removeLocationSaveData(Context context, int usn, int code)
    {
        ServerResponse serverResult = new ServerResponse();

        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            sendPostData.put("usn"      ,  "" + usn );
            sendPostData.put("save_sn"  ,  "" + code );

            String serverRecv = commApiServer(context, "remove_location_save", sendPostData);

            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);

                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;

                serverResult.Code       = jsonServer.getString("code");
                serverResult.Message    = jsonServer.getString("message");
            }
        }
        catch(Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL";
            serverResult.Message = e.getMessage();
        }

        return serverResult;
    }

    /**
     * 지오펜스 설정 삭제
     *
     * @param  context
     * @param  code 지오펜스 번호
     * @return ServerResponse
     */
    public static ServerResponse removeGeofenceSetting(Context context, int code)
    {
        ServerResponse serverResult = new ServerResponse();

        try {
            HashMap<String, String> sendPostData = new HashMap<String, String>();
            // The usn comes from the current session, not from a parameter.
            sendPostData.put("usn"          ,  "" + UserSession.getUsn(context) );
            sendPostData.put("geofence_sn"  ,  "" + code );

            String serverRecv = commApiServer(context, "remove_geofence_setting", sendPostData);

            if(serverRecv != null && !serverRecv.equals("") && !serverRecv.equals("ERROR") )
            {
                JSONObject jsonServer = new JSONObject(serverRecv);

                if(jsonServer.getString("result").equals("OK"))
                    serverResult.IsOk = true;
                else
                    serverResult.IsOk = false;

                serverResult.Code       = jsonServer.getString("code");
                serverResult.Message    = jsonServer.getString("message");
            }
        }
        catch(Exception e)
        {
            serverResult.IsOk = false;
            serverResult.Code = "FAIL";
            serverResult.Message = e.getMessage();
        }

        return serverResult;
    }

    /**
     * 로컬 지오펜스 정보 삭제
     *
     * @param  context
     * @param  policySn
     * @param  bsn
     * @param  type
     */
    public static void removeGeofenceInfo(Context context, int policySn, int bsn, String type)
    {
        FamilyDatabaseHelper databaseHelper = FamilyDatabaseHelper.getInstance(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Values are bound as arguments rather than joined into the SQL text. A row is removed
        // only when all three columns match.
        db.execSQL("DELETE FROM geofence WHERE policy_sn = ? AND bsn = ? AND type = ?", new Object[] { policySn, bsn, type });

    }

    /**
     * 앱 서명 해시 키
     *
     * @param  context
     * @return String
     */
    public static String printHashKey(Context context)
    {
        String keyHash = "";
        try  {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    "com.vellario.android.famy.international", PackageManager.GET_SIGNATURES).signatures;

            for (Signature signature : signatures) {
                // A new digest is made for each signature, so hashes do not build on one another.
                // When the package has several signatures, only the last one's hash is returned.
                MessageDigest messagedigest = MessageDigest.getInstance("SHA");
                messagedigest.update(signature.toByteArray());

                // Base64.DEFAULT adds a line break to the end of the output. Callers that compare
                // this string against another value must trim it first.
                keyHash = Base64.encodeToString(messagedigest.digest(), Base64.DEFAULT);
            }
        }
        catch (PackageManager.NameNotFoundException e) {

        }
        catch (NoSuchAlgorithmException e) {

        }

        // Returns an empty string when the package is not found or the digest algorithm is
        // unavailable.
        return keyHash;
    }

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
				locationCrypto = Crypto.encrypt("tmvkzhtkeoqkr", lastLocation.latitude + "/" + lastLocation.longitude + "/" + new Date().getTime());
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
			conn.setDoOutput(false);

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
	
	/**
	 * PushGCM - Send Message (does nothing, returns an empty response)
	 * @param context
	 * @param message
	 * @param placeInfo
	 * @return
	 */
	public static ServerResponse sendGCMMessage(Context context, String message, PlaceInfo placeInfo) {
		
		// No request is made; the caller always gets a freshly constructed response.
		ServerResponse rs = new ServerResponse();
        
        return rs;
	}
	
	/**
	 * ServerApi - Send an inquiry message
	 * @param context
	 * @param gmem
	 * @param lng
	 * @param message
	 * @return
	 */
	public static ServerResponse sendInquiryMessage(Context context, int gmem, int lng, String message) {
		
		ServerResponse rs = new ServerResponse();
		
		try {

          HashMap<String,String> parameters=new HashMap<String,String>();
          // gmem is sent as member_sn, lng as group_sn and the message text under the key "name".
          parameters.put("member_sn", gmem+"");
          parameters.put("group_sn", lng+"");
          parameters.put("name", message+"");
          
          // Server API
          String responseText = ServerApi.commApiServer(context, "send_inquiry_message", parameters);
          
          // Null, empty and "ERROR" responses skip parsing and return rs untouched.
          if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
	            JSONObject json = new JSONObject(responseText);
	            
	            if(json.getString("result").equals("OK")) {
	            	rs.IsOk = true;
	            } else {
	        		rs.IsOk = false;
	            }
	            // Code holds the raw result string, so on success it is "OK".
	            rs.Code = json.getString("result");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}

	
	public static ServerResponse sendMessage(Context context, int type, int gson, String gsnm, int lng, String lngnm, String content, ImageProcessor imageProcessor) {

		ServerResponse rs = new ServerResponse();
		// Messages go to main.php as a multipart post, unlike the other calls, which go through
		// commApiServer with an API name.
		String url = AppConfig2.apiUrl+"/main.php";

		try {

	          HashMap<String,String> parameters=new HashMap<String,String>();
	          HashMap<String,String> filePaths=new HashMap<String,String>();
	          
	          // Attachments are optional. With neither file set, the request carries no file
	          // parts, but imageProcessor itself must not be null.
	          if(imageProcessor.savedImageFile != null)
	        	  filePaths.put("attach_thumb", imageProcessor.savedImageFile.getAbsolutePath());
	          if(imageProcessor.savedOriginFile != null)
	        	  filePaths.put("attach_origin", imageProcessor.savedOriginFile.getAbsolutePath());
	          
	          String contact = "";
	          // Only type 18001 builds a recipient list from the group; every other type takes the
	          // else branch.
	          if(type == 18001) {
	        	  // group message: send to every other connected member
	        	  GroupInfo gi = ServerApi.getGroupInfo(gson);
	        	  int count = 0;
	        	  // The recipient list skips the current user and members whose Status is not "C".
	        	  // With connected members A, B, C in order, each new one is prepended, giving "C,
	        	  // B, A".
	        	  for(int i=0; i<gi.members.size(); i++) {
	        		  if(gi.members.get(i).Usn != UserSession.getUsn(context)) {
	        			  if(gi.members.get(i).Status.equals("C")) {
	        				  // An empty contact string is sent when no other member is connected.
	        				  if(count == 0)
	        					  contact = gi.members.get(i).Usn+"";
	        				  else
	        					  contact = gi.members.get(i).Usn +", "+contact;
	        				  count++;
	        			  }
	        		  }
	        	  }
	          } else {
	        	  // Any type other than 18001 is overwritten here, so both the request and the
	        	  // local row carry 10001.
	        	  type = 10001;
	        	  contact = lng+"";
	          }

	          // Local time as 14 digits, year down to seconds, with no time zone attached.
	          String dtm = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	          
	          parameters.put("api", "message_send");
	          parameters.put("message_type", type+"");
	          parameters.put("group_sn", gson+"");
	          parameters.put("group_name", gsnm);
	          parameters.put("usn", UserSession.getUsn(context)+"");
	          parameters.put("name", UserSession.getName(context)+"");
	          parameters.put("to_usn", contact);
	          parameters.put("message", content);
	          parameters.put("reg_date", dtm);
	          
	          // Server Send Request
	          String responseText = ServerApi.postMultipart(context, url, 20000, parameters, filePaths);
	 	 	
	          // A null, empty or "ERROR" response leaves rs as constructed, with Message unset.
	          if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
	        	  JSONObject resultJson = new JSONObject(responseText);
	        	  if(resultJson.getString("result").equals("OK")) {
	        		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
	        		// Single quotes in the content become U+2032 so they cannot close the quoted
	        		// SQL literal. The stored text can therefore differ from what was sent to the
	        		// server.
	        		db.execSQL("INSERT INTO message VALUES (null, "+gson+", "+UserSession.getUsn(context)+", "+lng+", "+type+", 20001, '', '', '"+content.replace("'", "\u2032")+"', "+new Date().getTime()+" , 0, 0 )"); 
	        		rs.IsOk = true;
	        	  } else {
	        		  rs.IsOk = false;
	        	  }
	        	  // "message" is read on both OK and failure. If it is missing, the JSON exception
	        	  // lands in the catch and IsOk becomes false, even after the local insert.
	        	  rs.Message = resultJson.getString("message");
	          }
		} 
		catch (Exception e) {
			// This method stores e.toString() and leaves Code unset, unlike the other calls, which
			// set Code to "FAIL".
			rs.IsOk = false;
			rs.Message = e.toString();
		}
		
		return rs;
	}
	
	
	/**
	 * ServerApi - Send a test message
	 * @param context
	 * @return
	 */
	public static ServerResponse sendMessageTest(Context context) {
		
		ServerResponse rs = new ServerResponse();
		
		try {
			
            // The server reply is ignored. rs changes only if the call throws, otherwise it is
            // returned as constructed.
            ServerApi.commApiServer(context, "gper_send_message", new HashMap<String,String>());
            
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	

	
	/**
	 * ServerApi - Request help for a lost device
	 * @param context
	 * @param message
	 * @return
	 */
	public static ServerResponse sendRequestLostDevice(Context context, String message) {
		
		ServerResponse rs = new ServerResponse();
		
		try {
			
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("name", UserSession.getName(context)+"");
            parameters.put("message", message+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "send_request_lost_device", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
	            JSONObject json = new JSONObject(responseText);
	            
	            if(json.getString("result").equals("OK")) {
	            	rs.IsOk = true;
	            } else {
	        		rs.IsOk = false;
	            }
	            // Code comes from "code" here, while the inquiry and SOS calls copy "result" into
	            // Code.
	            rs.Code = json.getString("code");
            }
		}
		catch (Exception e) {
			// Message is not filled on this failure path.
			rs.IsOk = false;
			rs.Code = "FAIL";
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Send an SOS message with the encrypted current location
	 * @param context
	 * @param beaconSn
	 * @param beaconType
	 * @return
	 */
	public static ServerResponse sendSOSMessage(Context context, int beaconSn, String beaconType) {
		
		ServerResponse rs = new ServerResponse();
		
		try {

			// The location lookup result is used without a null check; a null here ends in the
			// catch with Code "FAIL".
			LocationInfo l = ServerApi.getMyLocation(context, UserSession.getUsn(context));
			// The location is sent as latitude/longitude/epoch-millis, joined by slashes and
			// encrypted before it leaves the device. For example 37.5, 127.0 at 1000 ms gives
			// "37.5/127.0/1000" before encryption.
			String lc = Crypto.encrypt("tmvkzhtkeoqkr", l.latitude+"/"+l.longitude+"/"+new Date().getTime());
			
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("beacon_sn", beaconSn+"");
            parameters.put("beacon_type", beaconType+"");
            parameters.put("location_crypto", lc+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "send_sos_message", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
	            JSONObject json = new JSONObject(responseText);
	            
	            if(json.getString("result").equals("OK")) {
	            	rs.IsOk = true;
	            } else {
	        		rs.IsOk = false;
	            }
	            rs.Code = json.getString("result");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	

	
	/**
	 * ServerApi - Reply to a social post
	 * @param context
	 * @param usn
	 * @param socialSn
	 * @param replySn
	 * @param replyMode
	 * @param replyContent
	 * @return
	 */
	public static ServerResponse sendSocialReply(Context context, int usn, int socialSn, int replySn, String replyMode, String replyContent) {
		
		ServerResponse rs = new ServerResponse();
		
		try {
			
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", usn+"");
            parameters.put("social_sn", socialSn+"");
            parameters.put("reply_sn", replySn+"");
            parameters.put("type", replyMode+"");
            parameters.put("message", replyContent+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_social_reply", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
            	if(json.getString("result").equals("OK")) {
            		rs.IsOk = true;
            		// reply_sn is read only on "OK". If it is missing, the whole call is reported
            		// as "FAIL" even though the reply was stored.
            		rs.CodeSn = json.getInt("reply_sn");
            	} else {
            		rs.IsOk = false;
            	}
            	// The code field is read for both outcomes, so a failure response without "code"
            	// also ends in the catch.
            	rs.Code = json.getString("code");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Complete a social post
	 * @param context
	 * @param socialSn
	 * @param completeContent
	 * @return
	 */
	public static ServerResponse sendSocialComplete(Context context, int socialSn, String completeContent) {
		
		ServerResponse rs = new ServerResponse();
		
		try {
			
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("social_sn", socialSn+"");
            parameters.put("message", completeContent+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_social_complete", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
            	if(json.getString("result").equals("OK")) {
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
            	rs.Code = json.getString("code");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Buy a GPER ticket item
	 */
	public static ServerResponse setBuyGperTicketItem(Context context, int goodsSn, String actionType, int buySn, int buyCount, String autoRebuy, int groupSn, int groupUsn, String message) {

		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("goods_sn", goodsSn+"");
            parameters.put("buy_sn", buySn+"");
            parameters.put("buy_count", buyCount+"");
            parameters.put("action", actionType+"");
            parameters.put("auto_rebuy", autoRebuy+"");
            parameters.put("group_sn", groupSn+"");
            parameters.put("group_usn", groupUsn+"");
            parameters.put("message", message+"");

            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_gper_ticket_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            // The refresh steps run only after the server confirms. Session first, then the
	            // family group, then the lost-device info. An exception in any of them reaches the
	            // catch and reports failure although the server already completed the purchase.
	            if(json.getString("result").equals("OK")) {
	            	UserSession.RefreshSession(context, "UPDATE");
	            	// The family group is reloaded with both optional arguments null after every
	            	// successful purchase.
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            	UserSession.setDeviceLostInfo(context);
	            	rs.IsOk = true;
	            } else {
	            	rs.IsOk = false;
	            }
	            // "code" and "message" must both be present. Otherwise the JSON exception turns an
	            // OK result into IsOk false with Code "FAIL".
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Register a GPER subscription purchase
	 */
	public static ServerResponse setBuyGperSubscriptionItem(Context context, String productId, String orderId, String certKey, String purchaseToken, ShopItem2 billingItem, PurchaseRequest pr, String chargeType, String chargeStatus) {

		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("product_id", productId+"");
            parameters.put("order_id", orderId+"");
            parameters.put("cert_key", certKey+"");
            parameters.put("purchase_token", purchaseToken+"");
            // billingItem and pr must be non-null; their fields are read before any request is
            // sent.
            parameters.put("billing_id", billingItem.itemCode+"");
            parameters.put("goods_sn", pr.goodsSn+"");
            parameters.put("group_sn", pr.groupSn+"");
            parameters.put("group_usn", pr.groupUsn+"");
            parameters.put("payment", billingItem.priceText+"");
            parameters.put("charge_type", chargeType+"");
            parameters.put("charge_status", chargeStatus+"");

            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_gper_subscription_item2", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            // Same refresh order as the ticket purchase. A throw here also reports failure
	            // after the server has accepted the subscription.
	            if(json.getString("result").equals("OK")) {
	            	UserSession.RefreshSession(context, "UPDATE");
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            	UserSession.setDeviceLostInfo(context);
	            	rs.IsOk = true;
	            } else {
	            	rs.IsOk = false;
	            }
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	public static ServerResponse setBuyHeartAddItem(Context context, String billingId, String productId, String orderId, String certKey, String purchaseToken, int purchaseAmount, String pricetag, String chargeType, String chargeStatus) {

		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("billing_id", billingId+"");
            parameters.put("product_id", productId+"");
            parameters.put("order_id", orderId+"");
            parameters.put("cert_key", certKey+"");
            parameters.put("purchase_token", purchaseToken+"");
            parameters.put("amount", purchaseAmount+"");
            parameters.put("payment", pricetag+"");
            parameters.put("charge_type", chargeType+"");
            parameters.put("charge_status", chargeStatus+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "send_charge_heart_one", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            if(json.getString("result").equals("OK")) {
	            	// IsOk is set before the refresh, but a throw in the refresh still resets it
	            	// to false in the catch. This call does not refresh the lost-device info.
	            	rs.IsOk = true;
	            	UserSession.RefreshSession(context, "UPDATE");
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            } else {
	            	rs.IsOk = false;
	            }
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - FAMY Service API
	 */
	public static ServerResponse setBuyMemberAddItem(Context context, String actionType, int buySn, int groupSn, int buyCount, String autoRebuy, String message) {
		
		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("group_sn", groupSn+"");
            parameters.put("buy_sn", buySn+"");
            parameters.put("buy_count", buyCount+"");
            parameters.put("action", actionType+"");
            parameters.put("auto_rebuy", autoRebuy+"");
            parameters.put("message", message+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_member_add_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            // The member-add purchase refreshes the session and the family group but not the
	            // lost-device info.
	            if(json.getString("result").equals("OK")) {
	            	UserSession.RefreshSession(context, "UPDATE");
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            	rs.IsOk = true;
	            } else {
	            	rs.IsOk = false;
	            }
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	/**
	 * ServerApi - FAMY Service API
	 */
	public static ServerResponse setBuyGroupAddItem(Context context, String actionType, int buySn, int buyCount, String autoRebuy) {
		
		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("buy_sn", buySn+"");
            parameters.put("buy_count", buyCount+"");
            parameters.put("action", actionType+"");
            parameters.put("auto_rebuy", autoRebuy+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_group_add_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            if(json.getString("result").equals("OK")) {
	            	UserSession.RefreshSession(context, "UPDATE");
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            	rs.IsOk = true;
	            } else {
	            	rs.IsOk = false;
	            }
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - FAMY Service API
	 * @param context
	 * @param itemBuyInfo
	 * @return
	 */
	public static ServerResponse setBuyPackageItem(Context context, String itemBuyInfo) {

		ServerResponse rs = new ServerResponse();
		
        try {
            HashMap<String,String> parameters=new HashMap<String,String>();
            parameters.put("usn", UserSession.getUsn(context)+"");
            parameters.put("item_buy_info", itemBuyInfo+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_package_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {	            
	            JSONObject json = new JSONObject(responseText);
	            
	            // itemBuyInfo is passed through as one string; its format is left to the server.
	            if(json.getString("result").equals("OK")) {
	            	UserSession.RefreshSession(context, "UPDATE");
	            	ServerApi.setMyFamilyGroup(context, null, null);
	            	rs.IsOk = true;
	            } else {
	            	rs.IsOk = false;
	            }
	            rs.Code = json.getString("code");
	            rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	

	/**
	 * ServerApi - Buy the expanded location history item
	 */
	public static ServerResponse setBuyExpandLocationHistoryItem(Context context, String actionType, int buySn, int buyCount, String autoRebuy, int groupSn, int groupUsn) {
			
		ServerResponse rs = new ServerResponse();
		
		try {
			HashMap<String,String> parameters=new HashMap<String,String>();
			parameters.put("usn", UserSession.getUsn(context)+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("buy_count", buyCount+"");
			parameters.put("action", actionType+"");
			parameters.put("auto_rebuy", autoRebuy+"");
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_expand_location_history_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
        		if(json.getString("result").equals("OK")) {
            		UserSession.RefreshSession(context, "UPDATE");
            		ServerApi.setMyFamilyGroup(context, null, null);
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
        		rs.Code = json.getString("code");
            	rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Buy the geofence item
	 */
	public static ServerResponse setBuyGeofenceItem(Context context, int goodsSn, String actionType, int buySn, int buyCount, String autoRebuy, int groupSn, int groupUsn, String message) {
			
		ServerResponse rs = new ServerResponse();
		
		try {
			HashMap<String,String> parameters=new HashMap<String,String>();
			parameters.put("usn", UserSession.getUsn(context)+"");
			parameters.put("goods_sn", goodsSn+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("buy_count", buyCount+"");
			parameters.put("action", actionType+"");
			parameters.put("auto_rebuy", autoRebuy+"");
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
			parameters.put("message", message+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_geofence_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
        		if(json.getString("result").equals("OK")) {
            		UserSession.RefreshSession(context, "UPDATE");
            		ServerApi.setMyFamilyGroup(context, null, null);
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
        		rs.Code = json.getString("code");
            	rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	

	/**
	 * ServerApi - Buy the fake location detection item
	 */
	public static ServerResponse setBuyLocationFakeDetectItem(Context context, int goodsSn, String actionType, int buySn, int buyCount, String autoRebuy, int groupSn, int groupUsn) {
			
		ServerResponse rs = new ServerResponse();
		
		try {
			HashMap<String,String> parameters=new HashMap<String,String>();
			parameters.put("usn", UserSession.getUsn(context)+"");
			parameters.put("goods_sn", goodsSn+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("buy_count", buyCount+"");
			parameters.put("action", actionType+"");
			parameters.put("auto_rebuy", autoRebuy+"");
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_location_fake_detect_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
        		// This purchase also refreshes the lost-device info, like the ticket and
        		// subscription purchases.
        		if(json.getString("result").equals("OK")) {
            		UserSession.RefreshSession(context, "UPDATE");
            		ServerApi.setMyFamilyGroup(context, null, null);
            		UserSession.setDeviceLostInfo(context);
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
        		rs.Code = json.getString("code");
            	rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	/**
	 * ServerApi - Buy the automatic location notify item
	 */
	public static ServerResponse setBuyLocationNotifyItem(Context context, String actionType, int buySn, int buyCount, String autoRebuy, int groupSn, int groupUsn, String gfs, String gfe, String gfi, String weekday) {
			
		ServerResponse rs = new ServerResponse();
		
		try {
			HashMap<String,String> parameters=new HashMap<String,String>();
			parameters.put("usn", UserSession.getUsn(context)+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("buy_count", buyCount+"");
			parameters.put("action", actionType+"");
			parameters.put("auto_rebuy", autoRebuy+"");
			parameters.put("group_sn", groupSn+"");
			parameters.put("group_usn", groupUsn+"");
			parameters.put("time_start", gfs+"");
			parameters.put("time_end", gfe+"");
			parameters.put("interval", gfi+"");
			parameters.put("weekday", weekday+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_location_notify_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
        		if(json.getString("result").equals("OK")) {
            		UserSession.RefreshSession(context, "UPDATE");
            		ServerApi.setMyFamilyGroup(context, null, null);
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
        		rs.Code = json.getString("code");
            	rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	/**
	 * ServerApi - Buy the location save item
	 */
	public static ServerResponse setBuyLocationSaveItem(Context context, int goodsSn, String actionType, int buySn, int buyCount, String autoRebuy) {
			
		ServerResponse rs = new ServerResponse();
		
		try {
			HashMap<String,String> parameters=new HashMap<String,String>();
			parameters.put("usn", UserSession.getUsn(context)+"");
			parameters.put("goods_sn", goodsSn+"");
			parameters.put("buy_sn", buySn+"");
			parameters.put("buy_count", buyCount+"");
			parameters.put("action", actionType+"");
			parameters.put("auto_rebuy", autoRebuy+"");
            
            // Server API
            String responseText = ServerApi.commApiServer(context, "set_buy_location_save_item", parameters);
            
            if(responseText != null && !responseText.equals("") && !responseText.equals("ERROR")) {
            	JSONObject json = new JSONObject(responseText);
        		if(json.getString("result").equals("OK")) {
            		UserSession.RefreshSession(context, "UPDATE");
            		ServerApi.setMyFamilyGroup(context, null, null);
            		rs.IsOk = true;
            	} else {
            		rs.IsOk = false;
            	}
        		rs.Code = json.getString("code");
            	rs.Message = json.getString("message");
            }
		}
		catch (Exception e) {
			rs.IsOk = false;
			rs.Code = "FAIL";
			rs.Message = e.getMessage();
		}
		return rs;
	}
	
	
	// Keeps the normal shop items; group-add items get the name and number of the extra group they belong to.
	public static ArrayList<MessageRecord> setAddDescItemInfo(Context context, ArrayList<MessageRecord> orginals) {
		
		ArrayList<MessageRecord> returns = new ArrayList<MessageRecord>();
				
		// Null or empty input yields an empty list, never null.
		if(orginals != null && orginals.size() > 0) {
			
			int add_count = 0;
			
			GroupInfo ginf;
			for(int i=0; i< orginals.size(); i++) {
				
				// Only records in the "SHOP_NORMAL" category are kept; all others are dropped from
				// the result.
				if(orginals.get(i).provider.equals("SHOP_NORMAL")) {
					MessageRecord mess = new MessageRecord();
					// The record put in the result is the input object itself, so the group fields
					// below are also changed in the caller's list.
					mess = orginals.get(i);
					
					// Group-add items are matched to extra groups in order. The nth such item
					// looks up index DEFAULT_FAMILY_SIZE + n; with a default of 2, the first maps
					// to index 2 and the second to index 3.
					if(orginals.get(i).usn == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM) {
						
						int gson = ServerApi.getGroupSn(AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE+add_count);
						// A non-positive group number leaves the record's group fields unchanged.
						if(gson > 0) {
							ginf = ServerApi.getGroupInfo(gson);
							mess.tusn = ginf.usn;
							mess.status = ginf.name;
						}
						
						// The counter advances even when no group was found, so later add items
						// keep their own index.
						add_count++;
						
					}
					
					returns.add(mess);
				}
			}
		}
		
		return returns;
	}
	
	
	public static void setArrChatting(Context context, ArrayList<ChatMessage> list) {
		// The list is stored as given, so later changes by the caller are seen here. The context
		// argument is not used.
		cachedItems = list;
	}
	
	public static void setArrNotice(Context context, ArrayList<NoticeItem> list) {
		// Stored as given like the chat list; the context argument is not used.
		deviceList = list;
	}

    /**
     * All request methods follow one pattern. When the reply is null, empty or "ERROR", the
     * response keeps its constructed defaults. When "result", "code" or "message" is missing, the
     * JSON exception is caught and the response becomes IsOk false with Code "FAIL".
     */
    public static ServerResponse setBuyProtectDeviceLostItem(Context context, String action, int Sn, int Count, String isAuto, int gSn, int gUsn, String deviceName) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            // Values are joined with "" so that each one becomes a String. A null argument is sent
            // as the literal text "null".
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("buy_sn", "" + Sn);
            httpParams.put("buy_count", "" + Count);
            httpParams.put("action", "" + action);
            httpParams.put("auto_rebuy", "" + isAuto);
            httpParams.put("group_sn", "" + gSn);
            httpParams.put("group_usn", "" + gUsn);
            httpParams.put("message", "" + deviceName);

            String content = commApiServer(context, "set_buy_protect_device_lost_item", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                // Local state is refreshed only on an "OK" result. The session is refreshed first,
                // then the group cache is reloaded, then the lost-device info is updated.
                if (jsonObject.getString("result").equals("OK")) {
                    UserSession.RefreshSession(context, "UPDATE");
                    ServerApi.setMyFamilyGroup(context, null, null);
                    UserSession.setDeviceLostInfo(context);

                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                // These reads happen after the refresh calls above. If "code" is missing from an
                // OK reply, the catch block reports FAIL even though local state has already been
                // refreshed.
                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    /**
     * Records a store subscription purchase. The purchase token and signature are passed through
     * unchanged in cert_key and purchase_token, and billing_id and payment come from the shop
     * item.
     */
    public static ServerResponse setBuyProvisionSubscriptionItem(Context context, String packageName, String orderId, String signature, String purchaseToken, ShopItem2 sItem, PurchaseRequest pRequest, String checkCode, String checkCode2) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("product_id", "" + packageName);
            httpParams.put("order_id", "" + orderId);
            httpParams.put("cert_key", "" + signature);
            httpParams.put("purchase_token", "" + purchaseToken);
            httpParams.put("billing_id", "" + sItem.itemCode);
            httpParams.put("goods_sn", "" + pRequest.goodsSn);
            httpParams.put("group_sn", "" + pRequest.groupSn);
            httpParams.put("group_usn", "" + pRequest.groupUsn);
            httpParams.put("payment", "" + sItem.priceText);
            httpParams.put("charge_type", "" + checkCode);
            httpParams.put("charge_status", "" + checkCode2);

            String content = commApiServer(context, "set_buy_provision_subscription_item", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    UserSession.RefreshSession(context, "UPDATE");
                    ServerApi.setMyFamilyGroup(context, null, null);
                    UserSession.setDeviceLostInfo(context);

                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    /**
     * The schedule fields (auto_time, weekday, time_start, time_end) are forwarded as given. No
     * format is checked here.
     */
    public static ServerResponse setBuyRealtimeLocationItem(Context context, String action, int Sn, int Count, String isAuto, int gSn, int gUsn,
                                                            String realtime, String option01, String option02, String date1, String date2) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("buy_sn", "" + Sn);
            httpParams.put("buy_count", "" + Count);
            httpParams.put("action", "" + action);
            httpParams.put("auto_rebuy", "" + isAuto);
            httpParams.put("group_sn", "" + gSn);
            httpParams.put("group_usn", "" + gUsn);
            httpParams.put("is_realtime", "" + realtime);
            httpParams.put("auto_time", "" + option01);
            httpParams.put("weekday", "" + option02);
            httpParams.put("time_start", "" + date1);
            httpParams.put("time_end", "" + date2);

            String content = commApiServer(context, "set_buy_realtime_location_item", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    // Unlike the protect-device purchase, this path does not call
                    // setDeviceLostInfo.
                    UserSession.RefreshSession(context, "UPDATE");
                    ServerApi.setMyFamilyGroup(context, null, null);

                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    public static ServerResponse setBuyRemoveAdItem(Context context, int gSn, String action, int Sn, int Count, String isAuto) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("goods_sn", "" + gSn);
            httpParams.put("buy_sn", "" + Sn);
            httpParams.put("buy_count", "" + Count);
            httpParams.put("action", "" + action);
            httpParams.put("auto_rebuy", "" + isAuto);

            String content = commApiServer(context, "set_buy_remove_ad_item", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    UserSession.RefreshSession(context, "UPDATE");
                    ServerApi.setMyFamilyGroup(context, null, null);

                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    /**
     * Note the mapping: gUsn is sent as partner_sn and gSn as usn. Callers must pass the arguments
     * in the order the server expects for these keys.
     */
    public static ServerResponse setCatchLocMemberAgree(Context context, int gUsn, int gSn, String agree) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("partner_sn", "" + gUsn);
            httpParams.put("usn", "" + gSn);
            httpParams.put("action", "" + agree);

            String content = commApiServer(context, "set_catchloc_member_agree", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    response.IsOk = true;

                    // The refresh uses an empty mode string rather than "UPDATE". The pending
                    // catch-location request is cleared only after the server accepts the action.
                    UserSession.RefreshSession(context, "");

                    FamyCommonUtil.setCatchLocMemberRequest(context, "");
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    public static ServerResponse setEventHeartAdd(Context context, String eventType) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("event_type", "" + eventType);

            String content = commApiServer(context, "send_event_heart", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    UserSession.RefreshSession(context, "UPDATE");
                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    public static ServerResponse setEventItem(Context context, String eventId, int placeSn, String eventName) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("event_id", "" + eventId);
            // placeSn is sent under the key "usn".
            httpParams.put("usn", "" + placeSn);
            httpParams.put("ext_param", "" + eventName);

            String content = commApiServer(context, "set_event_item", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                // Only Message is copied. On any reply that parses, Code keeps whatever value the
                // constructor gave it.
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    public static void setFamilyFunctionList(Context context, ArrayList<MessageRecord> array) {
        familyFunctionList = array;
    }

    public static void setFamilyGroupInvite(Context context, ArrayList<MemberInfo> array) {
        deviceMembers = array;
    }

    /**
     * Precondition: myFamilyGroups must already be loaded. Calling this while it is null throws a
     * NullPointerException, and nothing catches it.
     */
    public static void setFamilyGroupNewCount(Context context) {
        if (myFamilyGroups.size() > 0) {
            for (int i = 0;i < myFamilyGroups.size();i++) {
                // The first slot is 0 for the group chat, followed by each member's Usn. Example:
                // members with Usn 5, 8 and 9 give arr = [0, 5, 8, 9], length 4.
                int[] arr = new int[(myFamilyGroups.get(i).members.size() + 1)];
                arr[0] = 0;

                for (int j = 1;j <= myFamilyGroups.get(i).members.size();j++) {
                    arr[j] = myFamilyGroups.get(i).members.get(j - 1).Usn;
                }

                // 그룹채팅 (0), 나와의 채팅 (Usn)
                ArrayList<NewMessageCount> counts = ServerApi.getNewMessageCount(context, 0, myFamilyGroups.get(i).usn, arr);

                // The group count is reset and reassigned on every member pass, so the last pass
                // wins. A group with no members skips this loop, and its NewMessage stays
                // unchanged.
                for (int j = 0;j < myFamilyGroups.get(i).members.size();j++) {
                    // 그룹채팅 읽지 않은 메시지 수 저장
                    myFamilyGroups.get(i).NewMessage = 0;

                    // 나와의 채팅 읽지 않은 메시지 수 저장
                    for (int z = 0;z < counts.size();z++) {
                        // A count entry with Usn 0 belongs to the group chat; every other entry
                        // matches one member by Usn. Members with no matching entry keep their
                        // previous NewMessage.
                        if (counts.get(z).Usn == 0) {
                            myFamilyGroups.get(i).NewMessage = counts.get(z).Count;
                        } else {
                            if (myFamilyGroups.get(i).members.get(j).Usn == counts.get(z).Usn) {
                                myFamilyGroups.get(i).members.get(j).NewMessage = counts.get(z).Count;
                            }
                        }
                    }
                }
            }
        }
    }

    public static ServerResponse setFamilyName(Context context, int groupSn, int usn, String familyName, String deviceName, String deviceEtc) {
        ServerResponse response = new ServerResponse();

        try {
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("group_sn", "" + groupSn);
            httpParams.put("usn", "" + usn);
            httpParams.put("name", "" + familyName);
            httpParams.put("group_name", "" + deviceName);
            httpParams.put("group_name_prev", "" + deviceEtc);
            httpParams.put("action_usn", "" + UserSession.getUsn(context));

            String content = commApiServer(context, "set_group_name", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    UserSession.RefreshSession(context, "UPDATE");
                    ServerApi.setMyFamilyGroup(context, null, null);

                    response.IsOk = true;

                    // Sent only after a successful rename and cache reload, so listeners see the
                    // new group data.
                    PlaceInfo item = new PlaceInfo();
                    item.index = 12001;
                    FamyCommonUtil.sendMessageInfo(context, item);
                } else {
                    response.IsOk = false;
                }

                // As in setEventItem, Code is not filled from the reply.
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    public static ServerResponse setFirmwareVersionInfo(Context context, int snGroup, String bleType, String firmVersion) {
        ServerResponse response = new ServerResponse();

        try {
            // This request does not go through commApiServer. It posts straight to api.php with
            // the session key and API name added as ordinary parameters, so both must stay in this
            // map.
            String url = AppConfig2.apiUrl + "/api.php";

            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("session", UserSession.getSessionKey(context));
            httpParams.put("api", "set_firmware_version_info");
            httpParams.put("ble_sn", "" + snGroup);
            httpParams.put("ble_type", bleType);
            httpParams.put("version", firmVersion);

            // Each call is limited by the 20000 timeout argument passed here.
            String content = ServerApi.postHttpWithoutSession(url, 20000, httpParams);

            // The raw server reply is logged before parsing, including failed replies.
            FamyCommonUtil.setLog("setFirmwareVersionInfo : " + content);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();

            FamyCommonUtil.setLog("setFirmwareVersionInfo Error : " + e.getMessage());
        }

        return response;
    }

    public static void setGeofenceList(Context context, ArrayList<GeofenceInfo> array) {
        geofenceList = array;
    }

    public static ServerResponse setGeofenceSetting(Context context, int placeSn, int gSn, int gUsn, String etc, int radius, boolean isOn, boolean isOff, double lat, double lng) {
        ServerResponse response = new ServerResponse();

        try {
            // The server expects "Y"/"N" flags rather than booleans. Example: isOn true and isOff
            // false send check_in "Y" and check_out "N".
            String isIn = "N";

            if (isOn == true) {
                isIn = "Y";
            }

            String isOut = "N";

            if (isOff == true) {
                isOut = "Y";
            }

            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("usn", "" + UserSession.getUsn(context));
            httpParams.put("geofence_sn", "" + placeSn);
            httpParams.put("group_sn", "" + gSn);
            httpParams.put("group_usn", "" + gUsn);
            httpParams.put("geofence_name", "" + etc);
            httpParams.put("geofence_radius", "" + radius);
            httpParams.put("geofence_check_in", "" + isIn);
            httpParams.put("geofence_check_out", "" + isOut);
            // Coordinates go out as Java's default double text, e.g. 37.5 becomes "37.5".
            httpParams.put("geofence_latitude", "" + lat);
            httpParams.put("geofence_longitude", "" + lng);

            String content = commApiServer(context, "set_geofence_setting", httpParams);

            if (content != null && !content.equals("") && !content.equals("ERROR")) {
                JSONObject jsonObject = new JSONObject(content);

                if (jsonObject.getString("result").equals("OK")) {
                    response.IsOk = true;
                } else {
                    response.IsOk = false;
                }

                response.Code = jsonObject.getString("code");
                response.Message = jsonObject.getString("message");
            }
        } catch ( Exception e) {
            response.IsOk = false;
            response.Code = "FAIL";
            response.Message = e.getMessage();
        }

        return response;
    }

    /**
     * Rebuilds gperList from the cached groups, loading them first if the cache is empty.
     */
    public static void setGperList(Context context) {
        if (ServerApi.getFamilyGroup(context) == null) {
            ServerApi.setMyFamilyGroup(context, null, null);
        }

        // This local shadows the static field of the same name, so everything below reads the
        // getter's result.
        ArrayList<GroupInfo> myFamilyGroups = ServerApi.getFamilyGroup(context);

        ArrayList<MemberInfo> array = new ArrayList<MemberInfo>();
        ArrayList<GroupInfo> familyGroups = null;

        // 멤버 가져오기
        if (myFamilyGroups == null) {
            familyGroups = new ArrayList<GroupInfo>();

            if (ServerApi.getFamilyGroup(context) != null) {
                for (int i = 0;i < ServerApi.getFamilyGroup(context).size();i++) {
                    familyGroups.add(ServerApi.getFamilyGroup(context).get(i));
                }
            }
        } else {
            familyGroups = myFamilyGroups;
        }

        // GPER 멤버 구분하기 (중복 제외)
        if (familyGroups != null) {
            for (int i = 0;i < familyGroups.size();i++) {
                for (int j = 0;j < familyGroups.get(i).members.size();j++) {
                    // Only members whose Type is exactly "GPER" are kept. A member with a null
                    // Type would throw here.
                    if (familyGroups.get(i).members.get(j).Type.equals("GPER")) {
                        boolean isExist = false;

                        // Duplicates are removed by Usn, and the first occurrence wins. A device
                        // that belongs to several groups therefore appears once, with the member
                        // data from the earliest group.
                        for (int k = 0;k < array.size();k++) {
                            if (familyGroups.get(i).members.get(j).Usn == array.get(k).Usn) {
                                isExist = true;
                            }
                        }

                        if (isExist == false) {
                            array.add(familyGroups.get(i).members.get(j));
                        }
                    }
                }
            }
        }

        // The list is replaced completely. When there are no groups, gperList becomes empty rather
        // than null.
        gperList = array;
    }

    /**
     * This overload ignores the cached groups and stores whatever getDeviceListInfo returns for
     * the given list.
     */
    public static void setGperList(Context context, ArrayList<MemberInfo> array) {
        gperList = ServerApi.getDeviceListInfo(context, array);
    }

	public static ServerResponse setLocationEnable(Context context, int usn, boolean enable)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String location_enable = enable ? "Y" : "N";

			String commMethod = "set_location_enable";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + usn);
			commValue.put("location_enable", "" + location_enable);

			String commResult = commApiServer(context, commMethod, commValue);

			// A null, empty or "ERROR" reply leaves the response at its defaults, with no Code or
			// Message set. Callers should rely on IsOk rather than Code in that case.
			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}

				response.Code = responseObject.getString("result");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setLocationInterval(Context context, int usn, int interval)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_location_interval";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + usn);
			commValue.put("interval", "" + interval);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
					response.IsOk = true;
					// Both branches reload the family group. Only a change to the signed-in user's
					// own interval also refreshes the session first.
					if(usn == UserSession.getUsn(context))
					{
				        UserSession.RefreshSession(context, "UPDATE");
						setMyFamilyGroup(context, null, null);
					}
					else
					{
						setMyFamilyGroup(context, null, null);
					}
				}
				else
				{
					response.IsOk = false;
				}

				response.Code = responseObject.getString("result");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setLocationMemberStatus(Context context, int groupSn, int usn, int status)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_location_member_status";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("partner_sn", "" + groupSn);
			commValue.put("usn", "" + usn);
			commValue.put("member_status", "" + status);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}

				response.Code = responseObject.getString("result");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setLocationMode(Context context, int usn, String group_name, int group_sn, int mode)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_location_mode";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("group_sn", "" + group_sn);
			commValue.put("usn", "" + usn);
			commValue.put("name", "" + group_name);
			commValue.put("mode", "" + mode);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
			        // The session is refreshed before the group list is rebuilt, so
			        // setMyFamilyGroup sees the new mode. Message 12001 is then broadcast so other
			        // components pick up the change. Message is never filled on this path.
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;

           			PlaceInfo messageInfo = new PlaceInfo();
           			messageInfo.index = 12001;
					FamyCommonUtil.sendMessageInfo(context, messageInfo);

				}
				else
				{
					response.IsOk = false;
				}
				// Message is left unset here, unlike in the other setters.
				response.Code = responseObject.getString("result");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setLocationSaveData(Context context, int usn, int group_sn, int group_usn, long from_date, long to_date, long reg_date, String data)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "add_location_save";

			// The server expects epoch seconds, so the millisecond timestamps are truncated. For
			// example, 1700000000999 ms becomes 1700000000.
			long from_date_sec = from_date / 1000;
			long to_date_sec = to_date / 1000;

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + usn);
			commValue.put("group_sn", "" + group_sn);
			commValue.put("group_usn", "" + group_usn);
			commValue.put("from_date", "" + from_date_sec);
			commValue.put("to_date", "" + to_date_sec);
			commValue.put("reg_date", "" + (reg_date / 1000));
			commValue.put("data", "" + data);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}

				// This method fills Code from the "code" field, while the location enable,
				// interval and member-status calls use "result". A reply missing "code" throws,
				// and the catch then reports FAIL even when the server answered OK.
				response.Code = responseObject.getString("code");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static void setLoginCount(Context context)
	{
		// The stored count is re-read rather than the static field being trusted. The field starts
		// at -1 and is not loaded until this call. commit() writes synchronously, so avoid calling
		// this on the UI thread.
		loginCount = ServerApi.getLoginCount(context);
		loginCount ++;

		SharedPreferences savedValues = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = savedValues.edit();
	    editor.putInt("LOGIN_COUNT", loginCount);
	    editor.commit();
	}

	public static void setLoginPopupList(Context context, ArrayList<NoticeItem> ilist)
	{
		// The caller's list is stored by reference. Later changes to that list show up here as
		// well.
		loginPopupList = ilist;
	}

	public static ServerResponse setLostDevice(Context context, int group_sn, int usn, String name, int to_usn, int action)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_lost_device";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("group_sn", "" + group_sn);
			commValue.put("usn", "" + usn);
			commValue.put("name", "" + name);
			commValue.put("to_usn", "" + to_usn);
			commValue.put("action", "" + action);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);

				if(responseObject.getString("result").equals("OK"))
				{
			        // The session is refreshed first, so that the group and the lost-device state
			        // are rebuilt from updated data.
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
			        UserSession.setDeviceLostInfo(context);

					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
			}
		}
		catch(Exception e)
		{
			// The exception text is discarded, so Message stays unset on failure.
			response.IsOk = false;
			response.Code = "FAIL";
		}

		return response;
	}

	public static ServerResponse setLostDeviceSiren(Context context, int group_sn, int usn, String name, int to_usn)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_lost_device_siren";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("group_sn", "" + group_sn);
			commValue.put("usn", "" + usn);
			commValue.put("name", "" + name);
			commValue.put("to_usn", "" + to_usn);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);

				if(responseObject.getString("result").equals("OK"))
				{
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
		}

		return response;
	}

	public static ServerResponse setMemberAddItemMove(Context context, int group_sn, int group_usn)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_member_add_item_move";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + UserSession.getUsn(context));
			// group_sn is sent as "buy_sn", and group_usn as "group_sn". Callers must pass the
			// purchase serial first.
			commValue.put("buy_sn", "" + group_sn);
			commValue.put("group_sn", "" + group_usn);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static void setMemberDevice(Context context, String device, int usn)
	{
		try
		{
			String commMethod = "set_member_device";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("device", "" + device);
			commValue.put("usn", "" + usn);

			// The reply is ignored and all exceptions are swallowed, so the caller cannot tell
			// whether the device was recorded.
			commApiServer(context, commMethod, commValue);
		}
		catch(Exception e)
		{}
	}

	public static void setMemberSettings(Context context, ArrayList<RecordItem> settings)
	{
		memberSettings = settings;
	}

	/**
	 * Packs a PlaceInfo into the message JSON by reusing its fields under other names. For
	 * example, count carries group_sn, level carries usn, and image carries message_notify. The
	 * key "longtitude" is spelled as the receiver expects. The method returns "" if any put
	 * throws.
	 */
	public static String setMessageInfo(Context context, PlaceInfo item)
	{
		String message = "";

		JSONObject messageObject = new JSONObject();
		try
		{
			messageObject.put("message", item.title);
			messageObject.put("message_type", item.index);
			messageObject.put("group_sn", item.count);
			messageObject.put("usn", item.level);
			messageObject.put("to_usn", item.order);
			messageObject.put("action_usn", item.kind);
			messageObject.put("name", item.label);
			messageObject.put("to_name", item.address);
			messageObject.put("phone", item.phone);
			messageObject.put("to_phone", item.nickname);
			messageObject.put("message_notify", item.image);
			messageObject.put("reg_date", FamyCommonUtil.setDateToDisp(context, item.timeMillis));
			messageObject.put("img_name", item.memo);
			messageObject.put("attach_name", item.remark);
			messageObject.put("attach_path", item.owner);
			messageObject.put("latitude", item.latitude);
			messageObject.put("longtitude", item.longitude);
			messageObject.put("accuracy", item.accuracy);
			messageObject.put("location_crypto", item.place);
			messageObject.put("location_date", FamyCommonUtil.setDateToDisp(context, item.updateTime));
			messageObject.put("mode", item.score);
			messageObject.put("message_response", item.url);
			messageObject.put("link", item.region);
			messageObject.put("link_name", item.unit);

			message = messageObject.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return message;
	}

	public static ServerResponse setModifyItemRebuy(Context context, int group_sn, String auto_rebuy)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_modify_item_rebuy";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + UserSession.getUsn(context));
			commValue.put("buy_sn", "" + group_sn);
			commValue.put("auto_rebuy", "" + auto_rebuy);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setModifyLocationNotifyItem(Context context, int group_sn, String auto_rebuy, int location_sn, int location_usn, String is_enable, String time_start, String time_end, String interval, String weekday)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_modify_location_notify_item";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + UserSession.getUsn(context));
			commValue.put("buy_sn", "" + group_sn);
			commValue.put("auto_rebuy", "" + auto_rebuy);
			commValue.put("group_sn", "" + location_sn);
			commValue.put("group_usn", "" + location_usn);
			commValue.put("time_start", "" + time_start);
			commValue.put("time_end", "" + time_end);
			commValue.put("interval", "" + interval);
			commValue.put("weekday", "" + weekday);
			commValue.put("is_enable", "" + is_enable);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					StatusRecord record = new StatusRecord();
					record.usn = location_usn;
					record.groupSn = location_sn;
					// A non-numeric interval, weekday or time string throws here after the server
					// has already accepted the change. The catch then reports FAIL, and the local
					// notify setting is not updated.
					record.interval = Integer.parseInt(interval);
					record.weekday = Integer.parseInt(weekday);
					record.startTime = Integer.parseInt(time_start);
					record.endTime = Integer.parseInt(time_end);
					// Any value other than "Y" counts as disabled. A null is_enable throws.
					if(is_enable.equals("Y"))
					{
						record.isEnable = true;
					}
					else
					{
						record.isEnable = false;
					}
					setNotifyLocationSetting(context, record, "MODIFY");
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	public static ServerResponse setModifyRealtimeLocationItem(Context context, int group_sn, int usn, String is_realtime, String auto_time, String weekday, String time_start, String time_end, String custom_time_start, String custom_time_end)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			String commMethod = "set_modify_realtime_location_item";

			HashMap<String, String> commValue = new HashMap<String, String>();
			commValue.put("usn", "" + UserSession.getUsn(context));
			commValue.put("group_usn", "" + usn);
			commValue.put("buy_sn", "" + group_sn);
			commValue.put("auto_time", "" + auto_time);
			commValue.put("weekday", "" + weekday);
			commValue.put("time_start", "" + time_start);
			commValue.put("time_end", "" + time_end);
			commValue.put("custom_time_start", "" + custom_time_start);
			commValue.put("custom_time_end", "" + custom_time_end);
			commValue.put("is_realtime", "" + is_realtime);

			String commResult = commApiServer(context, commMethod, commValue);

			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
			        UserSession.RefreshSession(context, "UPDATE");
					setMyFamilyGroup(context, null, null);

					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("code");
				response.Message = responseObject.getString("message");
			}
		}
		catch(Exception e)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = e.getMessage();
		}

		return response;
	}

	/**
	 * Uploads the current fix, the last saved fix, queued activity records, recently seen BLE
	 * devices and cell data in one "set_location_info" call. Every time field is sent in epoch
	 * seconds except user_date, which stays in milliseconds. IsOk is true only when the server
	 * answers "OK". On failure only Code is set, and Message stays unset unless an exception
	 * occurred.
	 */
	public static ServerResponse setLastLocation(Context context, int usn, int partner_sn, int version_code, String activityData, String activityStatus, Location location, LocationInfo locInfo, boolean newSave, boolean IsFakeGps, HashMap<String, BleDeviceInfo> deviceMap, HashMap<String, BleDeviceInfo> gperMap, int cellType, int cellId, int lac, int mcc, int mnc, boolean IsTowerExpire)
	{
		// Queued activity records are loaded before the request is built. They are cleared by
		// resetLocationReady only after an "OK" reply. On any failure or exception they stay
		// queued and are sent again on the next call.
		ArrayList<LocationData> activityList = getLocationReady(context, usn);
		ServerResponse response = new ServerResponse();
		JSONArray activities = new JSONArray();
		JSONArray beacons = new JSONArray();
		JSONArray gpers = new JSONArray();
		
		long now_date = new Date().getTime();
		
		try
		{
			String activity_list = "";
			String beacon_list = "";
			String gper_list = "";
			
			String last_location_crypto = "", current_location_crypto = "";
			String last_provider = "", current_provider = "";
			long last_in_date = 0, last_out_date = 0;
			float last_accuracy = 0, current_accuracy = 0, current_speed = 0;
			String last_update = "N";

			if(activityList != null && activityList.size() > 0)
			{
				for(int i = 0; i < activityList.size(); i ++)
				{
					long start_time = activityList.get(i).startTime / 1000;
					long end_time = activityList.get(i).endTime / 1000;
					long update_time = activityList.get(i).updateTime / 1000;

					JSONObject locationObject = new JSONObject();
					// The keys do not match the LocationData fields they read. "Accuracy" takes
					// latitude, "Speed" takes longitude, "Provider" takes address,
					// "LocationCrypto" takes imagePath and "Battery" takes type. The server reads
					// this layout, so reorder or rename only together with it.
					locationObject.put("Accuracy", activityList.get(i).latitude);
					locationObject.put("Speed", activityList.get(i).longitude);
					locationObject.put("Provider", activityList.get(i).address);
					locationObject.put("InDate", start_time);
					locationObject.put("OutDate", end_time);
					locationObject.put("RegDate", update_time);
					locationObject.put("LocationCrypto", activityList.get(i).imagePath);
					locationObject.put("Battery", activityList.get(i).type);

					activities.put(i, locationObject);
				}
				activity_list = activities.toString();
			}

			if(deviceMap != null && deviceMap.size() > 0)
			{
				// pos counts only the devices that were kept, so the JSON array stays dense even
				// when stale entries are skipped.
				int pos = 0;
				for(Map.Entry<String, BleDeviceInfo> entry : deviceMap.entrySet())
				{
					// only devices seen within the last five minutes
					if(entry.getValue().lastSeen > now_date - 300000L)
					{
						JSONObject beaconObject = new JSONObject();
						beaconObject.put("BeaconSn", entry.getValue().id);
						beaconObject.put("Type", entry.getValue().type);
						beaconObject.put("Battery", entry.getValue().flags);
						beaconObject.put("IsSOS", 0);
						// An entry with count 0 throws here if the sums are integral, and
						// the catch then fails the whole upload. If the sums are floating point,
						// the division yields NaN or Infinity, and JSONObject.put rejects those
						// with a JSONException.
						beaconObject.put("Rssi", entry.getValue().rssiSum / entry.getValue().count);
						beaconObject.put("Power", entry.getValue().powerSum / entry.getValue().count);
						beacons.put(pos, beaconObject);
						pos ++;
					}
				}
				// If no device is recent, this is "[]" rather than the empty string sent when the
				// map is null or empty.
				beacon_list = beacons.toString();
			}
			
			if(gperMap != null && gperMap.size() > 0)
			{
				int pos = 0;
				for(Map.Entry<String, BleDeviceInfo> entry : gperMap.entrySet())
				{
					if(entry.getValue().lastSeen > now_date - 300000L)
					{
						Location beaconLocation = FamyCommonUtil.getBleGperLocation(entry.getValue().address);
						
						JSONObject beaconObject = new JSONObject();
						beaconObject.put("BeaconSn", entry.getValue().id);
						beaconObject.put("Type", entry.getValue().type);
						beaconObject.put("Battery", entry.getValue().flags);
						beaconObject.put("IsSOS", 0);
						beaconObject.put("Rssi", entry.getValue().rssiSum / entry.getValue().count);
						beaconObject.put("Power", entry.getValue().powerSum / entry.getValue().count);

						if(beaconLocation == null)
						{
							beaconObject.put("Accuracy", 0);
							beaconObject.put("Provider", "");
							beaconObject.put("LocationCrypto", "");
							beaconObject.put("LocationDate", 0);
						}
						else
						{
							// Locations seen within the last five minutes are encrypted with the
							// same key and the same "lat/lon/time" layout as the device fixes
							// below. The time part here is the raw lastSeen in milliseconds,
							// not seconds. That differs from current_location_crypto, which embeds
							// seconds.
							String beacon_crypto = Crypto.encrypt("tmvkzhtkeoqkr", beaconLocation.getLatitude() + "/" + beaconLocation.getLongitude() + "/" + entry.getValue().lastSeen);

							beaconObject.put("Accuracy", beaconLocation.getAccuracy());
							beaconObject.put("Provider", beaconLocation.getProvider());
							beaconObject.put("LocationCrypto", beacon_crypto);
							beaconObject.put("LocationDate", entry.getValue().lastSeen / 1000);
						}

						gpers.put(pos, beaconObject);
						pos ++;
					}
				}
				gper_list = gpers.toString();
			}

			long current_location_date = 0;
			if(location != null)
			{
				current_location_date = location.getTime() / 1000;
				current_accuracy = location.getAccuracy();
				current_provider = location.getProvider();
				current_speed = location.getSpeed();
				// The current fix is sent only in encrypted form, as "latitude/longitude/seconds".
				// For example, a fix taken at 1700000000123 ms becomes ".../1700000000".
				current_location_crypto = Crypto.encrypt("tmvkzhtkeoqkr", location.getLatitude() + "/" + location.getLongitude() + "/" + current_location_date);
			}

			if(locInfo != null)
			{
				// last_update can be "Y" only when locInfo is present. Without locInfo, newSave is
				// ignored and all last_* fields stay empty or zero.
				last_update = newSave ? "Y" : "N";
				last_accuracy = locInfo.accuracy;
				last_provider = locInfo.provider;
				// Unlike the current fix, regDate is embedded exactly as stored in locInfo,
				// with no division by 1000.
				last_location_crypto = Crypto.encrypt("tmvkzhtkeoqkr", locInfo.latitude + "/" + locInfo.longitude + "/" + locInfo.regDate);
				last_in_date = locInfo.inDate / 1000;
				last_out_date = locInfo.outDate / 1000;
			}
			
			// This holds the same value as current_location_date. It is sent under a separate key.
			long location_log_date = location != null ? location.getTime() / 1000 : 0;
			
			String fake_location = IsFakeGps ? "Y" : "N";

			String celltower_expire = IsTowerExpire ? "Y" : "N";
			
			String mac_address = "";
			// A Wi-Fi MAC is forwarded only when the location provider put one into the fix's
			// extras. Otherwise an empty string is sent.
			if(location != null && location.getExtras() != null && location.getExtras().getString("mac_address") != null)
			{
				mac_address = location.getExtras().getString("mac_address");
			}
			
			int geofence_time = FamyCommonUtil.getLocationGeofence(context);
			
			int battery = FamyCommonUtil.getBatteryLevel(context);
			
            HashMap<String, String> commValue = new HashMap<String, String>();
            
            commValue.put("language", "" + FamyCommonUtil.getLocaleTag());
            commValue.put("partner_sn", partner_sn + "");
            commValue.put("usn", usn + "" );
            commValue.put("user_date", "" + new Date().getTime());
            commValue.put("last_update", last_update + "");
            commValue.put("last_accuracy", last_accuracy + "");
            commValue.put("last_location_crypto", last_location_crypto + "");
            commValue.put("last_provider", last_provider + "");
            commValue.put("last_in_date", "" + last_in_date);
            commValue.put("last_out_date", "" + last_out_date);
            commValue.put("current_accuracy", "" + current_accuracy);
            commValue.put("current_provider", "" + current_provider);
            commValue.put("current_speed", "" + current_speed);
            commValue.put("current_location_crypto", "" + current_location_crypto);
            commValue.put("current_reg_date", "" + current_location_date);
            commValue.put("location_list", "" + activity_list);
            commValue.put("location_status", "" + activityStatus);
            commValue.put("location_log_date", "" + location_log_date);
            commValue.put("version_code", "" + version_code);
            commValue.put("realtime", "N");
            commValue.put("fake_location", "" + fake_location);
            commValue.put("beacon_list", "" + beacon_list);
            commValue.put("gper_list", "" + gper_list);
            commValue.put("mac_address", "" + mac_address);
            commValue.put("cell_type", "" + cellType);
            commValue.put("cell_id", "" + cellId);
            commValue.put("cell_lac", "" + lac);
            commValue.put("cell_mcc", "" + mcc);
            commValue.put("cell_mnc", "" + mnc);
            commValue.put("celltower_expire", "" + celltower_expire);
            commValue.put("geofence", "" + geofence_time);
            commValue.put("battery", "" + battery);
            commValue.put("location_new", "" + activityData);

       		// Locations go through the separate location endpoint rather than commApiServer.
       		String commResult = ServerApi.commApiLocationServer(context, "set_location_info", commValue);
			
	  		FamyCommonUtil.setLog("set_location_info : " + FamyCommonUtil.setDateToDisp(context, new Date().getTime(), 15));
	  		
			if(commResult != null && ! commResult.equals("") && ! commResult.equals("ERROR"))
			{
				JSONObject responseObject = new JSONObject(commResult);
				if(responseObject.getString("result").equals("OK"))
				{
					// The queue is cleared only after the server has accepted it. Records queued
					// between getLocationReady and this call are also dropped, if
					// resetLocationReady clears everything for the usn.
					resetLocationReady(context, usn);
					response.IsOk = true;
				}
				else
				{
					response.IsOk = false;
				}
				response.Code = responseObject.getString("result");
			}
		}
		catch(Exception ex)
		{
			response.IsOk = false;
			response.Code = "FAIL";
			response.Message = ex.getMessage();
		}
		return response;
	}
	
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
			String location = Crypto.encrypt("tmvkzhtkeoqkr", plainLocation);
			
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
				String location = Crypto.encrypt("tmvkzhtkeoqkr", plainLocation);
				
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
				FamyCommonUtil.setLog("getMemberInfo error : " + e.getMessage());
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


	/**
	 * Set content as items for 'My Family Groups' and 'My Family Group Member'
	 * @param context
	 * @param groupList : Optional
	 * @param memberList : Optional
	 */
	public static synchronized void setMyFamilyGroup(Context context, ArrayList<GroupInfo> groupList, ArrayList<MemberInfo> memberList) {

		// get family group information
		if(groupList == null || groupList.size() == 0) {
			// An empty list is treated the same as null, so the caller cannot pass an empty list
			// to mean "no groups"; the list is then loaded with the session usn.
			groupList = getGroupList(context, UserSession.getUsn(context));
		}


		// lists declare for private members
		myFamilyGroups = new ArrayList<GroupInfo>();
		familyGroups = new ArrayList<GroupInfo>();
		// deviceMembers is cleared on every rebuild and is not refilled here.
		deviceMembers = null;


		// group list reportion
		String groupSns = "";
		for(int i=0; i < groupList.size(); i++) {
			if(groupList.get(i).validDate.equals("R")) {
				familyGroups.add(groupList.get(i));
			} else {
				myFamilyGroups.add(groupList.get(i));
			}

			// groupSns joins every group usn with "/", requested groups included, so for usns 12,
			// 40, 7 it becomes "12/40/7".
			if(i == 0) groupSns  =   groupSns + groupList.get(i).usn;
			else       groupSns +=   "/" + groupList.get(i).usn;
		}


		// family group member list reportion
		if(myFamilyGroups.size() > 0) {

			// get family group user information
			if(memberList == null) {
				// The member list is fetched only when the caller passes null; an empty list
				// passed in is used as is.
				memberList = getFamilyInfo(context, groupSns); // all groups
				memberList = getDeviceListInfo(context, memberList);
			}

			for(int i=0; i < memberList.size(); i++) {
				for(int j=0; j < myFamilyGroups.size(); j++) {
					// GroupSn is matched with ==, so a member is attached to every one of my
					// groups whose usn equals it; a member with no matching group is dropped.
					if(memberList.get(i).GroupSn == myFamilyGroups.get(j).usn) {
						MemberInfo mi = new MemberInfo();
						// The fresh MemberInfo is discarded at once; mi is the same object held in
						// memberList, so every change below also shows through memberList.
						mi = memberList.get(i);

						// 모드가 켜져있을 때
						if(mi.Mode > 1) {
							LocationInfo location = getMyLocation(context, mi.Usn);

							// With no local location, the coordinates and both dates are reset to
							// zero rather than left stale.
							if(location == null) {
								mi.LastLatitude = 0f;
								mi.LastLongitude = 0f;
								mi.LastLocationInDate = 0l;
								mi.LastLocationOutDate = 0l;
							} else {
								mi.LastLatitude = location.latitude;
								mi.LastLongitude = location.longitude;
								mi.LastLocationInDate = location.inDate;
								mi.LastLocationOutDate = location.outDate;
							}
						}

						myFamilyGroups.get(j).members.add(mi);
					}
				}
			}


			// request family group member list reportion
			for(int i=0; i < memberList.size(); i++) {
				for(int j=0; j < familyGroups.size(); j++) {
					if(memberList.get(i).GroupSn == familyGroups.get(j).usn) {
						MemberInfo mi = new MemberInfo();
						mi = memberList.get(i);

						familyGroups.get(j).members.add(mi);
					}
				}
			}

			// get local last item list
			ArrayList<ItemRecord> itemList = new ArrayList<ItemRecord>();
			ArrayList<MessageRecord> mir = UserSession.getInventoryInfo(context);
			int cntItem = 0;
			// The inventory is walked from the end, so itemList holds the FUNC_FAMY_ADD records
			// newest first, assuming the inventory is stored oldest first.
			for(int j=mir.size() - 1; j >= 0; j--) {
				if(mir.get(j).address.equals("FUNC_FAMY_ADD")) {
					ItemRecord itemRecord = new ItemRecord();
					itemRecord.code = mir.get(j).priority;
					itemRecord.timestamp = mir.get(j).logDate;
					itemList.add(itemRecord);
					cntItem += 1;
				}
			}

			// get unread last messages
			int indexSn = 0;
			for(int i=0; i < myFamilyGroups.size(); i++) {
				// The first DEFAULT_FAMILY_SIZE groups are free and marked with -1; each later
				// group takes the next purchased add record in order. With a default of 2, the
				// fourth group uses itemList.get(1).
				if(i < AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE) {
					myFamilyGroups.get(i).lastUpdate = -1;
				} else {
					// If there are fewer add records than extra groups, the group keeps its
					// previous lastUpdate and index, while indexSn still moves forward.
					if(itemList.size() > indexSn) {
						myFamilyGroups.get(i).lastUpdate = itemList.get(indexSn).timestamp;
						myFamilyGroups.get(i).index = itemList.get(indexSn).code;
					}
					indexSn += 1;
				}

				// group's member usn list
				int[] selectedList = new int[myFamilyGroups.get(i).members.size() + 1];
				// Slot 0 holds 0, which stands for the group itself; slots 1..n hold member usns
				// in member order.
				selectedList[0] = 0; // group Usn
				for(int j=1; j <= myFamilyGroups.get(i).members.size(); j++) {
					selectedList[j] = myFamilyGroups.get(i).members.get(j - 1).Usn;
				}

				// get new count
				ArrayList<NewMessageCount> msgCountList = getNewMessageCount(context, 0, myFamilyGroups.get(i).usn, selectedList);

				// reportion to local data
				int nMarkerIndex = 1;
				for(int j=0; j < myFamilyGroups.get(i).members.size(); j++) {
					for(int k=0; k < msgCountList.size(); k++) {
						// group notice
						if(msgCountList.get(k).Usn == 0) {
							myFamilyGroups.get(i).NewMessage = msgCountList.get(k).Count;

							continue;
						}

						// member notice
						if(myFamilyGroups.get(i).members.get(j).Usn == msgCountList.get(k).Usn) {
							myFamilyGroups.get(i).members.get(j).NewMessage = msgCountList.get(k).Count;
						}
					}

					// The current user always gets marker 0, and the other members are numbered 1,
					// 2, 3 in list order, skipping the user.
					if(myFamilyGroups.get(i).members.get(j).Usn == UserSession.getUsn(context)) {
						myFamilyGroups.get(i).members.get(j).MarkerIndex = 0;
					} else {
						myFamilyGroups.get(i).members.get(j).MarkerIndex = nMarkerIndex;
						nMarkerIndex += 1;
					}

					// The current user gets the largest history window and the others the
					// smallest; LocationDays 0 for self follows the same split.
					if(myFamilyGroups.get(i).members.get(j).Usn == UserSession.getUsn(context)) {
						myFamilyGroups.get(i).members.get(j).LocationDays = 0;
						myFamilyGroups.get(i).members.get(j).LocationHistoryDays = AppConfig2.SERVER_SETTINGS.LOCATION_DAYS_MAX;
					} else {
						myFamilyGroups.get(i).members.get(j).LocationDays = AppConfig2.SERVER_SETTINGS.LOCATION_DAYS_DEFAULT;
						myFamilyGroups.get(i).members.get(j).LocationHistoryDays = AppConfig2.SERVER_SETTINGS.LOCATION_DAYS_MIN;
					}
				}
			}
		} // end - my family
		
		
		// update data
		MainActivity.familyGroups = myFamilyGroups;
		HomeActivity.groups = myFamilyGroups;


		// update data request time
		SharedPreferences pref		 = context.getSharedPreferences("mypref", 0);
		SharedPreferences.Editor edit = pref.edit();
		// The refresh time is saved even when there are no groups of my own.
		edit.putLong("LAST_REQUEST_MEMBER_INFO", new Date().getTime());
		edit.commit();
	}
	
	
	/**
	 * Set last location from local database
	 * For refresh location information
	 * @param context
	 * @param nUsn
	 */
	public static void setMyFamilyLocationLocal(Context context, int nUsn) {
		
		// This assumes setMyFamilyGroup has already run; before that, myFamilyGroups is null. Only
		// the first group whose usn matches is refreshed.
		for(int i=0; i < myFamilyGroups.size(); i++) {
			if(myFamilyGroups.get(i).usn == nUsn) {
				for(int j=0; j < myFamilyGroups.get(i).members.size(); j++) {
					// Unlike setMyFamilyGroup, this overwrites the location of every member,
					// whatever their Mode.
					LocationInfo li = getMyLocation(context, myFamilyGroups.get(i).members.get(j).Usn);
					
					if(li == null) {
						myFamilyGroups.get(i).members.get(j).LastLatitude = 0f;
						myFamilyGroups.get(i).members.get(j).LastLongitude = 0f;
						myFamilyGroups.get(i).members.get(j).LastLocationInDate = 0l;
						myFamilyGroups.get(i).members.get(j).LastLocationOutDate = 0l;
					} else {
						myFamilyGroups.get(i).members.get(j).LastLatitude = li.latitude;
						myFamilyGroups.get(i).members.get(j).LastLongitude = li.longitude;
						myFamilyGroups.get(i).members.get(j).LastLocationInDate = li.inDate;
						myFamilyGroups.get(i).members.get(j).LastLocationOutDate = li.outDate;
					}
				}
				
				break;
			}
		}
	}

	/**
	 * Set user item information
	 * @param list
	 */
	public static FamilyLimits setMyItemInfo(ArrayList<MessageRecord> list) {
		FamilyLimits fli = new FamilyLimits();

		// The default sizes are set in both branches, so only acceptedCount depends on the list;
		// it counts the FUNC_PROTECT_DEVICE_LOST records.
		if(list != null && list.size() > 0) {
			fli.familySize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
			fli.memberSize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;

			for(int i=0; i < list.size(); i++) {
				if(list.get(i).address.equals("FUNC_PROTECT_DEVICE_LOST")) {
					fli.acceptedCount += 1;
				}
			}
		} else {
			fli.familySize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
			fli.memberSize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;
		}

		return fli;
	}
	
	
	/**
	 * Set new message count by local
	 * @param context
	 * @param msgType
	 * @param groupSn
	 * @param usn
	 */
	public static void setNewMessageCount(Context context, int msgType, int groupSn, int usn) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		
		// Values go straight into the SQL text; each (msg_type, group_sn, usn) triple is treated
		// as one counter row.
		Cursor cursor = db.rawQuery("SELECT count, last_date FROM notification WHERE msg_type = " + msgType + " AND group_sn = " + groupSn + " AND usn = " + usn, null);
		long nowTime = new Date().getTime();
		
		// The first call inserts a row with count 1, and each later call adds one and moves
		// last_date to now.
		if(cursor.moveToNext()) {
			db.execSQL("UPDATE notification SET count = count + 1, last_date = " + nowTime +
					" WHERE msg_type = " + msgType + " AND group_sn = " + groupSn + " AND usn = " + usn);
		} else {
			// The positional INSERT depends on the table's column order, with group_sn before usn
			// before msg_type.
			db.execSQL("INSERT INTO notification VALUES (null, " + groupSn + ", " + usn + ", " + msgType + ", 1, " + nowTime + ")");
		}
		
		cursor.close();
	}


	/**
	 * Set news information
	 * @param context
	 */
	public static void setNewsInfo(Context context) {
		// newsInfo is reset before the request, so any failure leaves every count at its default.
		newsInfo = new NewsInfo();

		preferences = context.getSharedPreferences("mypref", 0);
		int lastNoticeSeq	= preferences.getInt("LAST_NOTICE_SEQ", 0);
		int lastSocialSN	= preferences.getInt("LAST_SOCIAL_SN", 0);
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("last_notice_seq",  lastNoticeSeq	+ "");
			param.put("last_social_sn", lastSocialSN	+ "");
			String json = commApiServer(context, "get_news_info", param);

			// On an empty, "ERROR" or unparsable reply, the sequence stored in preferences is left
			// unchanged.
			if(json == null || json.equals("") || json.equals("ERROR")) {
				return;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				newsInfo.noticeCount = jsonReport.getInt("notice_cnt");
				newsInfo.helpCount = jsonReport.getInt("help_cnt");
				newsInfo.eventCount = jsonReport.getInt("event_cnt");
				newsInfo.socialCount = jsonReport.getInt("social_cnt");

				newsInfo.loginPopupCount = jsonReport.getInt("login_popup_cnt");

				newsInfo.lastVersion = jsonReport.getInt("last_version");
				newsInfo.minimalVersion = jsonReport.getInt("minimal_version");
			}
		} catch(Exception e) {}
	}
	
	public static void setNewsInfo(Context context, NewsInfo ni) {
		newsInfo = ni;
	}
	
	
	/**
	 * Store location notify message to local
	 * @param context
	 * @param groupSn
	 * @param usn
	 * @return
	 */
	public static ServerResponse setNotifyLocation(Context context, int groupSn, int usn) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		ServerResponse sr = new ServerResponse();
		
		// setting my information for message content
		MemberInfo miInfo = getMemberInfo(context, groupSn, usn);
		Date now = new Date();
		
		// Only members with Mode at most 1 pass here, so the Mode > 1 branch below with status "X"
		// is never taken.
		if(miInfo != null && miInfo.Usn > 0 && miInfo.Mode <= 1) {
			String status = "";
			String message = "";
			String location = MapDispatcher.getGeoCodeAddress(context, miInfo.LastLatitude, miInfo.LastLongitude, false);
			
			if(miInfo.Mode > 1) {
				status = "X";
				message +=  context.getString(R.string.famy_string_0185, FamyCommonUtil.setDateToDisp(context, now.getTime(), 5)) + "\n";
				message +=  context.getString(R.string.item_shop_110);
			} else {
				// Status "C" requires a location out-date within the last 30 minutes (1000*60*30 =
				// 1,800,000 ms) with both location and device status on; otherwise the status is
				// "N".
				if(miInfo.LastLocationOutDate > (now.getTime() - (1000 * 60 * 30)) && miInfo.LocationStatus && miInfo.DeviceStatus) {
					status = "C";
					message +=  context.getString(R.string.famy_string_0185, FamyCommonUtil.setDateToDisp(context, now.getTime(), 5)) + "\n";
					message +=  context.getString(R.string.item_shop_109, location);
				} else {
					status = "N";
					message +=  context.getString(R.string.famy_string_0185, FamyCommonUtil.setDateToDisp(context, now.getTime(), 5)) + "\n";
					message +=  context.getString(R.string.item_shop_111, miInfo.Name);
				}
			}


			// set json object
			JSONObject jsonLocation = new JSONObject();
			
			try {
				jsonLocation.put("group_sn", groupSn);
				jsonLocation.put("name", miInfo.Name);
				jsonLocation.put("img_name", miInfo.ImgName);
				jsonLocation.put("path", miInfo.Path);
				jsonLocation.put("mode", miInfo.Mode);
				jsonLocation.put("accuracy", miInfo.LastAccuracy);
				jsonLocation.put("latitude", miInfo.LastLatitude);
				jsonLocation.put("longitude", miInfo.LastLongitude);
				jsonLocation.put("address", location);
				jsonLocation.put("message", message);
				jsonLocation.put("status", status);
				jsonLocation.put("location_date", now.getTime());
			} catch(JSONException je) { je.printStackTrace(); }
			
			// store to local
			db.execSQL("INSERT INTO message VALUES (" + 
					"null, " +
					groupSn + ", " +
					usn + ", " +
					usn + ", " +
					50002 + ", " +
					20002 + ", " + 
					"'R', " +
					"'', " +
					"'" + jsonLocation.toString().replace("'", "\u2032") + "', " +
					now.getTime() + 
					" , 0, 0 " + 
					")");
			
			// Code carries the member name here, not a server code.
			sr.IsOk = true;
			sr.Message = message;
			sr.Code = miInfo.Name;
			
		} else {
			sr.IsOk = false;
		}
		
		return sr;
	}
	
	
	/**
	 * Set notify location setting information
	 * @param context
	 */
	public static void setNotifyLocationSetting(Context context, StatusRecord li, String flag) {
		SharedPreferences pref		 = context.getSharedPreferences("mypref", 0);
		SharedPreferences.Editor edit = pref.edit();
		
		// The saved settings are rebuilt in full each time. The entry matching this usn and
		// groupSn is replaced under "MODIFY" and dropped under any other flag.
		ArrayList<StatusRecord> items = getNotifylocationSetting(context, false);
		boolean isAddValue = false;
		
		JSONArray ja = new JSONArray();
		
		// setting JSON data for store to local
		
		try {
			for(int i=0; i < items.size(); i++) {
				JSONObject jo = new JSONObject();
				
				if(items.get(i).usn == li.usn && items.get(i).groupSn == li.groupSn) {
					if(flag.equals("MODIFY")) {
						jo.put("usn", li.usn);
						jo.put("group_sn", li.groupSn);
						jo.put("is_enable", li.isEnable);
						jo.put("interval", li.interval);
						jo.put("weekday", li.weekday);
						jo.put("start", li.startTime);
						jo.put("end", li.endTime);
						
						ja.put(jo);
					}
					
					isAddValue = true;
				} else {
					jo.put("usn", items.get(i).usn);
					jo.put("group_sn", items.get(i).groupSn);
					jo.put("is_enable", items.get(i).isEnable);
					jo.put("interval", items.get(i).interval);
					jo.put("weekday", items.get(i).weekday);
					jo.put("start", items.get(i).startTime);
					jo.put("end", items.get(i).endTime);
					
					ja.put(jo);
				}
			}
			
			// A setting with no matching entry is appended, whatever the flag says.
			if(!isAddValue) {
				JSONObject jo = new JSONObject();
				jo.put("usn", li.usn);
				jo.put("group_sn", li.groupSn);
				jo.put("is_enable", li.isEnable);
				jo.put("interval", li.interval);
				jo.put("weekday", li.weekday);
				jo.put("start", li.startTime);
				jo.put("end", li.endTime);
				
				ja.put(jo);
			}
			
			
		} catch(JSONException je) { je.printStackTrace(); }
		
		
		// set data to local
		edit.putString("SETTING_NOTIFY_LOCATION", ja.toString());
		edit.commit();
	}
	
	
	/**
	 * Set user personal information
	 * @param context
	 * @param usn
	 * @param phoneNumber
	 * @param deviceId
	 * @param email
	 */
	public static ServerResponse setPersonalInfo(Context context, int usn, String phoneNumber, String deviceId, String email) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			param.put("phone", phoneNumber	+ "");
			param.put("device", deviceId + "");
			param.put("email", email		+ "");
			String json = commApiServer(context, "set_personal_info", param);

			// On an empty or "ERROR" reply, IsOk keeps the ServerResponse default.
			if(json == null || json.equals("") || json.equals("ERROR")) {
				return sr;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				String result = jsonReport.getString("result");
				
				if(result.equals("OK")) {
					sr.IsOk = true;
					
					// Both branches rebuild the family groups; only an update to the user's own
					// usn refreshes the session first.
					if(usn == UserSession.getUsn(context)) {
						// The session is refreshed before the rebuild, which reads the usn from
						// the session.
						UserSession.RefreshSession(context, "UPDATE");
						
						setMyFamilyGroup(context, null, null);
					} else {
						setMyFamilyGroup(context, null, null);
					}
				} else {
					sr.IsOk = false;
				}
			}

		} catch(Exception e) { sr.IsOk = false; }
		
		return sr;
	}


	/**
	 * Set user previous date time
	 * @param prevDate
	 */
	public static void setPrevDate(Context context, long prevDate) {
		lastUpdateTime = prevDate;
	}
	
	
	/**
	 * reissue pin code by server
	 * @param context
	 * @param usn
	 * @return
	 */
	public static ServerResponse setReissuePinCode(Context context, int usn) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			String json = commApiServer(context, "set_reissue_pincode", param);

			if(json == null || json.equals("") || json.equals("ERROR")) {
				return sr;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				String result = jsonReport.getString("result");
				
				if(result.equals("OK")) {
					sr.IsOk = true;
				} else {
					sr.IsOk = false;
				}

				// message and code are read even when the result is not OK; if either is missing,
				// the catch sets Code to "FAIL".
				sr.Message = jsonReport.getString("message");
				sr.Code = jsonReport.getString("code");
			}
		} catch(Exception e) { sr.IsOk = false; sr.Code = "FAIL"; sr.Message = e.getMessage(); }
		
		return sr;
	}
	
	
	/**
	 * Send user information for re join
	 * @param context
	 * @param usn
	 * @param myPhoneToken
	 * @return
	 */
	public static ServerResponse setRejoinMember(Context context, int usn, String myPhoneToken) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			param.put("token", myPhoneToken);
			String json = commApiServer(context, "set_rejoin_member3", param);
			
			if(json == null || json.equals("") || json.equals("ERROR")) {
				return sr;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				String result = jsonReport.getString("result");
				
				if(result.equals("OK")) {
					sr.IsOk = true;
				} else {
					sr.IsOk = false;
				}
				
				sr.Code = jsonReport.getString("code");
			}
			
		} catch(Exception e) { sr.IsOk = false; sr.Code = "FAIL"; }
		
		return sr;
	}
	
	
	/**
	 * Send error report to server
	 * @param context
	 * @param usn
	 * @param errorFlag
	 * @param msg
	 * @return
	 */
	public static ServerResponse setReportServer(Context context, int usn, String errorFlag, String msg) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			param.put("type", errorFlag + "");
			param.put("content", msg + "");
			String json = commApiServer(context, "set_report_server", param);

			if(json == null || json.equals("") || json.equals("ERROR")) {
				return sr;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				String result = jsonReport.getString("result");
				
				if(result.equals("OK")) {
					sr.IsOk = true;
				} else {
					sr.IsOk = false;
				}
			}
		} catch(Exception e) { sr.IsOk = false; sr.Message = e.getMessage(); }
		
		return sr;
	}
	
	
	/**
	 * Set family group for about new group or request
	 * @param context
	 * @param rqstFamily
	 */
	public static void setRequestFamilyGroup(Context context, ArrayList<GroupInfo> rqstFamily) {
		familyGroups = rqstFamily;
	}
	
	/**
	 * Register SOS phone number to server
	 * @param context
	 * @param usn
	 * @param destPhone
	 * @return : result, code and message from server
	 */
	public static ServerResponse setSOSPhoneNumber(Context context, int usn, String destPhone) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("usn", usn + "");
			param.put("phone", Crypto.encrypt("tmvkzhtkeoqkr", destPhone));
			String json = commApiServer(context, "set_sos_phone2", param);

			if(json == null || json.equals("") || json.equals("ERROR")) {
				return sr;
			} else {
				JSONObject jsonReport = new JSONObject(json);
				String result = jsonReport.getString("result");
				
				if(result.equals("OK")) {
					// The session is refreshed only on success, so it picks up the stored SOS
					// number.
					UserSession.RefreshSession(context, "UPDATE");
					sr.IsOk = true;
				} else {
					sr.IsOk = false;
				}
				
				sr.Code = jsonReport.getString("code");
				sr.Message = jsonReport.getString("message");
			}

		} catch(Exception e) { sr.IsOk = false; sr.Code = "FAIL"; sr.Message = e.getMessage(); }
		
		return sr;
	}

	/**
	 * Set shop event list
	 * @param context
	 * @param events
	 */
	public static void setShopEventList(Context context, ArrayList<NoticeItem> events) {
		shopEvents = events;
	}


	/**
	 * Save shop item list
	 * @param context
	 * @param extraList
	 */
	public static void setShopList(Context context, ArrayList<ShopItem> extraList) {
		ServerApi.extraList = extraList;
	}

	
	/**
	 * Set cancel subscription for 'Catch Loc' by database index
	 * @param buySn
	 * @return
	 */
	public static ServerResponse setSubscriptionCancel(Context context, int buySn) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("buy_sn", buySn + "");
			String json = commApiServer(context, "set_subscription_cancel_from_catchloc", param);

			if(json != null && !json.equals("")) {
				// The "ERROR" comparison result is discarded, so this method returns a default
				// ServerResponse whatever the server says.
				json.equals("ERROR");
			}
		} catch(Exception e) { FamyCommonUtil.setLog("e : " + e.getMessage()); }
		
		return sr;
	}
	
	
	/**
	 * Update subscription status by database index
	 * @param buySn
	 */
	public static void setSubscriptionStatus(Context context, int buySn) {
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("buy_sn", buySn + "");
			commApiServer(context, "set_subscription_status", param);
		} catch(Exception e) {}
	}
	
	
	/**
	 * Update member device information on server
	 * @param context
	 * @param phoneToken
	 * @param newEmail
	 * @param updateUsn
	 * @return
	 */
	public static ServerResponse updateDevice(Context context, String phoneToken, String newEmail, String updateUsn) {
		ServerResponse sr = new ServerResponse();
		
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("token", Crypto.encrypt("tmvkzhtkeoqkr", phoneToken));
			param.put("email", Crypto.encrypt("tmvkzhtkeoqkr", newEmail));
			param.put("usn", updateUsn);
			String json = commApiServer(context, "update_member_device", param);
			
			if(json != null && !json.equals("")) {
				json.equals("ERROR");
			}

		} catch(Exception e) { FamyCommonUtil.setLog("e : " + e.getMessage()); }
		
		return sr;
	}
	
	/**
	 * Update member Location information
	 * @param context
	 * @param accuracy
	 * @param groupSn
	 * @param usn
	 * @param latitude
	 * @param longitude
	 * @param inDate
	 * @param outDate
	 * @param regDate
	 * @param poiInfo
	 */
	public static void updateMemberLocation(Context context, float accuracy, int groupSn, int usn, double latitude, double longitude, long inDate, long outDate, long regDate, String poiInfo) {
		SQLiteDatabase db			= FamilyDatabaseHelper.getInstance(context).getWritableDatabase();

		// check for same time
		Cursor cursor = db.rawQuery("SELECT * FROM location WHERE usn = " + usn + " AND in_date = " + inDate + " ORDER BY in_date DESC LIMIT 1 ", null);

		int indexId = cursor.getColumnIndex("_id");
		
		if(cursor.moveToNext()) {
			db.execSQL("UPDATE location SET out_date = " + outDate + ", accuracy = " + accuracy + " WHERE _id = " + cursor.getInt(indexId) + ";");
		}
		
		cursor.close();
	}
	
	/**
	 *	Update member protection location information
	 * @param context
	 * @param groupSn
	 * @param usn
	 * @param startDate
	 * @param endDate
	 * @param locationInfo
	 */
	public static void updateMemberProtectionLocation(Context context, int groupSn, int usn, long startDate, long endDate, ArrayList<LocationInfo> locationInfo) {
		FamyCommonUtil.setLog("updateMemberProtectionLocation");
		
		SQLiteDatabase db		  = FamilyDatabaseHelper.getInstance(context).getWritableDatabase();
		
		// A call with a zero groupSn or usn, or an empty list, changes nothing. A null list
		// throws.
		if(groupSn > 0 && usn > 0 && locationInfo.size() > 0) {
			preferences				  = context.getSharedPreferences("mypref", 0);
			SharedPreferences.Editor edit = preferences.edit();
			
			// delete already in local
			db.execSQL("DELETE FROM location WHERE usn = " + usn + " AND in_date >= '" + startDate + "' AND in_date <= '" + endDate + "' AND poi_info != 'ON' AND poi_info != 'OFF' AND poi_info != 'SOS'");
			
			// save from server and set history
			for(int i=0; i < locationInfo.size(); i++) {

				// add db to location; text values from the server are bound as arguments
				db.execSQL("INSERT INTO location (_id, group_sn, usn, latitude, longitude, in_date, out_date, reg_date, accuracy, log_date, poi_info, battery) VALUES (" + 
						"null, " + 
						groupSn 									+ ", " +
						usn 										+ ", " +
						locationInfo.get(i).latitude				+ ", " +
						locationInfo.get(i).longitude				+ ", " +
						"'" + locationInfo.get(i).inDate 			+ "', " +
						"'" + locationInfo.get(i).outDate 			+ "', " + 
						"'" + locationInfo.get(i).regDate 			+ "', " +
						locationInfo.get(i).accuracy				+ ", " +
						"?, " +
						"?, " +
						"?" +
						");",
						new Object[] {
								String.valueOf(locationInfo.get(i).logDate),
								String.valueOf(locationInfo.get(i).poiInfo),
								String.valueOf(locationInfo.get(i).battery) });
				
				// save last location time for get location
				edit.putLong("LAST_REQUEST_PROTECT_LOCATION_TIME_" + usn, locationInfo.get(i).inDate);
				edit.commit();
				
				// send message to length show
				PlaceInfo place = new PlaceInfo();
				place.index = 60006;
				// This is a progress label: with 4 entries, the second shows "2 / 4 (50%)", using
				// integer division.
				place.title = (i + 1) + " / " + locationInfo.size() + " (" + (((i + 1) * 100) / locationInfo.size()) + "%)";
				FamyCommonUtil.sendMessageInfo(context, place);
			}
		}
	}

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
			String location_crypto = Crypto.encrypt("tmvkzhtkeoqkr", latitude + "/" + longitude + "/" + date );
			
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
    				object.put("ble_sn", ble_sns.get(i).id);
    				object.put("action", ble_sns.get(i).mode);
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
