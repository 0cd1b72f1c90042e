/*
 * Shows a list of notification messages of one kind, chosen by the "TYPE" extra, through a
 * ChattingActivity2 adapter bound to the list view. While the activity is alive, a broadcast
 * receiver listens for DISPLAY_MESSAGE. For each broadcast it fetches a PlaceInfo through
 * ServerApi, builds the message text and appends a row to the adapter. The room-list button opens
 * ChattingRoomDialog for request 3003. onActivityResult then opens the chosen chat and finishes
 * this screen. messageType is static, so the last created instance sets it for all.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "SimpleDateFormat", "ClickableViewAccessibility" })
public class NotifyMessageActivity extends Activity {

	// Receives the chat rows; it is handed to the adapter so the adapter can fill it.
	ListView chatListView;

	ChattingActivity2 chattingAdapter;

	@SuppressWarnings("unused")
	static int openCount = 0;

	static String messageType;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 3003 is handled; that is the ChattingRoomDialog started by the room-list
		// button.
		switch(requestCode) {
		
		case 3003:
			// Both extras default to 0 when absent, so a result without them takes the "ALL"
			// branch below.
			int groupSn = data.getIntExtra("GROUP_SN", 0);
			int usn = data.getIntExtra("USN", 0);
			
			// Both negative counts as a cancel: return before finish, so this screen stays open.
			if(groupSn < 0 && usn < 0)
				return;
			
			// Examples: groupSn 0 and usn 0 reopen this activity with TYPE "ALL"; groupSn 5 and
			// usn 0 open a "GROUP" chat; groupSn 5 and usn 7 open a "MEMBER" chat. Other pairs,
			// such as groupSn 0 and usn 7, start nothing but still reach finish.
			if(groupSn == 0 && usn==0) {
				
				Intent intent = new Intent(NotifyMessageActivity.this, NotifyMessageActivity.class);
				intent.putExtra("GROUP_SN", groupSn);
				intent.putExtra("USN", usn);
				intent.putExtra("TYPE", "ALL");
				startActivity(intent);
				
			}else if(groupSn > 0 && usn==0) {
				Intent intent = new Intent(NotifyMessageActivity.this, ChattingActivity.class);
				intent.putExtra("GROUP_SN", groupSn);
				intent.putExtra("USN", usn);
				intent.putExtra("TYPE", "GROUP");
				startActivity(intent);
				
			} else if(groupSn > 0 && usn>0) {
				Intent intent = new Intent(NotifyMessageActivity.this, ChattingActivity.class);
				intent.putExtra("GROUP_SN", groupSn);
				intent.putExtra("USN", usn);
				intent.putExtra("TYPE", "MEMBER");
				startActivity(intent);				
			}

			// Runs for every case past the guard, so the new screen replaces this one; the
			// transition animation is set after finish.
			this.finish();
			
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			
			break;
		}		
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		FamyCommonUtil.setLog("NotifyMessageActivity");
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.notify_message);
		
		chatListView = (ListView)findViewById(R.id.list_chatting);
		
		TextView textView = (TextView)findViewById(R.id.text_title);

		Intent intent = getIntent();
		// The caller must supply TYPE, because messageType.equals below throws
		// NullPointerException when it is null.
		messageType = intent.getStringExtra("TYPE");
	
		// Only senders holding the package's C2D_MESSAGE permission can deliver; onDestroy
		// unregisters the same receiver.
		registerReceiver(mReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		textView.setText(getString(R.string.item_shop_112));
		// "NOTICE" maps to 30001 and "LOCATION" to 50002; any other type, including "ALL", maps to
		// 0. The receiver checks info.index against the same two codes.
		if(messageType.equals("NOTICE")) {
			chattingAdapter = new ChattingActivity2(NotifyMessageActivity.this, 30001,0,UserSession.getUsn(NotifyMessageActivity.this),0,null, chatListView);
		} else if(messageType.equals("LOCATION")) {
			chattingAdapter = new ChattingActivity2(NotifyMessageActivity.this, 50002,0,UserSession.getUsn(NotifyMessageActivity.this),0,null, chatListView);
		} else {
			chattingAdapter = new ChattingActivity2(NotifyMessageActivity.this, 0, 0, UserSession.getUsn(NotifyMessageActivity.this),0,null, chatListView);			
		}

		// Loads the initial rows, passing an empty string.
		chattingAdapter.setChattingList("");		
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.btn_close);
		
		layout.setClickable(true);
		layout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
				finish();
			}			
		});			
		
		LinearLayout listRoom = (LinearLayout)findViewById(R.id.btn_chat_list);
		listRoom.setClickable(true);
		
		listRoom.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v)
			{
				Intent intent = new Intent(NotifyMessageActivity.this, ChattingRoomDialog.class);
				intent.putExtra("TYPE", "NOTIFY_MODE");
				startActivityForResult(intent, 3003);
			}
		});				
		
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
				
				// Rows with an id of zero or less are ignored; the lookup uses the static
				// ChattingActivity2.chattingAdapter, not this activity's field.
				if(row <= 0)
					return;

				ChatMessage item= (ChatMessage)ChattingActivity2.chattingAdapter.getItem((int) row);

				if (item.side.equals("left")) {
				}
			}
		});			
	}
	
	@Override
	protected void onDestroy() {
			
		super.onDestroy();
		
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		
		openCount = 0;
		
	}
	
	// Reads the "message" extra, resolves it to a PlaceInfo and handles index 50002 or 30001; any
	// other index adds nothing.
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	
			String mode = intent.getExtras().getString("message");
			
			PlaceInfo info = ServerApi.getMessageInfo(NotifyMessageActivity.this, mode);
			
			// For 50002, info.title is JSON carrying "path" and schedule fields. If isInSchedule
			// returns false, the message is dropped. If parsing fails, the stack trace is printed
			// and processing goes on with an empty filePath and no schedule check.
			if(info.index == 50002) {
				
				String filePath = "";
				
				try  {
					
					JSONObject jobj = new JSONObject(info.title);
					
					filePath = jobj.getString("path");
					
					boolean result = FamyCommonUtil.isInSchedule(jobj.getInt("interval"), jobj.getInt("week"), 
							                                     jobj.getInt("time_start"), jobj.getInt("time_end"));

					if(!result)
						return;
					
					
				} catch (JSONException je) {
					je.printStackTrace();
				}
				
				// Turns the stored place into coordinates, then reverse-geocodes them into the
				// address used in the text and the payload.
				LocationPoint localPoint = ServerApi.parseLastLocation(context, info.place);
				
				String address  = MapDispatcher.getGeoCodeAddress(context, localPoint.latitude, localPoint.longitude, false);
								
				JSONObject jobj = new JSONObject();				
				
				String body = null;
				String status = null;
				
				// Chooses the text and status. score above 1 gives "X", whatever url is. Otherwise
				// url "N" gives "N", url "L" gives "C" with strings 159/160, and any other url
				// gives "C" with 108/109. Example: score 1 and url "L" yields status "C".
				if (info.score > 1) {
					body = context.getString(R.string.item_shop_108, info.label, FamyCommonUtil.setDateToDisp(context, info.timeMillis, 5));
					body += context.getString(R.string.item_shop_110);
					status = "X";

				} else if(info.url.equals("N")) {
					body = context.getString(R.string.item_shop_108, info.label, FamyCommonUtil.setDateToDisp(context, info.timeMillis, 5));
					body += context.getString(R.string.item_shop_111, info.label);
					status = "N";
				} else {
					
					if(info.url.equals("L")) {
						body = context.getString(R.string.item_shop_159, info.label, FamyCommonUtil.setDateToDisp(context, info.timeMillis, 5));
						body += context.getString(R.string.item_shop_160, address);
						status = "C";
						
					} else {
						body = context.getString(R.string.item_shop_108, info.label, FamyCommonUtil.setDateToDisp(context, info.timeMillis, 5));
						body += context.getString(R.string.item_shop_109, address);
						status = "C";
					}
				}
						
				// Collects the group, name, image, path, mode, coordinates, address, text, status
				// and time; the serialized JSON becomes the row content.
				try {
					jobj.put("group_sn", info.count);
					jobj.put("name", info.label);
					jobj.put("img_name", info.memo);
					jobj.put("path", filePath);
					jobj.put("mode", info.score);
					jobj.put("accuracy", info.accuracy);
					jobj.put("latitude", localPoint.latitude);
					jobj.put("longitude", localPoint.longitude);
					jobj.put("accuracy", info.accuracy);
					jobj.put("address", address);
					jobj.put("message", body);
					jobj.put("status", status);
					jobj.put("address", address);
					jobj.put("location_date", info.timeMillis);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Appended with 20002 and the current user's usn, like the 30001 branch.
				chattingAdapter.addChattingList(info.index, 
										        20002, 
										        UserSession.getUsn(NotifyMessageActivity.this), 
										        info.level, 
										        info.remark, 
										        jobj.toString(),
										        info.timeMillis);		
				
				
			} else if(info.index == 30001) {
			
				// Notices are added with info.title as-is, with no schedule check.
				chattingAdapter.addChattingList(info.index, 
										        20002, 
										        UserSession.getUsn(NotifyMessageActivity.this), 
										        info.level, 
										        info.remark, 
										        info.title,
										        info.timeMillis);	
			}
		}
	};		

}
