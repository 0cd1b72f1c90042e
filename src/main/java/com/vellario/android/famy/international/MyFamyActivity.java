/*
 * Shows the signed-in user's family groups and the members whose Type is "GPER" in two list tabs,
 * and hands a tapped row on either by starting HomeActivity or by sending a message with index
 * 30012, then finishes. onCreate runs initMain, and onResume runs it again when the usn or the
 * family group is missing. initMain reads intent extras and the "mypref" preferences, builds the
 * tabs, fills both lists through setGroupList and setGperList, binds the profile header, ads and
 * notice ticker, and wires every button. On a start run (IS_START extra or a zero LOGIN_COUNT) it
 * also runs runStartupChecks and syncLocationSettings, fetches login popups and news, and
 * registers for push messages. Push broadcasts reach messageReceiver, which finishes the screen or
 * rebuilds the lists depending on the message index. The list taps and the interstitial's
 * onAdClosed share groupSn, selectedIndex, adFromGper and isStart, and any exception in initMain
 * relaunches the app and kills the process.
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ClickableViewAccessibility", "InlinedApi" })
public class MyFamyActivity extends Activity {
	static IInAppBillingService billingService = null;
	static ServiceConnection billingConnection = null;

    Activity activity;
	// Static, so it outlives this instance; initMain assigns it on every run before
	// runStartupChecks, bindMyInfo or the tap handlers read it.
	static SharedPreferences prefs;
	// Editor shared by the preference writes in this class; each write here is followed by
	// commit(), so values are stored before the activity navigates or finishes.
	SharedPreferences.Editor prefsEditor;
    ProgressDialog progressDialog;

	// Static adapters and list views are replaced on every setGroupList and setGperList call; a
	// delayed runnable that names these fields reads whichever instance is current when it runs.
	static GroupListAdapter groupAdapter;
	static GperListAdapter gperAdapter;
	static ListView groupListView;
	static ListView gperListView;
	TabHost tabHost;
	TabHost.TabSpec groupTab;
	TabHost.TabSpec gperTab;

	// Row position of the last accepted tap in whichever list was tapped; onAdClosed maps it back
	// through groupAdapter only when adFromGper is false.
	int selectedIndex = 0;
	// Group serial handed to HomeActivity, the invite screens and the 30012 message. initMain
	// seeds it from the GROUP_SN extra, then from the SETTING_GROUP_SELECT preference when that
	// extra is 0, and each list tap overwrites it.
	int groupSn;
	// Picks the hand-off on a list tap: true starts HomeActivity with the launching intent, false
	// sends a 30012 message and finishes. It also gates the start-only work in initMain.
	boolean isStart = false;
    // Entries for the one-line notice ticker; setupNotice fills it, and rotateNotice and the
    // ticker click read it by noticeIndex.
    ArrayList<NoticeItem> loginPopups;
	int noticeIndex = 0;
	// Every ticker rotation is posted to this handler, so removeCallbacksAndMessages(null) in
	// setupNotice and onDestroy stops the loop.
	Handler noticeHandler = new Handler();
	// Background push-registration task from setStartGcmRegister; it nulls itself in
	// onPostExecute, and the back dialog and onDestroy cancel it if it is still set.
	AsyncTask<Void, Void, Void> gcmTask;
	// Read by onAdClosed: "MAIN" makes it finish the deferred list navigation, any other value
	// sends the protect-location message. Every assignment in this class sets "MAIN".
	String adTarget = "MAIN";
	// Set per tap so onAdClosed knows whether groupSn already holds the GPER row's group (true) or
	// must be re-read from groupAdapter (false).
	boolean adFromGper = false;
	// Raised by a long press on the GPER list so the item click that follows it is ignored;
	// onResume lowers it again.
	boolean itemLongPressed = false;

	// Handles push messages broadcast on the DISPLAY_MESSAGE action. The payload in the "message"
	// extra is parsed by ServerApi.getMessageInfo and the branch is chosen by info.index; indices
	// not listed here do nothing.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("message");
			
			if (message != null) {
				final PlaceInfo info = ServerApi.getMessageInfo(MyFamyActivity.this, message);
				
				// Index 50019 closes this screen outright.
				if (info.index == 50019) {
					finish();
				} else if (info.index == 30011) {
					// Indices 30011, 11001 and 12001 rebuild both lists one second later on the
					// main thread; the runnable clears the current adapters first, then
					// setGroupList installs fresh ones from the cached family group.
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	groupAdapter.clear();
					    	gperAdapter.clear();
							setGroupList();
					    }
					}, 1000);
				} else if (info.index == 11001) {
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	groupAdapter.clear();
					    	gperAdapter.clear();
							setGroupList();
					    }
					}, 1000);
				} else if (info.index == 12001) {
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	groupAdapter.clear();
					    	gperAdapter.clear();
							setGroupList();
					    }
					}, 1000);
					
					// For 12001 the dialog appears only when info.level is not the signed-in
					// user's usn and info.score equals 52001; its OK button opens the
					// notify-location editor with info.count and info.level. In every other case
					// info.image is shown as a toast.
					if (info.level != UserSession.getUsn(MyFamyActivity.this) && info.score == 52001) {
		        		AlertDialog dialog = new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(info.image + "\n" + getString(R.string.famy_string_0327))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PopupDialogs.displayPopupNotifyLocationItemModify(MyFamyActivity.this, 0, info.count, info.level);
							}
		        		}).setNegativeButton(getString(R.string.MainActivity_49), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
		        		}).show();
					} else {
						FamyCommonUtil.setToastMessage(MyFamyActivity.this, info.image);
					}
				} else if (info.index == 17001) {
					// Index 17001 clears only the GPER adapter before the rebuild and also
					// refreshes the profile header.
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	gperAdapter.clear();
							setGroupList();
							bindMyInfo();
					    }
					}, 1000);
				} else if (info.index == 60001) {
					// Index 60001 runs a full refresh: startup checks, location settings, a fresh
					// family-group fetch, both lists, the header and new ads. The notice ticker
					// and the receiver registration are left as they are.
					FamyCommonUtil.setLog("MyFamyActivity Refresh Information...");

					runStartupChecks();
					syncLocationSettings();
					ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
					
					setGroupList();
					bindMyInfo();
					loadAds();
				}
			}
		}
	};
	
	// Builds the screen state on every onCreate and on the onResume recovery path, so each step
	// must tolerate running again: tabs are added once, the receiver is re-registered, the footer
	// is added once. Order matters: prefs is set first because later steps read it, isGper is read
	// before setupTabs, and setupTabs runs before setGroupList because setGroupList fills
	// groupListView.
	private void initMain() {
		try {
			activity = this;
			prefs = MyFamyActivity.this.getSharedPreferences("mypref", 0);
			prefsEditor = prefs.edit();
			
			// Starts location updates with the server's first location engine when the device
			// status flag is off or no stored location exists for the signed-in user.
			LocationInfo location = ServerApi.getMyLocation(MyFamyActivity.this, UserSession.getUsn(MyFamyActivity.this));
			if (!UserSession.getMyInfo(MyFamyActivity.this).DeviceStatus || location == null) {
				String locationEngine = AppConfig2.SERVER_SETTINGS.LOCATION_ENGINE_1ST;
				MyLocationService.readyLocationUpdate(MyFamyActivity.this, locationEngine, false, true, 3000);
				MyLocationService.startLocationUpdate(MyFamyActivity.this, locationEngine, -1, AppConfig2.SERVER_SETTINGS.LOCATION_UPDATE_TIME);
			}
			Intent intent = getIntent();
			String action = intent.getStringExtra("ACTION");
			// Read before setupTabs on purpose: setupTabs calls setCurrentTab(0), which on a
			// repeat run can fire the earlier tab listener and overwrite IS_GPER with false. With
			// no stored value the default is whether any GPER member exists.
			boolean isGper = prefs.getBoolean("IS_GPER", hasGperMember());

			// finish() only schedules the close, so the rest of initMain still runs after this.
			if (action != null && action.equals("APPLICATION_EXIT")) {
				finish();
			}
			groupSn = intent.getIntExtra("GROUP_SN", 0);
			isStart = intent.getBooleanExtra("IS_START", false);
			
			// A stored LOGIN_COUNT of 0 forces the start path even when the launching intent did
			// not ask for it.
			if (prefs.getInt("LOGIN_COUNT", 0) == 0) {
				isStart = true;
			}

			setupTabs();
			
			// Tries to sign in when online without a usn; if the usn is still 0 or below
			// afterwards, only the tabs are built and everything inside the next block is skipped.
			if (!FamyApplication.offline && UserSession.getUsn(MyFamyActivity.this) <= 0) {
				UserSession.LoginProcess(MyFamyActivity.this, false);
			}
			if (UserSession.getUsn(MyFamyActivity.this) > 0) {
				if (!FamyApplication.offline) {
                    // Fetches the family group only when the cached list is null or empty, so a
                    // normal relaunch reuses the cache.
                    if (ServerApi.getFamilyGroup(MyFamyActivity.this) == null || ServerApi.getFamilyGroup(MyFamyActivity.this).size() == 0) {
					    ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
                    }
				}

				// Start-only work: checks, location sync, login popups for the installed version
				// code, news and push registration. setupNotice further down reads the popups and
				// news stored here.
				if (isStart) {
					runStartupChecks();
					syncLocationSettings();

					// 알림 팝업 설정
					int version;
					// Missing package info falls back to version 0 for the popup query.
					try {
						version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						version = 0;
					}
	                ServerApi.setLoginPopupList(this, ServerApi.getNoticeList(this, "POPUP", 0, version));

	                // News 설정
	                ServerApi.setNewsInfo(this);

	                // GCM 등록
					setStartGcmRegister();
				}
                // Falls back to the group stored under SETTING_GROUP_SELECT; getGroupSn maps that
                // stored value to a group serial.
                if (groupSn == 0) {
                    groupSn = ServerApi.getGroupSn(MyFamyActivity.this.getSharedPreferences("mypref", 0).getInt("SETTING_GROUP_SELECT", 0));
                }

                // Registered only on the logged-in path. A repeat run through onResume drops the
                // earlier registration first. onDestroy swallows IllegalArgumentException for the
                // case where registration never happened.
                try {
                	unregisterReceiver(messageReceiver);
                } catch (IllegalArgumentException e) {
                }
                // The broadcast permission lets only senders holding this package's C2D_MESSAGE
                // permission reach messageReceiver.
                registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
                
                setGroupList();
                bindMyInfo();
                loadAds();
                setupNotice();
                // Checked after the lists are built, so the error toast reports a group list that
                // is still null or empty even after the fetches above.
                if (ServerApi.getFamilyGroup(MyFamyActivity.this) == null || ServerApi.getFamilyGroup(MyFamyActivity.this).size() == 0) {
                	FamyCommonUtil.setToastMessage(MyFamyActivity.this, getString(R.string.Common_Error_0));
                }
                
                // Adding a device needs the online state and a true checkDeviceApi18 result;
                // otherwise an alert explains which condition failed.
                LinearLayout layout_add_tracker = (LinearLayout)findViewById(R.id.layout_add_tracker);
                layout_add_tracker.setClickable(true);
                layout_add_tracker.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					if (FamyApplication.offline) {
        	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
        					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        						}
        	        		}).show();
        	        		
    					} else {
	                		if (FamyCommonUtil.checkDeviceApi18(MyFamyActivity.this)) {
	                			showTrackerDialog();
	                		} else {
	        	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0119))
	        					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
	        						public void onClick(DialogInterface dialog, int which) {
	        						}
	        	        		}).show();
	                		}
    					}
    				}
    			});
                
                LinearLayout layout_go_shop = (LinearLayout)findViewById(R.id.layout_go_shop);
                layout_go_shop.setClickable(true);
                layout_go_shop.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					if (FamyApplication.offline) {
        	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
        					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        						}
        	        		}).show();
        	        		
    					} else {
	            			Intent intent = new Intent(MyFamyActivity.this, ShopActivity.class);
	            			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            			startActivity(intent);
    					}
    				}
    			});
                
                ImageView btn_profile = (ImageView)findViewById(R.id.btn_profile);
                // Touch handler for an image button: ACTION_DOWN tints it and returns true, which
                // is what lets the view receive the ACTION_UP; the UP clears the tint and performs
                // the action.
                btn_profile.setOnTouchListener(new View.OnTouchListener() {
                	public boolean onTouch(View v, MotionEvent event) {
                		boolean ret = false;
                		
                		if (event.getAction() == MotionEvent.ACTION_DOWN) {
                			((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                			ret = true;
                			
                		} else if (event.getAction() == MotionEvent.ACTION_UP) {
                			((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
                			ret = true;
                			
        					if (FamyApplication.offline) {
            	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
            					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            						}
            	        		}).show();
            	        		
        					} else {
		            			Intent intent = new Intent(MyFamyActivity.this, ProfileUpdate.class);
		            			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        				startActivity(intent);
        					}
                		}
                		return ret;
                	}
                });
                
                // Same tint-on-press pattern; the SOS screen opens on ACTION_UP when online.
                ImageView btn_sos = (ImageView)findViewById(R.id.btn_sos);
                btn_sos.setOnTouchListener(new View.OnTouchListener() {
                	public boolean onTouch(View v, MotionEvent event) {
                		boolean ret = false;
                		
                		if (event.getAction() == MotionEvent.ACTION_DOWN) {
                			((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
                			ret = true;
                			
                		} else if (event.getAction() == MotionEvent.ACTION_UP) {
                			((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
                			ret = true;
                			
        					if (FamyApplication.offline) {
            	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
            					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog, int which) {
            						}
            	        		}).show();
            	        		
        					} else {
		            			Intent intent = new Intent(MyFamyActivity.this, SOSActivity.class);
		        				startActivity(intent);
        					}
                		}
                		return ret;
                	}
                });
                
                // Unlike the other buttons, the operator button opens its screen with no offline
                // check; it is hidden further down unless the partner conditions hold.
                TextView btn_operator = (TextView)findViewById(R.id.btn_operator);
                btn_operator.setClickable(true);
                btn_operator.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					Intent intent = new Intent(MyFamyActivity.this, StatusOperatorActivity.class);
        				startActivity(intent);
    				}
    			});
                
                LinearLayout btn_more = (LinearLayout)findViewById(R.id.btn_more);
                btn_more.setClickable(true);
                btn_more.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					if (FamyApplication.offline) {
        	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
        					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialog, int which) {
        						}
        	        		}).show();
        	        		
    					} else {
		    				Intent intent = new Intent(MyFamyActivity.this, QuickMenuActivity.class);
		    				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    				startActivity(intent);
    					}
    				}
    			});
                
                // sosFlag ends as the member count of the last group with two or more members;
                // only zero versus non-zero matters. Example: groups of 1 and 3 members give 3 and
                // SOS stays visible; groups of 1 and 1 give 0 and hide it.
                if (ServerApi.getFamilyGroup(MyFamyActivity.this) != null) {
                	int sosFlag = 0;
                	int locationFlag = 0;
                	for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
                		if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.size() >= 2) {
                			sosFlag = ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.size();
                		}
                		
                		// Location is turned on if at least one group has mode (type) 2 or lower.
                		// With no such group it is turned off.
                		if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).type <= 2) {
                			locationFlag++;
                		}
                	}

                	if (sosFlag == 0) {
    					btn_sos.setVisibility(View.GONE);
    				}
                	if (locationFlag > 0) {
    					FamyCommonUtil.setLocationEnable(MyFamyActivity.this, true);
    				} else {
    					FamyCommonUtil.setLocationEnable(MyFamyActivity.this, false);
    				}
                } else {
    				btn_sos.setVisibility(View.GONE);
                }
                
                // Group row tap. Rows whose validDate is "R" do nothing; any other row records the
                // selection and hands it off, through the interstitial when one is loaded or
                // directly otherwise.
                groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    				try {
	    					// The count check guards the "R" lookup; a position with no adapter
	    					// item falls to the else branch, throws at getItem and lands in the
	    					// catch, which dismisses the progress dialog.
	    					if (groupAdapter.getCount() > position && groupAdapter.getItem(position).validDate.equals("R")) {
	    						// ignore
	    					} else {
		    					int num = position;
		                    	if (groupAdapter.getCount() < position) {
		                    		num = groupAdapter.getCount() - 1;
		                    	}
		    					
		                    	FamyCommonUtil.checkNetworkStatus(MyFamyActivity.this);
		                    	// LAST_MAIN_LAUNCH records the tap time in milliseconds since the
		                    	// epoch.
		                    	prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		                    	prefsEditor.commit();
                        		// The progress dialog stays up until the activity finishes;
                        		// onDestroy dismisses it.
                        		progressDialog = ProgressDialog.show(MyFamyActivity.this, null, getString(R.string.IntroActivity_0));
	                        	
		                    	selectedIndex = num;
		                    	groupSn = groupAdapter.getItem(selectedIndex).usn;
		                    	adFromGper = false;

		                    	ServerApi.getLoginCount(MyFamyActivity.this);
		                    	// When an interstitial is ready, navigation is deferred to
		                    	// onAdClosed. For a group tap that handler re-reads the group from
		                    	// groupAdapter at selectedIndex; a GPER tap keeps groupSn as set.
		                    	if (adLoaded && interstitialAd != null) {
		                    		adTarget = "MAIN";
		                			interstitialAd.show();
		                    	} else {
	    		                    // Reuses the launching intent, so its original extras travel
	    		                    // on to HomeActivity along with the ones set here.
	    		                    if (isStart) {
		                				Intent intent = getIntent();
		                				try {
		    		            			intent.setClass(MyFamyActivity.this, HomeActivity.class);
		    		            			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		            			intent.putExtra("IS_GPER", false);
		    		            			intent.putExtra("GROUP_SN", groupSn);
		    		            			intent.putExtra("SHOW_INTERSTITIAL", true);
		    		            			startActivity(intent);
		                				} catch (Exception e) {}
		                			} else {
		    	        				// Off the start path, a message with index 30012 carrying
		    	        				// groupSn in count is sent instead of starting an
		    	        				// activity.
		    	        				PlaceInfo messageInfo = new PlaceInfo();
										messageInfo.index = 30012;
		    	        				messageInfo.count = groupSn;
		    	        				FamyCommonUtil.sendMessageInfo(MyFamyActivity.this, messageInfo);
		                			}

		    	        			// Persisted so the next run of initMain reopens the group tab.
		    	        			prefsEditor.putBoolean("IS_GPER", false);
		    	        			prefsEditor.commit();

		    	                	finish();
		    		    			overridePendingTransition(R.anim.leftin, R.anim.leftout);
		                    	}
	    					}
	                    	
	    			    } catch (Exception e) {
	    			    	if (progressDialog != null) {
	    			    		progressDialog.dismiss();
	    			    	}
	    			    }
	    			}
	    		});
                
                // Long press opens member settings for the GPER row. Returning false leaves the
                // event unconsumed, so ListView also delivers the click; itemLongPressed turns
                // that click into a no-op.
                gperListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    			@Override
	    			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    				itemLongPressed = true;
	    				
	    				selectedIndex = position;
	    	        	groupSn = gperAdapter.getItem(selectedIndex).GroupSn;
	    	        	int usn = gperAdapter.getItem(selectedIndex).Usn;
	    	        	
	                	Intent intent = new Intent(MyFamyActivity.this, MemberSettingActivity.class);
	                	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			intent.putExtra("USN", usn);
	    				intent.putExtra("GROUP_SN", groupSn);
	    	        	startActivity(intent);
	    	        	
	    				return false;
	    			}
	    		});
	    		
	    		gperListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	// Clamps a position at or past the end to the last row; with 3 rows,
                    	// position 3 becomes 2.
                    	int num = position;
                    	if (gperAdapter.getCount() <= position) {
                    		num = gperAdapter.getCount() - 1;
                    	}

	                    if (!itemLongPressed) {
	                    	// GPER rows whose Status is "R" do nothing.
	                    	if (gperAdapter.getItem(num).Status.equals("R")) {
	        					// ignore
	                    	} else {
		                    	FamyCommonUtil.checkNetworkStatus(MyFamyActivity.this);
		                    	prefsEditor.putLong("LAST_MAIN_LAUNCH", new Date().getTime());
		                    	prefsEditor.commit();
                        		progressDialog = ProgressDialog.show(MyFamyActivity.this, null, getString(R.string.IntroActivity_0));

		                    	selectedIndex = num;
		                    	groupSn = gperAdapter.getItem(num).GroupSn;
		                    	adFromGper = true;
	
		                    	ServerApi.getLoginCount(MyFamyActivity.this);
		                    	if (adLoaded && interstitialAd != null) {
		                    		adTarget = "MAIN";
		                			interstitialAd.show();
		                    	} else {
		                    		// Same hand-off as the group tab, with IS_GPER true and
		                    		// POSITION added so HomeActivity gets the GPER row.
		                    		if (isStart) {
		        	        			Intent intent = getIntent();
		    		        			intent.setClass(MyFamyActivity.this, HomeActivity.class);
		    		        			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		        			intent.putExtra("IS_GPER", true);
		    		        			intent.putExtra("SHOW_INTERSTITIAL", true);
		    		        			intent.putExtra("GROUP_SN", groupSn);
		    		        			intent.putExtra("POSITION", num);
		    		        			startActivity(intent);
		        	        		} else {
		    	        				PlaceInfo messageInfo = new PlaceInfo();
										messageInfo.index = 30012;
		    	        				messageInfo.count = groupSn;
		    	        				FamyCommonUtil.sendMessageInfo(MyFamyActivity.this, messageInfo);
		        	        		}
		    	        			// Saves the row position and the tab so the next launch
		    	        			// returns to the GPER tab.
		    	        			prefsEditor.putInt("POSITION", num);
		                			prefsEditor.putBoolean("IS_GPER", true);
									prefsEditor.commit();
									
									finish();
		    				    	overridePendingTransition(R.anim.leftin, R.anim.leftout);
		                    	}
	                    	}
	                    }
	    			}
	    		});
	    		
	    		// For a partner account of type TRUCK or TAXI the operator button is shown and its
	    		// screen is opened at once, on every run of initMain.
	    		if (UserSession.getMyInfo(MyFamyActivity.this).PartnerSn > 0 && (UserSession.getMyInfo(MyFamyActivity.this).PartnerType.equals("TRUCK") || UserSession.getMyInfo(MyFamyActivity.this).PartnerType.equals("TAXI"))) {
	    			btn_operator.setVisibility(View.VISIBLE);
	    			Intent partnerService = new Intent(MyFamyActivity.this, StatusOperatorActivity.class);
		    		this.startActivity(partnerService);
	    		} else {
	    			btn_operator.setVisibility(View.GONE);
	    		}
	            
	            // Restores the tab chosen before setupTabs reset it to 0.
	            if (isGper) {
	            	tabHost.setCurrentTab(1);
	            } else {
	            	tabHost.setCurrentTab(0);
				}
			}
		} catch (Exception ex) {
			// Any exception anywhere in the setup relaunches the app's launch activity and kills
			// the current process.
			startActivity(getPackageManager().getLaunchIntentForPackage("com.vellario.android.famy.international"));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	// Finds both list views and the TabHost, builds the two tabs, and styles them so the selected
	// tab has black text on a lighter background and the other grey text on a darker one. Without
	// any GPER member it swaps groupListView to the single list and hides the TabHost, so
	// setGroupList fills the visible list.
	private void setupTabs() {
		// Tab Group
		groupListView = (ListView)findViewById(R.id.selector_list);
		groupListView.setDivider(null);
		
		// Tab Gper
		gperListView = (ListView)findViewById(R.id.selector_list_gper);
		gperListView.setDivider(null);

		// TabHost
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        
        if (!hasGperMember()) {
			groupListView = (ListView)findViewById(R.id.selector_list_only);
			groupListView.setDivider(null);
			groupListView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
		}
        
        // Tabs are added only on the first call, since initMain can run again from onResume with
        // the same views.
        if (tabHost.getTabWidget().getTabCount() == 0) {
	        groupTab = tabHost.newTabSpec("TabGroup").setContent(R.id.tab_group).setIndicator(getString(R.string.ListAdapter_13));
	        tabHost.addTab(groupTab);
	        gperTab = tabHost.newTabSpec("TabGper").setContent(R.id.tab_gper).setIndicator(getString(R.string.famy_string_0474));
	        tabHost.addTab(gperTab);
        }
        
        // 40dp converted to pixels for the tab height; at a display density of 2.0 this gives 80.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = size;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = size;
		
		tabHost.getTabWidget().getChildAt(0).setBackgroundDrawable(null);
		tabHost.getTabWidget().getChildAt(1).setBackgroundDrawable(null);
		
		tabHost.getTabWidget().setStripEnabled(false);
		tabHost.getTabWidget().setRightStripDrawable(android.R.color.transparent);
		tabHost.getTabWidget().setLeftStripDrawable(android.R.color.transparent);
		// Runs before the new listener is set; on a repeat run the earlier listener is still
		// attached and fires if the current tab was 1.
		tabHost.setCurrentTab(0);
		
		tabHost.getTabWidget().setPadding(0, 0, 0, 0);
		tabHost.getTabWidget().setDividerDrawable(null);
		tabHost.getTabWidget().getChildAt(0).setPadding(0, 0, 0, 0);
		tabHost.getTabWidget().getChildAt(1).setPadding(0, 0, 0, 0);
		
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.LTGRAY);
		TextView tv1 = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		tv1.setTextColor(Color.parseColor("#000000"));
		tv1.setBackgroundColor(Color.rgb(245, 245, 245));
		tv1.setGravity(Gravity.CENTER);
		tv1.setTextSize(15);
		tv1.setTypeface(null, Typeface.NORMAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// setMargins takes raw pixels, not dp.
		layoutParams.setMargins(4, 4, 2, 0);
		tv1.setLayoutParams(layoutParams);
		
		tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.LTGRAY);	
		TextView tv2 = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		tv2.setTextColor(Color.parseColor("#a3a3a3"));
		tv2.setBackgroundColor(Color.rgb(234, 234, 234));
		tv2.setGravity(Gravity.CENTER);
		tv2.setTextSize(15);
		tv2.setTypeface(null, Typeface.NORMAL);
		
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams2.setMargins(2, 4, 4, 4);
		tv2.setLayoutParams(layoutParams2);
		
		// Restyles both titles on each tab switch and stores the chosen tab as IS_GPER, which
		// initMain reads on its next run. The selected title gets a bottom margin of 0 and the
		// other keeps 4.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				switch(tabHost.getCurrentTab()) {
					case 0: {
						TextView tv1 = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
						tv1.setTextColor(Color.parseColor("#000000"));
						tv1.setBackgroundColor(Color.rgb(245, 245, 245));
						
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						layoutParams.setMargins(4, 4, 2, 0);
						tv1.setLayoutParams(layoutParams);
						
						TextView tv2 = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
						tv2.setTextColor(Color.parseColor("#a3a3a3"));
						tv2.setBackgroundColor(Color.rgb(234, 234, 234));
						
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						layoutParams2.setMargins(2, 4, 4, 4);
						tv2.setLayoutParams(layoutParams2);
						
	            		prefsEditor.putBoolean("IS_GPER", false);
	        			prefsEditor.commit();

						break;
					}
					case 1: {
						TextView tv1 = (TextView)tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
						tv1.setTextColor(Color.parseColor("#a3a3a3"));
						tv1.setBackgroundColor(Color.rgb(234, 234, 234));
						
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						layoutParams.setMargins(4, 4, 2, 4);
						tv1.setLayoutParams(layoutParams);
		            	
						TextView tv2 = (TextView)tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
						tv2.setTextColor(Color.parseColor("#000000"));
						tv2.setBackgroundColor(Color.rgb(245, 245, 245));
						
						LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						layoutParams2.setMargins(2, 4, 4, 0);
						tv2.setLayoutParams(layoutParams2);
						
	            		prefsEditor.putBoolean("IS_GPER", true);
	        			prefsEditor.commit();
	        			
						break;
					}
				}
			}
		});
	}
	
	// Offers the two device invite flows for the current groupSn; both start with request code
	// 2002. An outside touch does not close the dialog, only a choice or the close button does.
	private void showTrackerDialog() {
		if (FamyApplication.offline) {
    		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
    		}).show();
    		
		} else {
			final Dialog dialog = new Dialog(MyFamyActivity.this, R.style.FullDialog);
			dialog.setContentView(R.layout.popup_select_tracker);
			dialog.setCanceledOnTouchOutside(false);

			LinearLayout layout_select_gper =  (LinearLayout)dialog.findViewById(R.id.layout_select_gper);
			LinearLayout layout_select_link =  (LinearLayout)dialog.findViewById(R.id.layout_select_link);
			LinearLayout btn_close = (LinearLayout)dialog.findViewById(R.id.btn_close);
			
			layout_select_gper.setClickable(true);
			layout_select_gper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent(MyFamyActivity.this, GperDeviceInvite.class);
					intent.putExtra("GROUP_SN", groupSn);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2002);
				}
			});
			
			layout_select_link.setClickable(true);
			layout_select_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					Intent intent = new Intent(MyFamyActivity.this, BleDeviceInvite.class);
					intent.putExtra("GROUP_SN", groupSn);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2002);
				}
			});
			
			btn_close.setClickable(true);
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			
			dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			dialog.show();
		}
	}

	// Runs on the start path and on the 60001 refresh: tag event, lost-phone check,
	// location-provider prompt, event popups, session refresh, login-count messages, then either
	// the single-member invite prompt or the deep-link, pending-message and battery checks. A null
	// user info shows an error toast and skips everything after the tag event.
	private void runStartupChecks() {
    	TagManager tagManager = TagManager.getInstance(this);
	    DataLayer dataLayer = tagManager.getDataLayer();
	    dataLayer.push(DataLayer.mapOf("event", "openScreen", "screenName", "MyFamyActivity_event_tag"));
	    
		if (UserSession.getMyInfo(MyFamyActivity.this) == null) {
			FamyCommonUtil.setToastMessage(MyFamyActivity.this, getString(R.string.Common_Error_1));
		} else {
			if (UserSession.getMyInfo(MyFamyActivity.this).LostStatus > 0) {
				FamyCommonUtil.setToastMessage(MyFamyActivity.this, "분실폰입니다.");
				// finish() does not stop this method; the remaining checks still run.
				finish();
			}
			
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        boolean networkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	        boolean gpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// The location-settings prompt needs both providers off, more than one NORMAL member
			// and no GPER member. Counts are summed over all groups, so a member in two groups
			// counts twice.
			if (!networkLocation && !gpsLocation) {
				int gperCount = 0;
				int normalCount = 0;
				
		        for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
		        	for (int j = 0; j < ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.size(); j++) {
		        		if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Type.equals("NORMAL")) {
		        			normalCount++;
		        		} else if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Type.equals("GPER")) {
		        			gperCount++;
		        		}
		        	}
		        }
				if (normalCount > 1 && gperCount == 0) {
		        	String alert = getString(R.string.JoinActivity_5);
		        	
	        		AlertDialog locationDialog = new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(alert)
	    			.setPositiveButton(getString(R.string.JoinActivity_6), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					Intent locationConfig = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    					startActivity(locationConfig);
	    				}
	        		}).setNegativeButton(getString(R.string.JoinActivity_7), new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    				}
	        		}).show();
				}
			}

			// Popup timing below compares epoch milliseconds against this one timestamp.
			long today = new Date().getTime();

			// 일반 팝업
    		if (!UserSession.getIsRemoveAd(MyFamyActivity.this)
    				&& prefs.getLong("SETTING_LAST_POPUP_DATE", today) < (today - AppConfig2.SERVER_SETTINGS.MAIN_EVENT_POPUP_MIN_TIME)
    				&& (AppConfig2.SERVER_SETTINGS.MAIN_EVENT_POPUP != null && !AppConfig2.SERVER_SETTINGS.MAIN_EVENT_POPUP.equals("")) 
                    && (UserSession.getCountryCode(MyFamyActivity.this).toUpperCase().equals("KR"))) {
        		// The main event popup needs ads not removed, a non-empty MAIN_EVENT_POPUP, a KR
        		// country code and a stored SETTING_LAST_POPUP_DATE older than
        		// MAIN_EVENT_POPUP_MIN_TIME; a missing date defaults to now, which fails that test
        		// for any positive minimum. Showing it stores now as the new date.
        		PopupDialogs.displayPopupEvent(activity, MyFamyActivity.this, AppConfig2.SERVER_SETTINGS.MAIN_EVENT_POPUP, AppConfig2.SERVER_SETTINGS.MAIN_EVENT_POPUP_LINK);
    			prefsEditor.putLong("SETTING_LAST_POPUP_DATE", today);
    			prefsEditor.commit();
    		}
    		
			if ("WEB_STORE".equals("WEB_STORE")) {
                // 이벤트 팝업
                long lastPopupHoliday = prefs.getLong("SETTING_LAST_HOLIDAY_POPUP_DATE", 0);
                // HOLIDAY multiplies the minimum spacing; with WEB_PAYMENT_EVENT_POPUP_MIN_TIME at
                // 86,400,000 ms and HOLIDAY 3, the popup comes back after three days.
                int popupHoliday = prefs.getInt("HOLIDAY", 1);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                Date startDate = new Date();
                Date endDate = new Date();
                try {
                    // Dates parse as yyyyMMddHHmm in the device's default time zone. If the start
                    // parse fails, start stays at a moment taken after today, so the today > start
                    // test fails and no popup appears.
                    startDate = dateFormat.parse(AppConfig2.SERVER_SETTINGS.WEB_PAYMENT_EVENT_POPUP_START);
                    endDate = dateFormat.parse(AppConfig2.SERVER_SETTINGS.WEB_PAYMENT_EVENT_POPUP_END);
                } catch (Exception e) {
                }

                if (today > startDate.getTime() && today < endDate.getTime()
                        && (lastPopupHoliday < (today - (AppConfig2.SERVER_SETTINGS.WEB_PAYMENT_EVENT_POPUP_MIN_TIME * popupHoliday)))
                        && UserSession.getCountryCode(MyFamyActivity.this).toUpperCase().equals("KR")) {
                    PopupDialogs.displayPopupHoliday(MyFamyActivity.this);
                    prefsEditor.putLong("SETTING_LAST_HOLIDAY_POPUP_DATE", today);
                    prefsEditor.commit();
                }
    		} else {
				long lastPopupHoliday = prefs.getLong("SETTING_LAST_HOLIDAY_POPUP_DATE", 0);
				int popupHoliday = prefs.getInt("HOLIDAY", 1);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
				Date startDate = new Date();
				Date endDate = new Date();
				try {
					startDate = dateFormat.parse(AppConfig2.SERVER_SETTINGS.ADMIN_EVENT_POPUP_START);
					endDate = dateFormat.parse(AppConfig2.SERVER_SETTINGS.ADMIN_EVENT_POPUP_END);
				} catch (Exception e) {
				}
				
	    		if (today > startDate.getTime() && today < endDate.getTime()
	    				&& (lastPopupHoliday < (today - (AppConfig2.SERVER_SETTINGS.ADMIN_EVENT_POPUP_MIN_TIME * popupHoliday)))
	    				&& (UserSession.getCountryCode(MyFamyActivity.this).toUpperCase().equals("KR"))) {
	        		PopupDialogs.displayPopupHoliday(MyFamyActivity.this);
	    			prefsEditor.putLong("SETTING_LAST_HOLIDAY_POPUP_DATE", today);
	    			prefsEditor.commit();
	    		}
    		}
			
			// Pushes the current location, then refreshes the session and family group on a
			// background AsyncTask; nothing is done with the task's result, so the lists are not
			// rebuilt here.
			if (!FamyApplication.offline && !UserSession.getMyInfo(MyFamyActivity.this).DeviceStatus || !UserSession.getMyInfo(MyFamyActivity.this).LocationStatus) {
				Location myLocation = LocationHelper.getCurrentLocation(this);
				MyLocationService.setMyLocation(MyFamyActivity.this, myLocation, true);
				
				class SessionTask extends AsyncTask<Void, Void, String[]> {
					/** 백그라운드 작업부분 */
					protected String[] doInBackground(Void... args) {
						UserSession.RefreshSession(MyFamyActivity.this, "LOGIN");
						ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
						
						return null;
					}
				}
				SessionTask task = new SessionTask();
				task.execute();
			}
			
			// loginCount is read before setLoginCount is called below, so the branches further
			// down use the value from before this run.
			int loginCount = ServerApi.getLoginCount(MyFamyActivity.this);
            int loginDailyCount = prefs.getInt("LOGIN_DAILY_COUNT", 0);
            boolean isShowing = prefs.getBoolean("IS_SHOW_REMOVE_AD_ITEM", false);

            Date lastDate = new Date(UserSession.getMyInfo(MyFamyActivity.this).LastLogin);
			Date date = new Date();
			if (lastDate.getYear() != date.getYear() && lastDate.getMonth() != date.getMonth() && lastDate.getDate() != date.getDate()) {
				loginDailyCount = 0;
			}

			ServerApi.setLoginCount(MyFamyActivity.this);
			// The stored daily count includes this run.
			prefsEditor.putInt("LOGIN_DAILY_COUNT", loginDailyCount + 1);
			prefsEditor.commit();

			// The branches are exclusive: a first login (count 0) stores INSTALL_TIME and resets
			// the member password; otherwise a daily count of exactly 3 flags the remove-ad item
			// once; otherwise every fifth login may show a dialog.
			if (loginCount == 0) {
				prefsEditor.putLong("INSTALL_TIME", new Date().getTime());
				prefsEditor.commit();
				ServerApi.resetMemberPassword(MyFamyActivity.this, UserSession.getUsn(MyFamyActivity.this));
				
			} else if (loginDailyCount == 3 && !isShowing && !UserSession.getIsRemoveAd(MyFamyActivity.this)) {
        		prefsEditor.putBoolean("IS_SHOW_REMOVE_AD_ITEM", true);
    			prefsEditor.commit();
			} else if (loginCount % 5 == 0) {
				String message = "";
				String positiveButton = "";
				int type = 0;
				
				// Of the multiples of 5, those ending in 5 (5, 15, 25) and those equal to 10 mod
				// 20 (10, 30, 50) show nothing; only multiples of 20 (20, 40) reach the recommend
				// dialog, and only while LOGIN_MESSAGE_RECOMMEND is true.
				if ((loginCount + 5) % 10 == 0) {
					// no link message
				} else if ((loginCount + 10) % 20 == 0 ) {
					// no review message
				} else if (loginCount % 20 == 0) {
					if (prefs.getBoolean("LOGIN_MESSAGE_RECOMMEND", true)) {
						message = getString(R.string.famy_string_0214);
						positiveButton = getString(R.string.SnsInvite_6);
						type = 3;
					}
				}
				
				// type stays 0 unless the recommend case set it to 3, so the other multiples show
				// no dialog. For type 3 the negative button turns LOGIN_MESSAGE_RECOMMEND off, the
				// neutral button only closes, and the positive button sends the share message.
				if (type > 0) {
					final int finalType = type;
					
					new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(message)
						.setNegativeButton(getString(R.string.ListAdapter_12), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (finalType == 1) {
									// ignore
								} else if (finalType == 2) {
									prefsEditor.putBoolean("LOGIN_MESSAGE_REVIEW", false);
									prefsEditor.commit();
								} else if (finalType == 3) {
									prefsEditor.putBoolean("LOGIN_MESSAGE_RECOMMEND", false);
									prefsEditor.commit();
								}
							}
					}).setNeutralButton(getString(R.string.Common_Next), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ignore
						}
					}).setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (finalType == 1) {
								// ignore
							} else if (finalType == 2) {
								// ignore
							} else if (finalType == 3) {
				    			FamyCommonUtil.sendShareRecommendMessage(MyFamyActivity.this);
							}
						}
					}).show();
				}
			}
						
			// With no partner and exactly one group that holds a single member, the invite prompt
			// is shown and every remaining startup check is skipped.
			if (UserSession.getMyInfo(MyFamyActivity.this).PartnerSn == 0 && ServerApi.getFamilyGroup(MyFamyActivity.this) != null && ServerApi.getFamilyGroup(MyFamyActivity.this).size() == 1 && ServerApi.getFamilyGroup(MyFamyActivity.this).get(0).members.size() == 1) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MyFamyActivity.this);
				alert.setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.MainActivity_16))
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
    					Intent intent = new Intent(MyFamyActivity.this, SnsInviteActivity.class);
    					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					intent.putExtra("ACTION", "INVITE");
    					intent.putExtra("GROUP_SN", groupSn);
    					intent.putExtra("GROUP_NAME", "");
    					startActivity(intent);
					}
        		}).show();
			} else {
				// A positive NEW_REQUEST_LOCATION count opens the location-confirm screen.
				if (prefs.getInt("NEW_REQUEST_LOCATION", 0) > 0) {
        			Intent intent = new Intent(MyFamyActivity.this, LocationConfirmActivity.class);
                	startActivity(intent);
        		}

				Intent intent = getIntent();
				Uri uri = intent.getData();
				
				int usn = 0;
				int groupSn = 0;
				long groupEndDate = 0;
				boolean isInvite = false;
				
				if (uri != null) {
					// invite_crypto from a deep link is decrypted through the server API; spaces
					// are turned back into '+' because query decoding reads '+' as a space. One of
					// four channel labels marks it as an invite, with type as the group, index as
					// the inviter and timestamp as the group end date.
					String crypto = uri.getQueryParameter("invite_crypto");
					if (crypto != null) {
						LabelInfo info = ServerApi.parseEncryptedInfo(MyFamyActivity.this, crypto.replace(" ", "+"));

						if (info.label.equals("kakao") || info.label.equals("google") || info.label.equals("line") || info.label.equals("sms")) {
							groupSn = info.type;
							usn = info.index;
							groupEndDate = info.timestamp;
							isInvite = true;
						}
					}
				}
				
				// An invite carrying the signed-in user's own usn is ignored.
				if (isInvite && usn != UserSession.getUsn(MyFamyActivity.this)) {
					DialogHelper.acceptFamilyInvite(MyFamyActivity.this, groupSn, groupEndDate, usn);
				}
				
				// A non-empty action parameter routes the whole URI through goTarget, separately
				// from the invite handling.
				if (uri != null) {
					String target = uri.getQueryParameter("action");
					if (target != null && !target.equals("")) {
						FamyCommonUtil.goTarget(MyFamyActivity.this, uri);
					}
				}
				
				// A stored location-request message, when non-empty, is replayed as a notification
				// popup with status C.
				String catchLocMemberRequest = FamyCommonUtil.getCatchLocMemberRequest(MyFamyActivity.this);
				if (!catchLocMemberRequest.equals("")) {
					final PlaceInfo messageInfo = ServerApi.getMessageInfo(MyFamyActivity.this, catchLocMemberRequest);
					
					Intent showPopup = new Intent(MyFamyActivity.this, MessagePopupActivity.class);
					showPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					showPopup.putExtra("MESSAGE", catchLocMemberRequest);
					showPopup.putExtra("MESSAGE_NOTIFY", messageInfo.image);
					showPopup.putExtra("MESSAGE_STATUS", "C");
					showPopup.putExtra("TYPE", "NOTIFICATION");
					startActivity(showPopup);
				}
				
                // Messages carried in the launching intent's extras are routed by TYPE, then by
                // message index; SOS_RESCUE, or a missing MESSAGE or TYPE, skips routing.
                String message = intent.getStringExtra("MESSAGE");
                String status = intent.getStringExtra("MESSAGE_STATUS");
                String type = intent.getStringExtra("TYPE");
                
                if (message != null && type != null && !type.equals("SOS_RESCUE")) {
	                if (type.equals("WIFI_ALERT") || type.equals("LOCATION_OPTION")) {
						Intent targetIntent = new Intent(MyFamyActivity.this, LocationOptionActivity.class);
						targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(targetIntent);
	                } else {
	                	PlaceInfo messageInfo = ServerApi.getMessageInfo(MyFamyActivity.this, message);
						// 10001 opens a one-to-one chat with info.level as the member; 18001,
						// 18002 and 50006 open the group chat with USN 0. Both start with request
						// code 2004.
						if (messageInfo.index == 10001) {
							Intent targetIntent = new Intent(MyFamyActivity.this, ChattingActivity.class);
			        		targetIntent.putExtra("GROUP_SN", messageInfo.count);
							targetIntent.putExtra("USN", messageInfo.level);
							targetIntent.putExtra("TYPE", "MEMBER");
			        		startActivityForResult(targetIntent, 2004);
			        		
	                	} else if (messageInfo.index == 18001 || messageInfo.index == 18002 || messageInfo.index == 50006) {
			        		Intent targetIntent = new Intent(MyFamyActivity.this, ChattingActivity.class);
			        		targetIntent.putExtra("GROUP_SN", messageInfo.count);
							targetIntent.putExtra("USN", 0);
							targetIntent.putExtra("TYPE", "GROUP");
			        		startActivityForResult(targetIntent, 2004);
			        		
	                	} else if (messageInfo.index == 50014) {
			        		// 50014 opens HomeActivity for the message's group and member and
			        		// finishes this screen.
			        		Intent targetIntent = new Intent(MyFamyActivity.this, HomeActivity.class);
			    			targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    			intent.putExtra("IS_GPER", false);
			    			targetIntent.putExtra("GROUP_SN", messageInfo.count);
			    			targetIntent.putExtra("USN", messageInfo.level);
			    			startActivity(targetIntent);
			    			finish();
			    			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			    			
	                	} else if (messageInfo.index == 30001) {
	                		Intent targetIntent = new Intent(MyFamyActivity.this, NotifyMessageActivity.class);
	                		targetIntent.putExtra("TYPE", "ALL");
	                		targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                		startActivityForResult(targetIntent, 2006);
			    			
	                	} else if (messageInfo.index == 51001 || messageInfo.index == 51002) {
			        		try {
								// For 51001 and 51002 the message title is JSON holding social_sn;
								// a parse failure is logged and nothing opens.
								JSONObject json = new JSONObject(messageInfo.title);
								int sn = json.getInt("social_sn");
				        		Intent targetIntent = new Intent(MyFamyActivity.this, SocialViewActivity.class);
				        		targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								targetIntent.putExtra("SOCIAL_SN", sn);
								targetIntent.putExtra("TYPE", "VIEW");
								targetIntent.putExtra("POSITION", 0);
								startActivity(targetIntent);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
			        		
	                	} else if (messageInfo.index == 50002) {
	                		// For 50002 with status C, the last location in info.place is parsed
	                		// and shown on the place screen; any other status opens the
	                		// notification list instead.
	                		if (status.equals("C")) {
	                			LocationPoint result = ServerApi.parseLastLocation(MyFamyActivity.this, messageInfo.place);
	                			
				        		Intent targetIntent = new Intent(MyFamyActivity.this, PlaceViewActivity.class);
				        		targetIntent.putExtra("GROUP_SN", messageInfo.count);
				        		targetIntent.putExtra("USN", messageInfo.level);
				        		targetIntent.putExtra("LOCATION_DATE", messageInfo.updateTime);
				        		targetIntent.putExtra("ACCURACY", messageInfo.accuracy);
								targetIntent.putExtra("LATITUDE", result.latitude);
								targetIntent.putExtra("LONGITUDE", result.longitude);
								targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        		startActivity(targetIntent);
				        		
	                		} else {
		                		Intent targetIntent = new Intent(MyFamyActivity.this, NotifyMessageActivity.class);
		                		targetIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                		targetIntent.putExtra("GROUP_SN", messageInfo.count);
		                		targetIntent.putExtra("USN", messageInfo.level);
		                		targetIntent.putExtra("TYPE", "ALL");
		    					startActivity(targetIntent);
	                		}
	                	}
	                }
                }

                // 배터리 점검
                ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
                // Collects GPER members at 10% battery or lower across all groups, each Usn once
                // even when the device sits in several groups; with A at 7% and B at 3% the alert
                // lists "- A (7%)" and "- B (3%)".
                String name = "";
                for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
                	for (int j = 0; j < ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.size(); j++) {
                		if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Type.equals("GPER")) {
                			if (ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Battery <= 10) {
								boolean flag = true;
								for (int k = 0; k < members.size(); k++) {
									if (members.get(k).Usn == ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Usn) {
										flag = false;
									}
								}
								if (flag) {
									members.add(ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j));
								}
                			}
                		}
                	}
                }
                
                for (int i = 0; i < members.size(); i++) {
    				name += "\n- " + members.get(i).Name + " (" + members.get(i).Battery + "%)";
				}
                
                String alert = getString(R.string.famy_string_0470) + "\n" + name;
                // The battery alert appears only when at least one member qualified.
                if (members.size() > 0) {
                	AlertDialog batteryDialog = new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(alert)
        			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        				}
	        		}).show();
                }
			}
		}
	}

	// Copies the user's location settings into preferences, starts both location services if
	// needed, drops geofences that no longer match a non-NORMAL member, and re-adds
	// auto-notify-location settings from the inventory. Nothing happens when the user info or the
	// family group is null.
	private void syncLocationSettings() {
		if (UserSession.getMyInfo(MyFamyActivity.this) != null && ServerApi.getFamilyGroup(MyFamyActivity.this) != null) {
        	FamyCommonUtil.setLocationOptionSchedule(MyFamyActivity.this);
			long interval = UserSession.getMyInfo(MyFamyActivity.this).LocationInterval;
			// LocationInterval is in minutes; 0 becomes 8,000 ms, otherwise 5 becomes 5 × 60 ×
			// 1000 = 300,000 ms.
			if (interval == 0) {
				interval = 8000;
			} else {
				interval = interval * 60 * 1000;
			}
        	boolean enable = UserSession.getMyInfo(MyFamyActivity.this).LocationEnable;
    		prefsEditor.putBoolean("SETTING_LOCATION_ENABLE", enable);
    		prefsEditor.putLong("SETTING_LOCATION_INTERVAL", interval);
    		prefsEditor.commit();
    		
    		// Each service is started only when isServiceRunning does not report it by its class
    		// name.
    		if (!FamyCommonUtil.isServiceRunning(MyFamyActivity.this, "com.vellario.android.famy.international.MyLocationService")) {
    			startService(new Intent(MyFamyActivity.this, MyLocationService.class));
            }
    		if (!FamyCommonUtil.isServiceRunning(MyFamyActivity.this, "com.vellario.android.famy.international.MyLocationUpdater")) {
    			startService(new Intent(MyFamyActivity.this, MyLocationUpdater.class));
            }
    		
    		// Geofences whose minor matches no non-NORMAL member Usn are removed. The cleanup runs
    		// only with at least one geofence and at least one such member; with members 11 and 12
    		// and geofences 11 and 13, only 13 is removed.
    		ArrayList<BeaconScanState> list = ServerApi.getGeofenceList(MyFamyActivity.this, 0);
    		ArrayList<Integer> usnList = new ArrayList<Integer>();
    		if (list != null && list.size() > 0) {
    			for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
    	        	for (int j = 0; j < ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.size(); j++) {
    	        		if (!ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Type.equals("NORMAL")) {
    	        			usnList.add(ServerApi.getFamilyGroup(MyFamyActivity.this).get(i).members.get(j).Usn);
    	        		}
    	        	}
    			}
    			
	    		if (usnList != null && usnList.size() > 0) {
	    			for (int i = 0; i < list.size(); i++) {
	    				int count = 0;
	    				for (int j = 0; j < usnList.size(); j++) {
		    				if (list.get(i).minor == usnList.get(j)) {
		    					count++;
		    				}
	    				}
	    				
	    				if (count == 0) {
	    					// Looks up the device by the geofence's minor to get the id and type
	    					// that removal needs.
	    					BleDeviceInfo info = ServerApi.getBleDeviceInfo(MyFamyActivity.this, list.get(i).minor);
	    					ServerApi.removeGeofenceInfo(MyFamyActivity.this, 0, info.id, info.type);
	    				}
					}
    			}
    		}
    		
    		// With a non-empty inventory, SETTING_NOTIFY_LOCATION is cleared first and rebuilt
    		// from it, so entries no longer in the inventory do not survive.
    		if (UserSession.getInventoryInfo(MyFamyActivity.this) != null && UserSession.getInventoryInfo(MyFamyActivity.this).size() > 0) {
    			SharedPreferences iprefs = getSharedPreferences("mypref", 0);
            	SharedPreferences.Editor editor = iprefs.edit();

    			editor.remove("SETTING_NOTIFY_LOCATION");
    			editor.commit();
    			
    			for (int i = 0; i < UserSession.getInventoryInfo(MyFamyActivity.this).size(); i++) {
    				// Qualifying items have address FUNC_AUTO_NOTIFY_LOCATION, textE "Y" and a
    				// member found by tusn and type; textA to textD must parse as integers for
    				// start, end, interval and weekday.
    				if (UserSession.getInventoryInfo(MyFamyActivity.this).get(i).address.equals("FUNC_AUTO_NOTIFY_LOCATION") && ServerApi.getMemberInfo(MyFamyActivity.this, true, UserSession.getInventoryInfo(MyFamyActivity.this).get(i).tusn, UserSession.getInventoryInfo(MyFamyActivity.this).get(i).type) != null
    							&& UserSession.getInventoryInfo(MyFamyActivity.this).get(i).textE.equals("Y")) {
    					StatusRecord setting = new StatusRecord();
    					setting.isEnable = true;
    					setting.groupSn = UserSession.getInventoryInfo(MyFamyActivity.this).get(i).tusn;
    					setting.usn = UserSession.getInventoryInfo(MyFamyActivity.this).get(i).type;
    					setting.startTime = Integer.parseInt(UserSession.getInventoryInfo(MyFamyActivity.this).get(i).textA);
    					setting.endTime = Integer.parseInt(UserSession.getInventoryInfo(MyFamyActivity.this).get(i).textB);
    					setting.interval = Integer.parseInt(UserSession.getInventoryInfo(MyFamyActivity.this).get(i).textC);
    					setting.weekday = Integer.parseInt(UserSession.getInventoryInfo(MyFamyActivity.this).get(i).textD);
    					ServerApi.setNotifyLocationSetting(MyFamyActivity.this, setting, "ADD");
    				}
    			}
    		}
		}
	}
	
	// Fills the profile header from the cached user info and wires the notice-list area and the
	// profile image. When online with no user info, it refreshes the session first.
	private void bindMyInfo() {
		LinearLayout layout_notice_act = (LinearLayout)findViewById(R.id.layout_notice_act);
		TextView text_name = (TextView)findViewById(R.id.text_name);
		TextView text_pincode = (TextView)findViewById(R.id.text_pincode);
		TextView text_status = (TextView)findViewById(R.id.text_status);
    	ImageView img_profile = (ImageView)findViewById(R.id.img_profile);
    	ImageView img_message = (ImageView)findViewById(R.id.img_message);
    	
		if (!FamyApplication.offline && UserSession.getMyInfo(MyFamyActivity.this) == null) {
			UserSession.RefreshSession(MyFamyActivity.this, "UPDATE");
		}
		
    	// A local marker file wins and clears any stored THUMBNAIL URL; without one, a stored
    	// THUMBNAIL is downloaded, and with neither the default icon for MarkerIndex and Type is
    	// used.
    	if (UserSession.getMyInfo(MyFamyActivity.this).ImgMarker != null && UserSession.getMyInfo(MyFamyActivity.this).ImgMarker.length() > 0) {
			img_profile.setImageURI(Uri.fromFile(new File(UserSession.getMyInfo(MyFamyActivity.this).ImgMarker)));
			SharedPreferences.Editor editor = prefs.edit();
        	editor.remove("THUMBNAIL");
			editor.commit();
		} else {
			if (prefs.getString("THUMBNAIL", "").equals("")) {
				img_profile.setImageResource(FamyCommonUtil.getManIcon(UserSession.getMyInfo(MyFamyActivity.this).MarkerIndex, UserSession.getMyInfo(MyFamyActivity.this).Type));
			} else {
				String url = prefs.getString("THUMBNAIL", "");
				// Downloads the thumbnail off the UI thread. A failed download leaves the
				// previous image.
				FamyCommonUtil.setImageFromUrl(this, img_profile, url);
			}
		}
    	
    	layout_notice_act.setClickable(true);
    	layout_notice_act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        		Intent targetIntent = new Intent(MyFamyActivity.this, NotifyMessageActivity.class);
        		targetIntent.putExtra("TYPE", "ALL");
				startActivity(targetIntent);
    		}
		});
    	
    	img_message.setImageResource(R.drawable.ico_alarm_notice_on);
		text_name.setText(UserSession.getMyInfo(MyFamyActivity.this).Name);
		text_pincode.setText(UserSession.getMyInfo(MyFamyActivity.this).PinCode);
		text_status.setText(UserSession.getMyInfo(MyFamyActivity.this).Profile);
		
		img_profile.setClickable(true);
		img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if (FamyApplication.offline) {
	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
	        		}).show();
	        		
				} else {
					Intent targetIntent = new Intent(MyFamyActivity.this, ImageViewActivity.class);
	    			// The image viewer opens only when the user has an image name; otherwise the
	    			// tap does nothing.
	    			if (UserSession.getMyInfo(MyFamyActivity.this).ImgName != null && UserSession.getMyInfo(MyFamyActivity.this).ImgName.length() > 0) {
	    				targetIntent.putExtra("Usn", UserSession.getMyInfo(MyFamyActivity.this).Usn);
	    				targetIntent.putExtra("Path", UserSession.getMyInfo(MyFamyActivity.this).Path);
	    				targetIntent.putExtra("AttachName", UserSession.getMyInfo(MyFamyActivity.this).ImgName);
	    				startActivity(targetIntent);
	    			}
				}
            }
        });
	}
	
	// Builds the one-line notice ticker from the login popup list plus an SOS news entry, picks a
	// starting entry and starts rotation when there is more than one.
	private void setupNotice() {
		// Cancels any rotation from an earlier call so two loops do not run at once.
		noticeHandler.removeCallbacksAndMessages(null);
		final LinearLayout layout_notice = (LinearLayout)findViewById(R.id.layout_notice);
		final TextView text_notice = (TextView)findViewById(R.id.text_notice);
		
        // The SOS news entry is added to the popup list before the null check, so a null list with
        // socialCount above 0 is replaced by an empty one first.
        loginPopups = ServerApi.getLoginPopupList(MyFamyActivity.this);
        if (ServerApi.getNewsInfo(MyFamyActivity.this).socialCount > 0) {
        	if (loginPopups == null) {
        		loginPopups = new ArrayList<NoticeItem>();
        	}
        	NoticeItem member = new NoticeItem();
        	member.subject = getString(R.string.famy_string_0297);
        	// linkUrl "social_sos" does not start with http, so the click handler passes it to
        	// goTarget.
        	member.linkUrl = "social_sos";
        	loginPopups.add(member);
        }
        // A null or empty list hides the ticker and wires nothing else.
        if (loginPopups == null || loginPopups.size() == 0) {
        	layout_notice.setVisibility(View.GONE);

        } else {
        	if (loginPopups.size() == 0 || loginPopups.size() == 1) {
    			noticeIndex = 0;
    		} else {
    			Random random = new Random();
    			// nextInt(size - 1) returns 0 through size - 2; with 4 entries the start index is
    			// 0, 1 or 2.
    			noticeIndex = random.nextInt(loginPopups.size() - 1);
    		}

        	text_notice.setText(loginPopups.get(noticeIndex).subject);

        	layout_notice.setClickable(true);
			layout_notice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FamyApplication.offline) {
		        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
						.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
		        		}).show();
		        		
					} else {
			    		String title = getString(R.string.NoticeActivity_0);
			    		String url = "";
						// An empty, null or literal "null" linkUrl falls back to the notice page
						// built from noticeId.
						if (loginPopups.get(noticeIndex).linkUrl != null && !loginPopups.get(noticeIndex).linkUrl.equals("") && !loginPopups.get(noticeIndex).linkUrl.equals("null")) {
			    			url = loginPopups.get(noticeIndex).linkUrl;
			    		} else {
			    			url = AppConfig2.apiUrl + "/notice_view.php?notice_id=" + loginPopups.get(noticeIndex).noticeId;
			    		}
			    		
			    		if (url != null && !url.equals("")) {
			    			// URLs beginning with http open in the in-app notice viewer; anything
			    			// else is treated as an in-app target.
			    			if (url.substring(0, 4).equals("http")) {
				    			Intent targetIntent = new Intent(MyFamyActivity.this, NoticeViewActivity.class);
				    			targetIntent.putExtra("TITLE", title);
				    			targetIntent.putExtra("URL", url);
				    			targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    			startActivity(targetIntent);
			    			} else {
			    				FamyCommonUtil.goTarget(MyFamyActivity.this, url);
			    			}
			    		}
					}
				}
			});
			
        	// Rotation starts only with two or more entries; a single entry stays fixed.
        	if (loginPopups.size() > 1) {
        		rotateNotice();
        	}
        }
	}

	// Advances the notice every 10 seconds, wrapping to 0, and reschedules itself forever. Each
	// call to setupNotice cancels the earlier loop, and onDestroy cancels the loop.
	private void rotateNotice() {
		noticeHandler.postDelayed(new Runnable() {
		    public void run() {
		    	noticeIndex++;
				// Reads loginPopups at run time, so a list replaced by a later setupNotice is the
				// one indexed.
				if (noticeIndex >= loginPopups.size()) {
					noticeIndex = 0;
				}
				TextView text_notice = (TextView)findViewById(R.id.text_notice);
				text_notice.setText(loginPopups.get(noticeIndex).subject);
	        	
				rotateNotice();
		    }
		}, 10000);
	}
	
	// Resets both ad flags before creating a new interstitial, so a tap before the new ad reports
	// loaded navigates directly instead of waiting on an ad.
	private void loadAds() {
		adPending = false;
		adLoaded = false;
		
		// 배너 광고 생성
    	LinearLayout adLayout = (LinearLayout)findViewById(R.id.AdViewBanner);
		FamyCommonUtil.showBannerAd(activity, MyFamyActivity.this, adLayout, 0);
        
        // 전면 광고 생성
        interstitialAd = FamyCommonUtil.createInterstitialAd(activity, MyFamyActivity.this, 0, adListener);
	}

    boolean adPending = false;
    // Set by adListener when the interstitial finishes loading; the list taps show the ad only
    // while it is true.
    boolean adLoaded = false;
	InterstitialAd interstitialAd = null;
    
    // Listener for the interstitial built in loadAds; onAdClosed completes the navigation the list
    // tap deferred.
    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        	adLoaded = true;
        }
 
        @Override
        public void onAdFailedToLoad(int errorCode) {
        	adLoaded = false;
        }

        @Override
        public void onAdClosed() {
        	// For a deferred tap this repeats the direct hand-off, with IS_GPER and
        	// SHOW_INTERSTITIAL both false in the HomeActivity extras, and it writes neither
        	// IS_GPER nor POSITION to preferences.
        	if (adTarget.equals("MAIN")) {
        		if (!adFromGper) {
        			groupSn = groupAdapter.getItem(selectedIndex).usn;
        		}
                if (isStart) {
                	Intent intent = getIntent();
        			intent.setClass(MyFamyActivity.this, HomeActivity.class);
        			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.putExtra("IS_GPER", false);
        			intent.putExtra("GROUP_SN", groupSn);
        			intent.putExtra("SHOW_INTERSTITIAL", false);
        			startActivity(intent);
        		} else {
					PlaceInfo messageInfo = new PlaceInfo();
					messageInfo.index = 30012;
					messageInfo.count = groupSn;
					FamyCommonUtil.sendMessageInfo(MyFamyActivity.this, messageInfo);
        		}
    			finish();
    			overridePendingTransition(R.anim.leftin, R.anim.leftout);
        		
        	} else {
                FamyCommonUtil.sendProtectLocationMessage(MyFamyActivity.this);
        	}
        }
    };
    
    // True if any member of any family group has type GPER. False if the family group list is
    // null.
    boolean hasGperMember() {
    	// The break leaves only the inner loop; later groups are still scanned but cannot clear
    	// the flag.
    	boolean hasGper = false;
		final ArrayList<GroupInfo> list = ServerApi.getFamilyGroup(MyFamyActivity.this);
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).members.size(); j++) {
				if (list.get(i).members.get(j).Type.equals("GPER")) {
					hasGper = true;
					break;
				}
			}
		}
		
		return hasGper;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Re-runs sign-in, the group fetch and the whole initMain only when the usn is missing or the
    // group list is null or empty; otherwise the screen keeps its current lists until
    // messageReceiver refreshes them.
    @Override
    public void onResume() {
        super.onResume();

        // Clears the long-press guard so GPER taps work again after returning from member
        // settings.
        itemLongPressed = false;
        if (UserSession.getUsn(MyFamyActivity.this) <= 0 || ServerApi.getFamilyGroup(MyFamyActivity.this) == null || ServerApi.getFamilyGroup(MyFamyActivity.this).size() == 0) {
			UserSession.LoginProcess(MyFamyActivity.this, false);
			ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
			initMain();
        }
    }
    
    // A back press shows a confirm dialog and consumes the key; Yes cancels pending push
    // registration and sends the protect-location message, No just closes the dialog.
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.MainActivity_53)).setMessage(getString(R.string.MainActivity_54))
			.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			    	if (gcmTask != null) {
			    		gcmTask.cancel(true);
			    	}

                    FamyCommonUtil.sendProtectLocationMessage(MyFamyActivity.this);
				}
    		}).setNegativeButton(getString(R.string.Common_No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
    		}).show();
    		return (true);
    	}
    	return super.dispatchKeyEvent(event);
    }

    // Sets up the window and layout, runs initMain, then starts the permission chain.
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FamyCommonUtil.setStrictMode();
		
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_famy);
        
        initMain();

		// Asks for one missing permission at a time in the order fine location, coarse location,
		// storage, SMS; onRequestPermissionsResult carries the chain on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
       			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100006);
        		
        	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
       			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100002);
        		
        	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
       			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100003);
     		
        	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.READ_SMS)  != PackageManager.PERMISSION_GRANTED) {
       			requestPermissions(new String[]{Manifest.permission.READ_SMS}, 100005);
        	}
		}
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
    public void onStop() {
		super.onStop();
	}
    
    // Releases what this activity started: push task, ticker loop, progress dialog and receiver.
    // unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
    // as happens when initMain found no usn.
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	if (gcmTask != null) {
    		gcmTask.cancel(true);
    	}
    	noticeHandler.removeCallbacksAndMessages(null);
    	if (progressDialog != null) {
        	progressDialog.dismiss();
        }
    	if (messageReceiver != null) {
        	try {
        		unregisterReceiver(messageReceiver);
        	} catch (IllegalArgumentException e) {
        	}
		}
    }

	// Continues the one-at-a-time chain: fine (100006) leads to storage (100003), storage to SMS
	// (100005), SMS to coarse (100002) and coarse back to fine, each step asking only while that
	// permission is still missing. A denial shows an alert whose Yes button kills the process. An
	// empty result restarts the chain from the first missing permission.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Build.VERSION.SDK_INT >= 23) {
	        if (grantResults.length > 0) {
       			switch (requestCode) {
					case 100002 :
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
				       			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100006);
							}
						} else {
			        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
							.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid() );
									finish();
								}
			        		}).show();
						}
						break;
					case 100003 :
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.READ_SMS)  != PackageManager.PERMISSION_GRANTED) {
				       			requestPermissions(new String[]{Manifest.permission.READ_SMS}, 100005);
							}
						} else {
			        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
							.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid() );
									finish();
								}
			        		}).show();
						}
						break;
					case 100004 :
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.READ_SMS)  != PackageManager.PERMISSION_GRANTED) {
				       			requestPermissions(new String[]{Manifest.permission.READ_SMS}, 100005);
							}
						} else {
			        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
							.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid() );
									finish();
								}
			        		}).show();
						}
						break;
					case 100005 :
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
				       			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100002);
							}
						} else {
			        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
							.setPositiveButton("" + getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid() );
									finish();
								}
			        		}).show();
						}
						break;
					case 100006 :
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
				       			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100003);
							}
						} else {
			        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0472))
							.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									android.os.Process.killProcess(android.os.Process.myPid() );
									finish();
								}
			        		}).show();
						}
						break;
        		}
        	} else {
        		if (Build.VERSION.SDK_INT >= 23) {
    	        	if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
           			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100006);
            		
            	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)  != PackageManager.PERMISSION_GRANTED) {
           			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100002);
            		
            	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
           			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100003);
         		
            	} else if (ContextCompat.checkSelfPermission(MyFamyActivity.this, Manifest.permission.READ_SMS)  != PackageManager.PERMISSION_GRANTED) {
           			requestPermissions(new String[]{Manifest.permission.READ_SMS}, 100005);
        		}
        	}
		}
		}
	}
	
	// Builds the GPER tab from the given groups, or from the cached family group when list is
	// null, keeping each GPER Usn once. getDeviceListInfo supplies the rows for the new adapter,
	// and the same rows go to the stop alert.
	public void setGperList(ArrayList<GroupInfo> list) {
		ArrayList<MemberInfo> gperList = new ArrayList<MemberInfo>();
		if (list == null) {
			list = new ArrayList<GroupInfo>();
			
			if (ServerApi.getFamilyGroup(MyFamyActivity.this) != null) {
				for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
					list.add(ServerApi.getFamilyGroup(MyFamyActivity.this).get(i));
				}
			}
		}
		
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.get(i).members.size(); j++) {
					if (list.get(i).members.get(j).Type.equals("GPER")) {
						boolean flag = true;
						for (int k = 0; k < gperList.size(); k++) {
							// Linear duplicate scan; a device shared by two groups appears once,
							// taken from the first group that lists it.
							if (list.get(i).members.get(j).Usn == gperList.get(k).Usn) {
								flag = false;
							}
						}
						if (flag) {
							gperList.add(list.get(i).members.get(j));
						}
					}
				}
			}
		}
		
		ArrayList<MemberInfo> infoList = ServerApi.getDeviceListInfo(MyFamyActivity.this, gperList);
		
		gperAdapter = new GperListAdapter(MyFamyActivity.this, R.layout.my_famy_list, infoList);
		gperListView.setAdapter(gperAdapter);
		
		PopupDialogs.displayGperStopAtMainAlert(MyFamyActivity.this, infoList);
	}
	
	// Rebuilds the group tab with a new adapter: pending request groups first, then the user's
	// family groups, then hands the same list object to setGperList. groupSn is passed to the
	// adapter at creation, so set it before calling.
	public void setGroupList() {
		if (ServerApi.getFamilyGroup(MyFamyActivity.this) == null) {
		    ServerApi.setMyFamilyGroup(MyFamyActivity.this, null, null);
		}
		
		ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
		
		groupAdapter = new GroupListAdapter(MyFamyActivity.this, R.layout.my_famy_list, groupSn, list);
		groupListView.setAdapter(groupAdapter);
		
		if (ServerApi.getRequestFamilyGroup(MyFamyActivity.this) != null) {
			for (int i = 0; i < ServerApi.getRequestFamilyGroup(MyFamyActivity.this).size(); i++) {
				groupAdapter.add(ServerApi.getRequestFamilyGroup(MyFamyActivity.this).get(i));
			}
		}
		if (ServerApi.getFamilyGroup(MyFamyActivity.this) != null) {
			for (int i = 0; i < ServerApi.getFamilyGroup(MyFamyActivity.this).size(); i++) {
				groupAdapter.add(ServerApi.getFamilyGroup(MyFamyActivity.this).get(i));
			}
		}
		
		// The create-group footer is added once, since the list view survives repeated calls.
		if (groupListView.getFooterViewsCount() == 0) {
			LinearLayout groupLayout = (LinearLayout)View.inflate(MyFamyActivity.this, R.layout.footer_group_create, null);
			groupListView.addFooterView(groupLayout);
		}
		
		setGperList(list);
	}
	
    // Opens the add-family popup when online and below MAX_FAMILY_SIZE; at the cap an alert shows
    // the limit, and a null family group does nothing.
    public void create_group (View view) {
		if (FamyApplication.offline) {
    		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0362))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
    		}).show();
    		
		} else {
			if (ServerApi.getFamilyGroup(MyFamyActivity.this) != null) {
				if (ServerApi.getFamilyGroup(MyFamyActivity.this).size() >= AppConfig2.SERVER_SETTINGS.MAX_FAMILY_SIZE) {
	        		new AlertDialog.Builder(MyFamyActivity.this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.item_shop_68, AppConfig2.SERVER_SETTINGS.MAX_FAMILY_SIZE))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
	        		}).show();
				} else {
					PopupDialogs.displayAddFamily(MyFamyActivity.this);
				}
			}
		}
	}

    // Registers the push token for the signed-in user on a background AsyncTask; an empty token or
    // missing user info skips it. gcmTask holds the task until it completes so the back dialog and
    // onDestroy can cancel it.
    public void setStartGcmRegister () {
    	String regId = new MyFirebaseInstanceIDService().getFcmToken();
    	if (regId.equals("") || UserSession.getMyInfo(MyFamyActivity.this) == null) {
    		// ignore
    	} else {
	    	final String finalRegId = regId;
	    	final Activity myActivity = this;
	    	
			gcmTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					GcmServerClient.registerGcm(myActivity, finalRegId, UserSession.getUsn(MyFamyActivity.this));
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
