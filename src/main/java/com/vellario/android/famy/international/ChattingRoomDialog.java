/*
 * Lists chat targets and returns the user's pick to the caller as GROUP_SN and USN result extras.
 * setSelectorList fills a ChatRoomAdapter with a fixed first entry, then, for each family group, a
 * row counting its members with status "C", followed by one row per such member. The result is set
 * to -1/-1 up front, so leaving without a tap still returns RESULT_OK with those values. A tap
 * replaces the result with the row's group and member numbers and closes the screen.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChattingRoomDialog extends Activity {
	static ChatRoomAdapter adapter;
	static ListView roomList;
	String type;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();
        
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.chatting_room_dialog);
        
        Intent intent = getIntent();
        type = intent.getStringExtra("TYPE");
        
        roomList = (ListView)findViewById(R.id.chatting_room_list);
        roomList.setDivider(null);
        
        setSelectorList();
        
        // Default result: backing out returns GROUP_SN and USN of -1.
        intent.putExtra("GROUP_SN", -1);
        intent.putExtra("USN", -1);
        setResult(RESULT_OK, intent);
        
		roomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,  long id) {
				Intent intent = new Intent(ChattingRoomDialog.this, ChattingRoomDialog.class);
				// The tapped row's group number and member number become the result; group rows
				// carry member 0.
				intent.putExtra("GROUP_SN", adapter.getItem(position).GroupSn);
				intent.putExtra("USN", adapter.getItem(position).Usn);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	public void setSelectorList() {
		ArrayList<SelectorItem> chatRomms = new ArrayList<SelectorItem>();
		
		adapter = new ChatRoomAdapter(ChattingRoomDialog.this, R.layout.chatting_room_list, chatRomms, type);
		roomList.setAdapter(adapter);
		
		SelectorItem item;
		
		// Fixed first entry with group 0 and member 0, so picking it returns 0/0.
		item = new SelectorItem(0, 0, getString(R.string.item_shop_107), "", false, 0, 0, "");
	    adapter.add(item);
		
		ArrayList<GroupInfo> groups = ServerApi.getFamilyGroup(this);
		int count;
		for (int i = 0; i < groups.size(); i++) {
			count = 0;
			for (int j = 0; j < groups.get(i).members.size(); j++) {
				// Example: a group of 3 where 2 members have status "C" gets the label "(2)".
				if (groups.get(i).members.get(j).Status.equals("C"))
					count++;
			}
			item = new SelectorItem(groups.get(i).usn, 0, groups.get(i).name, "("+count+")", false, 0, 0, "");
			adapter.add(item);
			
			for (int j = 0; j < groups.get(i).members.size(); j++) {
				// Only "C" members other than the signed-in user get their own row, each with the
				// label "(2)" and their marker image.
				if (groups.get(i).members.get(j).Status.equals("C") &&
						groups.get(i).members.get(j).Usn != UserSession.getUsn(this)) {
					item = new SelectorItem(groups.get(i).usn, groups.get(i).members.get(j).Usn,
							groups.get(i).members.get(j).Name, "(2)", false, 0, 0,
							groups.get(i).members.get(j).ImgMarker);
					adapter.add(item);
				}
			}
		}
	}
}
