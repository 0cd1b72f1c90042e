/*
 * Walks the user through a wizard with steps 2, 3 and 4. The last step scans for nearby BLE
 * devices of type "GPER" and hands the chosen one to BleDeviceSettings. Scan results do not come
 * back directly: MyLocationService is started, and each beacon arrives as a DISPLAY_MESSAGE
 * broadcast that messageReceiver merges into the list behind deviceAdapter. Meanwhile ScanTask
 * waits ten seconds, then repeats the wait if nothing was found, opens settings at once for a
 * single device, or sorts several devices for the user to pick with the next button. The static
 * fields selectedIndex, hasSelection and scanning carry state between the receiver, the task and
 * the touch handlers.
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "SimpleDateFormat" })
public class BleDeviceFirmware extends Activity
{
	// Static, so the list view, its data and its adapter are shared by every instance of this
	// activity; initLayout replaces all three.
	static ListView deviceList;
	static ArrayList<BleDeviceInfo> devices = new ArrayList<BleDeviceInfo>();
	static DeviceInviteAdapter deviceAdapter;
	private LinearLayout footerView;
	private FrameLayout step2Layout;
	private FrameLayout step3Layout;
	private FrameLayout step4Layout;
	ScanTask scanTask;

	// Position in deviceAdapter that is read when a device is launched; startScan and each launch
	// reset it to 0, which is what makes the single-device case in showResult pick item 0.
	static int selectedIndex = 0;
	static int pendingCount = 0;
	static int retryCount = 0;
	// Set true by messageReceiver as soon as any GPER beacon is accepted, and checked by the next
	// button on step 4 before it opens settings.
	static boolean hasSelection = false;
	// While true, messageReceiver merges incoming beacons into the list; startScan sets it, and
	// showResult clears it only when two or more devices were found.
	static boolean scanning = false;
	static boolean isForeground = true;
	// Serial, type and MAC of the device last handed to BleDeviceSettings as the BLE_SN, BLE_TYPE
	// and MAC_ADDRESS extras.
	int deviceSn;
	String deviceType;
	String macAddress;

	private int currentStep = 1; // 화면 단계

	// Shows only the layout for the given step and makes both buttons visible again. Step 2 hides
	// the previous button because it is the first screen, and step 4 starts a fresh scan plus a
	// new timed ScanTask. Any other value leaves all three layouts hidden.
	private void setStep(int step)
	{
		currentStep = step;

		// Cancelling first stops a ten-second wait started on step 4 from acting on its result
		// after the user has moved to another step; cancel(true) also interrupts the sleep.
		if(scanTask != null)
			scanTask.cancel(true);

		// 전체 레이어 hide
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		// 버튼 공통 처리
		ImageView btnPrev = (ImageView)findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView)findViewById(R.id.btn_next);
		
		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		
		// step별 개별 처리
		if(step == 2)
		{
			step2Layout.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.GONE);
		}
		else if(step == 3)
			step3Layout.setVisibility(View.VISIBLE);
		else if(step == 4)
		{
			step4Layout.setVisibility(View.VISIBLE);
			// startScan must run before the task so that scanning is true and the list is empty
			// when broadcasts arrive and when the ten seconds run out.
			startScan();

			scanTask = new ScanTask();
			scanTask.execute();
		}
	}
	
    @SuppressLint("SimpleDateFormat")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        FamyCommonUtil.setStrictMode();
        
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getIntent();
        setContentView(R.layout.ble_device_firmware);

    	// Devices failing the check get a dialog that only finishes the activity, so initLayout
    	// never runs and no receiver is registered.
    	if(!FamyCommonUtil.checkDeviceApi18(this))
    	{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.famy_string_0002))
			.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.show();
    	}
    	else
    	{
    		// From API 23 the two runtime permissions are asked for one at a time, location first;
    		// initLayout runs only once both are held, either here or in
    		// onRequestPermissionsResult.
    		if (Build.VERSION.SDK_INT >= 23)
    		{
    			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
    			{
    				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
    			}
    			else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    			{
    				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10002);
    			}
				else
					initLayout();    			
    		}
    		else
    			initLayout();
    	}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			switch (requestCode) 
			{
			// The storage request below reuses code 10001, so its answer returns to this same
			// branch. For example: location granted, then storage requested as 10001, then storage
			// granted; the check now finds storage held and initLayout runs.
			case 10001:
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		    			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
					else
						initLayout();
				}
				else
				{
					// Denying either permission leaves only a dialog whose button kills the whole
					// process.
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0084))
					.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							android.os.Process.killProcess(android.os.Process.myPid());
							finish();
						}
					})
					.show();
				}
				break;
				
			// Reached when onCreate asked for storage first because location was already held;
			// location is checked again before initLayout.
			case 10002:
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		    			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
					else
						initLayout();
				}
				else
				{
					new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0084))
					.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							android.os.Process.killProcess(android.os.Process.myPid());
							finish();
						}
					})
					.show();
				}
				break;
			}
		}
	}
	
	// Registers the receiver, binds the views, builds a new devices list and adapter, opens step 2
	// and wires both buttons. onDestroy treats a non-null step2Layout as proof that this ran.
	private void initLayout()
	{
		// Passing a broadcast permission means only senders that hold the app's C2D_MESSAGE
		// permission can deliver to messageReceiver.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		BeaconManager.isScanLogEnabled = true;

		ImageView btnPrev = (ImageView)findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView)findViewById(R.id.btn_next);

		// 장치 검색단계
		deviceList = (ListView)findViewById(R.id.device_list);
		step2Layout = (FrameLayout)findViewById(R.id.layout_step_2);
		step3Layout = (FrameLayout)findViewById(R.id.layout_step_3);
		step4Layout = (FrameLayout)findViewById(R.id.layout_step_4);

		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		hasSelection = false;

		devices = new ArrayList<BleDeviceInfo>();
		deviceAdapter = new DeviceInviteAdapter(this, R.layout.gper_device_list, devices);
		deviceList.setAdapter(deviceAdapter);

		// The footer holds a spinner and text; startScan attaches it to the list, and showResult
		// hides it once several devices are listed.
		footerView = (LinearLayout)View.inflate(this, R.layout.more_list, null);
		deviceList.setDivider(null);
		deviceList.setScrollbarFadingEnabled(false);

		BeaconManager.isDebugLogEnabled = true;

		setStep(2);

		if(!FamyCommonUtil.checkDeviceApi18(this))
    	{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.famy_string_0119))
			.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.show();
    	}

		btnPrev.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true on ACTION_DOWN is what lets the view receive the matching
				// ACTION_UP; the down event only darkens the icon, and navigation happens on the
				// up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));

					// Previous moves back one step. Going back from step 4 cancels the pending
					// scan through setStep and shows the footer again.
					if(currentStep == 3)
					{
						setStep(2);
					}
					else if(currentStep == 4)
					{
						footerView.setVisibility(View.VISIBLE);
						setStep(3);
					}

					return true;
				}

				return false;
			}
		});
		
		btnNext.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));

					if(currentStep == 2)
					{
						setStep(3);
					}
					else if(currentStep == 3)
					{
						setStep(4);
					}
					else if(currentStep == 4)
					{
						// hasSelection becomes true once the receiver has accepted any GPER
						// device, so this opens settings for the item at selectedIndex; if nothing
						// was found, a dialog is shown instead.
						if(hasSelection)
						{
							BleDeviceInfo device = deviceAdapter.getItem(selectedIndex);
							
							deviceSn = device.id;
							deviceType = device.type;
							macAddress = device.address;
							
							// Clearing the selection and returning to step 2 means the wizard
							// starts over when the user comes back from the settings screen.
							hasSelection = false;
							selectedIndex = 0;

							footerView.setVisibility(View.VISIBLE);

							Intent gperSettings = new Intent(BleDeviceFirmware.this, BleDeviceSettings.class);
							gperSettings.putExtra("MAC_ADDRESS", macAddress);
							gperSettings.putExtra("BLE_SN", deviceSn);
							gperSettings.putExtra("BLE_TYPE", deviceType);
							startActivity(gperSettings);

							setStep(2);
						}
						else
						{
							new AlertDialog.Builder(BleDeviceFirmware.this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0409))
							.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{

								}
							})
							.show();
						}
					}

					return true;
				}

				return false;
			}
		});
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
	{
    	super.onSaveInstanceState(outState);
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(scanTask != null)
        	scanTask.cancel(true);

        // step2Layout is set only in initLayout, where the receiver is registered; unregistering a
        // receiver that was never registered would throw.
        if(FamyCommonUtil.checkDeviceApi18(this) && step2Layout != null)
        {
	        unregisterReceiver(messageReceiver);
	        
	        BeaconManager.isDebugLogEnabled = false;
        }
    }

    @Override
	public void onBackPressed()
	{
		finish();
	}
    
    // Gives the receiver a fixed ten-second window to collect broadcasts, then decides on the main
    // thread what to do with whatever the adapter holds. Its String[] result is always null and is
    // not used.
    private class ScanTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			return scanDevices(params);
		}

		// waits while devices are collected by the receiver
		protected String[] scanDevices(Void... params)
		{
			try
			{
				// An interrupt from cancel(true) ends the sleep early; AsyncTask then skips
				// onPostExecute for the cancelled task.
				Thread.sleep(10000L);
			}
			catch(InterruptedException e)
			{
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] value)
		{
			showResult(value);
		}

		protected void showResult(String[] value)
		{
			// Nothing found: another ten-second wait starts with scanning still true, and this
			// repeats until a device appears or setStep cancels the task.
			if(deviceAdapter.getCount() == 0)
			{
				scanTask = new ScanTask();
				scanTask.execute();
			}
			else if(deviceAdapter.getCount() == 1)
			{
				// startScan reset selectedIndex to 0, so this takes the only device and opens its
				// settings without asking the user.
				BleDeviceInfo device = deviceAdapter.getItem(selectedIndex);
				
				deviceSn = device.id;
				deviceType = device.type;
				macAddress = device.address;
				
				hasSelection = false;
				selectedIndex = 0;

				footerView.setVisibility(View.VISIBLE);

				Intent gperSettings = new Intent(BleDeviceFirmware.this, BleDeviceSettings.class);
				gperSettings.putExtra("MAC_ADDRESS", macAddress);
				gperSettings.putExtra("BLE_SN", deviceSn);
				gperSettings.putExtra("BLE_TYPE", deviceType);
				startActivity(gperSettings);

				setStep(2);
			}
			else
			{
				// 검색된 장치가 2개 이상인 경우
				footerView.setVisibility(View.GONE);
				scanning = false;
				Collections.sort(devices, serialComparator); // Ascending order sort
				deviceAdapter.notifyDataSetChanged();
				selectedIndex = 0;
			}
		}
	}

	// Each broadcast carries a message string that ServerApi turns into a PlaceInfo. Index 50019
	// closes this screen; any other message, while scanning is on, is read as beacon JSON from its
	// title.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        if("com.vellario.android.famy.international.DISPLAY_MESSAGE".equals(intent.getAction()))
	        {
	            Bundle bundle = intent.getExtras();
	            String message = bundle.getString("message");
	            PlaceInfo beaconInfo = ServerApi.getMessageInfo(BleDeviceFirmware.this, message);
	            if(beaconInfo.index == 50019)
	            {
	            	FamyCommonUtil.setToastMessage(BleDeviceFirmware.this, "지퍼 업데이터를 종료합니다.");
	            	finish();
	            }
	            else if(scanning)
	            {
	            	BleDeviceInfo beacon = FamyCommonUtil.parseBeaconJson(beaconInfo.title);
	            	// Only GPER beacons with an id above 1 are kept, and the id is the key used to
	            	// find an earlier entry for the same device.
	            	if(beacon.id > 1 && beacon.type.equals("GPER"))
	            	{
	            		hasSelection = true;
	            		
	            		// This local selectedIndex hides the static field, so matching a device
	            		// here does not change the selection used by the buttons.
	            		int selectedIndex = -1;
	            		for(int i = 0; i < deviceAdapter.getCount(); i++)
	            		{
	            			if(deviceAdapter.getItem(i).id == beacon.id)
	            			{
	            				selectedIndex = i;
	            				break;
	            			}
	            		}

	            		if(selectedIndex == -1)
	            		{
	            			// A new device starts with count 1. An existing one gets its latest
	            			// signal fields copied over and its count raised, so the third
	            			// broadcast from the same id leaves count at 3.
	            			beacon.count = 1;
	            			deviceAdapter.add(beacon);
							deviceAdapter.notifyDataSetChanged();
	            		}
	            		else
	            		{
	            			deviceAdapter.getItem(selectedIndex).firstBit = beacon.firstBit;
	            			deviceAdapter.getItem(selectedIndex).flags = beacon.flags;
	            			deviceAdapter.getItem(selectedIndex).distance = beacon.distance;
	            			deviceAdapter.getItem(selectedIndex).lastSeen = beacon.lastSeen;
	            			deviceAdapter.getItem(selectedIndex).rawRssi = beacon.rawRssi;
	            			deviceAdapter.getItem(selectedIndex).txPower = beacon.txPower;
	            			deviceAdapter.getItem(selectedIndex).count++;
	
	            			int count = deviceAdapter.getItem(selectedIndex).count;
	            			
	                		deviceAdapter.notifyDataSetChanged();
	                	}	
					}

					// Runs for every beacon parsed while scanning, including beacons rejected by
					// the type and id check.
					FamyCommonUtil.setLog("BLE INVITE => COUNT : " + beacon.count 
	                		+ " / TYPE : " + beacon.type 
	                		+ " / IS_SOS : " + beacon.firstBit
	                		+ " / BATTERY : " + beacon.flags
	                		+ " / TX_POWER : " + beacon.txPower
	                		+ " / RSSI : " + beacon.rawRssi
	                		+ " / SERIAL : " + beacon.id);
	            }
	        }
	    }
	};

	// Resets the selection and turns merging on, asks MyLocationService to start BLE updates,
	// empties the adapter, then shows the footer's searching text and spinner.
	private void startScan()
	{
		selectedIndex = 0;
		scanning = true;
		MyLocationService.startBleUpdate(this, true);
		deviceAdapter.clear();
		// The footer count check stops repeated visits to step 4 from attaching the same footer
		// twice.
		if(deviceList.getFooterViewsCount() == 0)
			deviceList.addFooterView(footerView);
		ProgressBar progress = (ProgressBar)footerView.findViewById(R.id.more_list_progress);
		TextView text = (TextView)footerView.findViewById(R.id.more_list_text);

		text.setText(getString(R.string.famy_string_0403));
		text.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
	}
	
	// Orders by distance, smallest first, so the nearest device lands at index 0; equal distances
	// compare as 0 and keep their order because Collections.sort is stable.
	private static final Comparator<BleDeviceInfo> serialComparator = new Comparator<BleDeviceInfo>()
	{
		@Override
		public int compare(BleDeviceInfo beacon1, BleDeviceInfo beacon2)
		{
			return (beacon1.distance == beacon2.distance ? 0 : (beacon1.distance < beacon2.distance ? -1 : 1));
		}
	};
}
