/*
 * Shows the geofences of one chosen family-group member and keeps that list current. onCreate
 * reads a starting group and member from the intent, loads every geofence once, and fills a group
 * spinner with only the groups that contain GPER members. Picking a group rebuilds the member
 * spinner, and picking a member stores its number in groupUsn and redraws the list through
 * updateList. Static fields hold the selection and the fetched list, and the spinner listeners,
 * the broadcast receiver and updateList all share them. A broadcast with message index 50023 or
 * 40001 refetches the geofences and redraws the list.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;

public class GeofenceListActivity extends Activity {
	// declare class variables
	static ProgressDialog progressDialog = null;
	static ListView listView;
	static ArrayList<GeofenceInfo> geofences;
	static GeofenceListAdapter adapter;
	/**
	 * Holds the selected group's usn; it is compared with GroupInfo.usn to pick the default group
	 * and is stamped onto each listed geofence.
	 */
	static int groupSn = 0;	// GroupSn
	/**
	 * Holds the selected member's Usn; 0 means none was passed in, so the member spinner defaults
	 * to the signed-in user.
	 */
	static int groupUsn = 0;	// MemberUsn
	static int geofenceCount = 0;
	static boolean hasGeofence = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unregister receiver
		unregisterReceiver(messageReceiver);
		
	}

	
	// reloads the geofence list when a relevant message arrives
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// variable declaration
    		String json;
    		PlaceInfo msgInfo;
    		
    		// Assumes the broadcast carries extras; a missing "message" string is ignored.
    		json = intent.getExtras().getString("message");
    		if (json != null) {
    	    	// parse message info
    	    	msgInfo = ServerApi.getMessageInfo(GeofenceListActivity.this, json);
    	    	
    	    	if (msgInfo.index == 50023) {
    	    		// The Handler binds to the looper of the thread running onReceive, which is
    	    		// the main thread for a receiver registered without a handler, so the fetch
    	    		// and the list update run there.
    	    		new Handler().postDelayed(new Runnable() {
	    	    	    @Override
	    	    	    public void run() {
	    	    	        // refresh after 500 mSec
	    	    	    	fetchGeofences();
	    	    	    	updateList();
	    	    	    }
	    	    	}, 500);
    	    	} else if (msgInfo.index == 40001) {
    	    		new Handler().postDelayed(new Runnable() {
	    	    	    @Override
	    	    	    public void run() {
	    	    	        // refresh after 500 mSec
	    	    	    	fetchGeofences();
	    	    	    	updateList();
	    	    	    }
	    	    	}, 500);
    	    	}
    		}
    	}
    };

    
	/**
	 * Returns true when the current user's settings hold an entry labelled "GEOFENCE" whose rank
	 * equals the selected member and whose startTime is not earlier than now; an empty settings
	 * list gives false.
	 */
	private boolean hasActiveGeofence() {
		// variable declaration
		boolean verified = false;
		
		// get settings of the current user
		ArrayList<RecordItem> settings = ServerApi.getMemberSettings(this, UserSession.getUsn(this), false);

		long currentTime = (new Date()).getTime();
		if (settings.size() > 0) {
			for (int i = 0; i < settings.size(); i++) {
				if (settings.get(i).startTime >= currentTime && settings.get(i).label.equals("GEOFENCE") && settings.get(i).rank == groupUsn) {
					verified = true;
					break;
				}
			}
		}
		
		return verified;
	}
	
	
	private void updateList() {
		// variable declaration
		int i;

		// check the active of geofence
		hasGeofence = hasActiveGeofence();
		
	    // A fresh adapter is built on every call, so rows from the previous member are dropped
	    // rather than merged.
	    ArrayList<GeofenceInfo> items = new ArrayList<GeofenceInfo>();
		adapter = new GeofenceListAdapter(GeofenceListActivity.this, R.layout.geofence_list, items);
		listView.setAdapter(adapter);
		adapter.clear();
		geofenceCount = 0;
		
		// Only geofences whose groupUsn equals the selected member are counted and shown; for
		// stored groupUsn values 7, 7 and 9 with groupUsn 7, the count is 2 and two rows are
		// added.
		if (geofences.size() > 0) {
			// get geofence count should be displayed
			for (i = 0; i < geofences.size(); i++) {
				if (groupUsn == geofences.get(i).groupUsn) {
					geofenceCount++;
				}
			}
	
			for (i = 0; i < geofences.size(); i++) {
				if (groupUsn == geofences.get(i).groupUsn) {
					GeofenceInfo geofence = geofences.get(i);
					// Writes the current group onto the shared objects in geofences, so the same
					// object can carry a different groupSn after another group is picked.
					geofence.groupSn = groupSn;
					adapter.add(geofence);
				}
			}
		}
		// When the member has no geofences, one blank entry carrying only the group and member
		// numbers is listed, so the list is never empty.
		if (adapter.getCount() == 0) {
			GeofenceInfo geofence = new GeofenceInfo();
			geofence.groupSn = groupSn;
			geofence.groupUsn = groupUsn;
			adapter.add(geofence);
		}
	}

	
	private void fetchGeofences() {
		// fetch geofence list from server
		geofences = ServerApi.getGeofenceList(this, UserSession.getUsn(this), true);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FamyCommonUtil.setStrictMode();

		
		// set layout file of activity
		setContentView(R.layout.geofence);

		
		// get input data from previous activity
		groupSn = 0;
		groupUsn = 0;
		Intent intent = getIntent();
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		groupUsn = intent.getIntExtra("GROUP_USN", 0);

		// register message receiver
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		
		// initialize list view
		listView = (ListView)findViewById(R.id.geofence_list);
		listView.setDivider(null);
		
		// load geofence list
		fetchGeofences();

		
		
		final Spinner spinner = (Spinner)findViewById(R.id.spinner_group);
		final Spinner memberSpinner = (Spinner)findViewById(R.id.spinner_member);

		ArrayList<GroupInfo> originalGroups = ServerApi.cloneFamilyGroup(this);
		final ArrayList<GroupInfo> filteredGroups = new ArrayList<GroupInfo>();
		// With no groups at all, neither spinner gets an adapter, no selection event fires, and
		// the list stays unset until a refresh broadcast arrives.
		if (originalGroups.size() > 0) {	// joined at least 1 family group
			// keep only the groups that have GPER members
			int groupNew = 0;
			for (int g = 0; g < originalGroups.size(); g++) {
				int gperCount = 0;
				for (int m = 0; m < originalGroups.get(g).members.size(); m++) {
					if (originalGroups.get(g).members.get(m).Type.equals("GPER")) {
						gperCount++;
					}
				}
				if (gperCount > 0) {
					filteredGroups.add(originalGroups.get(g));
					groupNew++;
				}
			}
			
			// Returns before the spinner listeners and the close button are wired; the dialog's OK
			// button is the only way out.
			if (groupNew == 0) {
		    	new AlertDialog.Builder(GeofenceListActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0408)).setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface i, int w) { GeofenceListActivity.this.finish(); }
		    		}).show();
		    	return;
			}
			else {
				String[] groupNames = new String[filteredGroups.size()];
				int itemIndex = 0;
				for (int g = 0; g < filteredGroups.size(); g++) {
					groupNames[g] = filteredGroups.get(g).name;
					
					ArrayList<MemberInfo> filteredMembers = new ArrayList<MemberInfo>();
					for (int m = 0; m < filteredGroups.get(g).members.size(); m++) {
						if (filteredGroups.get(g).members.get(m).Type.equals("GPER")) {
							filteredMembers.add(filteredGroups.get(g).members.get(m));
						}
					}
					// Picks as default the group whose usn matches the GROUP_SN extra; with no
					// match, the first group is used.
					if (groupSn == filteredGroups.get(g).usn) {	// default selection item
						itemIndex = g;
					}
					// Replaces each group's members with its GPER members only, so member spinner
					// positions index this trimmed list, which the member listener relies on.
					filteredGroups.get(g).members = filteredMembers;
				}

				ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(GeofenceListActivity.this, R.layout.spinner_text_big, groupNames);
				groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(groupAdapter);
				spinner.setSelection(itemIndex);
			}
		}
		
		// The selection set above is reported to this listener once the spinner is laid out, which
		// fills the member spinner for the first time.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// variable declaration
				int selectedUsn = filteredGroups.get(i).usn;

				// build member name list and find the default selection
				String[] memberNames = new String[filteredGroups.get(i).members.size()];
				int itemIndex = 0;
				for (int j = 0; j < filteredGroups.get(i).members.size(); j++) {
					memberNames[j] = filteredGroups.get(i).members.get(j).Name;

					// The default member is the signed-in user when no member was chosen,
					// otherwise the member whose Usn equals groupUsn; with no match, the first
					// member is selected.
					if (groupUsn == 0) {
						if (filteredGroups.get(i).usn == selectedUsn && filteredGroups.get(i).members.get(j).Usn == UserSession.getUsn(GeofenceListActivity.this)) {
							itemIndex = j;
						}
					} else {
						if (filteredGroups.get(i).usn == selectedUsn && filteredGroups.get(i).members.get(j).Usn == groupUsn) {
							itemIndex = j;
						}
					}
				}
				// Changing groups updates groupSn but leaves groupUsn as it was until the member
				// spinner reports its new selection.
				groupSn = filteredGroups.get(i).usn;
		
				ArrayAdapter<String> memberAdapter = new ArrayAdapter<String>(GeofenceListActivity.this, R.layout.spinner_text_big, memberNames);
				memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				memberSpinner.setAdapter(memberAdapter);

				memberSpinner.setSelection(itemIndex);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// not implemented
			}
		});

		
		memberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// save selected member usn
				groupUsn = filteredGroups.get(spinner.getSelectedItemPosition()).members.get(i).Usn;

				updateList();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// not implemented
			}
		});
		

		// define what to do when touch exit button
		LinearLayout buttonClose = (LinearLayout)findViewById(R.id.btn_close);
		// The close control is a layout rather than a button, so it must be made clickable to
		// receive taps.
		buttonClose.setClickable(true);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// exit from activity
				GeofenceListActivity.this.finish();
			}
		});
	}

}
