/*
 * Lists the BLE devices of a chosen family group and keeps their signal data current from
 * broadcasts. onCreate reads GROUP_SN, fills the group spinner, creates the list adapter,
 * registers the receiver, starts BLE updates and starts a RefreshTask. Selecting a group calls
 * reloadDevices, which rebuilds the list from the group's non-NORMAL members. Each broadcast is
 * parsed into a BleDeviceInfo and its signal fields are copied onto the list item with the same
 * id. Every 5 seconds RefreshTask resets devices not seen lately, checks the geofence devices for
 * an entry or exit, then schedules itself again; the static fields hold the state these paths
 * share.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

@SuppressLint("NewApi")
public class BleDeviceMonitor extends Activity {
	/**
	 * Starts as the GROUP_SN extra, which is 0 when the extra is absent, and is replaced whenever
	 * the spinner reports a selection.
	 */
	static int groupSn;
	static GroupInfo groupInfo;
	static ListView deviceList; 
	/**
	 * The receiver, reloadDevices, resetOutOfRangeDevices and updateStatusText all read this
	 * adapter; it is only created when the API 18 check in onCreate passes.
	 */
	static LoadFamilyTask deviceAdapter;

	
	// 업데이트 리프레시 쓰레드
	RefreshTask refreshTask;

	// 신호 강도가 강한 장치 우선
	private static final Comparator<BleDeviceInfo> signalComparator = new Comparator<BleDeviceInfo>() {
		// Higher rawRssi sorts first: for -60 and -80, -60 > -80 returns -1, so the -60 device is
		// placed ahead.
		public int compare(BleDeviceInfo obj1, BleDeviceInfo obj2) {
			return obj1.rawRssi == obj2.rawRssi ? 0 : obj1.rawRssi > obj2.rawRssi ? -1 : 1; // 신호 강도 순으로 정렬
		}
	};

	// 비콘 상태 변경 브로드 캐스트 리시버
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only intents whose extras hold a "message" string are processed; other broadcasts
			// are ignored.
			String message = intent.getExtras().getString("message");
			if (message != null) {
				
				// 메시지 처리
				PlaceInfo messageInfo = ServerApi.getMessageInfo(BleDeviceMonitor.this, message);
				BleDeviceInfo beacon = FamyCommonUtil.parseBeaconJson(messageInfo.title);

				// 비콘 검색
				int beaconIndex = -1;
				// Linear search by id where the first match wins; beacons that are not in the
				// current group list are skipped.
				for (int i = 0; i < deviceAdapter.getCount(); i++) {
					if (deviceAdapter.getItem(i).id == beacon.id) {
						beaconIndex = i;
						break;
					}
				}
				if (beaconIndex >= 0) {
					// 정보 업데이트
					deviceAdapter.getItem(beaconIndex).dataDistance = beacon.dataDistance;
					deviceAdapter.getItem(beaconIndex).distance = beacon.distance;
					deviceAdapter.getItem(beaconIndex).rawRssi = beacon.rawRssi;
					deviceAdapter.getItem(beaconIndex).distance = beacon.distance;
					deviceAdapter.getItem(beaconIndex).txPower = beacon.txPower;
					deviceAdapter.getItem(beaconIndex).distance = beacon.distance;
					deviceAdapter.getItem(beaconIndex).lastSeen = beacon.lastSeen;
					// count goes up once per matching broadcast, and updateStatusText treats a
					// device as in range only when count exceeds 1, that is, from its second
					// broadcast after a reset.
					deviceAdapter.getItem(beaconIndex).count++;
					deviceAdapter.getItem(beaconIndex).firstBit = beacon.firstBit;
					updateStatusText();
				}

				// 리스트 갱신
				deviceAdapter.notifyDataSetChanged();
			}
		}
	};

	
	
	// 입장 또는 퇴장 알림
	private static void showEntryNotification(Context context, String direction, String beaconName) {
		// Defaults when unset: push on, popup off, sound on, vibration on.
		SharedPreferences settings = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		boolean isNotifyEnabled = settings.getBoolean("SETTING_NOTIFY_PUSH", true);
		boolean isNotifyPopup = settings.getBoolean("SETTING_NOTIFY_POPUP", false);
		boolean isNotifySound = settings.getBoolean("SETTING_NOTIFY_SOUND", true);
		boolean isNotifyVibration = settings.getBoolean("SETTING_NOTIFY_VIBRATE", true);
		// With push disabled nothing is shown, posted or popped up.
		if (isNotifyEnabled) {
			// 현재 시각
			long currentTime = System.currentTimeMillis();

			// 메시지
			String message;
			// Any direction other than "IN" produces the leaving message.
			if (direction.equals("IN")) {
				message = beaconName + "을 들어왔습니다.";
			} else {
				message = beaconName + "을 나갔습니다.";
			}

			// 노티피케이션 관리자
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 노티피케이션 수신자
			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, LocationUpdateErrorActivity.class);
			notificationIntent.putExtra("message", message);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with the latest message.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// 노티피케이션 구성
			Notification notification = new Notification.Builder(context).setContentTitle(title)
					.setContentText(message.replace("\n", " ")).setSmallIcon(R.drawable.famy_icon).setWhen(currentTime).setContentIntent(intent)
					.build();

			// 노티 설정
			if (isNotifySound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotifyVibration) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 노티피케이션 보내기
			notificationManager.notify(0, notification);

			// 메시지 생성
			PlaceInfo messageInfo = new PlaceInfo();
			messageInfo.index = 50014;
			messageInfo.title = message;
			messageInfo.timeMillis = new Date().getTime();
			messageInfo.count = 0;
			messageInfo.level = 0;

			// 화면에 메시지 보내기
			FamyCommonUtil.sendMessageInfo(context, messageInfo);

			// 팝업
			if (isNotifyPopup) {
				// The popup gets the id returned by setMessageInfo plus the text;
				// FLAG_ACTIVITY_NEW_TASK allows starting it from any Context.
				String messageId = ServerApi.setMessageInfo(context, messageInfo);
				Intent popupIntent = new Intent(context, MessagePopupActivity.class);
				popupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				popupIntent.putExtra("MESSAGE", messageId);
				popupIntent.putExtra("MESSAGE_NOTIFY", message);
				context.startActivity(popupIntent);
			}

		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// groupInfo is fetched here, but the spinner listener overwrites both values once it
		// reports a selection.
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		groupInfo = ServerApi.getGroupInfo(groupSn);

		// 화면 구성
		setContentView(R.layout.ble_device_monitor);

		// API 18 지원 기기가 아닌 경우 종료
		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			// Only the dialog is set up on this path, so the receiver is not registered; onDestroy
			// repeats the same check before unregistering.
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0119))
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
			BeaconManager.isDebugLogEnabled = true;

		
			
			
			
			
			// 위젯 생성
			Spinner groupSpinner = (Spinner) findViewById(R.id.spinner_group);
			LinearLayout CloseBtn = (LinearLayout) findViewById(R.id.btn_close);
			
			deviceList = (ListView) findViewById(R.id.device_list); 

			
			
			
			
			// 그룹 스피너 설정
			ArrayList<GroupInfo> familyGroup = ServerApi.getFamilyGroup(this);
			// Spinner positions follow the order from getFamilyGroup, and the listener maps a
			// position back to a group through ServerApi.getGroupSn.
			String[] groupStringArray = new String[familyGroup.size()];
			for (int i = 0; i < familyGroup.size(); i++) {
				groupStringArray[i] = familyGroup.get(i).name;
			}
			ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupStringArray);
			groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			groupSpinner.setAdapter(groupAdapter);
			// A positive groupSn selects that group's index; 0 falls back to the first group.
			if (groupSn > 0) {
				groupSpinner.setSelection(ServerApi.getGroupIndex(groupSn));
			} else {
				groupSpinner.setSelection(0);
			}

			// 어댑터 생성
			ArrayList<BleDeviceInfo> objects = new ArrayList<BleDeviceInfo>();
			deviceAdapter = new LoadFamilyTask(this, R.layout.ble_device_monitor_list, objects);
			deviceList.setAdapter(deviceAdapter);

			// 버전 체크
			if (!FamyCommonUtil.checkDeviceApi18(this)) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(getString(R.string.famy_string_0130))
						.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).show();

			}

			// 그룹 스피너 선택 처리
			groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// A Spinner reports its initial selection to this listener after layout, and that
				// call is what first fills the device list.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					groupSn = ServerApi.getGroupSn(position);
					groupInfo = ServerApi.getGroupInfo(groupSn);
					reloadDevices();
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// 닫기 버튼 처리
			CloseBtn.setClickable(true);
			CloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// BLE updates start before the refresh loop so that broadcasts can arrive during the
			// first 5-second wait.
			startLocationUpdate();

			// 비콘 업데이트 쓰레드 관리
			refreshTask = new RefreshTask();
			refreshTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 브로드 캐스트 리시버 제거
		if (FamyCommonUtil.checkDeviceApi18(this)) {
			unregisterReceiver(messageReceiver);

			BeaconManager.isDebugLogEnabled = false;
			if (refreshTask != null) {
				refreshTask.cancel(true);
			}
		}
	}

	// 디바이스를 표시한다.
	private void reloadDevices() {
		// The list is cleared before refilling, so switching groups leaves no devices from the
		// previous group.
		deviceAdapter.clear();

		if ((groupInfo.members != null)
				&& (groupInfo.members.size() > 0)) {
			for (int i = 0; i < groupInfo.members.size(); i++) {

				// Members whose Type is "NORMAL" are excluded; each remaining member gets the
				// name, group and usn from the group data.
				if (!groupInfo.members.get(i).Type.equals("NORMAL")) {
					// 비콘 정보 불러오기
					BleDeviceInfo device = ServerApi.getBleDeviceInfo(this, groupInfo.members.get(i).Usn);
					device.name = groupInfo.members.get(i).Name;
					device.groupSn = groupInfo.usn;
					device.usn = groupInfo.members.get(i).Usn;

					// 화면에 표시
					deviceAdapter.add(device);
				}
			}
		}

		// 비콘 개수 표시
		updateStatusText();
	}

	// 현재 비콘 개수를 표시한다.
	private void updateStatusText() {
		// 등록된 장치 개수 갱신
		int backpackCount = deviceAdapter.getCount();
		// Three listed devices with counts 5, 1 and 0 display "in 1/3".
		int connectedCount = 0;
		for (int i = 0; i < deviceAdapter.getCount(); i++) {
			if (deviceAdapter.getItem(i).count > 1) {
				connectedCount++;
			}
		}

		// 상태 텍스트 갱신
		TextView statusTextView = (TextView) findViewById(R.id.txt_status);
		statusTextView.setText("in " + connectedCount + "/" + backpackCount);
	}

	
	// 현재 범위에 들지 않은 비콘의 정보를 초기화한다.
	private void resetOutOfRangeDevices() {
		// 현재 시간
		Date date = new Date();

		// 장치 리스트 검색
		for (int i = 0; i < deviceAdapter.getCount(); i++) {
			// 현재 시간과 비콘의 신호를 검색한 시간의 차이가 5초를 넘을 때
			if ((date.getTime() - deviceAdapter.getItem(i).lastSeen) > 5000) {
				// 정보 리셋
				deviceAdapter.getItem(i).count = 0;
				deviceAdapter.getItem(i).dataDistance = 0;
			}

			// 리스트 갱신
			deviceAdapter.notifyDataSetChanged();

			// 비콘 개수 표시
			updateStatusText();
		}
	}

	// BLE 업데이트를 시작한다.
	private void startLocationUpdate() {
		MyLocationService.startBleUpdate(this, true);
	}

	// 입장 또는 퇴장 방향에 대한 문자열
	protected String getDirection(BeaconInfo beaconInfo, int thisBeaconId, int beacon1, int beacon2) {
		// Only thisBeaconId is compared; "IN" is checked before "OUT", and any other id, including
		// the center beacon, returns "".
		if (beaconInfo.inBeaconId == thisBeaconId) {
			return "IN";
		} else if (beaconInfo.outBeaconId == thisBeaconId) {
			return "OUT";
		}
		return "";
	}

	// 가장 가까운 지오펜싱 주소에 대한 입장 또는 퇴장을 알린다.
	protected void notifyNearestEntry() {
		// 지오펜싱 장치 검색
		if (BeaconManager.staticGeofenceDevices != null
				&& BeaconManager.staticGeofenceDevices.size() > 2) {
			// 위치 기반 데이터
			BeaconInfo bi = new BeaconInfo();
			// A fixed place with fixed in, center and out beacon ids is used for matching.
			bi.id = 1;
			bi.name = "샘플정문";
			bi.inBeaconId = 32769;
			bi.centerBeaconId = 1002;
			bi.outBeaconId = 429;

			// 유효한 비콘 리스트
			ArrayList<BleDeviceInfo> validBeaconList = new ArrayList<BleDeviceInfo>();
			for (Map.Entry<String, BleDeviceInfo> entry : BeaconManager.staticGeofenceDevices.entrySet()) {
				if (entry.getValue().id == bi.inBeaconId || entry.getValue().id == bi.centerBeaconId
						|| entry.getValue().id == bi.outBeaconId) {
					validBeaconList.add(entry.getValue());
				}
			}

			// 3개 모두 존재할 때 처리
			if (validBeaconList.size() >= 3) {
				// 신호 강도 순으로 정렬
				Collections.sort(validBeaconList, signalComparator);
				for (int i = 0; i < validBeaconList.size(); i++) {
				}

				// 입장과 퇴장 판단
				String direction = getDirection(bi,
						validBeaconList.get(0).id, validBeaconList.get(0).id,
						validBeaconList.get(0).id);

				// 입장 또는 퇴장 메시지 전송
				if (!direction.equals("")) {
					showEntryNotification(BleDeviceMonitor.this, direction, bi.name);
					// Clearing the shared map stops repeat notices until BeaconManager fills it
					// again.
					BeaconManager.staticGeofenceDevices = null;
				}
			}
		}
	}

	
	// 비콘 검색 쓰레드
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The 5-second wait runs off the main thread; an interrupt from cancel(true) ends
				// it early and the task still returns null.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 타임아웃 된 비콘정보 초기화
			resetOutOfRangeDevices();

			// 가장 가까운 입장 처리
			notifyNearestEntry();

			// 다시 실행
			refreshTask = new RefreshTask();
			refreshTask.execute();
		}
	}
}
