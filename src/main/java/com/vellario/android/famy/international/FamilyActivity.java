/*
 * Shows the members of one family group and lets the user switch groups, invite people, rename the
 * group and change its location mode. onCreate picks the group from the GROUP_SN extra or falls
 * back to the first group, then builds the group spinner and the member list. Choosing a spinner
 * item updates the shared static groupSn and groupInfo and rebuilds the list. Broadcasts with
 * certain message indexes start a RefreshTask, which waits briefly off the UI thread and then
 * rebuilds both views. The mode button opens a selector for a result; onActivityResult turns the
 * choice into a type and starts SetLocationModeTask, which sends it to the server and reports the
 * new mode.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FamilyActivity extends Activity {

	static 	FamilyMemberAdapter memberAdapter;	
	/**
	 * Serial of the group on screen; static, so it is shared with the tasks, the listeners and any
	 * other instance of this activity.
	 */
	static int groupSn;
	static boolean sessionFlag = false;
	/**
	 * Details of the group on screen, looked up from groupSn; it can be null, which the button
	 * handlers and refreshMemberList check before use.
	 */
	static GroupInfo groupInfo;
	static SharedPreferences prefs;
	ListView listView;
	ProgressDialog progressDialog;

	/**
	 * Does no background work beyond the delay; its purpose is to call setupGroupSpinner and
	 * refreshMemberList on the UI thread in onPostExecute after a broadcast.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {	

		protected void onPostExecute(String[] result) {
			setupGroupSpinner();
			refreshMemberList();
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params_) {
			// short delay before the group and member lists are reloaded
			try {Thread.sleep(500);} catch (InterruptedException e) {}
			return null;
		}
	}

	/**
	 * Parses each DISPLAY_MESSAGE broadcast with ServerApi.getMessageInfo. Indexes 11001 and 12001
	 * refresh and show the text held in image as a toast, 40001, 40002 and 30011 refresh without a
	 * toast, and any other index is ignored.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			if (newMessage != null) {
				PlaceInfo messageInfo = ServerApi.getMessageInfo(FamilyActivity.this, newMessage);
				if (messageInfo.index == 11001) {
					new RefreshTask().execute();
					FamyCommonUtil.setToastMessage(FamilyActivity.this, messageInfo.image);
				}else if (messageInfo.index == 12001){
					new RefreshTask().execute();
					FamyCommonUtil.setToastMessage(FamilyActivity.this, messageInfo.image);					
				}else if (messageInfo.index == 40001 || messageInfo.index == 40002 || messageInfo.index == 30011){
					new RefreshTask().execute();
				}
			}			
		}
	};
	
	/**
	 * Sends the chosen location mode for groupSn to the server in the background. Then, on the UI
	 * thread, it normalises groupInfo.type, passes on a 12001 message, updates the location-enable
	 * flag and shows an alert.
	 */
	private class SetLocationModeTask extends AsyncTask<Void, Void, String[]> {	
		
		@Override
		protected String[] doInBackground(Void... params) {
			int type_ = 0;
			// Types 0 and 1 are sent as 0, and types 2 and above are sent as 3; for example, a
			// selector result of 2 is sent as 3.
			if (groupInfo.type >= 2) type_ = 3;
			ServerApi.setLocationMode(FamilyActivity.this, 
					UserSession.getUsn(FamilyActivity.this), UserSession.getName(FamilyActivity.this), groupSn, type_);
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (progressDialog != null) progressDialog.dismiss();
			// Brings the local type into line with what was sent: below 2 becomes 0, otherwise 3.
			// The type can then only index modeFullNames at 0 or 3.
			if (groupInfo.type < 2) groupInfo.type = 0;
			else groupInfo.type = 3;
			
			// Packs the mode-changed text as a 12001 message and hands it to
			// FamyCommonUtil.sendMessageInfo.
			PlaceInfo messageInfo = new PlaceInfo();
			messageInfo.index = 12001;
			messageInfo.image = getString(R.string.MainActivity_58, getString(AppConfig2.modeFullNames[groupInfo.type]));
			FamyCommonUtil.sendMessageInfo(FamilyActivity.this, messageInfo);

			if (ServerApi.getFamilyGroup(FamilyActivity.this) != null) {
				ArrayList<GroupInfo> groupList = ServerApi.getFamilyGroup(FamilyActivity.this);
				// Counts the groups whose type is 2 or lower, and location is enabled when at
				// least one exists; for example, types {3,0} give count 1 and enable it, while
				// {3,3} give 0 and disable it.
				int count = 0;
				for (int j=0; j<groupList.size(); j++) {
					if (groupList.get(j).type <= 2) count++;
				}
				if (count > 0) {
					FamyCommonUtil.setLocationEnable(FamilyActivity.this, true);
				}else{
					FamyCommonUtil.setLocationEnable(FamilyActivity.this, false);
				}
			}	
			// After the normalisation above, the type is already 0 or 3, so this mapping leaves it
			// unchanged and the alert names the same mode as the message.
			int modeKey_ = groupInfo.type;			
			if (modeKey_ == 0 || modeKey_ == 1) {
				modeKey_ = 0;
			}else if (modeKey_ == 2 || modeKey_ == 3) {
				modeKey_ = 3;
			}
			new AlertDialog.Builder(FamilyActivity.this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.MainActivity_58, getString(AppConfig2.modeFullNames[modeKey_])))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			}).show();
			
			super.onPostExecute(result);
		}		
	}	
	
	/**
	 * Rebuilds the group spinner from ServerApi.getFamilyGroup, treating a null list as empty, and
	 * reselects the current group.
	 */
	private void setupGroupSpinner() {
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner_group);
		ArrayList<GroupInfo> groupList = ServerApi.getFamilyGroup(this);	
		if (groupList == null) groupList = new ArrayList<GroupInfo>();
		String [] spinnerItems = new String [groupList.size()];
		for (int i=0; i<groupList.size(); i++) {
			spinnerItems[i] = groupList.get(i).name;
		}
		ArrayAdapter<String> spinnerAdapter = 
				new ArrayAdapter<String>(this, R.layout.spinner_group_admin, spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		// A positive groupSn is turned into its spinner position by ServerApi.getGroupIndex;
		// otherwise the first item is selected.
		if (groupSn > 0) {
			int pos_ = ServerApi.getGroupIndex(groupSn);
			spinner.setSelection(pos_);
		}else{
			spinner.setSelection(0);
		}		
		
		// The spinner can also fire this for the initial selection; each call reloads groupSn and
		// groupInfo from the position and rebuilds the member list.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				groupSn = ServerApi.getGroupSn(position);
				groupInfo = ServerApi.getGroupInfo(groupSn);
				refreshMemberList();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}			
		});
	}
	
	/**
	 * Builds the list for the current group in three passes: members whose Status is not "R", then
	 * members with Status "R", then requests from getFamilyRequestList that belong to this group.
	 * Entries from the last two passes get IsAction false. When groupInfo is null, the list stays
	 * empty.
	 */
	private void refreshMemberList() {

		ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
		// The adapter is attached after the list is filled, so the list view reads the full count.
		memberAdapter = new FamilyMemberAdapter(this, this, R.layout.family_list, memberList);
		ArrayList<MemberInfo> requestedMemberList = 
				ServerApi.getFamilyRequestList(this, ""+groupSn);
		if (groupInfo != null) {
			ArrayList<MemberInfo> pendingMemberList = new ArrayList<MemberInfo>();
			for (int i=0; i<groupInfo.members.size(); i++){
				if (groupInfo.members.get(i).Status.equals("R")) {
					pendingMemberList.add(groupInfo.members.get(i));
				}else{
					MemberInfo memberInfo = new MemberInfo();
					// The fresh MemberInfo is replaced by the existing object, so the assignments
					// below change the entries inside groupInfo.members themselves.
					memberInfo = groupInfo.members.get(i);
					memberInfo.MenuType = "MEMBER";
					memberInfo.GroupSn = groupInfo.usn;
					memberInfo.GroupName = groupInfo.name;
					memberInfo.GroupStatus = groupInfo.validDate;
					memberInfo.GroupValidDate = groupInfo.lastUpdate;
					memberList.add(memberInfo);
				}
			}
			for (int i=0; i<pendingMemberList.size(); i++){
				MemberInfo memberInfo = new MemberInfo();
				memberInfo = pendingMemberList.get(i);
				memberInfo.MenuType = "MEMBER";
				memberInfo.GroupSn = groupInfo.usn;
				memberInfo.GroupName = groupInfo.name;
				memberInfo.GroupStatus = groupInfo.validDate;
				memberInfo.GroupValidDate = groupInfo.lastUpdate;
				memberInfo.IsAction = false;
				memberList.add(memberInfo);
			}
			for (int i=0; i<requestedMemberList.size(); i++){
				// Keeps only the requests whose GroupSn matches this group's usn, so requests for
				// other groups are dropped.
				if (requestedMemberList.get(i).GroupSn == groupInfo.usn) {
					MemberInfo memberInfo = new MemberInfo();
					memberInfo = requestedMemberList.get(i);
					memberInfo.MenuType = "MEMBER";
					memberInfo.GroupSn = groupInfo.usn;
					memberInfo.GroupName = groupInfo.name;
					memberInfo.GroupStatus = groupInfo.validDate;
					memberInfo.GroupValidDate = groupInfo.lastUpdate;
					memberInfo.IsAction = false;
					memberList.add(memberInfo);
				}
			}
		}
		listView.setAdapter(memberAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of the selector that the mode button starts with request code 3001.
		if (requestCode == 3001) {
			if (resultCode == Activity.RESULT_OK) {
				int selected = data.getIntExtra("CHECKED", 0);
				// the selector offers two options; the second maps to mode 2
				if (selected > 0) selected++;
				// A request is sent only when the type changes. Type 0 with choice 0 sends
				// nothing. Type 1 with choice 0 sets 0 and sends it. Type 3 with choice 1 gives 2,
				// which differs from 3, so the type is sent as 3.
				if (groupInfo.type != selected) {
					groupInfo.type = selected;
					progressDialog = ProgressDialog.show(this, getString(R.string.Common_Alert), getString(R.string.location_mode_change_progress));
					progressDialog.setCancelable(true);
					new SetLocationModeTask().execute();						
				}
			}
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.family);
		prefs = getSharedPreferences("mypref", MODE_PRIVATE);
		// A missing or zero GROUP_SN extra falls back to the serial of the group at position 0.
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);	
		if (groupSn == 0) groupSn = ServerApi.getGroupSn(0);
		groupInfo = ServerApi.getGroupInfo(groupSn);		
		listView = (ListView)findViewById(R.id.family_list);
		listView.setDivider(null);
		// Resets the NEW_FAMILY value in mypref to 0 whenever this screen is created; commit
		// writes it at once.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("NEW_FAMILY", 0);
		editor.commit();
		setupGroupSpinner();
		refreshMemberList();
		// Accepts DISPLAY_MESSAGE broadcasts only from senders that hold the app's C2D_MESSAGE
		// permission; onDestroy unregisters the receiver.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		LinearLayout btnClose = (LinearLayout)findViewById(R.id.btn_close);
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		LinearLayout btnChallenge = (LinearLayout)findViewById(R.id.btn_add_friend);
		btnChallenge.setClickable(true);
		btnChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Inviting needs a loaded group; without one, the tap does nothing.
				if (groupInfo == null) return;
				Intent intent = new Intent(FamilyActivity.this, SnsInviteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("ACTION", "INVITE");			
				intent.putExtra("GROUP_SN", groupSn);	
				intent.putExtra("GROUP_NAME", groupInfo.name);	
				startActivity(intent);
			}
		});
		
		LinearLayout btnGroupName = (LinearLayout)findViewById(R.id.btn_group_name);
		btnGroupName.setClickable(true);
		btnGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Renaming passes the group's usn and current name to the popup; without a loaded
				// group, the tap does nothing.
				if (groupInfo == null) return;
				PopupDialogs.displayPopupModifyFamilyName(FamilyActivity.this, groupInfo.usn, groupInfo.name);
			}
		});
		
		LinearLayout btnMode = (LinearLayout)findViewById(R.id.btn_mode);
		btnMode.setClickable(true);
		btnMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (groupInfo == null) {
					new AlertDialog.Builder(FamilyActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.MainActivity_43))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).show();	
				}else{					
					// The selector offers only modes 0 and 3. checked_ is 0 for types 0 and 1 and
					// 1 otherwise, which matches the index that onActivityResult maps back.
					String[] modes = new String[]{getString(AppConfig2.modeFullNames[0]), getString(AppConfig2.modeFullNames[3])};
					String[] desc = new String[]{getString(AppConfig2.modeDescriptions[0], 10), getString(AppConfig2.modeDescriptions[3])};
					int checked_ = 1;
					if (groupInfo.type == 0 || groupInfo.type == 1) checked_ = 0;			
					Intent intent = new Intent(FamilyActivity.this, SelectorDialog.class);
					intent.putExtra("CHECKED", checked_);
					intent.putExtra("OPTION", modes);
					intent.putExtra("OPTION_DESC", desc);
					intent.putExtra("TITLE", getString(R.string.MainActivity_78));
					intent.putExtra("TYPE", "LOCATION_MODE");
					startActivityForResult(intent, 3001);
				}
			}			
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		if (messageReceiver != null) unregisterReceiver(messageReceiver);
	}	
}
