/*
 * Shows a Bluetooth LE device's serial number, name, firmware version and battery level, and
 * offers a firmware update. onCreate reads the device's MAC address, serial number and type from
 * the launching intent. DeviceInfoTask then fetches device and firmware info from the server, and
 * only afterwards opens the GATT connection. Progress arrives as broadcast messages whose numeric
 * index picks a branch, and some branches answer with the next request after a delay: major/minor
 * after 1000 ms, then firmware version after 200 ms, then battery level after 200 ms. The battery
 * reply finally enables the update button. Views and device values are static fields that each
 * onCreate overwrites.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellario.android.keyco.dfu.DfuActivity;

@SuppressLint("NewApi")
public class BleDeviceSettings extends Activity {
	static BluetoothGattManager gattManager;
	static TextView statusText;
	static TextView firmwareButton;
	static TextView bleSnText;
	static TextView bleNameText;
	static TextView versionText;
	static TextView batteryText;
	/**
	 * Filled by DeviceInfoTask in the background; onPostExecute reads its name for the screen.
	 */
	static BleDeviceInfo bleInfo = null;
	/**
	 * Read by showVersion for the version comparison and by the update button for the download URL
	 * and version.
	 */
	static FirmwareInfo firmwareInfo;
	static String macAddress = "";
	static String instanceUuid = "";
	static int bleSerialNumber = 0;
	static String bleType = "";
	/**
	 * Stays 0 until a battery reply arrives, so an update tap before that always shows the
	 * low-battery alert (0 < 40).
	 */
	static int batteryLevel = 0;
	/**
	 * Set true on index 60002 and false on 60003.
	 */
	static boolean updateInProgress = false;
	DeviceInfoTask infoLoader;
	ProgressDialog progressDialog;
	
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			// The message payload is turned into a PlaceInfo: its index chooses the branch below
			// and its title carries the value for that branch.
			String message = intent.getExtras().getString("message");
			PlaceInfo info = ServerApi.getMessageInfo(BleDeviceSettings.this, message);
			
			if (info.index == 50019) {
				finish();
			} else if (info.index == 60001) {
				statusText.setText(getString(R.string.famy_string_0476));
			} else if (info.index == 60002) {
				statusText.setText(getString(R.string.famy_string_0477));
				updateInProgress = true;
			} else if (info.index == 60003) {
				setFirmwareButtonEnabled(false);
				statusText.setText(getString(R.string.famy_string_0478));
				updateInProgress = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else if (info.index == 60004) {
				FamyCommonUtil.setLog("BleDeviceSettings mHandleMessageReceiver -> MSG_GATT_SERVICES_DISCOVERED : " + info.title);
				statusText.setText(getString(R.string.famy_string_0482));
				
				// The receiver runs on the main thread, so this Handler posts the delayed request
				// to the main looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FamyCommonUtil.setLog("BleDeviceSettings mHandleMessageReceiver -> mManageGattService.sendGetMajorMinor() : " + info.title);
						gattManager.requestMajorMinor();
					}
				}, 1000);
			} else if (info.index == 60005 ||
					info.index == 60006) {
				// no display change for these states
			} else if (info.index == 50018) {
				// no display change for this state
			} else if (info.index == 0) {
				setFirmwareButtonEnabled(true);
			} else if (info.index == 17) {
				statusText.setText(getString(R.string.famy_string_0483));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gattManager.requestFirmwareVersion();
					}
				}, 200);
			} else if (info.index == 26) {
				// For this index the title holds the firmware version as slash-separated numbers,
				// which showVersion parses.
				showVersion(info.title);
				statusText.setText(getString(R.string.famy_string_0484));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gattManager.readBatteryLevel();
					}
				}, 200);
			} else if (info.index == 70006) {
				// For this index the title holds the battery percentage as integer text.
				setBatteryLevel(info.title);
				statusText.setText(getString(R.string.famy_string_0043));
				setFirmwareButtonEnabled(true);
			}
        }
    };
	
	private void setBatteryLevel(String level) {
		// For example, "85" shows "85%" and stores 85, which the update button compares with 40;
		// non-numeric text makes parseInt throw.
		batteryText.setText(level + "%");
		batteryLevel = Integer.parseInt(level);
	}
	
	private void setFirmwareButtonEnabled(boolean enabled) {
		if (enabled) {
			firmwareButton.setEnabled(true);
			firmwareButton.setBackgroundResource(R.drawable.button_round_green);
		} else {
			firmwareButton.setEnabled(false);
			firmwareButton.setBackgroundResource(R.drawable.button_round_gray);
		}
	}
	
	/**
	 * Example: "1/2/3" shows "1.2.3" and packs to 1*65536 + 2*256 + 3 = 66051, which is compared
	 * with the server's versionCode.
	 */
	private void showVersion(String version) {
		int[] v = parseVersion(version);
		int ver = v[0] * 256 * 256 + v[1] * 256 + v[2];
		String stringVer = v[0]+"."+v[1]+"."+v[2];
		versionText.setText(stringVer);
		
		if (ver < firmwareInfo.versionCode) {
			firmwareButton.setVisibility(View.VISIBLE);
		} else {
			firmwareButton.setVisibility(View.GONE);
		}
		
		firmwareButton.setVisibility(View.VISIBLE);	// 항상 나타나도록
	}
	
	/**
	 * Splits on "/" and parses each part; showVersion needs at least three parts, and any
	 * non-numeric part throws NumberFormatException.
	 */
	private int[] parseVersion(String ver) {
        String[] vs = ver.split("\\/");
        int[] intVers = new int[vs.length];
		
        for (int i = 0; i < vs.length; i++) {
            intVers[i] = Integer.parseInt(vs[i]);
        }
        return intVers;
	}
	
	private class DeviceInfoTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Both lookups block off the main thread; connect is reached only after they return,
			// so firmwareInfo is assigned before the connection is opened.
			bleInfo = ServerApi.getBleDeviceInfo(BleDeviceSettings.this, bleSerialNumber, bleType);
			firmwareInfo = ServerApi.getFirmwareInfo(BleDeviceSettings.this, bleSerialNumber, bleType);
			// A screen closed during the lookups connects no more.
			if (!isCancelled()) gattManager.connect(macAddress);
			return null;
        }
		
		@Override
	    protected void onPostExecute(String[] result) {
			FamyCommonUtil.setLog("BleInfo : " + bleInfo.id + "/" + bleInfo.type + "/" + bleInfo.name);
			// Runs on the main thread once the lookups finish, copying the serial number into
			// BluetoothGattManager's static counter and onto the screen.
			BluetoothGattManager.counter = bleSerialNumber;
			bleSnText.setText("" + bleSerialNumber);
			bleNameText.setText(bleInfo.name);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    FamyCommonUtil.setStrictMode();
	    setWindowLayout();
		
	    Intent intent = getIntent();
	    // Missing extras leave macAddress and bleType null and bleSerialNumber 0.
	    macAddress = intent.getStringExtra("MAC_ADDRESS");
	    bleSerialNumber = intent.getIntExtra("BLE_SN", 0);
	    bleType = intent.getStringExtra("BLE_TYPE");
	    
	    gattManager = new BluetoothGattManager(this);
	    
		setContentView(R.layout.ble_device_settings);
		// Passing a permission string means only broadcasts from senders holding that permission
		// are delivered to messageReceiver.
		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		
		statusText = (TextView)findViewById(R.id.text_connection_status);
		firmwareButton = (TextView)findViewById(R.id.button_firmware_update);
		bleSnText = (TextView)findViewById(R.id.text_ble_sn);
		versionText = (TextView)findViewById(R.id.text_version);
		batteryText = (TextView)findViewById(R.id.text_battery);
		bleNameText = (TextView)findViewById(R.id.edit_ble_name);
		
		statusText.setText(getString(R.string.famy_string_0476));
		// The button stays disabled until index 0 or the battery reply (70006) enables it.
		setFirmwareButtonEnabled(false);
		
		infoLoader = new DeviceInfoTask();
		// From API 11 on, executeOnExecutor runs the task on the parallel pool instead of the
		// default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			infoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			infoLoader.execute();
		}
		
		TextView btnBack = (TextView)findViewById(R.id.btn_back);
		btnBack.setClickable(true);
		btnBack.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	finish();
		    }
	    });
		
		firmwareButton.setClickable(true);
		firmwareButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	// Below 40 percent only an alert is shown; its OK button just closes the dialog.
		    	if (batteryLevel < 40) {
					new AlertDialog.Builder(BleDeviceSettings.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0481))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
		    	} else {
		    		// The device is asked to enter DFU mode before DfuActivity receives the MAC
		    		// address and the firmware download URL and version.
		    		gattManager.requestDfuMode();
		    		Intent intent = new Intent(BleDeviceSettings.this, DfuActivity.class);
				    intent.putExtra("MAC_ADDRESS", macAddress);
				    intent.putExtra("BLE_SN", bleSerialNumber);
				    intent.putExtra("BLE_TYPE", bleType);
				    intent.putExtra("FIRMWARE_URL", firmwareInfo.downloadUrl);
				    intent.putExtra("FIRMWARE_VERSION", firmwareInfo.version);
				    startActivity(intent);
		    	}
		    }
	    });
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // cancel(true) interrupts the background lookups, and the isCancelled check keeps a closed
	    // screen from connecting.
	    infoLoader.cancel(true);
	    
	    // The receiver is unregistered and GATT disconnected only when checkDeviceApi18 returns
	    // true.
	    if (FamyCommonUtil.checkDeviceApi18(this)) {
	    	unregisterReceiver(messageReceiver);
	        gattManager.disconnect();
	    }
	}
	
	private void setWindowLayout() {
		Window window = getWindow();
		// requestFeature must come before setContentView or Android throws, which is why onCreate
		// calls this method first.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
}
