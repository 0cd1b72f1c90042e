package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Applies to the whole class; every request method below returns a ServerResponse instead of
 * throwing, because all exceptions are caught inside.
 */
@SuppressLint("SimpleDateFormat")
public class ServerApi {

    private static long lastUpdateTime = 0L;

    /**
     * Static caches shared by the whole process. Setters store the caller's list reference without
     * copying it, so later changes to that list show through here.
     */
    private static ArrayList<GroupInfo> myFamilyGroups;
    private static ArrayList<MessageRecord> familyFunctionList;
    private static ArrayList<ChatMessage> cachedItems;
    private static ArrayList<MemberInfo> deviceMembers;
    private static ArrayList<NoticeItem> noticeList;
    private static ArrayList<MemberInfo> gperList;
    private static ArrayList<GeofenceInfo> geofenceList;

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
                ArrayList<MessageRecord2> counts = ServerApi.getNewMessageCount(context, 0, myFamilyGroups.get(i).usn, arr);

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

}
