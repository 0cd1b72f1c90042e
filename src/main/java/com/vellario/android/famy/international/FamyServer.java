package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server Class
 */

@SuppressLint("SimpleDateFormat")
public class FamyServer {
	private static ArrayList<GroupInfo> myFamilyGroups;
	private static ArrayList<GroupInfo> familyGroups;
	private static ArrayList<MemberInfo> deviceMembers;
	private static ArrayList<ShopItem> extraList;
	private static ArrayList<NoticeItem> deviceList;
	private static ArrayList<NoticeItem> shopEvents;
	private static ArrayList<ChatMessage> cachedItems;

	private static long lastUpdateTime = 0l;

	private static NewsInfo newsInfo = new NewsInfo();

	private static SharedPreferences preferences;


	/**
	 * Set content as items for 'My Family Groups' and 'My Family Group Member'
	 * @param context
	 * @param groupList : Optional
	 * @param memberList : Optional
	 */
	public static void setMyFamilyGroup(Context context, ArrayList<GroupInfo> groupList, ArrayList<MemberInfo> memberList) {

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
			ArrayList<DataRecord> mir = UserSession.getInventoryInfo(context);
			int cntItem = 0;
			// The inventory is walked from the end, so itemList holds the FUNC_FAMY_ADD records
			// newest first, assuming the inventory is stored oldest first.
			for(int j=mir.size() - 1; j >= 0; j--) {
				if(mir.get(j).funcType.equals("FUNC_FAMY_ADD")) {
					ItemRecord itemRecord = new ItemRecord();
					itemRecord.itemSn = mir.get(j).itemSn;
					itemRecord.itemDate = mir.get(j).itemDate;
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
						myFamilyGroups.get(i).lastUpdate = itemList.get(indexSn).itemDate;
						myFamilyGroups.get(i).index = itemList.get(indexSn).itemSn;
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
	public static FamilyLimits setMyItemInfo(ArrayList<DataRecord> list) {
		FamilyLimits fli = new FamilyLimits();

		// The default sizes are set in both branches, so only acceptedCount depends on the list;
		// it counts the FUNC_PROTECT_DEVICE_LOST records.
		if(list != null && list.size() > 0) {
			fli.familySize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE;
			fli.memberSize			= AppConfig2.SERVER_SETTINGS.DEFAULT_FAMILY_MEMBER_SIZE;

			for(int i=0; i < list.size(); i++) {
				if(list.get(i).funcType.equals("FUNC_PROTECT_DEVICE_LOST")) {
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
				message +=  context.getString(R.string.famy_string_0185, AppUtils.setDateToDisp(context, now.getTime(), 5)) + "\n";
				message +=  context.getString(R.string.item_shop_110);
			} else {
				// Status "C" requires a location out-date within the last 30 minutes (1000*60*30 =
				// 1,800,000 ms) with both location and device status on; otherwise the status is
				// "N".
				if(miInfo.LastLocationOutDate > (now.getTime() - (1000 * 60 * 30)) && miInfo.LocationStatus && miInfo.DeviceStatus) {
					status = "C";
					message +=  context.getString(R.string.famy_string_0185, AppUtils.setDateToDisp(context, now.getTime(), 5)) + "\n";
					message +=  context.getString(R.string.item_shop_109, location);
				} else {
					status = "N";
					message +=  context.getString(R.string.famy_string_0185, AppUtils.setDateToDisp(context, now.getTime(), 5)) + "\n";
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
			param.put("phone", EncryptUtil.encrypt("YOUR_ENCRYPTION_KEY", destPhone));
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
		FamyServer.extraList = extraList;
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
		} catch(Exception e) { AppUtils.setLog("e : " + e.getMessage()); }
		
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
			param.put("token", EncryptUtil.encrypt("YOUR_ENCRYPTION_KEY", phoneToken));
			param.put("email", EncryptUtil.encrypt("YOUR_ENCRYPTION_KEY", newEmail));
			param.put("usn", updateUsn);
			String json = commApiServer(context, "update_member_device", param);
			
			if(json != null && !json.equals("")) {
				json.equals("ERROR");
			}

		} catch(Exception e) { AppUtils.setLog("e : " + e.getMessage()); }
		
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
		AppUtils.setLog("updateMemberProtectionLocation");
		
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
				AppUtils.sendMessageInfo(context, place);
			}
		}
	}
}
