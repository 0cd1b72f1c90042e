package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서버 명령 API
 */

@SuppressLint("SimpleDateFormat")
public class ServerApi {  
    
    private static ArrayList<ChatMessage>   cachedItems;
    
    private static ArrayList<NoticeItem>    shopEvents;
    private static ArrayList<NoticeItem>    deviceList;
    private static ArrayList<ShopItem>      extraList;
    
    private static ArrayList<GroupInfo>     familyGroups;
    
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
                        replyItem.type = acct.getString( "type" );
                        replyItem.status = acct.getString( "status" );
                        replyItem.appInfo = acct.getString( "app_info" );
                        replyItem.usn = acct.getInt( "usn" );
                        replyItem.userName = acct.getString( "user_name" );
                        replyItem.userImage = acct.getString( "user_image" );
                        replyItem.userPath = acct.getString( "user_path" );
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
     * @return ArrayList<EventRecord>
     */
    public static ArrayList<EventRecord> getRequestLocationList(Context context, int index)
    {
        ArrayList<EventRecord> locationList = new ArrayList<EventRecord>();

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

                EventRecord item = new EventRecord();
                // EventRecord fields are reused under other names. kind holds the row _id, count
                // holds group_sn, level holds tusn and memo holds status. Readers of this list
                // must use the same mapping.
                item.kind       = cursor.getInt(idx_id);
                item.count      = cursor.getInt(idx_group_sn);
                item.level      = cursor.getInt(idx_tusn);
                item.timestamp  = cursor.getLong(idx_reg_date);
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
            SOSBuffer.startTime     = cursor.getLong(idx_reg_date);
            SOSBuffer.endTime       = cursor.getLong(idx_reg_date);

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

}
