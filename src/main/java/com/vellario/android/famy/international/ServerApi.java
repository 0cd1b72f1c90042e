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

@SuppressLint("SimpleDateFormat")
public class ServerApi {

	private static ArrayList<ShopItem> shopItems;
	private static ArrayList<NoticeItem> noticeList;
	private static ArrayList<GroupInfo> familyGroups;
	private static ArrayList<GroupInfo> myFamilyGroups;
	private static ArrayList<MemberInfo> familyMembers;
	private static ArrayList<MemberInfo> deviceMembers;
	private static ArrayList<MessageRecord> familyFunctionList;
	private static ArrayList<NoticeItem> loginPopupList;
	private static ArrayList<NoticeItem> shopEvents;
	private static ArrayList<GeofenceInfo> geofenceList;

	private static SharedPreferences preferences;

	private static ArrayList<ChatMessage> chatMessages;
	private static ArrayList<RecordItem> memberSettings;

	private static long lastUpdateTime = 0;

	private static int loginCount = -1;

	private static NewsInfo newsInfo = new NewsInfo();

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
				params.put("cert_key", Crypto.encrypt("YOUR_CRYPTO_KEY", phoneNumber + "||" + (new Date().getTime() / 1000)));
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
			params.put("phone", Crypto.encrypt("YOUR_CRYPTO_KEY", phoneNumber));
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
			decryptedValue = Crypto.decrypt("YOUR_CRYPTO_KEY", cryptString);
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

	
}
