package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServerApi {

	private static int loginCount = - 1;

	private static ArrayList<NoticeItem> loginPopupList;

    private static ArrayList<GroupInfo> familyGroups;
    private static ArrayList<RecordItem> memberSettings;
    private static ArrayList<ChatMessage> cachedItems;
	private static ArrayList<NoticeItem> deviceList;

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
					record.groupUsn = location_usn;
					record.groupSn = location_sn;
					// A non-numeric interval, weekday or time string throws here after the server
					// has already accepted the change. The catch then reports FAIL, and the local
					// notify setting is not updated.
					record.interval = Integer.parseInt(interval);
					record.weekday = Integer.parseInt(weekday);
					record.timeStart = Integer.parseInt(time_start);
					record.timeEnd = Integer.parseInt(time_end);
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
					if(entry.getValue().lastSeenTime > now_date - 300000L)
					{
						JSONObject beaconObject = new JSONObject();
						beaconObject.put("BeaconSn", entry.getValue().beaconSn);
						beaconObject.put("Type", entry.getValue().type);
						beaconObject.put("Battery", entry.getValue().battery);
						beaconObject.put("IsSOS", 0);
						// An entry with sampleCount 0 throws here if the sums are integral, and
						// the catch then fails the whole upload. If the sums are floating point,
						// the division yields NaN or Infinity, and JSONObject.put rejects those
						// with a JSONException.
						beaconObject.put("Rssi", entry.getValue().rssiSum / entry.getValue().sampleCount);
						beaconObject.put("Power", entry.getValue().powerSum / entry.getValue().sampleCount);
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
					if(entry.getValue().lastSeenTime > now_date - 300000L)
					{
						Location beaconLocation = FamyCommonUtil.getBleGperLocation(entry.getValue().address);
						
						JSONObject beaconObject = new JSONObject();
						beaconObject.put("BeaconSn", entry.getValue().beaconSn);
						beaconObject.put("Type", entry.getValue().type);
						beaconObject.put("Battery", entry.getValue().battery);
						beaconObject.put("IsSOS", 0);
						beaconObject.put("Rssi", entry.getValue().rssiSum / entry.getValue().sampleCount);
						beaconObject.put("Power", entry.getValue().powerSum / entry.getValue().sampleCount);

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
							// below. The time part here is the raw lastSeenTime in milliseconds,
							// not seconds. That differs from current_location_crypto, which embeds
							// seconds.
							String beacon_crypto = Crypto.encrypt("tmvkzhtkeoqkr", beaconLocation.getLatitude() + "/" + beaconLocation.getLongitude() + "/" + entry.getValue().lastSeenTime);

							beaconObject.put("Accuracy", beaconLocation.getAccuracy());
							beaconObject.put("Provider", beaconLocation.getProvider());
							beaconObject.put("LocationCrypto", beacon_crypto);
							beaconObject.put("LocationDate", entry.getValue().lastSeenTime / 1000);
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
				// Unlike the current fix, locationTime is embedded exactly as stored in locInfo,
				// with no division by 1000.
				last_location_crypto = Crypto.encrypt("tmvkzhtkeoqkr", locInfo.latitude + "/" + locInfo.longitude + "/" + locInfo.locationTime);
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
    
}
