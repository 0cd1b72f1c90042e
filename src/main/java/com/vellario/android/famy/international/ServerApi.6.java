package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat" })
public class ServerApi {
	
	private static long lastUpdateTime = 0;
	
	private static ArrayList<NoticeItem> shopEvents;
	private static ArrayList<ChatMessage> cachedItems;
	private static NewsInfo newsInfo = new NewsInfo();
	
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
				msgInfo.usn = jObject.getInt("usn");
				msgInfo.toUsn = jObject.getInt("to_usn");
				msgInfo.groupSn = jObject.getInt("group_sn");
				msgInfo.messageType = jObject.getInt("type");
				msgInfo.message = jObject.getString("message");
				msgInfo.attachName = jObject.getString("attach_name");
				msgInfo.regDate = jObject.getLong("reg_date") * 1000;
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
				msgInfo.message			= jObject.getString("message");				// 메세지
				msgInfo.messageType 	= jObject.getInt("message_type");		// 메세지 구분
				msgInfo.groupSn 		= jObject.getInt("group_sn");			// 그룹 usn
				msgInfo.usn 			= jObject.getInt("usn");				// 사용자 usn
				msgInfo.toUsn 			= jObject.getInt("to_usn");				// 수신자 usn
				msgInfo.actionUsn 		= jObject.getInt("action_usn");
				msgInfo.name 			= jObject.getString("name");			// 이름
				msgInfo.toName 			= jObject.getString("to_name");			// 수신자 이름 
				msgInfo.phone 			= jObject.getString("phone");			// 전화번호 
				msgInfo.toPhone 		= jObject.getString("to_phone");		// 수신자 전화번호 
				msgInfo.messageNotify 	= jObject.getString("message_notify");
				msgInfo.regDate 		= FamyCommonUtil.setDateTime(jObject.getString("reg_date"));	// 등록일자
				msgInfo.imgName 		= jObject.getString("img_name");		// 이미지 이름 
				msgInfo.attachName 		= jObject.getString("attach_name");
				msgInfo.latitude 		= jObject.getDouble("latitude");		// 위도 
				// The key is spelled "longtitude" in this payload, unlike "longitude" elsewhere;
				// both sides must keep the same spelling.
				msgInfo.longitude 		= jObject.getDouble("longtitude");		// 경도 
				msgInfo.accuracy 		= (float) jObject.getDouble("accuracy");// 정확도 
				msgInfo.locationCrypto 	= jObject.getString("location_crypto");	// 위치 
				msgInfo.locationDate 	= FamyCommonUtil.setDateTime(jObject.getString("location_date"));
				msgInfo.mode 			= jObject.getInt("mode");
				msgInfo.messageResponse	= jObject.getString("message_response");// 메세지 리스폰스 
				
				// 웹링크용
				msgInfo.link 			= jObject.getString("link");		// 링크주소
				msgInfo.linkName 		= jObject.getString("link_name");
				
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
						item.bsn = portionObject.getInt("bsn");
						item.groupSn = portionObject.getInt("group_sn");
						item.groupName = portionObject.getString("group_name");
						item.groupUsn = portionObject.getInt("group_usn");
						item.goodsSn = portionObject.getInt("goods_sn");
						item.price = portionObject.getInt("price");
						item.validDay = portionObject.getInt("valid_day");
						item.itemSn = portionObject.getInt("item_sn");
						item.itemName = portionObject.getString("item_name");
						item.itemDesc = portionObject.getString("item_desc");
						item.itemType = portionObject.getString("item_type");
						item.buyType = portionObject.getString("buy_type");
						item.buyDate = portionObject.getLong("buy_date") * 1000;
						item.validDate = portionObject.getLong("valid_date") * 1000;
						item.extraVar1 = portionObject.getString("extra_var_1");
						item.extraVar2 = portionObject.getString("extra_var_2");
						item.extraVar3 = portionObject.getString("extra_var_3");
						item.extraVar4 = portionObject.getString("extra_var_4");
						item.extraVar5 = portionObject.getString("extra_var_5");
						item.extraVar6 = portionObject.getString("extra_var_6");

						if (portionObject.getString("rebuy").equals("Y")) {
							item.rebuy = true;
						} else {
							item.rebuy = false;
						}
						if (portionObject.getString("auto_rebuy").equals("Y")) {
							item.autoRebuy = true;
						} else {
							item.autoRebuy = false;
						}
						if (portionObject.getString("expire").equals("Y")) {
							item.expire = true;
						} else {
							item.expire = false;
						}
						// member_sn is optional in the reply; when missing, memberSn keeps its
						// default instead of aborting the whole list.
						try {
							item.memberSn = portionObject.getInt("member_sn");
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
						item.bsn = portionObject.getInt("bsn");
						item.goodsSn = portionObject.getInt("goods_sn");
						item.price = portionObject.getInt("price");
						item.validDay = portionObject.getInt("valid_day");
						item.itemSn = portionObject.getInt("item_sn");
						item.itemName = portionObject.getString("item_name");
						item.itemDesc = portionObject.getString("item_desc");
						item.itemType = portionObject.getString("item_type");
						item.buyType = portionObject.getString("buy_type");
						item.buyDate = portionObject.getLong("buy_date") * 1000;
						item.validDate = portionObject.getLong("valid_date") * 1000;
						item.extraVar1 = portionObject.getString("extra_var_1");
						item.extraVar2 = portionObject.getString("extra_var_2");
						item.extraVar3 = portionObject.getString("extra_var_3");
						item.extraVar4 = portionObject.getString("extra_var_4");
						item.extraVar5 = portionObject.getString("extra_var_5");
						item.extraVar6 = portionObject.getString("extra_var_6");

						if( portionObject.getString("rebuy").equals("Y") ) item.rebuy = true;
						else item.rebuy = false;

						if( portionObject.getString("auto_rebuy").equals("Y") ) item.autoRebuy = true;
						else if( portionObject.getString("auto_rebuy").equals("C") ) item.autoRebuy = true;
						else item.autoRebuy = false;

						if( portionObject.getString("expire").equals("Y") ) item.expire = true;
						else item.expire = false;

						try {
							item.memberSn = portionObject.getInt("member_sn");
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
									temp.start = portionObject.getInt("start");
									temp.end = portionObject.getInt("end");
									nlSettings.add(temp);
								}
							} else {
								StatusRecord temp = new StatusRecord();
								temp.usn = portionObject.getInt("usn");
								temp.groupSn = portionObject.getInt("group_sn");
								temp.isEnable = portionObject.getBoolean("is_enable");
								temp.interval = portionObject.getInt("interval");
								temp.weekday = portionObject.getInt("weekday");
								temp.start = portionObject.getInt("start");
								temp.end = portionObject.getInt("end");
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
	
	public static ArrayList<MessageRecord2> getNewMessageCount(Context ctx, int type, int groupSn, int[] usn) {
		SQLiteDatabase db = FamilyDatabaseHelper.getInstance(ctx).getWritableDatabase();
		MessageRecord2 temp;
		Cursor result = null;
		ArrayList<MessageRecord2> messages = new ArrayList<MessageRecord2>();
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
			temp = new MessageRecord2(type, groupSn, result.getInt(colUsn), result.getInt(colCount), 0);
			messages.add(temp);
		}
		result.close();
		return messages;
	}


	// The context is unused; the same shared static instance is always returned.
	public static NewsInfo getNewsInfo(Context ctx) { return newsInfo; }

	public static long getPrevDate(Context ctx) {
		// Returns the static lastUpdateTime, which stays 0 here since this class never assigns it.
		return lastUpdateTime;
	}
}
