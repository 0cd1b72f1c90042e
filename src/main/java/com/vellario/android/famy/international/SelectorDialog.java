/*
 * Shows a single-choice list built from parallel arrays in the launch intent: labels, optional
 * descriptions, group serials and two validity values. It returns the picked position as
 * "CHECKED". In "GROUP" mode it also shows the create and add rows with a group count, and it
 * refuses items whose group or member validity value is 0. In that mode it rebuilds the list from
 * the server's group data when a message with index 40001 or 30011 is broadcast. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class SelectorDialog extends Activity {

	/**
	 * Static, so every instance shares it; each call to setSelectorList replaces it.
	 */
	static SelectorListAdapter adapter;
	static ListView listView;

	String title;
	String type;
	ArrayList<GroupInfo> familyGroups;
	
	/**
	 * Position marked as checked when the list is built, and the value returned after a selection.
	 */
	int checkedIndex;
	String[] options;
	/**
	 * These arrays are indexed like options. Any of them may be null, and setSelectorList then
	 * uses null or 0 for that column.
	 */
	String[] optionDescs;
	int[] groupSns;
	long[] validGroups;
	long[] validMembers;
	
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("message");
			PlaceInfo messageInfo = ServerApi.getMessageInfo(SelectorDialog.this, message);
			// The group list is reloaded on every received message, whatever its type.
			familyGroups = ServerApi.getFamilyGroup(SelectorDialog.this);
			
			/* 그룹 수신시 */
			if(type.equals("GROUP") && messageInfo.index == 40001) {
				// onReceive runs on the main thread, so this Handler posts the rebuild to the main
				// thread 500 ms later; both message indexes trigger the same rebuild.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshGroups();
					}
				}, 500);
			} else if(type.equals("GROUP") && messageInfo.index == 30011) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshGroups();
					}
				}, 500);
			}
		}
	};
	/**
	 * Acts only in GROUP mode. It rebuilds the parallel arrays from familyGroups, replacing the
	 * ones from the intent, and drops the descriptions. checkedIndex is kept, so the same position
	 * stays marked even if the group order has changed.
	 */
	private void refreshGroups() {
		if(type.equals("GROUP")) {
			String[] nGroups = new String[familyGroups.size()];
			int[] nGroupSns = new int[familyGroups.size()];
			long[] nValidGroups = new long[familyGroups.size()];
			long[] nValidMembers = new long[familyGroups.size()];
			for(int i=0; i<familyGroups.size(); i++) {
				nGroups[i] = familyGroups.get(i).name;
				nGroupSns[i] = familyGroups.get(i).usn;
				nValidGroups[i] = familyGroups.get(i).lastUpdate;
				for(int j=0; j<familyGroups.get(i).members.size(); j++) {
					// Member validity comes from the member whose Usn matches the logged-in user.
					// If the user is not listed in a group, the value stays 0; if several match,
					// the last one wins.
					if(familyGroups.get(i).members.get(j).Usn == UserSession.getUsn(this)) {
						nValidMembers[i] = familyGroups.get(i).members.get(j).ValidDate; 
					}
				}
			}
			options = nGroups;
			optionDescs = null;
			groupSns = nGroupSns;
			validGroups = nValidGroups;
			validMembers = nValidMembers;
			
			TextView title = (TextView)findViewById(R.id.txt_famy_create);
			// The count text is formatted with the number of groups and the familySize from the
			// user's item data.
			title.setText(getString(R.string.item_shop_44, familyGroups.size(), UserSession.getMyItem(this).familySize));
			
			setSelectorList();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selector_dialog);
		
		Intent intent = getIntent();
		checkedIndex = intent.getIntExtra("CHECKED", 0);
		options = intent.getStringArrayExtra("OPTION");
		optionDescs = intent.getStringArrayExtra("OPTION_DESC");
		groupSns = intent.getIntArrayExtra("OPTION_GROUP_SN");
		validGroups = intent.getLongArrayExtra("OPTION_VALID_GROUP");
		validMembers = intent.getLongArrayExtra("OPTION_VALID_MEMBER");
		title = intent.getStringExtra("TITLE");
		// Must not be null: onCreate, the receiver and the click handler all call equals on it.
		type = intent.getStringExtra("TYPE");
		familyGroups = ServerApi.getFamilyGroup(this);
		
		listView = (ListView)findViewById(R.id.selector_list);
		listView.setDivider(null);
		
		TextView titleText = (TextView)findViewById(R.id.titld_info);
		titleText.setText(title);
		
		TextView famyCreate = (TextView)findViewById(R.id.txt_famy_create);
		LinearLayout layout_create = (LinearLayout)findViewById(R.id.layout_famy_create);
		LinearLayout layout_add = (LinearLayout)findViewById(R.id.layout_famy_add);
		
		// The broadcast is only delivered when its sender holds this app's C2D_MESSAGE permission.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		if(type.equals("GROUP")) {
			layout_create.setVisibility(View.VISIBLE);
			layout_add.setVisibility(View.VISIBLE);
			famyCreate.setText(getString(R.string.item_shop_44, familyGroups.size(), UserSession.getMyItem(this).familySize));
		} else {
			layout_create.setVisibility(View.GONE);
			layout_add.setVisibility(View.GONE);
 		}
		
		setSelectorList();
		
    	listView.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
    			if(type.equals("GROUP")) {
    				// A validity value of 0 blocks the selection. The group check comes first,
    				// then the member check, and the dialog stays open in both cases.
    				if(adapter.getItem(arg2).ValidGroup == 0) {
    					new AlertDialog.Builder(SelectorDialog.this)
    					.setTitle(getString(R.string.Common_Alert))
    					.setMessage(getString(R.string.item_shop_43))
    					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int whichButton) { }
    					}).show();
    				} else if(adapter.getItem(arg2).ValidMember == 0) {
    					new AlertDialog.Builder(SelectorDialog.this)
    					.setTitle(getString(R.string.Common_Alert))
    					.setMessage(getString(R.string.item_shop_46))
    					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int whichButton) { }
    					}).show();
    				}  else {
    	    			// Unmarks every row, marks only the tapped one, records its position and
    	    			// returns it.
    	    			for(int i=0; i<adapter.getCount(); i++) {
    	    				adapter.getItem(i).IsChecked = false;
    	    			}
    	    			adapter.getItem(arg2).IsChecked = true;
    	    			adapter.notifyDataSetChanged();
    	    			SelectorDialog.this.checkedIndex = arg2;
    	    			sendResult();
    				}
    			} else {
	    			for(int i=0; i<adapter.getCount(); i++) {
	    				adapter.getItem(i).IsChecked = false;
	    			}
	    			adapter.getItem(arg2).IsChecked = true;
	    			adapter.notifyDataSetChanged();
	    			SelectorDialog.this.checkedIndex = arg2;
	    			sendResult();
    			}
    		}
    	});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		unregisterReceiver(messageReceiver);
	}
	
	public void sendResult() {
		Intent intent = new Intent(SelectorDialog.this, SelectorDialog.class);
		intent.putExtra("CHECKED", checkedIndex);
		// The checked position travels under "CHECKED"; finish delivers the result to the caller.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	public void setSelectorList() {
		ArrayList<SelectorItem> items = new ArrayList<SelectorItem>();
		// A new adapter is made on every call, so a rebuild discards earlier IsChecked marks and
		// restores the mark from checkedIndex.
		adapter = new SelectorListAdapter(this, R.layout.selector_list, items, type);
		listView.setAdapter(adapter);
		
		// options must be non-null, and each non-null optional array at least as long as options,
		// or indexing fails. For example, three options with validGroups null give three items
		// with validGroup 0.
		for(int i=0; i<options.length; i++) {
			boolean IsChecked = false;
			if(checkedIndex == i) IsChecked = true;
			String option = options[i];
			String optionDesc = null;
			if(optionDescs != null) {
				optionDesc = optionDescs[i];
			}
			int groupSn = 0;
			if(groupSns != null) {
				groupSn = groupSns[i];
			}
			long validGroup = 0;
			if(validGroups != null) {
				validGroup = validGroups[i];
			}
			long validMember = 0;
			if(validMembers != null) {
				validMember = validMembers[i];
			}
			
			SelectorItem item = new SelectorItem(groupSn, 0, option, optionDesc, IsChecked, validGroup, validMember, "");
			adapter.add(item);
		}
	}

}
