/*
 * Measures the signal level of one BLE device given by the USN and GROUP_SN extras. onCreate loads
 * the group, member and device data and registers a receiver that adds txPower and rawRssi into
 * sums for broadcasts matching the device's id and type. The Scan button resets the display and
 * count, starts BLE updates and starts a SignalPollTask. Every 3 seconds the task shows level 0 if
 * the device was not seen within 3000 ms, otherwise turns the sums into a level through
 * BeaconManager.getDataDistance and clears them, then reschedules itself.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

@SuppressLint("NewApi")
public class BleDeviceScan extends Activity {
	static int deviceUsn;
	static int groupSn;
	static GroupInfo groupInfo;
	static MemberInfo memberInfo;
	TextView messageText; 
	/**
	 * Both the receiver and the poll task's onPostExecute run on the main thread, so they never
	 * modify this object at the same time.
	 */
	BleDeviceInfo device;
	SignalPollTask pollTask;
	
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String message = intent.getExtras().getString("message");
			if (message != null) {
				
				// 메시지 처리
				PlaceInfo messageInfo = ServerApi.getMessageInfo(BleDeviceScan.this, message);
				BleDeviceInfo beacon = FamyCommonUtil.parseBeaconJson(messageInfo.title);
	
				
				// A broadcast counts only when both its id and its type match this device.
				if (device.id == beacon.id 
						&& device.type.equals(beacon.type)) {
					// 정보 업데이트
					if (beacon.rawRssi <= 0) {
						device.powerSum += beacon.txPower;
						device.rssiSum += beacon.rawRssi;
						device.count++;
					}
					device.lastSeen = new Date().getTime();
				}
			}
		}
	};
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// Both extras default to 0 when absent.
		deviceUsn = intent.getIntExtra("USN", 0);
		groupSn = intent.getIntExtra("GROUP_SN", 0);

		groupInfo = ServerApi.getGroupInfo(groupSn);
		memberInfo = ServerApi.getMemberInfo(this, true, groupSn, deviceUsn);
		device = ServerApi.getBleDeviceInfo(this, deviceUsn);
		
		// 화면 구성
		setContentView(R.layout.ble_device_scan);

	

		// API 18 지원 기기가 아닌 경우 종료
		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0130))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}
		// 초기화
		else {

			
			
			// 비콘 상태 변경 브로드 캐스트 리시버 등록
			registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
			
			// 로그 활성화
			BeaconManager.isRangeLogEnabled = true;

		
			
			
			
			
			// 위젯 생성

			messageText = (TextView) findViewById(R.id.txt_device_message);
			TextView titleText = (TextView) findViewById(R.id.txt_title);
			TextView scanBtn = (TextView) findViewById(R.id.btn_scan);
			TextView exitBtn = (TextView) findViewById(R.id.btn_cancel);

			titleText.setText(memberInfo.Name);
			scanBtn.setText(getString(R.string.famy_string_0122).replace("\n", " "));
			// The display starts at level 0 until a scan produces readings.
			showSignalLevel(0);

			// 스캔 버튼 처리
			scanBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignalLevel(0);
					
					LinearLayout scanView = (LinearLayout) findViewById(R.id.scan_progress);
					scanView.setVisibility(View.VISIBLE);
					messageText.setText("");
					// Zeroing the count starts a new sample window for the first poll.
					device.count = 0;
					MyLocationService.startBleUpdate(BleDeviceScan.this, true);

					// 비콘 업데이트 쓰레드 관리
					if (pollTask != null) {
						// The previous poll chain is cancelled so only one task reschedules
						// itself.
						pollTask.cancel(true);
					}
					pollTask = new SignalPollTask();
					pollTask.execute();
				}
			});

			// 취소 버튼 처리
			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			if (!FamyCommonUtil.checkDeviceApi18(this)) {
				scanBtn.setEnabled(false);
				messageText.setText(getString(R.string.famy_string_0130));
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 브로드 캐스트 리시버 제거
		if (FamyCommonUtil.checkDeviceApi18(this)) {
			unregisterReceiver(messageReceiver);

			BeaconManager.isRangeLogEnabled = false;
			if (pollTask != null) {
				// Cancelling stops the chain, because a cancelled AsyncTask skips onPostExecute.
				pollTask.cancel(true);
			}
		}
	}

	

	// 비콘 검색 쓰레드
	private class SignalPollTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// If the device was last seen 4000 ms ago, level 0 is shown and the sums are kept; a
			// sighting within 3000 ms turns the sums into a level and clears them for the next
			// window.
			if (new Date().getTime() - device.lastSeen > 3000) {
				showSignalLevel(0);
			} else {
				int level = BeaconManager.getDataDistance(device.powerSum, device.rssiSum, device.count);
				device.powerSum = 0;
				device.rssiSum = 0;
				device.count = 0;
				showSignalLevel(level);
			}
			
			// The task reschedules itself every 3 seconds until it is cancelled.
			pollTask = new SignalPollTask();
			pollTask.execute();
		}
	}

	
	private void showSignalLevel(int level) {
		ImageView signalIcon = (ImageView) findViewById(R.id.icon_signal);
		TextView signalText = (TextView) findViewById(R.id.more_list_text);
		// Levels 0 to 3 each have their own icon and text.
		if (level == 0) {
			signalIcon.setImageResource(R.drawable.ico_signal00);
			signalText.setText(getString(R.string.famy_string_0140));
		} else if (level == 1) {
			signalIcon.setImageResource(R.drawable.ico_signal01);
			signalText.setText(getString(R.string.famy_string_0141));
		} else if (level == 2) {
			signalIcon.setImageResource(R.drawable.ico_signal02);
			signalText.setText(getString(R.string.famy_string_0142));
		} else if (level == 3) {
			signalIcon.setImageResource(R.drawable.ico_signal03);
			signalText.setText(getString(R.string.famy_string_0143));
		} else {
			signalIcon.setImageResource(R.drawable.ico_signal00);
			signalText.setText(getString(R.string.famy_string_0140));
		}
	}
}
