/*
 * Shows one BLE device's serial, name, firmware version and battery level. onCreate copies the
 * intent extras into static fields, creates a BluetoothGattManager and starts LoadDeviceTask,
 * which looks the device up on the server and connects. From then on the receiver drives the
 * exchange by message index: 60004 requests major/minor after one second, 17 requests the firmware
 * version, 26 compares that version with the server's and reads the battery, and 70006 shows the
 * battery and enables the button. The update button needs a battery of at least 60 before it asks
 * for DFU mode and opens DfuActivity.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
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
public class FirmUpSettings extends android.support.v7.app.AppCompatActivity {

	/**
	 * Written by LoadDeviceTask on a background thread and read in onLoaded on the UI thread.
	 */
	static BleDeviceInfo device = null;

	static String macAddress = "";
	static String bleName = "";
	static int bleSerial = 0;
	static String bleType = "";
	/**
	 * Stays 0 until a battery reading arrives, so until then the update button shows the
	 * low-battery alert.
	 */
	static int batteryLevel = 0;

	static TextView snText;
	static TextView nameText;
	static TextView versionText;
	static TextView batteryText;
	static TextView statusText;
	static TextView updateButton;

	/**
	 * Set by checkVersion from the server's answer; the update button reads its download URL and
	 * version.
	 */
	static FirmwareInfo deviceInfo;

	ProgressDialog progressDialog;
	BluetoothDevice bluetoothDevice;

	/**
	 * Static and replaced on each onCreate; the receiver, LoadDeviceTask and the update button all
	 * go through it.
	 */
	static BluetoothGattManager bleManager; // BLE GATT 매니저.

	LoadDeviceTask loadTask;

	static boolean firmwareReady = false;

	/**
	 * Relies on the filter registered in onCreate, so every message is decoded by
	 * ServerApi.getMessageInfo and dispatched on its index. Indexes 60005, 60006 and 50018 are
	 * accepted and ignored, as is any index not listed.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getExtras().getString("message");

			// 로컬 매니저에서 전달된 메시지 처리.
			final PlaceInfo messageInfo = ServerApi.getMessageInfo(FirmUpSettings.this, message);

			if (messageInfo.index == 50019) {
				finish();
				return;
			}

			if (messageInfo.index == 60001) {
				statusText.setText(getString(R.string.famy_string_0476));
			}
			else if (messageInfo.index == 60002) {
				statusText.setText(getString(R.string.famy_string_0477));
				firmwareReady = true;
			}
			else if (messageInfo.index == 60003) {
				setUpdateEnabled(false);
				statusText.setText(getString(R.string.famy_string_0478));
				firmwareReady = false;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			// 서비스 연결 확인.
			else if (messageInfo.index == 60004) {
				FamyCommonUtil.setLog("BleDeviceSettings mHandleMessageReceiver -> MSG_GATT_SERVICES_DISCOVERED : " + messageInfo.title);
				statusText.setText(getString(R.string.famy_string_0479));
				// onReceive runs on the main thread, so this Handler posts to the main looper, and
				// the major/minor request goes out one second after service discovery is reported.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						FamyCommonUtil.setLog("BleDeviceSettings mHandleMessageReceiver -> mManageGattService.sendGetMajorMinor() : "
								+ messageInfo.title);
						bleManager.requestMajorMinor();
					}
				}, 1000);
			}
			// 처리하지 않는 메시지.
			else if (messageInfo.index == 60005) {
			}
			else if (messageInfo.index == 60006) {
			}
			else if (messageInfo.index == 50018) {
			}
			else if (messageInfo.index == 0) {
				// Enables the update button, then picks the status text by comparing
				// bleManager.getAddress() with the action names; a value that matches none falls
				// to the generic text.
				setUpdateEnabled(true);
				if (bleManager.getAddress().equals("ACTION_BLE_SN_WRITE")) {
					// The serial is read back from BluetoothGattManager.counter, shown, and sent
					// to the server together with bleName.
					bleSerial = BluetoothGattManager.counter;
					snText.setText("" + bleSerial);
					statusText.setText("");

					ServerApi.setDeviceBleSn(FirmUpSettings.this, bleName, bleSerial);

				} else if (bleManager.getAddress().equals("ACTION_WRITE_HEARTBEAT_INTERVAL")) {
					statusText.setText(getString(R.string.famy_string_0480));
				} else if (bleManager.getAddress().equals("ACTION_WRITE_TIME_SCHEDULE")) {
					statusText.setText(getString(R.string.famy_string_0488));
				} else if (bleManager.getAddress().equals("ACTION_WRITE_NETWORK_NODE")) {
					statusText.setText(getString(R.string.famy_string_0489));
				} else if (bleManager.getAddress().equals("ACTION_WRITE_GYRO_OPTION")) {
					statusText.setText(getString(R.string.famy_string_0490));
				} else {
					statusText.setText(getString(R.string.famy_string_0477));
				}

			}
			else if (messageInfo.index == 17) {
				statusText.setText(getString(R.string.famy_string_0483));
				// Waits 200 ms before the next GATT request, as the battery read below does.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						bleManager.requestFirmwareVersion();
					}
				}, 200);

			}
			// Firmware 버전 정보 반환.
			else if (messageInfo.index == 26) {

				// Shows or hides the update button from the reported version before the battery is
				// read.
				checkVersion(messageInfo.title);

				statusText.setText(getString(R.string.famy_string_0491));

				// BLE Battery Level Request.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						bleManager.readBatteryLevel();
					}
				}, 200);

			}
			// Update Battery.
			else if (messageInfo.index == 70006) {

				// A non-numeric title makes Integer.parseInt throw here, before the button is
				// enabled.
				showBattery(messageInfo.title);

				statusText.setText(getString(R.string.famy_string_0477));

				setUpdateEnabled(true);
			}
		}
	};

	/**
	 * The server lookup and the connect call run in doInBackground, and onLoaded fills the views
	 * on the UI thread once both have returned.
	 */
	private class LoadDeviceTask extends AsyncTask<Void, Void, String[]> {

		protected String[] loadDevice(Void... params) {
			device = ServerApi.getBleDeviceInfo(FirmUpSettings.this, bleSerial, bleType);
			// BLE 접속 처리.
			if (macAddress != null) {
				bleManager.connect(macAddress);
			}
			return null;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return loadDevice(params);
		}

		protected void onLoaded(String[] result) {
			// The serial from the intent is copied into BluetoothGattManager.counter, where a serial
			// write result is read back from.
			BluetoothGattManager.counter = bleSerial;

			snText.setText("" + bleSerial);

			nameText.setText(device.name);
		}

		@Override
		protected void onPostExecute(final String[] result) {
			onLoaded(result);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		// 잠금 화면 위에서 화면을 켠 채로 표시합니다.
		Window window = getWindow();
		// requestFeature and the window flags are set before setContentView, which requestFeature
		// requires.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// 인텐트 정보 획득.
		Intent intent = getIntent();
		macAddress = intent.getStringExtra("MAC_ADDRESS");
		// An absent BLE_SN extra gives 0.
		bleSerial = intent.getIntExtra("BLE_SN", 0);
		bleType = intent.getStringExtra("BLE_TYPE");

		// BLE Service.
		bleManager = new BluetoothGattManager(this);

		setContentView(R.layout.firm_up_settings);

		IntentFilter messageFilter = new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, messageFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		}

		statusText = (TextView) this.findViewById(R.id.text_connection_status);
		updateButton = (TextView) this.findViewById(R.id.button_firmware_update);

		snText = (TextView) this.findViewById(R.id.text_ble_sn);
		versionText = (TextView) this.findViewById(R.id.text_version);
		batteryText = (TextView) this.findViewById(R.id.text_battery);
		nameText = (TextView) this.findViewById(R.id.edit_ble_name);

		// Starts with the update button disabled; message 0 or 70006 enables it.
		statusText.setText(getString(R.string.famy_string_0476));
		setUpdateEnabled(false);

		loadTask = new FirmUpSettings.LoadDeviceTask();

		// executeOnExecutor puts the task on the thread pool, so it is not queued behind other
		// AsyncTasks on the default serial executor that Android 3.0 and later use.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadTask.execute();
		}

		TextView btnClose = (TextView) this.findViewById(R.id.btn_back);

		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		updateButton.setClickable(true);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A level of 59 shows the alert with a no-op OK, while 60 or more continues.
				if (batteryLevel < 60) {
					new AlertDialog.Builder(FirmUpSettings.this).setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0481))
							.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
				} else {
					// The DFU request goes to the device first; DfuActivity then receives the
					// address, serial and type, plus the server's firmware URL and version.
					bleManager.requestDfuMode();
					bluetoothDevice = BeaconManager.getBleDevice();
					Intent intent = new Intent(FirmUpSettings.this, DfuActivity.class);
					intent.putExtra("MAC_ADDRESS", macAddress);
					intent.putExtra("BLE_SN", bleSerial);
					intent.putExtra("BLE_TYPE", bleType);
					intent.putExtra("FIRMWARE_URL", deviceInfo.downloadUrl);
					intent.putExtra("FIRMWARE_VERSION", deviceInfo.version);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering and disconnecting run only when checkDeviceApi18 passes, and any exception
		// is swallowed so destruction completes.
		try {

			// API 18 이상에서만 동작하도록 적용.
			if (FamyCommonUtil.checkDeviceApi18(this)) {
				unregisterReceiver(messageReceiver);

				// BLE 접속을 해제합니다.
				bleManager.disconnect();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The version parameter holds the battery text: for example "85" shows 85% and sets
	 * batteryLevel to 85.
	 */
	private void showBattery(String version) {
		batteryText.setText(version + "%");
		batteryLevel = Integer.parseInt(version);
	}

	/**
	 * Packs the three parts into one number, so "1/2/3" becomes 1*65536 + 2*256 + 3 = 66051 and is
	 * sent to the server as "1.2.3"; the update button shows only when this number is below the
	 * server's versionCode. The input needs at least three parts, and the packing keeps the order
	 * only while the second and third parts stay below 256.
	 */
	private void checkVersion(String version) {
		int[] ver = parseVersion(version);

		int currVer = (ver[0] * 256 * 256 + ver[1] * 256 + ver[2]);

		String perfect_version = ver[0] + "." + ver[1] + "." + ver[2];

		// Save API Result
		deviceInfo = ServerApi.getFirmwareInfoByVersion(this, bleSerial, bleType, perfect_version);

		versionText.setText(perfect_version);
		if (currVer < deviceInfo.versionCode) {
			// Activate Firmware Update Button.
			updateButton.setVisibility(View.VISIBLE);
		} else {
			// Deactivate Firmware Update Button.
			updateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles whether the update button accepts clicks; the background drawable is the same either
	 * way.
	 */
	private void setUpdateEnabled(boolean enable) {
		if (enable) {
			updateButton.setEnabled(true);
			updateButton.setBackgroundResource(R.drawable.button_round_green);
		} else {
			updateButton.setEnabled(false);
			updateButton.setBackgroundResource(R.drawable.button_round_green);
		}
	}

	/**
	 * Splits on '/' and parses every part, so "2/0/15" gives {2, 0, 15}; an empty or non-numeric
	 * part makes Integer.parseInt throw.
	 */
	private int[] parseVersion(String version) {
		String[] numbers = version.split("\\/");
		int[] result = new int[numbers.length];
		for (int i = 0; i < numbers.length; i++)
			result[i] = Integer.parseInt(numbers[i]);
		return result;
	}

}
