package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<NoticeItem> deviceList;
	private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<GroupInfo> myFamilyGroups;
	private static ArrayList<MemberInfo> gperList;
	private static ArrayList<ShopItem> shopEvents;
	
	public static ArrayList<ShopItem> getGoodsList(Context context, int goodsSn, String goodsType) {
		// The goods list is fetched once and kept in a static cache; an empty result is treated as
		// missing, so the next call fetches again.
		if(shopEvents==null || shopEvents.size()==0) {
			shopEvents = new ArrayList<ShopItem>();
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
							data.goodsSn = json.getInt("goods_sn"); // SN
							data.goodsType = json.getString("goods_type"); // TYPE
							data.remarks = json.getString("remarks"); //  goods remarks
							data.price = json.getInt("price"); // PRICE
							data.unit = json.getString("unit"); // UNIT
							data.itemSn = json.getInt("item_sn"); // item sn
							data.itemName = json.getString("item_name"); // item name
							data.itemDesc = json.getString("item_desc"); // item desc
							data.itemType = json.getString("item_type"); // item type
							data.image = json.getString("image"); // icon
							data.infoLink = json.getString("info_link"); // info link
							data.buyLink = json.getString("buy_link"); // buy link
							data.validDay = json.getInt("valid_day"); // valid day
							data.packageInfo = json.getString("package_info"); // package info
							shopEvents.add(data);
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
        	for(int i=0; i < shopEvents.size(); i++) {
        		// A goodsSn above 0 narrows the result to that one serial number; 0 or below keeps
        		// every item of the allowed types.
        		if(goodsSn > 0) {
        			if(shopEvents.get(i).goodsSn==goodsSn && (shopEvents.get(i).goodsType.equals("CATCHLOC") || shopEvents.get(i).goodsType.equals("SHOP"))) {
        				newShops.add(shopEvents.get(i));
        			}
        		} else {
        			if(shopEvents.get(i).goodsType.equals("CATCHLOC") || shopEvents.get(i).goodsType.equals("SHOP")) {
        				newShops.add(shopEvents.get(i));
        			}
        		}
            }
        } else {
        	for(int i=0; i < shopEvents.size(); i++) {
        		if(goodsSn > 0) {
        			if(shopEvents.get(i).goodsSn==goodsSn && shopEvents.get(i).goodsType.equals(goodsType)) {
        				newShops.add(shopEvents.get(i));
        			}
        		} else {
        			if(shopEvents.get(i).goodsType.equals(goodsType)) {
        				newShops.add(shopEvents.get(i));
        			}
        		}
           }
        }
        
        // Also always true: items whose serial number matches one of the subscription and ticket
        // goods in AppConfig2.SERVER_SETTINGS are dropped from the result.
        if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) { 
        	ArrayList<ShopItem> liveShops = new ArrayList<ShopItem>();
        	for (int i = 0; i < newShops.size(); i++) {
        		if(newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION ||
	               newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION ||
	               newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365 ||
	               newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365 ||
	               newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30 ||
	               newShops.get(i).goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30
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
						data.goodsSn = json.getInt("goods_sn"); // SN
						data.goodsType = json.getString("goods_type"); // TYPE
						data.remarks = json.getString("remarks"); //  goods remarks
						data.price = json.getInt("price"); // PRICE
						data.unit = json.getString("unit"); // UNIT
						data.itemSn = json.getInt("item_sn"); // item sn
						data.itemName = json.getString("item_name"); // item name
						data.itemDesc = json.getString("item_desc"); // item desc
						data.itemType = json.getString("item_type"); // item type
						data.image = json.getString("image"); // icon
						data.infoLink = json.getString("info_link"); // info link
						data.buyLink = json.getString("buy_link"); // buy link
						data.validDay = json.getInt("valid_day"); // valid day
						data.packageInfo = json.getString("package_info"); // package info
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
				if(myFamilyGroups.get(i).groupSn==groupSn) {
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
				groupInfo = (myFamilyGroups.get(i).groupSn==groupSn) ? myFamilyGroups.get(i) : groupInfo;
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
			groupInfo = (myFamilyGroups.get(i).groupSn==groupSn) ? myFamilyGroups.get(i) : groupInfo;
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
								itemRecord.usn = json2.getInt("usn");
								itemRecord.buySn = json2.getInt("buy_sn");
								// valid_date comes in seconds and is stored in milliseconds, e.g.
								// 1700000000 becomes 1700000000000.
								itemRecord.validDate = (long)(json2.getLong("valid_date")*1000); //1000곱하고 Long캐스팅해야
								itemRecords.add(itemRecord);
							}
						}
						GroupInfo groupInfo = new GroupInfo();
	    				groupInfo.groupSn = json.getInt("group_sn");
	    				groupInfo.groupName = json.getString("group_name");
	    				groupInfo.mode = json.getInt("mode");
	    				groupInfo.status = json.getString("status");
	    				groupInfo.inviteUsn = json.getInt("invite_usn");
	    				groupInfo.masterUsn = json.getInt("master_usn");
	    				groupInfo.masterPhone = json.getString("master_phone");
	    				groupInfo.masterName = json.getString("master_name");
	    				groupInfo.masterImage = json.getString("master_image");
	    				groupInfo.maxMember = json.getInt("max_member");
	    				groupInfo.memberItems = itemRecords;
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
		return (UserSession.getMyItem(context)!=null) ? UserSession.getMyItem(context).maxGroupCount : 0;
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
			sn = myFamilyGroups.get(index).groupSn;
		}
		return sn;
	}
		
	public static int getGroupVaildCount() {
		int count = 0;
		if(myFamilyGroups!=null) {
			for(int i=0; i<myFamilyGroups.size(); i++) {
				// Only groups with status "C" are counted.
				if(myFamilyGroups.get(i).status.equals("C")) {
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
			
			record = (infos.get(i).groupSn==groupSn && infos.get(i).masterUsn==masterUsn && infos.get(i).onlyInvite==onlyInvite) ? infos.get(i) : record;
		}
		return record;
	}

	public static MessageRecord getInventoryInfo(Context context, String deviceId, int masterUsn, int onlyInvite) {
		ArrayList<MessageRecord> infos = UserSession.getInventoryInfo(context);
		MessageRecord record = null;
		for(int i=0; i<infos.size(); i++) {
			
			// Calls equals on the stored deviceId, so each stored record must have a non-null
			// deviceId.
			record = (infos.get(i).deviceId.equals(deviceId) && infos.get(i).masterUsn==masterUsn && infos.get(i).onlyInvite==onlyInvite) ? infos.get(i) : record;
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
	    	// The state is copied from the event only for ON, OFF and SOS; any other event leaves
	    	// the state as LocationInfo set it.
	    	if(item.event.equals("ON")) {
	    		item.state = "ON";
	    	} else if(item.event.equals("OFF")) {
	    		item.state = "OFF";
	    	} else if(item.event.equals("SOS")) {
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
}
