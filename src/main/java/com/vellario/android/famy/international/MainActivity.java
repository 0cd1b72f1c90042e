/*
 * Runs the main map screen of a family location app. It hosts a Google map fragment and a Daum
 * MapView, a horizontal list of the selected group's members, a second list with the selected
 * member's location history, and a menu of per-member actions. Startup goes from onCreate to
 * initDaumMap, initGoogleMap and onMapReady. A background check there loads familyGroups, then
 * onGroupLoaded wires the menus and calls setGroupSelect, which ends in goHome. Static fields hold
 * the shared selection (selectedGroupSn, selectedGroup, selectedUsn, selectedMember) along with
 * mapSystem, menuMode and the adapters, and most handlers read them. Push messages come in through
 * messageReceiver, which routes each one by a numeric index to the matching refresh.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.Date;

import net.daum.mf.map.api.MapPOIItem;
import net.daum.mf.map.api.MapPoint;
import net.daum.mf.map.api.MapView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google map ready callback and the Daum map view and POI listeners, so both map
 * engines report to this one activity. Most fields are static, so background tasks, dialog
 * callbacks and the broadcast receiver all see the same current selection.
 */
@SuppressLint({"SimpleDateFormat","NewApi","ClickableViewAccessibility"}) public class MainActivity extends FragmentActivity implements OnMapReadyCallback, MapView.MapViewEventListener, MapView.POIItemEventListener {
	// Preferences file "mypref", opened in onCreate. Keys used here include SETTING_GROUP_SELECT,
	// LAST_MAIN_LAUNCH, LAST_REQUEST_LOCATION_TIME_ followed by a usn, ITEM_REBUY_ALERT_TIME and
	// the virtual location pair.
	static SharedPreferences prefs;
	// Set at the end of updateMenuVisibility to the selectedUsn the menus were last laid out for.
	static int lastUsn = 0;
	// Either "GOOGLE" or "DAUM", naming the map engine that is currently visible. It is passed to
	// every MapDispatcher drawing call so markers go to the visible map. switchMapSystem changes
	// it when it swaps which map is shown.
	static String mapSystem = "GOOGLE";
	// switchMapSystem falls back to Google whenever this is false. It is set true in onCreate and
	// again when the Daum view reports it is initialised.
	static boolean daumMapReady = true;
	// Map type that both engines should use, 1 or 2, toggled by the satellite button.
	// switchMapSystem applies it again to the newly shown map so switching engines keeps the
	// chosen type.
	static int mapTypeIndex = 1;
	// One dialog reference shared by many flows. Each ProgressDialog.show replaces it, so a later
	// dismiss closes whichever dialog was opened most recently.
	ProgressDialog progressDialog;
	HorizontalScrollView memberScroll;
	HorizontalListView familyList;
	HorizontalListView locationList;
	// Index into familyGroups of the group on screen. setGroupSelect persists it under
	// SETTING_GROUP_SELECT, and onCreate restores it.
	static int groupSelectIndex;
	// Records which chat was opened for result 2004: 0 for none, 1 for group chat, 2 for member
	// chat. onActivityResult reads it to reset the matching unread count, then sets it back to 0.
	// The receiver reads it to skip unread updates for the chat that is open.
	static int chatType;
	// Current display mode, written only through setMenuMode. The values used are 1 for group
	// markers, 2 for my own location, 3 for another member, 4 for the full path and 5 for a single
	// history point. Marker clicks, list clicks and the day buttons branch on it.
	static int menuMode;
	// Day whose history the location list shows. showLocationPage sets it, and the day buttons
	// move it by 24 hours.
	static Date selectedDate = new Date();
	// Groups loaded through ServerApi.getFamilyGroup. The usn field of each entry is compared with
	// selectedGroupSn, so it carries the group serial.
	static ArrayList<GroupInfo> familyGroups;
	// Static handle to this activity, passed to the banner ad helper.
	static Activity activity;
	static int selectedUsn;
	static int selectedGroupSn;
	static GroupInfo selectedGroup;
	static MemberInfo selectedMember;
	// Holds both map objects. GOOGLE_MAP stays null until onMapReady, and DAUM_MAP is created in
	// initDaumMap.
	static MapHolder mapHolder;
	// True while the activity is in the foreground. switchMapSystem does nothing while it is
	// false, and some receiver dialogs are shown only while it is true.
	static boolean resumed = false;
	static SharedPreferences.Editor prefsEditor;
	// The location tasks below are cancelled together by cancelAsyncTasks before a new one starts,
	// so at most one of them redraws the map at a time.
	private GroupLocationTask groupLoadTask;
	private MyLocationTask myLocationTask;
	private LocationRequestTask locationRequestTask;
	// Writable database handle taken from FamilyDatabaseHelper by LocationRequestTask.
	static SQLiteDatabase database;
	// Adapter behind locationList. showLocationPage replaces it on each call, so code that reads
	// it must run after the page has been built.
	static LocationAdapter locationAdapter;
	// Adapter behind familyList. refreshFamilyList rebuilds it from the selected group.
	static MemberListAdapter familyAdapter;
	// groupSn field of the FUNC_AUTO_NOTIFY_LOCATION inventory record for the selected member, or
	// 0 when there is none. It is handed to the notify-location popup.
	static int inventoryNotify = 0;
	// Background GCM registration. Its onPostExecute sets it back to null, and onDestroy cancels
	// it if it is still running.
	AsyncTask<Void, Void, Void> gcmTask;
	int pageOffset = 0;
	static int pendingCount = 0;
	// Page number of the history list currently shown. The PAGE_PREV and PAGE_NEXT rows step it by
	// one.
	static int locationPage = 0;
	// Point the camera was last centred on. It is refreshed wherever a member, a path or a history
	// row is drawn.
	static LatLng markerCenter = new LatLng(0.0,0.0);
	// The alert flags below are recomputed by updateAlertMessage with refresh true. Only one of
	// them is shown at a time, and closing the card clears the flag named by alertType so the next
	// one in priority order can appear.
	private boolean wifiOff = false;
	private boolean deviceOff = false;
	private boolean locationOff = false;
	private boolean timeWrong = false;
	private boolean noData = false;
	// Tag of the alert card on screen: "NODATA", "WIFI", "ZZZ", "OFF", "TIME" or empty. The close
	// button and the back key use it to clear the right flag.
	private String alertType = "";
	// Point where poiList was last fetched. showPoiInfo fetches again only after the map location
	// has moved 10 km from here.
	private LatLng lastPoiPoint = null;
	private ArrayList<LocationInfo2> poiList;
	// Receives the DISPLAY_MESSAGE broadcast, which is registered with the C2D_MESSAGE permission
	// so only senders holding it can deliver. ServerApi.getMessageInfo parses the "message" extra,
	// and its index picks one of the branches below. Judging by the comparisons, count carries a
	// group serial and level carries a usn in most branches. The branches are an else-if chain, so
	// their order decides which one handles an index.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Assumes every broadcast carries extras. A message that cannot be parsed comes back
	        // null and is ignored.
	        final String message = intent.getExtras().getString("message");
	        if(message != null){
	        	final PlaceInfo messageInfo = ServerApi.getMessageInfo(MainActivity.this, message);
	        	
	        	if(messageInfo != null){
	        		// Saves the menu reset and the last map coordinates, then closes the screen.
	        		if(messageInfo.index == 50019){
	        			SharedPreferences.Editor editor = prefs.edit();
	        			editor.putInt("SETTING_CUR_MENU",0);
	        			editor.putInt("SETTING_CUR_USN",0);
	        			editor.putFloat("LAST_LOCATION_LATITUDE", (float) MapDispatcher.lastLatitude);
	        			editor.putFloat("LAST_LOCATION_LONGITUDE", (float) MapDispatcher.lastLongitude);
	        			editor.commit();
						finish();
					}
	        		else if(messageInfo.index == 11001){
	        			setGroupSelect(groupSelectIndex);
	        			if(messageInfo.order > 0){
		        			setRequestFamilyConfirm(messageInfo.count);
	        			}
					}
	        		else if(messageInfo.index == 12001){
	        			setGroupSelect(groupSelectIndex);
	        			// Offers a follow-up popup only while the screen is in the foreground,
	        			// only when someone else sent the message, and only for score 52001. In
	        			// every other case the text in image is just shown as a toast.
	        			if(resumed && messageInfo.level != UserSession.getUsn(MainActivity.this) && messageInfo.score == 52001){
	        				new AlertDialog.Builder(MainActivity.this)
	    					.setTitle(getString(R.string.Common_Alert))
	    					.setMessage(messageInfo.image +"\n" + getString(R.string.famy_string_0327))
	    					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
	    						public void onClick(DialogInterface arg0, int arg1) {
	    							PopupDialogs.displayPopupNotifyLocationItemModify(MainActivity.this, 0, messageInfo.count, messageInfo.level);
	    						}
	    					}).setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener(){
	    						public void onClick(DialogInterface arg0, int arg1) {
	    						}
	    					}).show();
	        			} else {
	        				FamyCommonUtil.setToastMessage(MainActivity.this, messageInfo.image);
	        			}
					}
	        		else if (messageInfo.index == 13001 && messageInfo.score == 2){
	        			new AlertDialog.Builder(MainActivity.this)
	    				.setTitle(getString(R.string.Common_Alert))
	    				.setMessage(getString(R.string.MainActivity_61))
	    				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
	    					public void onClick(DialogInterface arg0, int arg1) {
	    	        			setLocationConfirm();
	    					}
	    				}).setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener(){
	    					public void onClick(DialogInterface arg0, int arg1) {
	    					}
	    				}).show();

	        		}
	        		else if (messageInfo.index == 14001){
	        			if(!messageInfo.place.equals("")){
	        				LocationPoint location = ServerApi.parseLastLocation(MainActivity.this, messageInfo.place);
	        				setFamilyLocationUpdate(messageInfo.level, location.latitude, location.longitude, messageInfo.updateTime);

	        				if(selectedGroupSn == messageInfo.count && selectedUsn == messageInfo.level){
	        					showLocationPage(selectedUsn, 0, 0);
	        					MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
	        					LatLng point = new LatLng(location.latitude, location.longitude);
	        					// Type 3 snippet, using the current time as the out date because
	        					// the point has just arrived.
	        					String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 3, messageInfo.updateTime, new Date().getTime(), null, null, true, true, true, null, messageInfo.accuracy, location.latitude, location.longitude, "", 0);
	        					MapDispatcher.addCircle(mapSystem, mapHolder, point, messageInfo.accuracy);
	        					MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, location.latitude, location.longitude, messageInfo.accuracy, selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, false, selectedMember.MarkerIndex, selectedMember.Type);
	        				}
	        			}
	        			FamyCommonUtil.setToastMessage(MainActivity.this, messageInfo.image);
	        		}
	        		else if (messageInfo.index == 10001 || messageInfo.index == 13001 || messageInfo.index == 15001){
	        			// Skips the unread update when a member chat (chatType 2) is open with
	        			// exactly this member in this group, since that chat is already showing
	        			// the message.
	        			if(chatType != 2 || !(selectedGroupSn == messageInfo.count && selectedUsn == messageInfo.level)){
		        			ServerApi.setFamilyGroupNewCount(MainActivity.this);
				    		if(selectedGroupSn == messageInfo.count){
				    			refreshFamilyList();
				    		}
		        			if(selectedUsn == messageInfo.level){
		        				// Only switches the badge on. Clearing it is left to the chat menu
		        				// click.
		        				if(selectedMember.NewMessage > 0){
			        				ImageView newIcon = (ImageView) findViewById(R.id.new_chatting);
			        				newIcon.setVisibility(View.VISIBLE);
		        				}
		        			}
	        			}
	        		}
	        		else if (messageInfo.index == 18001 || messageInfo.index == 18002 || messageInfo.index == 19001){
	        			// Skips the update while the group chat (chatType 1) for this same group
	        			// is open.
	        			if(!(chatType == 1 && selectedGroupSn == messageInfo.count)){
		        			ServerApi.setFamilyGroupNewCount(MainActivity.this);
				    		if(selectedGroupSn == messageInfo.count){
				    			ImageView newIcon = (ImageView) findViewById(R.id.new_group_chatting);
				    			// Reads the group again so that NewMessage reflects the count just
				    			// set by setFamilyGroupNewCount.
				    			selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
				    			if(selectedGroup.NewMessage > 0){
				    				newIcon.setVisibility(View.VISIBLE);
				    			}
				    			else {
				    				newIcon.setVisibility(View.GONE);
				    			}
				    			refreshFamilyList();
				    		}
	        			}
	        		}
	        		else if (messageInfo.index == 17001){
	        			setGroupSelect(groupSelectIndex);
	        			if(selectedUsn == messageInfo.level && selectedGroupSn == messageInfo.count){
	        				// Reloads the member from the server so the menus match the member's
	        				// new settings.
	        				selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, selectedGroupSn, messageInfo.level);
		    				updateMenuVisibility();
	        			}
	    				refreshFamilyList();
	    				FamyCommonUtil.setToastMessage(MainActivity.this, messageInfo.image);
	        		}
	        		else if (messageInfo.index == 30011 || messageInfo.index == 40001 || messageInfo.index == 40002 ){
	        			// Waits 500 ms before refreshing inventory, list, menus and map, then
	        			// selects the current group and member again.
	        			new Handler().postDelayed(new Runnable(){
	        				public void run(){
			    				checkMyItem();
			    				refreshFamilyList();
			    				updateMenuVisibility();
			    				setGroupSelect(selectedGroupSn, selectedUsn);
	        				}
	        			}, 500);
	        		}
	        		else if (messageInfo.index == 50004){
	        			// Refreshes the session and the group data on the main thread before
	        			// reselecting.
	        			UserSession.RefreshSession(MainActivity.this, "UPDATE");
						ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
		    			checkMyItem();
						setGroupSelect(selectedGroupSn, selectedUsn);
	        		}
	        		else if (messageInfo.index == 50015){
	        			updateMenuVisibility();
	    			}
	        		else if (messageInfo.index == 50017){
	        			if(selectedUsn == UserSession.getUsn(MainActivity.this)){
	        				selectedMember = UserSession.getMyInfo(MainActivity.this);
	        			}
	        			else {
	        				selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, selectedGroupSn, selectedUsn);
	        			}
	        			refreshFamilyList();
	        			updateMenuVisibility();
					}
	        		else if (messageInfo.index == 50016) { // google map, daum map switch
	        			// Shows a wait dialog, sleeps 2 s in the background, then switches the
	        			// engine. A title of "GOOGLE" selects Google, and any other title selects
	        			// Daum.
	        			progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.famy_string_0138));
	        			class MapSwitchTask extends AsyncTask<Void, Void, String[]> {
	        				@Override
	        				protected void onPostExecute(String... result){
	        					if(progressDialog != null){
	        						progressDialog.dismiss();
	        					}
	        					if(messageInfo.title.equals("GOOGLE")){
	        						MapDispatcher.setMapSystem(MainActivity.this, "GOOGLE");
	        						setGroupSelect(groupSelectIndex);
	        					} else {
	        						MapDispatcher.setMapSystem(MainActivity.this, "DAUM");
	        						setGroupSelect(groupSelectIndex);
	        					}
	        				}

	        				@Override
	        				protected String[] doInBackground(Void... params) {
	        					try{
    	        					Thread.sleep(2000);
	        					}catch(InterruptedException e){
	        					}
	        					return null;
	        				}
	        			}
	        			new MapSwitchTask().execute();
	                }
	        		else if (messageInfo.index == 30012) {
	        			 // After 500 ms, finds the index of the group whose serial is in count and
	        			 // selects it.
	        			 new Handler().postDelayed(new Runnable() {
	                         public void run() {
	                        	 int index = ServerApi.getGroupIndex(messageInfo.count);
	                        	 setGroupSelect(index);
	                         }
	                     }, 500);
	                }
	        		else if (messageInfo.index == 60001) {
	        			// Reloads the groups and repeats the post-load setup, which also wires the
	        			// menu listeners again.
	        			familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
	        			onGroupLoaded();
					}
					else if(messageInfo.index == 60002) {
						if(selectedUsn == UserSession.getUsn(MainActivity.this)){
							setMyLocation();
						}
					}
	        	}
	        }
	    }
	};
	// Handles two results. 2004 comes back from the chat screen with GROUP_SN, USN and ACTION.
	// 3002 comes back from a group picker with the CHECKED index. Data is read only for RESULT_OK,
	// so a cancelled result does nothing.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2004) {
			if(resultCode == RESULT_OK) {
				int groupSn = data.getIntExtra("GROUP_SN", 0);
				int usn = data.getIntExtra("USN", 0);
				String action = data.getStringExtra("ACTION");
				
				// Follows up only when the chat belonged to the group on screen. ACTION "NONE"
				// means nothing should change. The loop has no break, so the last member with a
				// matching usn wins.
				if(groupSn == selectedGroupSn && !action.equals("NONE")){
					selectedUsn = usn;
					for(int j = 0; j < selectedGroup.members.size(); j++){
						if(usn == selectedGroup.members.get(j).Usn){
							selectedMember = selectedGroup.members.get(j);
						}
					}
					updateMenuVisibility();
					
					showLocationPage(selectedUsn, 0, 0);
					MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
					RelativeLayout fullPathMenu = (RelativeLayout)findViewById(R.id.menu_full_path);
					RelativeLayout silentCallMenu = (RelativeLayout)findViewById(R.id.menu_silent_call);
					// Triggers the existing menu handlers through performClick, so the full-path
					// and silent-call logic is not duplicated here.
					if(action.equals("GET_FULL_LOCATION")){
						fullPathMenu.performClick();
					}
					else if(action.equals("MEMBER_CHATTING")){
					}
					else if(action.equals("SILENT_CALL")){
						silentCallMenu.performClick();
					}
				}
				
				// Resets the unread count for the chat that was opened: a usn of 0 for the group
				// chat, or the member's usn for a member chat.
				if(chatType == 1) {
					ServerApi.resetNewMessageCount(this, 0, selectedGroupSn, 0);
				}
				else if(chatType == 2){
					ServerApi.resetNewMessageCount(this, 0, selectedGroupSn, selectedUsn);
				}
				chatType = 0;
			}
		}
		else if(requestCode == 3002){
			if(resultCode == RESULT_OK) {
				final int checked = data.getIntExtra("CHECKED", 0);
				// Switches only when a different group was picked. The 1 s background wait keeps
				// the dialog visible before setGroupSelect rebuilds everything.
				if(groupSelectIndex != checked){
					progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
					class GroupSwitchTask extends AsyncTask<Void, Void, String[]> {
						@Override
						protected void onPostExecute(String... result){
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							setGroupSelect(checked);
						}

						@Override
						protected String[] doInBackground(Void... params) {
							try{
								Thread.sleep(1000);
							}catch(InterruptedException e){
							}
							return null;
						}
					}
					new GroupSwitchTask().execute();
				}
			}
		}
	}
	// Sets up the layout, the receiver and the selection state, then starts map creation. Group
	// loading happens later, in onMapReady.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		try{
			// Loads the AsyncTask class here on the main thread, so its static setup runs on this
			// thread before any task is created elsewhere.
			Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e){
            e.printStackTrace();
        }
		// Registered with the package permission as the broadcaster permission, so only senders
		// holding C2D_MESSAGE can reach messageReceiver. onDestroy unregisters it.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		String pendingUrl = null;
    	Intent intent = getIntent();
        pendingUrl = intent.getStringExtra("ACTION");
        // This serial is used later by onGroupLoaded to find the starting group index. A value of
        // 0 makes the group lookup fall back to whatever getGroupIndex returns for it.
        selectedGroupSn = intent.getIntExtra("GROUP_SN", 0);
        // finish() does not return early, so the setup below still runs before the activity is
        // torn down.
        if(pendingUrl != null && pendingUrl.equals("APPLICATION_EXIT")){
        	finish();
        }

    	prefs = getSharedPreferences("mypref", 0);
    	prefsEditor = prefs.edit();
    	activity = this;
    	resumed = true;
    	groupSelectIndex = prefs.getInt("SETTING_GROUP_SELECT", 0);

    	familyList = (HorizontalListView) findViewById(R.id.list_member);
    	memberScroll = (HorizontalScrollView) findViewById(R.id.menu_member);
    	locationList = (HorizontalListView) findViewById(R.id.list_location);
    	chatType = 0;
    	// The member strip starts hidden. updateMenuVisibility slides it in through
    	// setMemberMenu(true).
    	memberScroll.setVisibility(View.GONE);
    	mapHolder = new MapHolder();
    	daumMapReady = true;
    	// Start stamp for the 5-minute check in onResume. onPause moves it forward.
    	prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
    	prefsEditor.commit();

    	initDaumMap();
	}
	// Throws a NullPointerException whose message is the error_config string filled with the
	// setting name whenever value is null.
	private void checkConfigValue(Object value, String name) {
		if (value == null)
			throw new NullPointerException(getString(R.string.error_config, name));
	}
	// Creates the Daum view only if the holder has none, registers this activity for its events,
	// and adds it to the layout hidden. Google is therefore the visible engine at start. The
	// method then moves on to the Google map.
	private void initDaumMap(){
		ViewGroup mapContainer = (ViewGroup) findViewById(R.id.map_daum);
		MapView mapView;
		if(mapHolder.DAUM_MAP == null){
			mapView = new MapView(this);
			mapHolder.DAUM_MAP = mapView;
		}
		MapDispatcher.initMap(MainActivity.this, "DAUM", mapHolder, 0);
		mapHolder.DAUM_MAP.setMapViewEventListener(this);
		mapHolder.DAUM_MAP.setPOIItemEventListener(this);
		mapContainer.addView(mapHolder.DAUM_MAP);
		mapContainer.setVisibility(View.GONE);
		initGoogleMap();
	}
	// Asynchronous request. The map arrives in onMapReady, and until then mapHolder.GOOGLE_MAP
	// stays null.
	private void initGoogleMap(){
		FragmentManager fragmentManager = getFragmentManager();
		MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_google);
		mapFragment.getMapAsync(this);

	}
	private void onInitDone(){
	}
	// Runs once familyGroups is loaded. It wires the menus, checks items about to expire, and
	// selects the group whose serial came in the launch intent (which ends in goHome). It then
	// hides the spinner, loads the banner and logs the screen view to Tag Manager.
	private void onGroupLoaded(){
		setMenuListener();
		checkMyItem();
		setGroupSelect(ServerApi.getGroupIndex(selectedGroupSn));
		setProgressIcon(false);
		loadAdBanner();
		
		TagManager tagManager = TagManager.getInstance(this);
		DataLayer dataLayer = tagManager.getDataLayer();
		dataLayer.push(DataLayer.mapOf("event", "openScreen", "screenName", "MainActivity_event_tag"));

		ImageView offline = (ImageView)findViewById(R.id.menu_offline);
		offline.setVisibility(View.GONE);
		// In offline mode the offline icon is shown and its animation-drawable background is
		// started.
		if(FamyApplication.offline == true) {
			offline.setVisibility(View.VISIBLE);
			offline.setBackgroundResource(R.drawable.offline_icon);
			AnimationDrawable anim = (AnimationDrawable) offline.getBackground();
			anim.start();
		}
	}
	private void loadAdBanner(){
		LinearLayout AdViewBanner = (LinearLayout)findViewById(R.id.AdViewBanner);
		FamyCommonUtil.showBannerAd(activity, this, AdViewBanner, 1);
	}
	// Works only when the server setting IS_SHOW_POI_INFO is on. It takes the visible map's last
	// location and needs non-zero coordinates and an accuracy value of at least 9. Otherwise the
	// cache is cleared. The cached POI list is reused until the location moves 10 km. For example,
	// if the list was fetched at A and the map is now 3 km away, distance[0] is about 3000, which
	// is below 10000, so no new fetch is made.
	private void showPoiInfo(){
		if(AppConfig2.SERVER_SETTINGS.IS_SHOW_POI_INFO){
			GeoPoint location = MapDispatcher.getLastLocation(mapSystem, mapHolder);
			if(location != null && location.accuracy >= 9 & location.latitude != 0.0 & location.longitude != 0.0){
				if(lastPoiPoint == null){
					poiList = ServerApi.getPoiList(this, 0, location.latitude, location.longitude);
					lastPoiPoint = new LatLng(location.latitude, location.longitude);
				}
				else {
		    		float[] distance = new float[2];
		    		Location.distanceBetween(location.latitude, location.longitude, lastPoiPoint.latitude, lastPoiPoint.longitude, distance);
		    		if(distance[0] >= 10000){
		    			poiList = ServerApi.getPoiList(this, 0, location.latitude, location.longitude);
		    			lastPoiPoint = new LatLng(location.latitude, location.longitude);
		    		}
				}
			}
			else {
				poiList = null;
				lastPoiPoint = null;
			}
			if(poiList != null && poiList.size() > 0){
				ArrayList<MarkerData> markers = new ArrayList<MarkerData>();
				
				// All POI markers share one snippet whose fields are empty strings, including
				// Address. onMarkerClick reads this layout and starts an address lookup when
				// Address is empty.
				JSONObject marker = new JSONObject();
				try {
					marker.put("Profile", "");
					marker.put("PinCode", "");
					marker.put("Status", "");
					marker.put("Time", "");
					marker.put("Accuracy", "");
					marker.put("Address", "");
					marker.put("Version", "");
					marker.put("POIInfo", "");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each POI becomes a type 2 marker. status carries the icon resource, which is the
				// MERS marker for that poiType and the basic icon otherwise.
				for(int j = 0; j < poiList.size(); j++){
					int icon = R.drawable.icon_basic;
					if(poiList.get(j).poiType.equals("MERS")){
						icon = R.drawable.marker_mers;
					}
					MarkerData data = new MarkerData();
					data.type = 2;
					data.latitude = poiList.get(j).latitude;
					data.longitude = poiList.get(j).longitude;
					data.title = poiList.get(j).poiName;
					data.snippet = marker.toString();
					data.address = poiList.get(j).poiInfo;
					data.index = 0;
					data.icon = null;
					data.status = icon;
					data.selected = true;
					markers.add(data);
				}
				MapDispatcher.addMarkerPoiArray(this, mapSystem, mapHolder, markers);
			}
		}
	}
	// If the device has no registration id yet, it registers with GCM. If GCM reports the id as
	// registered on the server but it differs from the RegId stored for this user, the id is sent
	// to the server again. If it is not registered on the server, the id is sent, and a failed
	// send unregisters the device so the next call starts over. The server calls run in gcmTask,
	// off the main thread.
	public void setStartGcmRegister() {
		checkConfigValue(AppConfig2.baseUrl, "SERVER_URL");
		checkConfigValue("YOUR_GCM_SENDER_ID", "SENDER_ID");
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				if(!regId.equals(UserSession.getMyInfo(this).RegId)){
					final Context context = this;
					gcmTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							GcmServerClient.registerGcm(context, regId, UserSession.getUsn(MainActivity.this));
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							gcmTask = null;
						}
					};
					gcmTask.execute(null, null, null);
				}
			} else {
				final Context context = this;
				gcmTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = GcmServerClient.registerGcm(context, regId, UserSession.getUsn(MainActivity.this));
						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						gcmTask = null;
					}
				};
				gcmTask.execute(null, null, null);
			}
		}
	}
	// cancel(true) interrupts a running doInBackground. A cancelled AsyncTask does not run
	// onPostExecute, so a cancelled task never draws on the map or dismisses its dialog.
	private void cancelAsyncTasks() {
		if (myLocationTask != null)	{
			myLocationTask.cancel(true);
		}
		if (locationRequestTask != null) {
			locationRequestTask.cancel(true);
		}
		if (groupLoadTask != null) {
			groupLoadTask.cancel(true);
		}
	}
	// Falls back to Google Maps where the Daum map cannot be used
	private void switchMapSystem(String system, LatLng point){
		if(resumed){
			// Asking for Daum falls back to Google when the point lies outside the area
			// isDaumMapEnable accepts, or when the Daum view is not ready. point is dereferenced
			// only on this path, which is why goHome can pass null together with "GOOGLE".
			if(system.equals("DAUM")){
				if(!MapDispatcher.isDaumMapEnable(this, point.latitude, point.longitude)){
					system = "GOOGLE";
				}
				if(!daumMapReady){
					system = "GOOGLE";
				}
			}
			// If the Google map is still null, it is requested again. Drawing done before
			// onMapReady fires has no Google map to draw on.
			if(system.equals("GOOGLE") && mapHolder.GOOGLE_MAP == null){
				initGoogleMap();
			}
			// Only an actual change of engine touches the views. The fragment is shown or hidden
			// in a transaction, the Daum layout is toggled, and mapTypeIndex is applied to the
			// engine that is now visible.
			if(!mapSystem.equals(system)){
				Fragment googleMapFragment = getFragmentManager().findFragmentById(R.id.map_google);
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				RelativeLayout daumMapLayout = (RelativeLayout) findViewById(R.id.map_daum);
				if(system.equals("GOOGLE")){
					daumMapLayout.setVisibility(View.GONE);
					transaction.show(googleMapFragment);
					transaction.commit();
					mapSystem = "GOOGLE";
				}
				else if(system.equals("DAUM")){
					daumMapLayout.setVisibility(View.VISIBLE);
					transaction.hide(googleMapFragment);
					transaction.commit();
					mapSystem = "DAUM";
				}
				MapDispatcher.setMapType(this, system, mapHolder, mapTypeIndex);
			}
		}
	}
	// Resets the screen to Google and the group view. If the group has more than one member, it
	// refreshes the data (throttled), selects me, rebuilds the list and menus and shows every
	// member's marker. Otherwise it shows my own location in mode 2. Both paths end by refreshing
	// POIs and recomputing alerts.
	public void goHome(){
		setProgressIcon(false);
		switchMapSystem("GOOGLE", (LatLng) null);
		LinearLayout memberMainMenu = (LinearLayout) findViewById(R.id.menu_member_main);
		memberMainMenu.setVisibility(View.GONE);
		if(selectedGroup != null && selectedGroup.members.size() > 1){
			refreshMemberInfo();
			selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
			selectedUsn = UserSession.getUsn(this);
			selectedMember = UserSession.getMyInfo(this);
			refreshFamilyList();
			updateMenuVisibility();
			showLocationPage(selectedUsn, 0, 0);
			showGroupMarkers(true, true);
		}else{
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			refreshFamilyList();
			updateMenuVisibility();
			showLocationPage(selectedUsn, 0, 0);
			setMenuMode(2);
			setMyLocation();
		}
		showPoiInfo();
		updateAlertMessage(false, true);
	}
	public void setDaumMapListener(){
	}
	// Sets the Google map listeners. The camera-change and map-click listeners are empty.
	public void setGoogleMapListener(){
		if(mapHolder.GOOGLE_MAP != null){
			mapHolder.GOOGLE_MAP.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				public void onCameraChange(CameraPosition position) {
				}
			});
			mapHolder.GOOGLE_MAP.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				public void onMapClick(LatLng point) {
				}
			});
			mapHolder.GOOGLE_MAP.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				public void onMapLongClick(final LatLng point) {
					// The long-press dialog is offered only to one fixed usn or when the app info
					// is "PREMIUM". The pressed point is stored as strings under
					// VIRTUAL_LOCATION_LATITUDE and VIRTUAL_LOCATION_LONGITUDE, or both keys are
					// removed.
					if(UserSession.getUsn(MainActivity.this) == 10000001 || UserSession.getAppInfo(MainActivity.this).equals("PREMIUM")){
						new AlertDialog.Builder(MainActivity.this)
		        		.setTitle(getString(R.string.Common_Alert))
		        		.setMessage("가상위치설정 안내")
		        		.setPositiveButton("가상위치설정", new DialogInterface.OnClickListener(){
		    				public void onClick(DialogInterface arg0, int arg1) {
		    					prefsEditor.putString("VIRTUAL_LOCATION_LATITUDE", point.latitude + "");
		    					prefsEditor.putString("VIRTUAL_LOCATION_LONGITUDE", point.longitude +"");
		    					prefsEditor.commit();
		    					FamyCommonUtil.setToastMessage(MainActivity.this, "가상위치를 설정하였습니다.");
		    				}
		    			}).setNeutralButton("가상위치해제", new DialogInterface.OnClickListener(){
		    				public void onClick(DialogInterface dialog, int which) {
		    					prefsEditor.remove("VIRTUAL_LOCATION_LATITUDE");
		    					prefsEditor.remove("VIRTUAL_LOCATION_LONGITUDE");
		    					prefsEditor.commit();
		    					FamyCommonUtil.setToastMessage(MainActivity.this, "가상위치설정을 해제하였습니다.");
		    				}
		    			}).setNegativeButton("취소", new DialogInterface.OnClickListener(){
		    				public void onClick(DialogInterface dialog, int which) {
		    				}
		    			}).show();
					}
				}
			});
			mapHolder.GOOGLE_MAP.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
				@Override
				public void onInfoWindowClick(Marker marker) {
					LatLng myLocation = marker.getPosition();
					// Opens the road view only for points that isLocationKorea accepts. For any
					// other point the info window is just closed.
					if(MapDispatcher.isLocationKorea(MainActivity.this, myLocation.latitude, myLocation.longitude)){
						Intent intent = new Intent(MainActivity.this, RoadViewActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("LATITUDE", myLocation.latitude);
						intent.putExtra("LONGITUDE", myLocation.longitude);
						startActivity(intent);
					}
					else {
						marker.hideInfoWindow();
					}
				}
			});
			mapHolder.GOOGLE_MAP.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
				@Override
				public boolean onMarkerClick(Marker marker) {
					boolean result = false;
					// Address lookup applies only in group view (mode 1) and full-path view (mode
					// 4). Any previous lookup is cancelled, so only one runs and writes to a
					// marker.
					if(menuMode == 4 || menuMode == 1){
						String data = marker.getSnippet();
						try {
							JSONObject object = new JSONObject(data);
							String address = object.getString("Address");
							if(address == null || address.equals("")){
								if(MapHelper.addressTask != null){
									MapHelper.addressTask.cancel(true);
								}
								LatLng point = marker.getPosition();
								MarkerData markerData = new MarkerData();
								markerData.marker = marker;
								markerData.context = MainActivity.this;
								markerData.latitude = point.latitude;
								markerData.longitude = point.longitude;
								MapHelper.addressTask = new MapHelper.AddressLookupTask();
							    MapHelper.addressTask.execute(markerData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Returning false lets the map's default marker-click behaviour, showing the
					// info window and centring, run as well.
					return result;
				}
			});
		}
	}
	// Stores the Google map, initialises it and sets its listeners. Group loading starts only if
	// MapDispatcher.mapReady is true at this point. Nothing here retries it later.
	@Override
	public void onMapReady(GoogleMap map) {
		mapHolder.GOOGLE_MAP = map;
		MapDispatcher.initMap(MainActivity.this, "GOOGLE", mapHolder, 0);
		setGoogleMapListener();
		if(MapDispatcher.mapReady){
			onInitDone();
			class FamyCheckTask extends AsyncTask<Void, Void, String[]> {
	    		@Override
	    		protected void onPostExecute(String... strings){
	    			// If the server is unavailable and not in OFFLINE mode, the server's message
	    			// is shown and OK ends the process. Otherwise the loaded groups are applied.
	    			// The uninstall prompt helper is called in both cases.
	    			if(FamyApplication.serverStatus.available == false && !FamyApplication.serverStatus.type.equals("OFFLINE")){
	    				String message = FamyApplication.serverStatus.message;
	    				new AlertDialog.Builder(MainActivity.this)
        				.setTitle(getString(R.string.Common_Alert))
        				.setMessage(message)
        				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
        					public void onClick(DialogInterface arg0, int arg1) {
        						android.os.Process.killProcess(android.os.Process.myPid());
        					}
        				}).show();
	    			}
	    			else {
	    				onGroupLoaded();
	    			}
					FamyCommonUtil.showUninstallPrompt(MainActivity.this);
	    		}
				
	            @Override
	            protected String[] doInBackground(Void... params) {
	            	// With the server up, it resets server settings, checks the local database,
	            	// refreshes the session when no usn is known, closes the screen if there is
	            	// still none, creates my group when none exists, and loads familyGroups. On
	            	// the first login (LOGIN_COUNT 0), a non-empty password is reset on the
	            	// server.
	            	if(FamyApplication.serverStatus.available){
	            		ServerApi.resetServerSettings(MainActivity.this);
	        			ServerApi.checkLocalDatabase(MainActivity.this);
	        			if(UserSession.getUsn(MainActivity.this) <= 0){
	        				UserSession.RefreshSession(MainActivity.this, "UPDATE");
	        			}
	        			if(UserSession.getUsn(MainActivity.this) <= 0){
	        				finish();
	        			}
	        			if(ServerApi.getFamilyGroup(MainActivity.this) == null){
	        				ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
	        			}
	        			
	        			familyGroups = ServerApi.getFamilyGroup(MainActivity.this);
	        			
	        			if(prefs.getInt("LOGIN_COUNT", 0) == 0 && !UserSession.getMyInfo(MainActivity.this).Password.equals("")){
	        				ServerApi.changeMemberPassword(MainActivity.this, UserSession.getUsn(MainActivity.this), "RESET", "", "");
	        			}
	            	}
	            	else {
	            		// In OFFLINE mode only the locally stored groups are loaded. Any other
	            		// unavailable state leaves familyGroups unchanged.
	            		if(FamyApplication.serverStatus.type.equals("OFFLINE")){
	            			familyGroups = ServerApi.getFamilyGroup(MainActivity.this);             			
		            	}
	            	}
	            	return null;
	            }
	        } 
	        new FamyCheckTask().execute();
		}
	}
	// Attaches handlers to every menu button and to both lists. It replaces earlier handlers, so
	// calling it again, as the 60001 message does, is harmless. Most handlers first refuse in
	// offline mode with the same alert.
	public void setMenuListener(){
		RelativeLayout groupChattingMenu = (RelativeLayout) findViewById(R.id.menu_group_chatting);
		groupChattingMenu.setClickable(true);
		groupChattingMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					if(selectedGroup == null){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_15))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					}
					else {
						// Counts members whose Status is not "C". Group chat needs at least two
						// confirmed members. For example, with 3 members of whom 2 are not
						// confirmed, 3 - 2 = 1, and 1 is not above 1, so the alert is shown
						// instead of the chat.
						int invalidMembers = 0;
						for(int j = 0; j < selectedGroup.members.size(); j++){
							if(!selectedGroup.members.get(j).Status.equals("C")){
								invalidMembers++;
							}
						}
						if(selectedGroup.members.size() - invalidMembers <= 1){
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_16))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						} 
						else {
							// Clears the group badge and the server-side unread count before
							// opening the chat. chatType 1 tells onActivityResult which count to
							// reset when the chat returns.
							ImageView newGroupChatting = (ImageView)findViewById(R.id.new_group_chatting);
							if(newGroupChatting.getVisibility() == View.VISIBLE){
								newGroupChatting.setVisibility(View.GONE);
								ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, 0);
								ServerApi.setFamilyGroupNewCount(MainActivity.this);
							}
							chatType = 1;
							Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
							intent.putExtra("GROUP_SN", selectedGroupSn);
							intent.putExtra("USN", selectedUsn);
							intent.putExtra("TYPE", "GROUP");
							startActivityForResult(intent, 2004);
						}
					}
				}
			}
		});
		
		ImageView groupLocationMenu = (ImageView) findViewById(R.id.menu_group_location);
		groupLocationMenu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Darkens on press and acts on release. Any other touch action returns false so it
				// is not consumed.
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if(FamyApplication.offline){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					}
					else {
						if(selectedGroup == null){
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.MainActivity_17))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						}
						else{
							if(selectedGroup.members.size() <= 1){
								new AlertDialog.Builder(MainActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.MainActivity_18))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).show();
							}
							else {
								progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_21));
								progressDialog.setCancelable(true);
								// Reloads the group in the background, then selects me and starts
								// GroupLocationTask, which asks each member for a location and
								// ends in goHome. cancelAsyncTasks first stops any other location
								// task.
								class GroupRefreshTask extends AsyncTask<Void, Void, String[]> {
									@Override
									protected void onPostExecute(String... result){
										super.onPostExecute(result);
										selectedGroup = ServerApi.getGroupInfo(selectedGroupSn);
										selectedUsn = UserSession.getUsn(MainActivity.this);
										selectedMember = UserSession.getMyInfo(MainActivity.this);
										cancelAsyncTasks();
										groupLoadTask = new GroupLocationTask();
										groupLoadTask.execute();
									}

									@Override
									protected String[] doInBackground(Void... params) {
										ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
										return null;
									}
								}
								new GroupRefreshTask().execute();

							}
						}
					}
				}
				else {
					result = false;
				}
				return result;
			}
		});
		
		RelativeLayout chattingMenu = (RelativeLayout) findViewById(R.id.menu_chatting);
		chattingMenu.setClickable(true);
		chattingMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else if(selectedGroup != null){
					ImageView newChatting = (ImageView)findViewById(R.id.new_chatting);
					if(newChatting.getVisibility() == View.VISIBLE){
						newChatting.setVisibility(View.GONE);
						ServerApi.resetNewMessageCount(MainActivity.this, 0, selectedGroupSn, selectedUsn);
						ServerApi.setFamilyGroupNewCount(MainActivity.this);
						refreshFamilyList();
					}
					// chatType 2 marks a member chat with the member currently selected.
					chatType = 2;
					Intent intent = new Intent(MainActivity.this, ChattingActivity.class);
					intent.putExtra("GROUP_SN", selectedGroupSn);
					intent.putExtra("USN", selectedUsn);
					intent.putExtra("TYPE", "MEMBER");
					startActivityForResult(intent, 2004);
				}
			}
		});
		
		RelativeLayout fullPathMenu = (RelativeLayout) findViewById(R.id.menu_full_path);
		fullPathMenu.setClickable(true);
		fullPathMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 4 is set even when no group is selected, so the button is highlighted
				// either way.
				setMenuMode(4);
				if(selectedGroup != null){
					if(locationAdapter.getCount() > 0){
						ArrayList<LatLng> polylines = new ArrayList<LatLng>();
						ArrayList<MarkerData> markers = new ArrayList<MarkerData>();
						
						int pointCount = 0;
						// Only LOCATION rows are drawn, not the paging rows. They are added in
						// adapter order, so the polyline follows the list order.
						for(int j = 0; j < locationAdapter.getCount(); j++){
							if(locationAdapter.getItem(j).type.equals("LOCATION")){
								String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 4, locationAdapter.getItem(j).inDate, locationAdapter.getItem(j).outDate, null, null, true, true, true, null, locationAdapter.getItem(j).accuracy, locationAdapter.getItem(j).latitude, locationAdapter.getItem(j).longitude, locationAdapter.getItem(j).poiInfo, 0);
								MarkerData data = new MarkerData();
								data.latitude = locationAdapter.getItem(j).latitude;
								data.longitude = locationAdapter.getItem(j).longitude;
								data.title = selectedMember.Name;
								data.snippet = snippet;
								data.address = "";
								data.index = locationAdapter.getItem(j).index;
								data.icon =  null;
								markers.add(data);
								polylines.add(new LatLng(locationAdapter.getItem(j).latitude, locationAdapter.getItem(j).longitude));
								pointCount++;
							}
						}
						
						if(pointCount > 0){
							// setScaledLocation is given every path point plus the first one and
							// returns a centre and a zoom value (accuracy). The switch to Daum is
							// judged by that centre.
							final LatLng point = new LatLng(polylines.get(0).latitude, polylines.get(0).longitude);
							GeoPoint center = MapDispatcher.setScaledLocation(polylines, point);
							LatLng centerPoint = new LatLng(center.latitude, center.longitude);
							switchMapSystem("DAUM", centerPoint);
							MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
							MapDispatcher.addMarkerArray(MainActivity.this, mapSystem, mapHolder, markers);
							MapDispatcher.addPolyline(mapSystem, mapHolder, polylines);
							MapDispatcher.animateCamera(mapSystem, mapHolder, centerPoint, center.accuracy);
							markerCenter = centerPoint;
							MapDispatcher.setLastLocation(centerPoint.latitude, centerPoint.longitude);
							
							// -1 clears the highlighted history row, because the whole path is
							// shown rather than one point.
							locationAdapter.selectedPosition = -1;
							locationAdapter.notifyDataSetChanged();
							
							if(!FamyApplication.offline){
								if(point.latitude != 0.0 && point.longitude != 0.0){
						            class AddressTask extends AsyncTask<Void, Void, String[]> {
						                @Override
						                protected void onPostExecute(String... result){
						                	super.onPostExecute(result);
						                }

						                @Override
						                protected String[] doInBackground(Void... params) {
											MapDispatcher.getGeoCodeAddress(MainActivity.this, point.latitude, point.longitude, true);
											return null;
						                }
						            }; 
									AddressTask addressTask = new AddressTask();
						    	    // From HONEYCOMB on, execute() runs tasks one after another on
						    	    // a single thread. The thread pool lets this geocode run
						    	    // alongside other tasks.
						    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						    	    	addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						    	    }else{
						    	    	addressTask.execute();
						    	    }
					            }
							}
						}
					}
					// POIs are refreshed even when the list has no rows.
					showPoiInfo();
				}
			}
		});
		
		RelativeLayout notifyLocationMenu = (RelativeLayout) findViewById(R.id.menu_notify_location);
		notifyLocationMenu.setClickable(true);
		notifyLocationMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					PopupDialogs.displayPopupNotifyLocationItemModify(MainActivity.this, inventoryNotify, selectedGroupSn, selectedUsn);
				}
			}
		});
		
		RelativeLayout silentCallMenu = (RelativeLayout) findViewById(R.id.menu_silent_call);
		silentCallMenu.setClickable(true);
		silentCallMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					if(selectedGroup != null){
						if(UserSession.getIsSuper(MainActivity.this) == false){
							String message = getString(R.string.MainActivity_34);
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(message)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						}
						else if (UserSession.getUsn(MainActivity.this) == selectedUsn){
							String message = getString(R.string.MainActivity_35);
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(message)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						}
						else if (selectedMember.Mode > 0) {
							String message = getString(R.string.MainActivity_37);
							new AlertDialog.Builder(MainActivity.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(message)
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
						}
					}
				}
			}
		});
		
		RelativeLayout locationIntervalMenu = (RelativeLayout) findViewById(R.id.menu_location_interval);
		locationIntervalMenu.setClickable(true);
		locationIntervalMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					PopupDialogs.displayPopupLocationInterval(MainActivity.this, selectedMember);
				}
			}
		});

		RelativeLayout profileMenu = (RelativeLayout) findViewById(R.id.menu_profile);
		profileMenu.setClickable(true);
		profileMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					Intent intent = new Intent(MainActivity.this, ProfileUpdate.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("GROUP_SN", selectedGroupSn);
					intent.putExtra("USN", selectedUsn);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout safeTaxiMenu = (RelativeLayout) findViewById(R.id.menu_safe_taxi);
		safeTaxiMenu.setClickable(true);
		safeTaxiMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					Intent intent = new Intent(MainActivity.this, SafeTaxiActivity.class);
					intent.putExtra("GROUP_SN", selectedGroupSn);
					// Sends the group name along, so this handler reads selectedGroup.
					intent.putExtra("GROUP_NAME", selectedGroup.name);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout recommendMenu = (RelativeLayout) findViewById(R.id.menu_recommend);
		recommendMenu.setClickable(true);
		recommendMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					Intent intent = new Intent(MainActivity.this, SnsInviteActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ACTION", "RECOMMEND");
					// Recommend is not tied to a group, so a serial of 0 and an empty name are
					// sent.
					intent.putExtra("GROUP_SN", 0);
					intent.putExtra("GROUP_NAME", "");
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout bleScan = (RelativeLayout) findViewById(R.id.menu_ble_scan);
		bleScan.setClickable(true);
		bleScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else if (!FamyCommonUtil.checkDeviceApi18(MainActivity.this)){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0130))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					if(selectedUsn == UserSession.getUsn(MainActivity.this)){
						Intent intent = new Intent(MainActivity.this, BleDeviceMonitor.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("USN", selectedUsn);
						intent.putExtra("GROUP_SN", selectedGroupSn);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent(MainActivity.this, BleDeviceScan.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("USN", selectedUsn);
						intent.putExtra("GROUP_SN", selectedGroupSn);
						startActivity(intent);
					}
				}
			}
		});
		
		RelativeLayout bleSafeZone = (RelativeLayout) findViewById(R.id.menu_ble_safe_zone);
		bleSafeZone.setClickable(true);
		bleSafeZone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else if (!FamyCommonUtil.checkDeviceApi18(MainActivity.this)) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0130))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					PopupDialogs.displayPopupBleSafeZoneSetting(MainActivity.this, selectedGroupSn, selectedUsn, selectedMember.Name, UserSession.getName(MainActivity.this));
				}
			}
		});
		
		RelativeLayout lostPhone = (RelativeLayout) findViewById(R.id.menu_lost_phone);
		lostPhone.setClickable(true);
		lostPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else if(selectedUsn != UserSession.getUsn(MainActivity.this)){
					if(selectedMember.Platform.equals("IOS")){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0360))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					} else {
						if(UserSession.getDeviceLostInfo(MainActivity.this) == null || UserSession.getDeviceLostInfo(MainActivity.this).size() == 0){
							PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MainActivity.this, "ADD", 0, selectedGroupSn, selectedUsn);
						}
						else {
							for(int j = 0; j < UserSession.getDeviceLostInfo(MainActivity.this).size(); j++){
								if(((MemberInfo) UserSession.getDeviceLostInfo(MainActivity.this).get(j)).GroupSn == selectedGroupSn 
										&& ((MemberInfo) UserSession.getDeviceLostInfo(MainActivity.this).get(j)).Usn == selectedUsn){
									Intent intent = new Intent(MainActivity.this, DeviceLostActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("USN", selectedUsn);
									intent.putExtra("GROUP_SN", selectedGroupSn);
									startActivity(intent);
									return;
								}
							}
							PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(MainActivity.this, "ADD", 0, selectedGroupSn, selectedUsn);
						}
					}
				}
			}
		});
		
		
		
		RelativeLayout requestLocationMenu = (RelativeLayout) findViewById(R.id.menu_request_location);
		requestLocationMenu.setClickable(true);
		requestLocationMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					if(selectedGroup != null){
						// Selecting myself starts MyLocationTask, which waits 10 s for a fix. The
						// map is cleared first so the old marker is gone while waiting.
						if(selectedUsn == UserSession.getUsn(MainActivity.this)){ //내 위치갱신
							MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
							
							progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_25));
							progressDialog.setCancelable(true);
							cancelAsyncTasks();
							myLocationTask = new MyLocationTask();
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							}
							else{
								myLocationTask.execute();
							}
						}
						else {
							// Mode 3 refuses the request. Mode 0 or 1 and Mode 2 each get their
							// own confirmation text before LocationRequestTask runs.
							if(selectedMember.Mode == 3){
								new AlertDialog.Builder(MainActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(getString(R.string.famy_string_0003, selectedMember.Name))
								.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).show();	
							}
							else {
								String message = "";
								if (selectedMember.Mode <= 1){
									message = getString(R.string.MainActivity_26, selectedMember.Name);
								}
								else {
									message = getString(R.string.MainActivity_27, selectedMember.Name);
								}

								new AlertDialog.Builder(MainActivity.this)
								.setTitle(getString(R.string.Common_Alert))
								.setMessage(message)
								.setPositiveButton(getString(R.string.MainActivity_28), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
										progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_29));
										progressDialog.setCancelable(true);
										cancelAsyncTasks();
										locationRequestTask = new LocationRequestTask();
										locationRequestTask.execute();
									}
								}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface arg0, int arg1) {
									}
								}).show();
							}
						}
					}
				}
			}
		});
		
		
		RelativeLayout locationSaveMenu = (RelativeLayout) findViewById(R.id.menu_location_save);
		locationSaveMenu.setClickable(true);
		locationSaveMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FamyApplication.offline){
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
				else {
					// Without a FUNC_LOCATION_SAVE inventory record, the user is offered the
					// 30-day save item instead of the screen.
					if(ServerApi.getInventoryInfo(MainActivity.this, "FUNC_LOCATION_SAVE", 0, 0) == null){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0344))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
								PopupDialogs.displayPopupBuyLocationSaveItem(MainActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
							}
						})
						.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
					else {
						Intent intent = new Intent(MainActivity.this, LocationSaveActivity.class);
						intent.putExtra("USN", selectedUsn);
						intent.putExtra("GROUP_SN", selectedGroupSn);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		});
		
		// Selecting a member clears the map, refreshes group data (throttled by
		// refreshMemberInfo), selects the tapped member, shows the member menu and highlights the
		// tapped row while clearing its unread count. It then loads today's history and draws the
		// member's first LOCATION row. For another member it may also start a live location
		// request.
		familyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout memberMainMenu = (LinearLayout) findViewById(R.id.menu_member_main);
				MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
				refreshMemberInfo();
				if(familyAdapter == null){
					refreshFamilyList();
				}
				selectedUsn = familyAdapter.getItem(position).Usn;
				selectedMember = familyAdapter.getItem(position);
				memberMainMenu.setVisibility(View.VISIBLE);
				updateMenuVisibility();
				
				// Clears IsSelect on every row so only the tapped member is highlighted.
				for(int j = 0; j < familyAdapter.getCount(); j++){
					familyAdapter.getItem(j).IsSelect = false;
				}
				if(familyAdapter.getCount() > 0){
					familyAdapter.getItem(position).IsSelect = true;
					familyAdapter.getItem(position).NewMessage = 0;
					familyAdapter.notifyDataSetChanged();
				}
				
		    	showLocationPage(selectedUsn, 0, 0);
		    	
		    	if(selectedUsn == UserSession.getUsn(MainActivity.this)){
		    		setMenuMode(2);
		    	}
		    	else {
		    		setMenuMode(3);
		    	}

		    	if (locationAdapter.getCount() > 0) {
		    		int position2 = -1;
		    		if(locationAdapter.getCount() > 0){
		    			for(int j = 0; j < locationAdapter.getCount(); j++){
		    				if(locationAdapter.getItem(j).type.equals("LOCATION")){
		    					position2 = j;
		    					break;
		    				}
		    			}
		    		}
		    		if(position2 >= 0){
		    			String name = "";
		    			String version = "";
		    			// The label depends on Type. NORMAL members show "V" plus their version
		    			// and a realtime suffix. GPER members show battery percent. Other types
		    			// map VersionCode 0 to 3 to fixed labels, and any other code leaves the
		    			// label empty.
		    			if(selectedMember.Type.equals("NORMAL")){
		    				name = selectedMember.Name;
		    				version = "V" + selectedMember.Version;
		    				if(selectedMember.LocationRealtime){
		    					name = name + " - " + getString(R.string.famy_string_0020);
		    				}
		    			}
		    			else if (selectedMember.Type.equals("GPER")){
		    				name = selectedMember.Name;
		    				version = selectedMember.Battery + "%";
		    			}
		    			else {
		    				name = selectedMember.Name;
		    				if(selectedMember.VersionCode == 0){
		    					version = "Full";
		    				}
		    				else if(selectedMember.VersionCode == 1){
		    					version = "Good";
		    				}
		    				else if(selectedMember.VersionCode == 2){
		    					version = "20%\u2193";
		    				}
		    				else if(selectedMember.VersionCode == 3){
		    					version = "10%\u2193";
		    				}
		    			}
		    			// Selecting myself goes through setMyLocation, which uses my stored
		    			// location and starts a fix when there is none.
		    			if(UserSession.getUsn(MainActivity.this) == selectedUsn){
		    				if(selectedGroup.NewMessage > 0){
		    					selectedGroup.NewMessage = 0; 
		    				}
		    				setMyLocation();
		    			}
		    			else {
		    				String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 2, locationAdapter.getItem(position2).inDate, locationAdapter.getItem(position2).outDate, selectedMember.Profile, null, selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, version, locationAdapter.getItem(position2).accuracy, locationAdapter.getItem(position2).latitude, locationAdapter.getItem(position2).longitude, locationAdapter.getItem(position2).poiInfo, 0);
		    				markerCenter = new LatLng(locationAdapter.getItem(position2).latitude, locationAdapter.getItem(position2).longitude);
		    				switchMapSystem("DAUM", markerCenter);
		    				MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
		    				MapDispatcher.addCircle(mapSystem, mapHolder, markerCenter, locationAdapter.getItem(position2).accuracy);
		    				MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, locationAdapter.getItem(position2).latitude, locationAdapter.getItem(position2).longitude, locationAdapter.getItem(position2).accuracy, selectedMember.ImgMarker, name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
		    				MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
		    			}
		    		}
		    	}
				
				
				

				if(!FamyApplication.offline){
					if(selectedUsn != UserSession.getUsn(MainActivity.this)){
						// A live request is sent only when online, for another member in Mode 0
						// who is not a GPER with no premium left, and when more than
						// LOCATION_MIN_REALTIME ms have passed since the last request for that
						// usn. For example, with a request 30 s ago and a minimum of 60000, 30000
						// is not above 60000, so only POIs and alerts are refreshed.
						if(selectedMember.Mode == 0){
							if(!selectedMember.Type.equals("GPER") || (selectedMember.Type.equals("GPER") && selectedMember.PremiumRemain > 0)){
								long lastLocationRequestTime = prefs.getLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, 0);
								if(new Date().getTime() - lastLocationRequestTime > AppConfig2.SERVER_SETTINGS.LOCATION_MIN_REALTIME){
									progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_29));
									progressDialog.setCancelable(true);
									cancelAsyncTasks();
									locationRequestTask = new LocationRequestTask();
									locationRequestTask.execute();
								}
								else {
									showPoiInfo();
									updateAlertMessage(true, true);
								}
							}
							else {
								showPoiInfo();
								updateAlertMessage(true, true);
							}
						}
						else {
							showPoiInfo();
							updateAlertMessage(true, true);
						}
					}
					else {
						showPoiInfo();
						updateAlertMessage(true, true);
					}
				}
				else {
					showPoiInfo();
					updateAlertMessage(true, true);
				}
			}
		});
		
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LatLng myLocation = null;
		    	double latitude = 0.0;
		    	double longitude = 0.0;
		    	
		    	// PAGE_PREV and PAGE_NEXT rows load the neighbouring page of the same day. In
		    	// full-path mode the path is redrawn through the menu's click handler.
		    	if(position >= 0){
		    		if(locationAdapter.getItem(position).type.equals("PAGE_PREV")){
		    			MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
		    			showLocationPage(selectedUsn, selectedDate.getTime(), locationPage - 1);
		    			if(menuMode == 4){
		    				RelativeLayout fullPathMenu = (RelativeLayout)findViewById(R.id.menu_full_path);
		    				fullPathMenu.performClick();
		    			}
		    		}
		    		else if(locationAdapter.getItem(position).type.equals("PAGE_NEXT")){
		    			MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
		    			showLocationPage(selectedUsn, selectedDate.getTime(), locationPage + 1);
		    			if(menuMode == 4){
		    				RelativeLayout fullPathMenu = (RelativeLayout)findViewById(R.id.menu_full_path);
		    				fullPathMenu.performClick();
		    			}
		    		}
		    		else {
				    	// Tapping a point outside full-path mode switches to mode 5. Inside
				    	// full-path mode the path stays and only the point's marker is added on
				    	// top.
				    	if(menuMode != 4){
				    		setMenuMode(5);
				    	}
				    	locationAdapter.selectedPosition = position;
				    	locationAdapter.notifyDataSetChanged();
				    	latitude = locationAdapter.getItem(position).latitude;
				    	longitude = locationAdapter.getItem(position).longitude;
				    	myLocation = new LatLng(latitude, longitude);
				    	markerCenter = myLocation;
				    	if(menuMode == 4){
	   				    	switchMapSystem("DAUM", myLocation);
	   				    	MapDispatcher.animateCamera(mapSystem, mapHolder, myLocation, 0);
	   				    	String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 3, locationAdapter.getItem(position).inDate, locationAdapter.getItem(position).outDate, null, null, true, true, true, null, locationAdapter.getItem(position).accuracy, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).poiInfo, 0);
				    		MapDispatcher.addMarkerPath(MainActivity.this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, selectedMember.Name, snippet, true, true, true, selectedMember.MarkerIndex);
				    	}
				    	else {
				    		switchMapSystem("DAUM", myLocation);
				    		MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
				    		// Points with accuracy above 1000 m get zoom 13. Tighter points get
				    		// zoom 17.
				    		if(locationAdapter.getItem(position).accuracy > 1000.0f){
				    			MapDispatcher.animateCamera(mapSystem, mapHolder, myLocation, 13.0f);
				    		}
				    		else {
				    			MapDispatcher.animateCamera(mapSystem, mapHolder, myLocation, 17.0f);
				    		}
				    		String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 3, locationAdapter.getItem(position).inDate, locationAdapter.getItem(position).outDate, null, null, true, true, true, null, locationAdapter.getItem(position).accuracy, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).poiInfo, 0);
				    		MapDispatcher.addCircle(mapSystem, mapHolder, myLocation, (float)locationAdapter.getItem(position).accuracy);
				    		MapDispatcher.addMarkerPath(MainActivity.this, mapSystem, mapHolder, locationAdapter.getItem(position).latitude, locationAdapter.getItem(position).longitude, locationAdapter.getItem(position).index, selectedMember.Name, snippet, true, true, true, selectedMember.MarkerIndex);
				    	}
				    	MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
		    		}
				    showPoiInfo();
		    	}
			}
		});
		

		
		LinearLayout dayMinusButton = (LinearLayout) findViewById(R.id.btn_day_minus);
		dayMinusButton.setClickable(true);
		dayMinusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The earliest allowed day is now minus LocationHistoryDays days. The 60L makes
				// the multiplication a long. A step back is refused when the day before
				// selectedDate lies before that limit. For example, with 7 days and selectedDate
				// at now minus 6.5 days, the limit is now minus 7 days, one step back would be now
				// minus 7.5 days, and 7 is less than 7.5 days back, so the toast is shown.
				Date checkDate = new Date(new Date().getTime() - ((60L * 60 * 24 * 1000 * selectedMember.LocationHistoryDays)));
				if(checkDate.getTime() > selectedDate.getTime() - (1000 * 60 * 60 * 24)){
					FamyCommonUtil.setToastMessage(MainActivity.this, getString(R.string.famy_string_0005, "" + selectedMember.LocationHistoryDays));
				}
				else {
					Long selectedTime = selectedDate.getTime() - (1000 * 60 * 60 * 24);
					showLocationPage(selectedUsn, selectedTime, 0);
			    	if(menuMode == 4){
			    		RelativeLayout fullPathMenu = (RelativeLayout)findViewById(R.id.menu_full_path);
			    		fullPathMenu.performClick();
			    	}else{
			    		setMenuMode(5);
			    	}
				}
			}
		});
		
		LinearLayout dayPlusButton = (LinearLayout) findViewById(R.id.btn_day_plus);
		dayPlusButton.setClickable(true);
		dayPlusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A step forward is refused when selectedDate plus 24 h would be in the future.
				// For example, with selectedDate 12 h ago, now is earlier than selectedDate plus
				// 24 h, so the toast is shown.
				if(new Date().getTime() < selectedDate.getTime() + (1000 * 60 * 60 * 24)){
					FamyCommonUtil.setToastMessage(MainActivity.this, getString(R.string.MainActivity_42));
				}
				else {
					Long selectedTime = selectedDate.getTime() + (1000 * 60 * 60 * 24);
					showLocationPage(selectedUsn, selectedTime, 0);
			    	if(menuMode == 4){
			    		RelativeLayout fullPathMenu = (RelativeLayout)findViewById(R.id.menu_full_path);
			    		fullPathMenu.performClick();
			    	}else{
			    		setMenuMode(5);
			    	}
				}
			}
		});
		
		ImageView mapTypeHybride = (ImageView) findViewById(R.id.btn_map_type_hybride);
		mapTypeHybride.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));	
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					
					if(FamyApplication.offline){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					}
					else {
						ImageView mapTypeHybride = (ImageView)findViewById(R.id.btn_map_type_hybride);
						// Toggles between map types 1 and 2 on the visible engine and stores the
						// choice in mapTypeIndex, so switchMapSystem applies it to the other
						// engine too.
						if(mapTypeIndex == 1){
							//지도타입변환
							MapDispatcher.setMapType(MainActivity.this, mapSystem, mapHolder, 2);
		    				mapTypeHybride.setImageResource(R.drawable.ico_satellite_view_on);
		    				mapTypeIndex = 2;
						}
						else {
							MapDispatcher.setMapType(MainActivity.this, mapSystem, mapHolder, 1);
		    				mapTypeHybride.setImageResource(R.drawable.ico_satellite_view_off);
		    				mapTypeIndex = 1;
						}
					}
				}
				else {
					result = false;
				}
				return result;
			}
		});
	}
	// Builds a new adapter on every call. A dateValue of 0 means now. It asks for one page of 8640
	// rows starting at pageNumber * 8640, adds a PAGE_PREV row first when pageNumber > 0, and adds
	// a PAGE_NEXT row when a full page came back. For example, page 2 asks from offset 17280 and
	// starts with PAGE_PREV.
	private void showLocationPage(int usn, long dateValue, int pageNumber){
		locationPage = pageNumber;
		long selectedDateValue = 0;
		if(locationAdapter != null){
			locationAdapter.clear();
		}
		ArrayList<LocationInfo> lastLocations = new ArrayList<LocationInfo>();
		locationAdapter = new LocationAdapter(MainActivity.this, R.layout.h_location_list, lastLocations);
		locationList.setAdapter(locationAdapter);
		if(dateValue == 0){
			selectedDateValue = new Date().getTime();
		}
		else {
			selectedDateValue = dateValue;
		}
		ArrayList<LocationInfo> locationLists = ServerApi.getLocationInfo(MainActivity.this, usn, selectedDateValue, (pageNumber * 8640));
		if(pageNumber > 0){
			LocationInfo prevLocation = new LocationInfo("PAGE_PREV",0,0,0.0,0.0,0,"",0,0,0,0,"",0);
			locationAdapter.add(prevLocation);
		}
		for(int k = 0; k < locationLists.size(); k++){
			// An out date of 0 marks a stay that is still open, so it is shown as lasting until
			// now.
			if(locationLists.get(k).outDate == 0){
				locationLists.get(k).outDate = new Date().getTime();
			}
			locationAdapter.add(locationLists.get(k));
		}
		if(locationLists.size() >= 8640){
			LocationInfo nextLocation = new LocationInfo("PAGE_NEXT",99999999,0,0.0,0.0,0,"",0,0,0,0,"",0);
			locationAdapter.add(nextLocation);
		}
		// selectedDate follows the requested day, so the day buttons step from here.
		selectedDate = new Date(selectedDateValue);
		TextView locationDate = (TextView) findViewById(R.id.btn_time_day);
		locationDate.setText(FamyCommonUtil.setDateToDisp(MainActivity.this, selectedDateValue, 7));
	}
	private void refreshFamilyList(){
		if(selectedGroup == null){
			ArrayList<MemberInfo> groupMembers = new ArrayList<MemberInfo>();
			familyAdapter = new MemberListAdapter(MainActivity.this, R.layout.h_family_list, groupMembers);
			familyList.setAdapter(familyAdapter);
			familyAdapter.add(UserSession.getMyInfo(MainActivity.this));
		}
		else {
			ArrayList<MemberInfo> groupMembers = new ArrayList<MemberInfo>();
			familyAdapter = new MemberListAdapter(MainActivity.this, R.layout.h_family_list, groupMembers);
			familyList.setAdapter(familyAdapter);
			for(int j = 0; j < familyGroups.size(); j++){
				if(selectedGroupSn == familyGroups.get(j).usn){
					if(familyGroups.get(j).validDate.equals("C")){
						groupMembers = familyGroups.get(j).members;
					}
				}
			}
			
			for(int j = 0; j < groupMembers.size(); j++){
				if(UserSession.getUsn(MainActivity.this) == groupMembers.get(j).Usn){
					if (UserSession.getUsn(MainActivity.this) == selectedUsn){
						groupMembers.get(j).IsSelect = true;
					}
					familyAdapter.add(groupMembers.get(j));
				}
			}
			for(int j = 0; j < groupMembers.size(); j++){
				if(UserSession.getUsn(MainActivity.this) != groupMembers.get(j).Usn){
					if (groupMembers.get(j).Status.equals("C")){
						if(groupMembers.get(j).Usn == selectedUsn){
							groupMembers.get(j).IsSelect = true;
						}
						familyAdapter.add(groupMembers.get(j));
					}
				}
			}
		}
	}
	// Updates the cached last location of every membership that usn has, across all groups. The
	// out date is always set to now.
	public static void setFamilyLocationUpdate(int usn, double lat, double lng, long time){
		long lastOutDate = new Date().getTime();
		for(int j = 0; j < familyGroups.size(); j++){
			for(int k = 0; k < familyGroups.get(j).members.size(); k++){
				if(familyGroups.get(j).members.get(k).Usn == usn){
					familyGroups.get(j).members.get(k).LastLatitude = lat;
					familyGroups.get(j).members.get(k).LastLongitude = lng;
					familyGroups.get(j).members.get(k).LastLocationInDate = time;
					familyGroups.get(j).members.get(k).LastLocationOutDate = lastOutDate;
				}
			}
		}
	}
	// Shows the member strip and falls back to my own info when no member is selected, returning
	// if even that is null. It then hides every menu and shows only those that suit the selection.
	// With no group selected it does nothing more.
	private void updateMenuVisibility(){
		int givePoints = 0;
		setMemberMenu(true);
		if(selectedMember == null){
			selectedMember = UserSession.getMyInfo(this);
			if(selectedMember == null){
				return;
			}
		}
		if(selectedGroup != null){
			if(UserSession.getUsn(this) == selectedMember.Usn){
				for(int j=0; j < familyGroups.size(); j++){
					if(familyGroups.get(j).usn == selectedGroupSn){
						for(int k=0; k < familyGroups.get(j).members.size(); k++){
							if(!familyGroups.get(j).members.get(k).Type.equals("NORMAL")){
								givePoints++;
							}
						}
						break;
					}
				}
			}
			RelativeLayout fullPathMenu = (RelativeLayout) findViewById(R.id.menu_full_path);
			RelativeLayout chattingMenu = (RelativeLayout) findViewById(R.id.menu_chatting);
			RelativeLayout groupChattingMenu = (RelativeLayout) findViewById(R.id.menu_group_chatting);
			RelativeLayout notifyLocationMenu = (RelativeLayout) findViewById(R.id.menu_notify_location);
			RelativeLayout silentCallMenu = (RelativeLayout) findViewById(R.id.menu_silent_call);
			RelativeLayout locationIntervalMenu = (RelativeLayout) findViewById(R.id.menu_location_interval);
			RelativeLayout profileMenu = (RelativeLayout) findViewById(R.id.menu_profile);
			RelativeLayout safeTaxiMenu = (RelativeLayout) findViewById(R.id.menu_safe_taxi);
			RelativeLayout recommendMenu = (RelativeLayout) findViewById(R.id.menu_recommend);
			RelativeLayout bleScanMenu = (RelativeLayout) findViewById(R.id.menu_ble_scan);
			RelativeLayout bleSafeZoneMenu = (RelativeLayout) findViewById(R.id.menu_ble_safe_zone);
			RelativeLayout lostPhoneMenu = (RelativeLayout) findViewById(R.id.menu_lost_phone);
			RelativeLayout requestLocationMenu = (RelativeLayout) findViewById(R.id.menu_request_location);
			ImageView newChatting = (ImageView)findViewById(R.id.new_chatting);
			ImageView newGroupChatting = (ImageView) findViewById(R.id.new_group_chatting);
			ImageView iconSetInventoryNotify = (ImageView)findViewById(R.id.icon_notify_location);
			ImageView iconLostPhone = (ImageView)findViewById(R.id.icon_lost_phone);
			ImageView iconSafeZone = (ImageView)findViewById(R.id.icon_safe_zone);
			TextView fakeLocation = (TextView)findViewById(R.id.text_alert_location_fake);
			TextView expireMessage = (TextView)findViewById(R.id.text_alert_gper_valid_date);
			
			chattingMenu.setVisibility(View.GONE);
			groupChattingMenu.setVisibility(View.GONE);
			notifyLocationMenu.setVisibility(View.GONE);
			silentCallMenu.setVisibility(View.GONE);
			locationIntervalMenu.setVisibility(View.GONE);
			profileMenu.setVisibility(View.GONE);
			safeTaxiMenu.setVisibility(View.GONE);
			recommendMenu.setVisibility(View.GONE);
			bleScanMenu.setVisibility(View.GONE);
			bleSafeZoneMenu.setVisibility(View.GONE);
			lostPhoneMenu.setVisibility(View.GONE);
			requestLocationMenu.setVisibility(View.GONE);
			fakeLocation.setVisibility(View.GONE);
			expireMessage.setVisibility(View.GONE);
			fullPathMenu.setBackgroundColor(Color.parseColor("#ffffff"));
			if(selectedUsn == UserSession.getUsn(this)){
				locationIntervalMenu.setVisibility(View.VISIBLE);
				groupChattingMenu.setVisibility(View.VISIBLE);
				recommendMenu.setVisibility(View.VISIBLE);
				bleScanMenu.setVisibility(View.VISIBLE);
				safeTaxiMenu.setVisibility(View.VISIBLE);
				// Safe taxi stays visible only for the "ko-KR" language code.
				if(!UserSession.getLanguageCode(this).equals("ko-KR")){
					safeTaxiMenu.setVisibility(View.GONE);
				}
				if(selectedGroup.NewMessage > 0){
					newGroupChatting.setVisibility(View.VISIBLE);
				} else {
					newGroupChatting.setVisibility(View.GONE);
				}
				if(givePoints == 0){
					bleScanMenu.setVisibility(View.GONE);
				}
			}
			else {
				// Another NORMAL member gets chat, interval, notify and lost phone, plus request
				// location when Mode is 2. Any other type gets the device menus, its geofence info
				// is fetched, and an expiry note appears for a GPER with no premium left.
				if(selectedMember.Type.equals("NORMAL")){
					chattingMenu.setVisibility(View.VISIBLE);
					locationIntervalMenu.setVisibility(View.VISIBLE);
					notifyLocationMenu.setVisibility(View.VISIBLE);
					lostPhoneMenu.setVisibility(View.VISIBLE);
					if(selectedMember.Mode == 2){
						requestLocationMenu.setVisibility(View.VISIBLE);
					}
					if(selectedMember.NewMessage > 0){
						newChatting.setVisibility(View.VISIBLE);
					} else {
						newChatting.setVisibility(View.GONE);
					}
					if(UserSession.getIsSuper(this)){
					}
				}
				else {
					notifyLocationMenu.setVisibility(View.VISIBLE);
					profileMenu.setVisibility(View.VISIBLE);
					bleScanMenu.setVisibility(View.VISIBLE);
					bleSafeZoneMenu.setVisibility(View.VISIBLE);
					ServerApi.getGeofenceInfo(this, 0, selectedMember.GroupSn, selectedMember.Usn);
					if(selectedMember.Type.equals("GPER") && selectedMember.PremiumRemain == 0){
						expireMessage.setVisibility(View.VISIBLE);
						expireMessage.setText(getString(R.string.famy_string_0410));
					}
				}
				
				// Both inventory lookups are skipped offline. inventoryNotify keeps its previous
				// value in that case.
				if(!FamyApplication.offline){
					MessageRecord inventory = ServerApi.getInventoryInfo(this, "FUNC_AUTO_NOTIFY_LOCATION", selectedGroupSn, selectedUsn);
					if(inventory != null){
						inventoryNotify = inventory.groupSn;
					}
					else {
						inventoryNotify = 0;
					}
					MessageRecord inventoryFake = ServerApi.getInventoryInfo(this, "FUNC_LOCATION_FAKE_DETECT", selectedGroupSn, selectedUsn);
					if(inventoryFake != null){
						fakeLocation.setVisibility(View.VISIBLE);
						if(FamyCommonUtil.isFakeLocation(selectedMember.DeviceSettings)){
							fakeLocation.setText(getString(R.string.famy_string_0341));
						} else {
							fakeLocation.setText(getString(R.string.famy_string_0340));
						}
					}
				}
			}
			lastUsn = selectedUsn;
		}
	}
	public void checkGroupValid(){
		if(selectedGroup == null){
			
		}
	}
	// Runs at most once per calendar day, by comparing the formatted date of the last alert with
	// today's. It collects items whose logDate minus now is within ITEM_REBUY_ALERT_TIME. Deleted
	// items are included only when the balance is 30 or less. For example, an item with logDate 2
	// days ahead and a 3-day setting is included.
	public void checkMyItem(){
		ArrayList<MessageRecord> listItems = UserSession.getInventoryInfo(this);
		if(listItems != null){
			ArrayList<ItemRecord> records = new ArrayList<ItemRecord>();
			ItemRecord record;
			Date today = new Date();
			String checkToday = FamyCommonUtil.setDateToDisp(this, prefs.getLong("ITEM_REBUY_ALERT_TIME", 0), 8);
			String todayString = FamyCommonUtil.setDateToDisp(this, today.getTime(), 8);
			if (!checkToday.equals(todayString)){
				for(int k=0; k < listItems.size(); k++){
					if(listItems.get(k).logDate - today.getTime() <= AppConfig2.SERVER_SETTINGS.ITEM_REBUY_ALERT_TIME){
						if(listItems.get(k).isDeleted == false){
							record = new ItemRecord();
							record.label = listItems.get(k).attachName;
							record.timestamp = listItems.get(k).logDate;
							records.add(record);
						}
						else {
							if(UserSession.getBalance(this) <= 30){
								record = new ItemRecord();
								record.label = listItems.get(k).attachName;
								record.timestamp = listItems.get(k).logDate;
								records.add(record);
							}
						}
					}
				}
				if(records.size() > 0 ){
					PopupDialogs.displayExprieItemAlert(this, records);
					// The stamp is written only when a popup was shown, so a day with nothing to
					// report is checked again on the next call.
					prefsEditor.putLong("ITEM_REBUY_ALERT_TIME", today.getTime());
					prefsEditor.commit();
				}
			}
		}
	}
	// true slides the strip in and makes it visible at once. false plays the move_up animation and
	// hides the strip only when the animation ends, so it stays visible while it slides out.
	public void setMemberMenu(boolean flag){
		if(flag){
			Animation animationUp = AnimationUtils.loadAnimation(this, R.anim.move_down);
			animationUp.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {}
			});
			memberScroll.startAnimation(animationUp);
			memberScroll.setVisibility(View.VISIBLE);
		}
		else {
			Animation animationDown = AnimationUtils.loadAnimation(this, R.anim.move_up);
			animationDown.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					memberScroll.setVisibility(View.GONE);
				}
			});
			memberScroll.startAnimation(animationDown);
		}
	}
	// Looks up a pending group request by serial and, while in the foreground, offers to open the
	// group screen.
	public void setRequestFamilyConfirm(int groupSn){
		final GroupInfo groupInfo = ServerApi.getRequestGroupInfo(groupSn);
		if(resumed && groupInfo != null){
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.famy_string_0054,groupInfo.name))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					goMyFamy();
				}
			}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
				}
			}).show();
		}
	}
	public void setLocationConfirm(){
		Intent intent = new Intent(this, LocationConfirmActivity.class);
		intent.putExtra("GROUP_SN", selectedGroupSn);
		intent.putExtra("Usn", selectedUsn);
		startActivity(intent);
	}
	public void setProgressIcon(boolean flag){
		ProgressBar progressIcon = (ProgressBar) findViewById(R.id.icon_progress);
		if(flag){
			progressIcon.setVisibility(View.VISIBLE);
		}
		else{
			progressIcon.setVisibility(View.GONE);
		}
	}
	// Stores the mode and paints the full-path button: highlighted with its divider hidden in mode
	// 4, plain in every other mode.
	public void setMenuMode(int mode){
		menuMode = mode;
		RelativeLayout fullPathMenu = (RelativeLayout) findViewById(R.id.menu_full_path);
		LinearLayout dividerFullPath = (LinearLayout) findViewById(R.id.devider_full_path);
		ImageView iconFullPath = (ImageView) findViewById(R.id.icon_full_path);
		
		if(menuMode == 4){
			fullPathMenu.setBackgroundColor(Color.parseColor("#36bc9b"));
			iconFullPath.setImageResource(R.drawable.ico_allroute_over);
			dividerFullPath.setVisibility(View.INVISIBLE);
		}
		else {
			fullPathMenu.setBackgroundColor(Color.parseColor("#ffffff"));
			iconFullPath.setImageResource(R.drawable.ico_allroute);
			dividerFullPath.setVisibility(View.VISIBLE);
		}
	}
	// Reloads the groups only online and only once more than MEMBER_INFO_REFRESH_MIN_TIME has
	// passed since LAST_REQUEST_MEMBER_INFO.
	public void refreshMemberInfo(){
		Date today = new Date();
		long lastMemberInfoTime = prefs.getLong("LAST_REQUEST_MEMBER_INFO", 0);
		if(!FamyApplication.offline){
			if(today.getTime() - AppConfig2.SERVER_SETTINGS.MEMBER_INFO_REFRESH_MIN_TIME > lastMemberInfoTime){
				ServerApi.setMyFamilyGroup(this, null, null);
			}
		}
	}
	// With a stored location for me, it draws it with a type 2 snippet and centres the map there.
	// Without one, it starts MyLocationTask behind a cancelable wait dialog.
	public void setMyLocation(){
		LocationInfo currentLocation = ServerApi.getMyLocation(this, UserSession.getUsn(this));
		
		if(currentLocation == null){
	    	progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.Common_Alert), getString(R.string.MainActivity_25));
	    	progressDialog.setCancelable(true);
	    	cancelAsyncTasks();
	    	myLocationTask = new MyLocationTask();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				myLocationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else{
				myLocationTask.execute();
			}
		}
		else {
			String name = UserSession.getName(this);
			String version = "V" + UserSession.getMyInfo(this).Version;
			if(UserSession.getMyInfo(this).LocationRealtime){
				name = name + " - " + getString(R.string.famy_string_0020);
			}
			String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 2, currentLocation.inDate, currentLocation.outDate, selectedMember.Profile, UserSession.getPinCode(), selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, version, currentLocation.accuracy, currentLocation.latitude, currentLocation.longitude, currentLocation.poiInfo, 0);
			LatLng point = new LatLng(currentLocation.latitude, currentLocation.longitude);
			markerCenter = point;
			
			switchMapSystem("DAUM", markerCenter);
			MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
			MapDispatcher.addCircle(MainActivity.mapSystem, mapHolder, markerCenter, currentLocation.accuracy);
			MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, markerCenter.latitude, markerCenter.longitude, currentLocation.accuracy, selectedMember.ImgMarker, name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
			MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
		}
	}
	// The group button always consumes the touch. On release it opens the group screen, or shows
	// an alert when no group is selected.
	public void setGroupSelectMenu(final int direction){
		final ImageView myFamyBtn = (ImageView) findViewById(R.id.menu_my_famy);
		
		myFamyBtn.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if(selectedGroup == null){
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.MainActivity_43))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
					}
					else {
						goMyFamy();
					}
				}
				return true;
			}
		});
	}
	// Selects by index. With no groups loaded, it clears the group, selects me and stores index 0.
	// An index past the end falls back to 0: for example, with 3 groups and a saved index of 5,
	// group 0 is used. The index is persisted and the screen is reset through goHome.
	public void setGroupSelect(int groupIndex){
		if(familyGroups == null || familyGroups.size() == 0){
			selectedGroupSn = 0;
			selectedGroup = null;
			TextView groupName = (TextView) findViewById(R.id.text_group_name);
			ImageView newGroupChatting = (ImageView) findViewById(R.id.new_group_chatting);
			String name = getString(R.string.MainActivity_51);
			
			groupName.setText(name);
			newGroupChatting.setVisibility(View.GONE);
			selectedUsn = UserSession.getUsn(MainActivity.this);
			selectedMember = UserSession.getMyInfo(MainActivity.this);
			setGroupSelectMenu(0);
			groupIndex = 0;
		}
		else {
			if(groupIndex >= familyGroups.size()){
				groupIndex = 0;
			}
			selectedGroupSn = familyGroups.get(groupIndex).usn;
			selectedGroup = familyGroups.get(groupIndex);
			checkGroupValid();
			TextView groupName = (TextView) findViewById(R.id.text_group_name);
			ImageView newGroupChatting = (ImageView) findViewById(R.id.new_group_chatting);
			groupName.setText(selectedGroup.name);
			if(selectedGroup.NewMessage > 0){
				newGroupChatting.setVisibility(View.VISIBLE);
			} else {
				newGroupChatting.setVisibility(View.GONE);
			}
			selectedUsn = UserSession.getUsn(MainActivity.this);
			selectedMember = UserSession.getMyInfo(MainActivity.this);
			
			setGroupSelectMenu(groupIndex);
		}
		groupSelectIndex = groupIndex;
		
		prefsEditor.putInt("SETTING_GROUP_SELECT", groupIndex);
		prefsEditor.commit();
		prefsEditor.commit();
		
		goHome();
	}
	public void setGroupSelect(int groupSn, int usn){
		int groupIndex = 0;
		// Reads familyGroups directly, so it must already be loaded.
		if(familyGroups.size() == 0){
			selectedGroupSn = 0;
			selectedGroup = null;
		}
		else {
			selectedGroupSn = groupSn;
			selectedGroup = ServerApi.getGroupInfo(groupSn);
			checkGroupValid();
		}
				
		if(selectedGroup != null){
			TextView groupName = (TextView) findViewById(R.id.text_group_name);
			groupName.setText(selectedGroup.name);
			ImageView newGroupChatting = (ImageView) findViewById(R.id.new_group_chatting);
			if(selectedGroup.NewMessage > 0){
				newGroupChatting.setVisibility(View.VISIBLE);
			} else {
				newGroupChatting.setVisibility(View.GONE);
			}
			
			selectedUsn = usn;
			selectedMember = ServerApi.getMemberInfo(MainActivity.this, true, groupSn, usn);
			if(selectedMember == null){
				selectedUsn = UserSession.getUsn(MainActivity.this);
				selectedMember = UserSession.getMyInfo(MainActivity.this);
			}
			groupIndex = ServerApi.getGroupIndex(selectedGroupSn);
			groupSelectIndex = groupIndex;
			
			prefsEditor.putInt("SETTING_GROUP_SELECT", groupIndex);
			prefsEditor.commit();

			setGroupSelectMenu(groupIndex);
			refreshFamilyList();
			updateMenuVisibility();
			showLocationPage(selectedUsn, 0, 0);
			MapDispatcher.setMapClear(this, mapSystem, mapHolder);
			LocationInfo location = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
			if(location != null){
				setFamilyLocationUpdate(selectedUsn, location.latitude, location.longitude, location.inDate);
				String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 2, location.inDate, location.outDate, selectedMember.Profile, null, selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, null, location.accuracy, location.latitude, location.longitude, location.poiInfo, 0);
				LatLng point = new LatLng(location.latitude, location.longitude);
				MapDispatcher.addCircle(mapSystem, mapHolder, point, location.accuracy);
				MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, location.latitude, location.longitude, location.accuracy, selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, false, selectedMember.MarkerIndex, selectedMember.Type);
				markerCenter = point;
				MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
			}
		}
		
	}
	// Clears the map and the member list and shows the spinner before opening the group screen.
	// goHome or onGroupLoaded hides the spinner again.
	public void goMyFamy(){
		MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
		familyAdapter.clear();
		LinearLayout memberMainMenu = (LinearLayout) findViewById(R.id.menu_member_main);
		memberMainMenu.setVisibility(View.GONE);
		setProgressIcon(true);
		Intent intent = new Intent(MainActivity.this, MyFamyActivity.class);
		intent.putExtra("GROUP_SN", selectedGroupSn);
		startActivity(intent);
		overridePendingTransition(R.anim.rightout, R.anim.rightin);
	}  
	// Draws a marker for each confirmed member with non-zero coordinates, leaving out any GPER
	// whose ValidDate is not above 0. The camera moves only when zoom is true and the scaled
	// centre is non-zero. If no marker was drawn, or the group is empty, my own location is shown
	// in mode 2 instead.
	private void showGroupMarkers(boolean refresh, boolean zoom){
		long today = new Date().getTime();
		MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
		if (selectedGroup == null) {
			setMenuMode(2);
			setMyLocation();
		}
		else {
			if(selectedGroup.members.size() > 0){
				setMenuMode(1);
				ArrayList<LatLng> latlngArray = new ArrayList<LatLng>();
				for(int j = 0; j < selectedGroup.members.size(); j++){
					if(selectedGroup.members.get(j).Status.equals("C") && selectedGroup.members.get(j).LastLatitude != 0.0 && selectedGroup.members.get(j).LastLongitude != 0.0){
						if((selectedGroup.members.get(j).Type.equals("GPER") && selectedGroup.members.get(j).ValidDate > 0) || !selectedGroup.members.get(j).Type.equals("GPER")){
							String version = "";
							String profile = selectedGroup.members.get(j).ImgMarker;
							if(profile.equals("")){
								profile = "";
							}
							Long validDate = selectedGroup.members.get(j).LastLocationOutDate;
							if(validDate.equals("") && selectedGroup.members.get(j).Usn == UserSession.getUsn(MainActivity.this)){
								validDate = today;
							}
							if(selectedGroup.members.get(j).Type.equals("NORMAL")){
								version = "V" + selectedGroup.members.get(j).Version;
							}
							else {
								if(selectedGroup.members.get(j).VersionCode == 0){
									version = "Full";
								}
								else if(selectedGroup.members.get(j).VersionCode == 1){
									version = "Good";
								}
								else if(selectedGroup.members.get(j).VersionCode == 2){
									version = "20%\u2193";
								}
								else if(selectedGroup.members.get(j).VersionCode == 3){
									version = "10%\u2193";
								}
							}
							
							String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 4, selectedGroup.members.get(j).LastLocationInDate, validDate, selectedGroup.members.get(j).Profile, null, selectedGroup.members.get(j).DeviceStatus, selectedGroup.members.get(j).LocationStatus, selectedGroup.members.get(j).TimeStatus, version, selectedGroup.members.get(j).LastAccuracy, selectedGroup.members.get(j).LastLatitude, selectedGroup.members.get(j).LastLongitude, "", 0);
							MapDispatcher.addMarker(MainActivity.this, mapSystem, mapHolder, selectedGroup.members.get(j).LastLatitude, selectedGroup.members.get(j).LastLongitude, profile, selectedGroup.members.get(j).Name, snippet, false, false, false, false, selectedGroup.members.get(j).MarkerIndex, selectedGroup.members.get(j).Type);
							latlngArray.add(new LatLng(selectedGroup.members.get(j).LastLatitude, selectedGroup.members.get(j).LastLongitude));
						}
					}
				}
				if(latlngArray.size() > 0){
					// Scaling is anchored on my own last location, which is also geocoded in the
					// background when it is non-zero.
					final LatLng point = new LatLng(UserSession.getMyInfo(MainActivity.this).LastLatitude,UserSession.getMyInfo(MainActivity.this).LastLongitude);
					
					GeoPoint center = MapDispatcher.setScaledLocation(latlngArray, point);
					LatLng centerPoint = new LatLng(center.latitude, center.longitude);
					if(centerPoint.latitude != 0.0 && centerPoint.longitude != 0.0 && zoom){
						MapDispatcher.animateCamera(mapSystem, mapHolder, centerPoint, center.accuracy);
						markerCenter = centerPoint;
						MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
					}
					if(point.latitude != 0.0 && point.longitude != 0.0){
						class AddressTask extends AsyncTask<Void, Void, String[]> {
			                @Override
			                protected void onPostExecute(String... result){
			                	super.onPostExecute(result);
			                }

			                @Override
			                protected String[] doInBackground(Void... params) {
								MapDispatcher.getGeoCodeAddress(MainActivity.this, point.latitude, point.longitude, true);
								return null;
			                }
			            }; 
						AddressTask addressTask = new AddressTask();
			    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			    	    	addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			    	    }else{
			    	    	addressTask.execute();
			    	    }
					}
				}else{
					setMenuMode(2);
					setMyLocation();
				}
			}
			else {
				setMenuMode(2);
				setMyLocation();
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	// Only the item with order 100 is handled. It opens a web page and reports the selection as
	// consumed.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getOrder()) {
			case 100:
				Uri uri = Uri.parse("http://www.company.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				result = true;
				break;
		}
		return result;
	}
	// If more than 5 minutes have passed since the last launch or pause stamp, the user is sent to
	// the group screen. For example, a pause at 10:00 and a resume at 10:06 gives 6 minutes, which
	// is over 5.
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		long mainLaunchTime = prefs.getLong("LAST_MAIN_LAUNCH", new Date().getTime());
		long waitTime = 5 * 60 * 1000;
		if(new Date().getTime() - mainLaunchTime > waitTime){
			goMyFamy();
		}
	}
	// Marks the screen as in the background and stamps the time that the next onResume compares
	// against.
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
    	prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
    	prefsEditor.commit();
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}

	// Starts the background service, cancels GCM registration, unregisters the receiver and then
	// ends the whole process with System.exit(0). Any work still running in the process stops
	// there.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FamyCommonUtil.startBackgroundService(this);
		resumed = false;
		if (gcmTask != null)  {
			gcmTask.cancel(true);
		}
		if (messageReceiver != null){
			unregisterReceiver(messageReceiver);
			GCMRegistrar.onDestroy(getApplicationContext());
		}
		System.exit(0);
	}

	// Back on key-down closes the alert card when it is shown, the same way the close button does.
	// Otherwise it opens the group screen. Every back key-down is consumed. The key-up and all
	// other keys go to the default handling.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			LinearLayout alertMessage = (LinearLayout)findViewById(R.id.layout_alert_message);
			if(alertMessage.getVisibility() == View.VISIBLE){
				if(alertType.equals("NODATA")){
					noData = false;
				}
				else if(alertType.equals("WIFI")){
					wifiOff = false;
				}
				else if(alertType.equals("OFF")){
					deviceOff = false;
				}
				else if(alertType.equals("ZZZ")){
					locationOff = false;
				}
				else if(alertType.equals("TIME")){
					timeWrong = false;
				}
				updateAlertMessage(true, false);
				ret = true;
			}
			else {
				goMyFamy();
				ret = true;
			}
		}
		else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	// Daum POI items tagged 2 carry a MarkerData user object. After 300 ms it is drawn again with
	// its title, address and status icon.
	@Override
	public void onPOIItemSelected(MapView mapView, MapPOIItem poiItem) {
		if(poiItem.getTag() == 2){
			final MarkerData marker = (MarkerData) poiItem.getUserObject();
			if(marker != null){
				new Handler().postDelayed(new Runnable() {
				    public void run() {
				    	MapDispatcher.addMarker(MainActivity.this, mapSystem, mapHolder, marker.latitude, marker.longitude, marker.title, marker.address, marker.status);
				    }
				}, 300);
			}
		}
		if(poiItem.getCustomCalloutBalloon() == null){
		}
	}
	@Override
	@Deprecated
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem) {
		
	}
	// Tapping a Daum callout opens the road view at that item's coordinates.
	@Override
	public void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem, MapPOIItem.CalloutBalloonButtonType buttonType) {
		Intent intent = new Intent(this, RoadViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LATITUDE", poiItem.getMapPoint().getMapPointGeoCoord().latitude);
		intent.putExtra("LONGITUDE", poiItem.getMapPoint().getMapPointGeoCoord().longitude);
		startActivity(intent);
	}
	@Override
	public void onDraggablePOIItemMoved(MapView arg0, MapPOIItem arg1, MapPoint arg2) {
	}
	// Lets switchMapSystem pick Daum again once its view has reported that it is initialised.
	@Override
	public void onMapViewInitialized(MapView mapView) {
		daumMapReady = true;
	}
	@Override
	public void onMapViewCenterPointMoved(MapView mapView, MapPoint mapPoint) {
	}
	@Override
	public void onMapViewDoubleTapped(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewDragEnded(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewDragStarted(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewLongPressed(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewMoveFinished(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewSingleTapped(MapView arg0, MapPoint arg1) {}
	@Override
	public void onMapViewZoomLevelChanged(MapView arg0, int arg1) {}

	// flag decides whether the card is shown, and refresh decides whether the flags are recomputed
	// first. Device off, location off and wrong time are checked in that order, and only the first
	// one found is set. Wi-Fi is checked only for me. An empty history sets noData, so
	// showLocationPage must have run before a refresh. The card is picked in the order noData,
	// wifi, location, device, time. For example, for me with Wi-Fi off and no rows, NODATA shows
	// first, and closing it shows WIFI.
	private void updateAlertMessage(boolean flag, boolean refresh){
		if(selectedMember != null){
			if(refresh){
				wifiOff = false;
				deviceOff = false;
				locationOff = false;
				timeWrong = false;
				noData = false;
				alertType = "";
				if(!selectedMember.DeviceStatus){
					deviceOff = true;
				}
				else if(!selectedMember.LocationStatus){
					locationOff = true;
				}
				else if(!selectedMember.TimeStatus){
					timeWrong = true;
				}
				if(UserSession.getUsn(MainActivity.this) == selectedUsn){
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if(wifiManager.isWifiEnabled() == false){
						wifiOff = true;
					}
				}
				if(locationAdapter.getCount() == 0){
					noData = true;
				}
			}
			
			LinearLayout alertMessage = (LinearLayout)findViewById(R.id.layout_alert_message);
			if(flag){
				LinearLayout alertButton = (LinearLayout)findViewById(R.id.layout_btn);
				TextView alertTitle = (TextView)findViewById(R.id.text_alert_title);
				TextView alertMessageText = (TextView)findViewById(R.id.text_alert_message);
				TextView actionButton = (TextView)findViewById(R.id.btn_alert_action);
				ImageView btnPopupClose = (ImageView) findViewById(R.id.btn_popup_close);
				boolean enableAlert = false;
				alertMessage.setVisibility(View.GONE);
				alertButton.setVisibility(View.GONE);
				alertTitle.setText("");
				alertMessageText.setText("");
				
				if(noData){
					enableAlert = true;
					alertTitle.setText(getString(R.string.famy_string_0213));
					alertMessage.setVisibility(View.VISIBLE);
					alertMessageText.setText("");
					alertType = "NODATA";
				}
				else if(wifiOff){
					enableAlert = true;
					alertTitle.setText(getString(R.string.famy_string_0175));
					alertMessage.setVisibility(View.VISIBLE);
					alertMessageText.setText(getString(R.string.famy_string_0176));
					alertType = "WIFI";
				}
				else if(locationOff){
					enableAlert = true;
					alertMessage.setVisibility(View.VISIBLE);
					alertTitle.setText(getString(R.string.famy_string_0172));
					alertMessageText.setText(getString(R.string.famy_string_0082));
					alertType = "ZZZ";
					alertButton.setVisibility(View.VISIBLE);
					actionButton.setText(getString(R.string.famy_string_0084));
					actionButton.setClickable(true);
					// The action button's listener is replaced each time a card with a button is
					// shown. The ko-KR locale opens a help page, and every other locale opens the
					// location settings.
					actionButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							if(UserSession.getLanguageCode(MainActivity.this).equals("ko-KR")){
								Uri uri = Uri.parse("http://help.example/20202416049");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								
							}
							else{
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						}
					});
				}
				else if(deviceOff){
					enableAlert = true;
					alertTitle.setText(getString(R.string.famy_string_0173));
					alertMessage.setVisibility(View.VISIBLE);
					alertMessageText.setText(getString(R.string.famy_string_0083));
					alertType = "OFF";
				}
				else if(timeWrong){
					enableAlert = true;
					alertTitle.setText(getString(R.string.famy_string_0174));
					alertMessage.setVisibility(View.VISIBLE);
					alertMessageText.setText(getString(R.string.famy_string_0132));
					alertType = "TIME";
					alertButton.setVisibility(View.VISIBLE);
					actionButton.setText(getString(R.string.MainActivity_3));
					actionButton.setClickable(true);
					actionButton.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
							startActivity(intent);
						}
					});
				}
				btnPopupClose.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Stops parent views from intercepting the touch, so a scrolling container
						// does not take the close gesture. Moves are ignored, and only release
						// acts.
						v.getParent().requestDisallowInterceptTouchEvent(true);
	                    if(event.getAction() == MotionEvent.ACTION_MOVE){
	                    	
	                    }
	                    else{
	                    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
								((ImageView)v).setColorFilter(Color.parseColor("#30000000"));	
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								((ImageView)v).setColorFilter(Color.parseColor("#00000000"));	
								if(alertType.equals("NODATA")){
									noData = false;
								}
								else if(alertType.equals("WIFI")){
									wifiOff = false;								
								}
								else if(alertType.equals("OFF")){
									deviceOff = false;
								}
								else if(alertType.equals("ZZZ")){
									locationOff = false;
								}
								else if(alertType.equals("TIME")){
									timeWrong = false;
								}
								updateAlertMessage(true, false);
							}
	                    	else{
	                    		((ImageView)v).setColorFilter(Color.parseColor("#00000000"));	
	                    	}
	                    }
						return true;
					}					
				});
				if(enableAlert == false){
					alertMessage.setVisibility(View.GONE);
				}
			}
			else{
				alertMessage.setVisibility(View.GONE);
			}
		}
	}
	// Asks the server for the selected member's location since the last known time. Because it
	// reads the static selection when it runs, a selection changed mid-flight changes which member
	// it draws.
	private class LocationRequestTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Set by doInBackground. null means the request failed.
		 */
		LocationResponse locationResponse;
		@Override
		protected void onPostExecute(String... result){
			LatLng myLocation = null;
			setMenuMode(3);
			String message = "";
	    	String name = "";
	    	String version = "";
	    	double latitude = 0.0;
	    	double longitude = 0.0;
			// Any response, even one whose isOk is false, stamps LAST_REQUEST_LOCATION_TIME for
			// the member, and that stamp throttles the automatic request in the member list. Only
			// an isOk response with non-zero coordinates redraws the map.
			if(locationResponse != null){
				message = getString(R.string.MainActivity_64, selectedMember.Name);
				if(locationResponse.isOk){
					latitude = locationResponse.latitude;
					longitude = locationResponse.longitude;
					if(latitude != 0.0 && longitude != 0.0){
						showLocationPage(selectedUsn, 0, 0);
				    	
				    	if(selectedMember.Type.equals("NORMAL")){
				    		name = selectedMember.Name;
				    		version = "V" + selectedMember.Version;
				    		if(selectedMember.LocationRealtime){
				    			name = name + " - " + getString(R.string.famy_string_0020);
				    		}
				    	}
				    	else if (selectedMember.Type.equals("GPER")){
				    		name = selectedMember.Name;
				    		version = selectedMember.Battery + "%";
				    	}
				    	else {
				    		name = selectedMember.Name;
				    		if(selectedMember.VersionCode == 0){
				    			version = "Full";
				    		}
				    		else if(selectedMember.VersionCode == 1){
				    			version = "Good";
				    		}
				    		else if(selectedMember.VersionCode == 2){
				    			version = "20%\u2193";
				    		}
				    		else if(selectedMember.VersionCode == 3){
				    			version = "10%\u2193";
				    		}
				    	}
				    	// Draws from the location just stored locally, but the circle and marker
				    	// position use the accuracy and coordinates from the response.
				    	LocationInfo currentLocation = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
				    	if(currentLocation != null){
				    		String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 2, currentLocation.inDate, currentLocation.outDate, selectedMember.Profile, null, selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, version, currentLocation.accuracy, currentLocation.latitude, currentLocation.longitude, currentLocation.poiInfo, 0);
				    		myLocation = new LatLng(currentLocation.latitude, currentLocation.longitude);
				    		markerCenter = myLocation;
				   			switchMapSystem("DAUM", myLocation);
				   			MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
				   			MapDispatcher.addCircle(mapSystem, mapHolder, myLocation, (float)locationResponse.accuracy);
				   			MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, latitude, longitude, (float)locationResponse.accuracy, selectedMember.ImgMarker, name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
				    		MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
				    	}
					}
				}
				prefsEditor.putLong("LAST_REQUEST_LOCATION_TIME_" + selectedUsn, new Date().getTime());
				prefsEditor.commit();
			} 
			else {
				message = getString(R.string.MainActivity_66);
			}
			progressDialog.dismiss();
			// The result toast is shown only for members in Mode 2.
			if(selectedMember.Mode == 2){
				FamyCommonUtil.setToastMessage(MainActivity.this, message);
			}
			showPoiInfo();
			updateAlertMessage(true, true);
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the main thread. The request uses my usn and name, the target usn, status
			// "C", the last location time and the member's LocationDays.
			long lastLocationTime = FamyCommonUtil.getLastLocationtDate(MainActivity.this, selectedGroup, selectedUsn);
			locationResponse = ServerApi.requestLocation(MainActivity.this, selectedGroupSn, UserSession.getUsn(MainActivity.this),UserSession. getName(MainActivity.this), selectedUsn, "C", lastLocationTime, selectedMember.LocationDays);
			if(locationResponse != null){
				long today = new Date().getTime();
				database = FamilyDatabaseHelper.getInstance(MainActivity.this).getWritableDatabase();
				
				//insert local database
				if(selectedMember.Mode == 2){
					String message = getString(R.string.MainActivity_65);
					// Writes a message row into the local database with the group, my usn, the
					// target usn, the text and the current time as bound arguments.
					database.execSQL("INSERT INTO message VALUES (null, ?, ?, ?, 13001, 20001, '', '', ?, ? , 0, 0 )", new Object[]{selectedGroupSn, UserSession.getUsn(MainActivity.this), selectedUsn, message, today});
				}
				if(locationResponse.isOk){
					if(locationResponse.latitude != 0.0 && locationResponse.longitude != 0.0){
						// resultType 0 returns a batch of points, which are stored together. Any
						// other type stores the single point with its accuracy and time. Both then
						// update the cached member location.
						if(locationResponse.resultType == 0){
							ServerApi.updateMemberProtectionLocation(MainActivity.this, selectedGroupSn, selectedUsn, locationResponse.fromDate, locationResponse.toDate, locationResponse.locations);
						}
						else {
							ServerApi.updateMemberLocation(MainActivity.this, locationResponse.accuracy, selectedGroupSn, selectedUsn, locationResponse.latitude, locationResponse.longitude, locationResponse.fromDate, locationResponse.toDate, locationResponse.locationTime, "");
						}
						setFamilyLocationUpdate(selectedUsn, locationResponse.latitude, locationResponse.longitude, locationResponse.locationTime);				
					}
				}
			}
		return null;
		
		}
	}
	// Requests locations, one after another, for every other member with a non-zero ValidDate and
	// Mode 0, storing each non-empty batch. It stamps the per-group request time, then dismisses
	// the dialog and rebuilds the screen through goHome.
	private class GroupLocationTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPostExecute(String... result){
	    	if(progressDialog != null){
	    		progressDialog.dismiss();
	    	}
	    	setProgressIcon(false);
	    	goHome();
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			LocationResponse response;
			long lastLocationTime;
			for(int j = 0; j < selectedGroup.members.size(); j++){
				if(selectedGroup.members.get(j).ValidDate != 0 && selectedGroup.members.get(j).Usn != UserSession.getUsn(MainActivity.this)){
					if(selectedGroup.members.get(j).Mode == 0){
						lastLocationTime = FamyCommonUtil.getLastLocationtDate(MainActivity.this, selectedGroup, selectedGroup.members.get(j).Usn);
						response = ServerApi.requestLocation(MainActivity.this, selectedGroupSn, UserSession.getUsn(MainActivity.this), UserSession.getName(MainActivity.this),selectedGroup.members.get(j).Usn, "C", lastLocationTime, selectedGroup.members.get(j).LocationDays);
						if(j >= selectedGroup.members.size()){
							return null;
						}
						 if(response != null && response.locations.size() > 0){
							ServerApi.updateMemberProtectionLocation(MainActivity.this, selectedGroupSn, selectedGroup.members.get(j).Usn, response.fromDate, response.toDate, response.locations);
						}
					}
				}
			}
			prefsEditor.putLong("LAST_REQUEST_GROUP_LOCATION_TIME_" + selectedGroup.usn, new Date().getTime());
			prefsEditor.commit();
			return null;
		}
	}
	private class MyLocationTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute(){
			MyLocationService.startLocationUpdate(MainActivity.this, AppConfig2.SERVER_SETTINGS.LOCATION_ENGINE_1ST, -1, 5000);
		}
		@Override
		protected void onPostExecute(String... result){
			if(UserSession.getUsn(MainActivity.this) == selectedUsn && menuMode == 2){
				Location currentLocation = LocationHelper.getCurrentLocation(MainActivity.this);
				// With no fresh device fix, it falls back to the last stored location for me, if
				// there is one.
				if(currentLocation == null){
					LocationInfo location = ServerApi.getMyLocation(MainActivity.this, selectedUsn);
					showLocationPage(selectedUsn, 0, 0);
					if(location != null){
						setFamilyLocationUpdate(selectedUsn, location.latitude, location.longitude, location.inDate);
						String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 2, location.inDate, location.outDate, selectedMember.Profile, UserSession.getPinCode(), selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, null, location.accuracy, location.latitude, location.longitude, location.poiInfo, 0);
						LatLng point = new LatLng(location.latitude, location.longitude);
						switchMapSystem("DAUM", point);
						MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
						MapDispatcher.addCircle(mapSystem, mapHolder, point, location.accuracy);
						MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, location.latitude, location.longitude, location.accuracy, selectedMember.ImgMarker, selectedMember.Name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
						markerCenter = point;
						MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
					}
				}
				else {
					// Missing last coordinates refresh the session only. Device or location status
					// reported off also reloads the groups and my member info, so the list shows
					// the new status.
					if(UserSession.getMyInfo(MainActivity.this).LastLatitude == 0.0 && UserSession.getMyInfo(MainActivity.this).LastLongitude == 0.0){
						UserSession.RefreshSession(MainActivity.this, "UPDATE");
					}
					else if(!UserSession.getMyInfo(MainActivity.this).DeviceStatus || !UserSession.getMyInfo(MainActivity.this).LocationStatus){
						UserSession.RefreshSession(MainActivity.this, "UPDATE");
						ServerApi.setMyFamilyGroup(MainActivity.this, null, null);
						selectedMember = UserSession.getMyInfo(MainActivity.this);
						refreshFamilyList();
					}
					// With no member info, the camera only moves to the fix at zoom 17. Otherwise
					// the fix is cached and drawn with a type 1 snippet whose in and out times are
					// both the fix time.
					if(selectedMember == null){
						LatLng point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
						MapDispatcher.moveCamera(mapSystem, mapHolder, point, 17.0f);
					}
					else {
						showLocationPage(selectedUsn, 0, 0);
						setFamilyLocationUpdate(selectedUsn, currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getTime());	
						String name = selectedMember.Name;
						String version = "(V" + selectedMember.Version;
						if(selectedMember.LocationRealtime){
							name = name + " - " + getString(R.string.famy_string_0020);
						}
						String snippet = MapDispatcher.getInfoWindowSnippet(MainActivity.this, 1, currentLocation.getTime(), currentLocation.getTime(), selectedMember.Profile, UserSession.getPinCode(), selectedMember.DeviceStatus, selectedMember.LocationStatus, selectedMember.TimeStatus, version, currentLocation.getAccuracy(), currentLocation.getLatitude(), currentLocation.getLongitude(), "", 0);
						LatLng point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
						switchMapSystem("DAUM", point);
						MapDispatcher.setMapClear(MainActivity.this, mapSystem, mapHolder);
						MapDispatcher.addCircle(mapSystem, mapHolder, point, currentLocation.getAccuracy());
						MapDispatcher.moveThere(MainActivity.this, mapSystem, mapHolder, currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAccuracy(), selectedMember.ImgMarker, name, snippet, true, false, true, true, selectedMember.MarkerIndex, selectedMember.Type);
						markerCenter = point;
						MapDispatcher.setLastLocation(markerCenter.latitude, markerCenter.longitude);
					}
				}
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try{
				// A cancel(true) interrupts this sleep. The exception is swallowed, and a
				// cancelled task skips onPostExecute.
				Thread.sleep(10000); 
			}catch(InterruptedException e){
			}
			return null;
		}		
	}

}
