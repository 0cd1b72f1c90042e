package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

// Server calls that send messages and buy items for the family groups.
@SuppressLint("SimpleDateFormat")
public class ServerApi {

	/**
	 * Static lists shared by every caller in the process; the setters replace the reference.
	 */
	private static ArrayList<ChatMessage> chatList;
	private static ArrayList<NoticeItem> deviceList;

	private static long lastUpdateTime = 0L;
	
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
		String url = AppConfig.apiUrl+"/main.php";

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
			String lc = Crypto.encrypt("CRYPTO_KEY_PLACEHOLDER", l.latitude+"/"+l.longitude+"/"+new Date().getTime());
			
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
	public static ServerResponse setBuyGperSubscriptionItem(Context context, String productId, String orderId, String certKey, String purchaseToken, BillingItem billingItem, PurchaseRequest pr, String chargeType, String chargeStatus) {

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
            parameters.put("billing_id", billingItem.billingId+"");
            parameters.put("goods_sn", pr.goodsSn+"");
            parameters.put("group_sn", pr.groupSn+"");
            parameters.put("group_usn", pr.groupUsn+"");
            parameters.put("payment", billingItem.payment+"");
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
				if(orginals.get(i).category.equals("SHOP_NORMAL")) {
					MessageRecord mess = new MessageRecord();
					// The record put in the result is the input object itself, so the group fields
					// below are also changed in the caller's list.
					mess = orginals.get(i);
					
					// Group-add items are matched to extra groups in order. The nth such item
					// looks up index DEFAULT_FAMILY_SIZE + n; with a default of 2, the first maps
					// to index 2 and the second to index 3.
					if(orginals.get(i).itemCode == AppConfig.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM) {
						
						int gson = ServerApi.getGroupSn(AppConfig.SERVER_SETTINGS.DEFAULT_FAMILY_SIZE+add_count);
						// A non-positive group number leaves the record's group fields unchanged.
						if(gson > 0) {
							ginf = ServerApi.getGroupInfo(gson);
							mess.groupSn = ginf.groupSn;
							mess.groupName = ginf.groupName;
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
		chatList = list;
	}
	
	public static void setArrNotice(Context context, ArrayList<NoticeItem> list) {
		// Stored as given like the chat list; the context argument is not used.
		deviceList = list;
	}

}
