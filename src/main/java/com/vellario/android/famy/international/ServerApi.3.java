package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {
	private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<CachedRecord> cachedRecords;
	private static ArrayList<CachedEntry> cachedEntries;
	private static ArrayList<CachedInfo> cachedInfos;
	// 채팅 목록에서 마지막으로 처리한 메시지의 등록 시각
	private static long lastUpdateTime = (long)0;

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

				responseData.bsn = resObject.getInt("bsn");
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

				responseData.bsn = resObject.getInt("bsn");
				responseData.name = resObject.getString("name");
				// deviceSn is filled from the same "bsn" field as bsn.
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
					rowData.put("BeaconSn", ((BleDeviceInfo)me.getValue()).bsn);
					rowData.put("Type",     ((BleDeviceInfo)me.getValue()).type);
					rowData.put("Battery",  ((BleDeviceInfo)me.getValue()).battery);
					rowData.put("IsSOS",    ((BleDeviceInfo)me.getValue()).isSos);
					// The average is rssiSum or powerSum divided by sampleCount, for example 300 /
					// 4 = 75. Each entry needs a sampleCount above zero. Any exception in the
					// block ends in the catch, and the method returns whatever the list holds at
					// that point.
					rowData.put("Rssi",     ((BleDeviceInfo)me.getValue()).rssiSum  / ((BleDeviceInfo)me.getValue()).sampleCount);
					rowData.put("Power",    ((BleDeviceInfo)me.getValue()).powerSum / ((BleDeviceInfo)me.getValue()).sampleCount);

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
					rowData.put("BeaconSn", ((BleDeviceInfo)me.getValue()).bsn);
					rowData.put("Type",     ((BleDeviceInfo)me.getValue()).type);
					rowData.put("Battery",  ((BleDeviceInfo)me.getValue()).battery);
					rowData.put("IsSOS",    ((BleDeviceInfo)me.getValue()).isSos);
					rowData.put("Rssi",     ((BleDeviceInfo)me.getValue()).rssiSum  / ((BleDeviceInfo)me.getValue()).sampleCount);
					rowData.put("Power",    ((BleDeviceInfo)me.getValue()).powerSum / ((BleDeviceInfo)me.getValue()).sampleCount);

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
					rowData.amount = resObject.getInt("amount");
					rowData.payment = resObject.getString("payment");
					rowData.balance = resObject.getInt("balance");
					// reg_date is changed from seconds to milliseconds, the same as in the cell
					// tower lookup.
					rowData.regDate = resObject.getLong("reg_date") * 1000;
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
					rowData.billingId = resObject.getString("billing_id");
					rowData.amount = resObject.getInt("amount");
					rowData.bonus = resObject.getInt("bonus");
					rowData.price = resObject.getInt("price");
					rowData.discountRate = resObject.getInt("discount_rate");
					// payment holds the price as text, so lists that read payment show the price.
					rowData.payment = rowData.price + "";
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
			cur = db.rawQuery("SELECT * FROM message WHERE (type = 50002) ORDER BY _id DESC LIMIT " + limitCount + ", 51 ", null);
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
}
