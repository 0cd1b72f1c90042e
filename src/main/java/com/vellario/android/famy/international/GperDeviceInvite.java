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
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * G-PER 추가: scans for G-PER trackers nearby, lets the user pick one and a group, and registers
 * it in that group (set_family_add_gper). The row adapter reads the selection from the statics.
 */
@SuppressLint("NewApi")
public class GperDeviceInvite extends Activity {

	static int selectedIndex = 0;
	static boolean scanning = false;
	static DeviceInviteAdapter adapter;

	int groupSn;
	GroupInfo currentGroup;
	ArrayList<BleDeviceInfo> devices = new ArrayList<BleDeviceInfo>();
	BleDeviceInfo selectedDevice;
	// 1: the tracker has no password yet, 2: its password must be given
	int passwordState = 1;

	TextView statusText;
	EditText nameInput;
	EditText passwordInput;
	EditText passwordConfirmInput;

	final Handler scanHandler = new Handler();

	private static final Comparator<BleDeviceInfo> distanceComparator = new Comparator<BleDeviceInfo>() {
		@Override
		public int compare(BleDeviceInfo b1, BleDeviceInfo b2) {
			return b1.distance == b2.distance ? 0 : b1.distance < b2.distance ? -1 : 1;
		}
	};

	// 스캔 결과(50018)를 목록에 반영한다
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getExtras().getString("message");
			PlaceInfo info = ServerApi.getMessageInfo(GperDeviceInvite.this, message);
			if (info == null || info.index != 50018 || !scanning) return;

			BleDeviceInfo beacon = FamyCommonUtil.parseBeaconJson(info.title);
			if (beacon == null || beacon.id <= 1 || !beacon.type.equals("GPER")) return;

			int index = -1;
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).id == beacon.id) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				beacon.count = 1;
				adapter.add(beacon);
			} else {
				BleDeviceInfo device = adapter.getItem(index);
				device.rawRssi = beacon.rawRssi;
				device.txPower = beacon.txPower;
				device.distance = beacon.distance;
				device.flags = beacon.flags;
				device.firstBit = beacon.firstBit;
				device.lastSeen = beacon.lastSeen;
				device.count++;
			}
			adapter.notifyDataSetChanged();
		}
	};

	// Scanning ends 5 seconds after the first tracker is seen; then a row can be picked.
	private final Runnable scanCheck = new Runnable() {
		@Override
		public void run() {
			if (adapter.getCount() == 0) {
				scanHandler.postDelayed(this, 5000);
				return;
			}
			scanning = false;
			Collections.sort(devices, distanceComparator);
			selectedIndex = 0;
			adapter.notifyDataSetChanged();
			statusText.setText(getString(R.string.gper_device_invite_select));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gper_device_invite);

		groupSn = getIntent().getIntExtra("GROUP_SN", 0);

		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0119))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			return;
		}

		registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
		BeaconManager.isScanLogEnabled = true;

		statusText = (TextView) findViewById(R.id.gper_invite_status);
		nameInput = (EditText) findViewById(R.id.gper_invite_name);
		passwordInput = (EditText) findViewById(R.id.gper_invite_password);
		passwordConfirmInput = (EditText) findViewById(R.id.gper_invite_password_confirm);

		// 그룹 선택
		Spinner groupSpinner = (Spinner) findViewById(R.id.gper_invite_group);
		ArrayList<GroupInfo> groups = ServerApi.getFamilyGroup(this);
		String[] groupNames = new String[groups.size()];
		for (int i = 0; i < groups.size(); i++) {
			groupNames[i] = groups.get(i).name;
		}
		ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNames);
		groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		if (groupSn > 0) {
			groupSpinner.setSelection(ServerApi.getGroupIndex(groupSn));
		}
		currentGroup = groupSn > 0 ? ServerApi.getGroupInfo(groupSn) : null;
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				groupSn = ServerApi.getGroupSn(position);
				currentGroup = ServerApi.getGroupInfo(groupSn);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ListView deviceList = (ListView) findViewById(R.id.gper_invite_list);
		devices = new ArrayList<BleDeviceInfo>();
		adapter = new DeviceInviteAdapter(this, R.layout.gper_device_list, devices);
		deviceList.setAdapter(adapter);

		LinearLayout closeButton = (LinearLayout) findViewById(R.id.btn_gper_invite_close);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView rescanButton = (TextView) findViewById(R.id.btn_gper_invite_rescan);
		rescanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startScan();
			}
		});

		TextView addButton = (TextView) findViewById(R.id.btn_gper_invite_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmAddDevice();
			}
		});

		startScan();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanHandler.removeCallbacks(scanCheck);
		if (FamyCommonUtil.checkDeviceApi18(this)) {
			unregisterReceiver(messageReceiver);
			BeaconManager.isScanLogEnabled = false;
		}
		scanning = false;
	}

	private void startScan() {
		scanHandler.removeCallbacks(scanCheck);
		selectedIndex = 0;
		scanning = true;
		adapter.clear();
		statusText.setText(getString(R.string.famy_string_0403));
		MyLocationService.startBleUpdate(this, true);
		scanHandler.postDelayed(scanCheck, 5000);
	}

	private void showAlert(String message) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(message)
				.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void confirmAddDevice() {
		if (scanning || adapter.getCount() == 0) {
			showAlert(getString(R.string.famy_string_0115));
			return;
		}
		if (currentGroup == null) {
			showAlert(getString(R.string.famy_string_0156));
			return;
		}

		final BleDeviceInfo device = adapter.getItem(selectedIndex);
		final String name = nameInput.getText().toString();
		final String password = passwordInput.getText().toString();
		String passwordConfirm = passwordConfirmInput.getText().toString();

		// A tracker already registered with a password needs that password; otherwise a new one
		// may be set.
		selectedDevice = ServerApi.getBleDeviceInfo(this, device.id, device.type);
		passwordState = (selectedDevice != null && selectedDevice.ownUsn > 0 && !selectedDevice.password.equals("")) ? 2 : 1;

		if (name.equals("")) {
			showAlert(getString(R.string.famy_string_0114));
			return;
		}
		if (passwordState == 2) {
			if (password.equals("")) {
				showAlert(getString(R.string.famy_string_0272));
				return;
			}
			if (!selectedDevice.password.trim().equals(Crypto.encrypt("tmvkzhtkeoqkr", password).trim())) {
				showAlert(getString(R.string.famy_string_0269));
				return;
			}
		} else if (!password.equals("")) {
			if (passwordConfirm.equals("")) {
				showAlert(getString(R.string.famy_string_0268));
				return;
			}
			if (!password.equals(passwordConfirm)) {
				showAlert(getString(R.string.famy_string_0269));
				return;
			}
		}

		new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert))
				.setMessage(getString(R.string.famy_string_0116, device.id, currentGroup.name))
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new AddGperTask(device, name, password).execute();
					}
				}).setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private class AddGperTask extends AsyncTask<Void, Void, ServerResponse> {
		final BleDeviceInfo device;
		final String name;
		final String password;
		ProgressDialog progressDialog;

		AddGperTask(BleDeviceInfo device, String name, String password) {
			this.device = device;
			this.name = name;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(GperDeviceInvite.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
		}

		@Override
		protected ServerResponse doInBackground(Void... params) {
			String encrypted = password.equals("") ? "" : Crypto.encrypt("tmvkzhtkeoqkr", password);
			return ServerApi.requestFamilyAddGper(GperDeviceInvite.this, passwordState, 0, currentGroup.usn, currentGroup.name,
					UserSession.getUsn(GperDeviceInvite.this), UserSession.getName(GperDeviceInvite.this),
					device.type, device.id, name, device.address, encrypted, null, null);
		}

		@Override
		protected void onPostExecute(ServerResponse result) {
			if (progressDialog != null) progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(GperDeviceInvite.this, getString(R.string.famy_string_0118, name, currentGroup.name));
				setResult(RESULT_OK);
				finish();
				return;
			}

			String message;
			if ("ALREADY_GROUP_MEMBER".equals(result.Code)) {
				message = getString(R.string.famy_string_0117);
			} else if ("EXCEED_MAX_MEMBER_COUNT".equals(result.Code)) {
				message = getString(R.string.famy_string_0079);
			} else if ("INVALID_PASSWORD".equals(result.Code)) {
				message = getString(R.string.famy_string_0269);
			} else if ("DUPLICATED_GROUP_MEMBER".equals(result.Code)) {
				message = getString(R.string.famy_string_0273);
			} else {
				message = getString(R.string.Common_Error_1);
			}
			showAlert(message);
		}
	}
}
