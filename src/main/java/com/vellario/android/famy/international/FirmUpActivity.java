/*
 * Walks the user through a firmware-update wizard whose visible step (2, 3 or 4) is switched by
 * the prev and next touch handlers, with step 4 scanning for BLE beacons. During a scan,
 * DISPLAY_MESSAGE broadcasts carry beacon JSON that the receiver parses and merges into a
 * GPER-only list keyed by serial. Meanwhile a ScanTask wakes after ten seconds and decides the
 * next move: scan again if the list is empty, open FirmUpSettings for a lone device, or stop and
 * sort several devices by distance. The static fields hold the list, the adapter and the selection
 * flags shared by the receiver, the task and the touch handlers.
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.annotation.SuppressLint;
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

@SuppressLint({"NewApi", "ClickableViewAccessibility", "SimpleDateFormat"})
public class FirmUpActivity extends android.support.v7.app.AppCompatActivity {

	static ListView deviceList;

	// Backs the adapter built in setupUi, which replaces this list with a fresh one; the
	// several-device branch sorts it in place and then notifies the adapter.
	static ArrayList<BleDeviceInfo> devices = new ArrayList<BleDeviceInfo>();
	static FirmwareSelectAdapter adapter;
	// Row read when a device is forwarded; startScan, each forward and the several-device branch
	// reset it to 0, which after the sort is the nearest device.
	static int selectedIndex = 0;
	static int unusedCount = 0;
	static int unusedValue = 0;
	// Set by the receiver once any accepted GPER beacon arrives; the next button on step 4
	// forwards only when it is true, and clears it after forwarding.
	static boolean selectionMade = false;
	// True from startScan until the several-device branch stops the scan; the receiver drops
	// beacons while it is false.
	static boolean scanning = false;
	static boolean firstRun = true;
	private static final Comparator<BleDeviceInfo> deviceOrder = new Comparator<BleDeviceInfo>() {
		public int compare(BleDeviceInfo f1, BleDeviceInfo f2) {
			// Orders devices by ascending distance; equal values compare as 0, so
			// Collections.sort keeps their scan order.
			return f1.distance == f2.distance ? 0 : f1.distance < f2.distance ? -1 : 1;
		}
	};
	private LinearLayout moreListFooter;
	private FrameLayout step2Layout;
	private FrameLayout step3Layout;
	private FrameLayout step4Layout; // BLE scan screen

	FirmUpActivity.ScanTask scanTask;
	String selectedType;
	int selectedSerial;
	String selectedMac;

	// Starts at 1, but setupUi moves straight to step 2; the prev and next handlers branch on this
	// value.
	private int currentStep = 1;

	// Kept by onPause and onResume so that a scan ending while the screen is hidden does not
	// launch the settings screen.
	boolean paused = false;

	// Hides all three step layouts and re-shows both arrows before showing the requested one, so
	// exactly one layout is visible for step 2, 3 or 4 and none for any other value. Step 2 hides
	// the prev arrow, and step 4 clears the list, starts the beacon manager and begins a
	// ten-second ScanTask.
	private void showStep(int step) {

		currentStep = step;

		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		ImageView btnPrev = (ImageView) this.findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView) this.findViewById(R.id.btn_next);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);

		if (step == 2) {
			step2Layout.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.GONE);
		} else if (step == 3) {
			step3Layout.setVisibility(View.VISIBLE);
		} else if (step == 4) {
			// BLE scan screen
			step4Layout.setVisibility(View.VISIBLE);
			// startScan runs first so the list is empty and scanning is true before the ten-second
			// task starts counting rows.
			startScan();

			scanTask = new FirmUpActivity.ScanTask();
			scanTask.execute();
		}
	}

	// Registers the message receiver, binds the views and a fresh device list, shows step 2 and
	// wires the arrow buttons; onCreate calls it, and so does a granted permission result.
	private void setupUi() {

		IntentFilter messageFilter = new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE");
		// On Android 13 and later the receiver is registered as not exported; older versions
		// instead accept the broadcast only from senders holding the package's C2D_MESSAGE
		// permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, messageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, messageFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		}

		BeaconManager.isScanLogEnabled = true;

		ImageView btnPrev = (ImageView) this.findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView) this.findViewById(R.id.btn_next);
		deviceList = (ListView) this.findViewById(R.id.device_list);

		step2Layout = (FrameLayout) this.findViewById(R.id.layout_step_2);
		step3Layout = (FrameLayout) this.findViewById(R.id.layout_step_3);
		step4Layout = (FrameLayout) this.findViewById(R.id.layout_step_4);

		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		selectionMade = false;

		// A new list and adapter are made on each call, so rows from an earlier setup are dropped.
		devices = new ArrayList<BleDeviceInfo>();
		adapter = new FirmwareSelectAdapter(FirmUpActivity.this, R.layout.gper_device_list, devices);
		deviceList.setAdapter(adapter);
		// Inflated here but attached to the list only in startScan.
		moreListFooter = (LinearLayout) View.inflate(this, R.layout.more_list, null);

		deviceList.setDivider(null);
		deviceList.setScrollbarFadingEnabled(false);

		showStep(2);

		// Android 4.3 미만 기기에서는 안내 후 종료.
		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			// The dialog's OK finishes the activity; the screen set up above stays behind the
			// dialog until then.
			new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0119))
					.setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}

		// Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP, and
		// the press shows as a translucent dark tint that the release clears. A release on step 3
		// goes back to step 2; on step 4 it cancels the scan task, re-shows the footer and goes
		// back to step 3.
		btnPrev.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
					if (currentStep == 3) {
						showStep(2);
					} else if (currentStep == 4) {
						if (scanTask != null) {
							// cancel(true) interrupts the task's sleep, and a cancelled AsyncTask
							// skips onPostExecute, so onScanFinished does not run for it.
							scanTask.cancel(true);
						}
						moreListFooter.setVisibility(View.VISIBLE);
						showStep(3);
					}
					return true;
				}
				return false;
			}
		});

		// A release on step 2 or 3 moves one step on, with step 4 starting a scan. On step 4 it
		// forwards the device at selectedIndex only after a beacon has set selectionMade;
		// otherwise it shows an alert whose OK does nothing.
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) view).setColorFilter(Color.parseColor("#30000000"));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) view).setColorFilter(Color.parseColor("#00000000"));
					if (currentStep == 2) {
						showStep(3);
					} else if (currentStep == 3) {
						showStep(4);
					} else if (currentStep == 4) {
						if (selectionMade) {
							BleDeviceInfo device;
							// Serial, type and MAC are taken from the row and passed under the
							// extra keys that FirmUpSettings reads in onCreate.
							device = adapter.getItem(selectedIndex);
							selectedSerial = device.id;
							selectedType = device.type;
							selectedMac = device.address;
							// Cleared so that a later round on step 4 needs a fresh beacon before
							// it can forward again.
							selectionMade = false;
							selectedIndex = 0;

							moreListFooter.setVisibility(View.VISIBLE);

							Intent intent = new Intent(FirmUpActivity.this, FirmUpSettings.class);

							intent.putExtra("MAC_ADDRESS", selectedMac);
							intent.putExtra("BLE_SN", selectedSerial);
							intent.putExtra("BLE_TYPE", selectedType);

							startActivity(intent);

							// The wizard is reset to step 2 behind the settings screen.
							showStep(2);

						} else {
							new AlertDialog.Builder(FirmUpActivity.this)
									.setTitle(getString(R.string.Common_Alert))
									.setMessage(getString(R.string.famy_string_0409))
									.setPositiveButton(getString(R.string.Common_OK),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											}).show();
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	// Each DISPLAY_MESSAGE is turned into a PlaceInfo by ServerApi.getMessageInfo. Index 50019
	// shows a toast and finishes; any other message is used only while scanning, with its title
	// read as beacon JSON. Accepted beacons are merged by serial: a new serial is added with count
	// 1, while a known one has its signal fields refreshed and its count raised, so a serial seen
	// three times gives one row with count 3.
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.vellario.android.famy.international.DISPLAY_MESSAGE".equals(intent.getAction())) {
				String message = intent.getExtras().getString("message");

				PlaceInfo messageInfo = ServerApi.getMessageInfo(FirmUpActivity.this, message);

				if (messageInfo.index == 50019) {
					FamyCommonUtil.setToastMessage(FirmUpActivity.this, "지퍼 업데이터를 종료합니다.");
					FirmUpActivity.this.finish();
					return;
				}

				// 스캔 상태에서 블루투스로 부터 분석된 비콘 데이터 가져온 후 리스트에 추가.
				if (scanning) {

					BleDeviceInfo bleDeviceInfo = FamyCommonUtil.parseBeaconJson(messageInfo.title);
					// GPER 타입 비콘만 목록에 노출한다.

					if (bleDeviceInfo.id > 1 && bleDeviceInfo.type.equals("GPER")) {
						selectionMade = true;

						int duplicate = -1;

						// A linear search by serial only; the first row with the same id is
						// reused.
						for (int i = 0; i < adapter.getCount(); ++i) {
							if (adapter.getItem(i).id == bleDeviceInfo.id) {
								duplicate = i;
								break;
							}
						}

						if (duplicate == -1) {
							// 리스트에 없는 기기 추가.
							bleDeviceInfo.count = 1;
							adapter.add(bleDeviceInfo);
							adapter.notifyDataSetChanged();
						} else {
							// 이미 리스트에 있는 경우.
							adapter.getItem(duplicate).firstBit = bleDeviceInfo.firstBit;
							adapter.getItem(duplicate).flags = bleDeviceInfo.flags;
							adapter.getItem(duplicate).distance = bleDeviceInfo.distance;
							adapter.getItem(duplicate).lastSeen = bleDeviceInfo.lastSeen;
							adapter.getItem(duplicate).rawRssi = bleDeviceInfo.rawRssi;
							adapter.getItem(duplicate).txPower = bleDeviceInfo.txPower;
							adapter.getItem(duplicate).count++;
							int count = adapter.getItem(duplicate).count;
							adapter.notifyDataSetChanged();
						}
					}

					// Runs for every parsed beacon while scanning, including the rejected ones.
					FamyCommonUtil.setLog("BLE INVITE" + " => COUNT : " + bleDeviceInfo.count + " / TYPE : " + bleDeviceInfo.type
							+ " / IS_SOS : " + bleDeviceInfo.firstBit + " / BATTERY : " + bleDeviceInfo.flags + " / TX_POWER : "
							+ bleDeviceInfo.txPower + " / RSSI : " + bleDeviceInfo.rawRssi + " / SERIAL : " + bleDeviceInfo.id);

				}

				return;
			}
		}
	};

	// Waits ten seconds off the UI thread, then on the UI thread inspects how many devices the
	// receiver collected in the meantime.
	private class ScanTask extends AsyncTask<Void, Void, String[]> {

		protected String[] scanDevices(Void... params) {
			try {
				// An interrupt from cancel(true) ends the wait early and is swallowed; the null
				// result is passed on but never read.
				Thread.sleep(10000L);
			} catch (InterruptedException e) {
			}
			return null;
		}

		protected void onScanFinished(String[] result) {

			// With no device yet, another ten-second task is chained and scanning stays true, so
			// polling repeats until a device appears or the task is cancelled.
			if (adapter.getCount() == 0) {
				scanTask = new FirmUpActivity.ScanTask();
				scanTask.execute();

			} else if (adapter.getCount() == 1 && !paused) {
				// Exactly one device on a visible screen is forwarded without a tap, through the
				// same steps as the next button. When the screen is paused, a single device falls
				// to the else branch instead, which stops the scan and leaves the row for the
				// user.
				BleDeviceInfo device;
				device = adapter.getItem(selectedIndex);
				selectedSerial = device.id;
				selectedType = device.type;
				selectedMac = device.address;
				selectionMade = false;
				selectedIndex = 0;

				moreListFooter.setVisibility(View.VISIBLE);

				Intent intent = new Intent(FirmUpActivity.this, FirmUpSettings.class);

				intent.putExtra("MAC_ADDRESS", selectedMac);
				intent.putExtra("BLE_SN", selectedSerial);
				intent.putExtra("BLE_TYPE", selectedType);

				startActivity(intent);

				showStep(2);
			} else {
				// With several devices, scanning stops so the list stays fixed, and rows are
				// sorted by distance for the user to pick.
				moreListFooter.setVisibility(View.GONE);
				scanning = false;
				Collections.sort(devices, deviceOrder);
				adapter.notifyDataSetChanged();
				selectedIndex = 0;
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return scanDevices(params);
		}

		@Override
		protected void onPostExecute(final String[] result) {
			onScanFinished(result);
		}
	}

	// Resets the selection, marks scanning, starts the beacon manager and empties the list, then
	// shows the footer's progress spinner and text.
	private void startScan() {
		selectedIndex = 0;
		scanning = true;
		BeaconManager.startBeacon(true);
		// Clearing here means the ScanTask counts only beacons received during this scan.
		adapter.clear();
		// The footer is re-attached on every scan start so only one copy is shown; the back and
		// next paths only toggle its visibility.
		deviceList.removeFooterView(moreListFooter);
		deviceList.addFooterView(moreListFooter);
		ProgressBar progress = ((ProgressBar) findViewById(R.id.more_list_progress));
		TextView text = ((TextView) findViewById(R.id.more_list_text));
		text.setText(getString(R.string.famy_string_0403));
		text.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	// Strict mode and the window feature come first because requestFeature must precede
	// setContentView, and setupUi needs the inflated layout to find its views.
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.firm_up);

		setupUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels a pending ScanTask so that it neither chains another task nor forwards a device
		// after the screen is gone.
		if (scanTask != null) {
			scanTask.cancel(true);
		}

		// Unregistering and stopping the beacon manager run only when checkDeviceApi18 passes, and
		// any exception from them is swallowed so destruction still completes.
		try {

			// API 18 이상에서만 동작하도록 적용.
			if (FamyCommonUtil.checkDeviceApi18(this)) {
				unregisterReceiver(messageReceiver);

				// BLE 비콘 및 로그 기능 비활성화.
				BeaconManager.isDebugLogEnabled = false;

				BeaconManager.stopBeacon(true);
			}

		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		paused = false;
	}

	// Adds nothing to the bundle; the step, the list and the flags are not saved.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Acts only on Android 6.0 and later. A grant for either request code re-checks the matching
	// permission, asking again while it is still missing and running setupUi once it is held; a
	// denial shows an alert whose button finishes the screen.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (requestCode) {

			// 외부 저장소 권한 결과,
			case 10001:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10001);
					} else {
						setupUi();
					}
				} else {
					// Show alert dialog if not allowed.
					new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0084))
							.setPositiveButton(getString(R.string.Common_Yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									})
							.show();
				}
				break;

			// Location 권한 결과,
			case 10002:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 10001);
					} else {
						setupUi();
					}
				} else {
					// Show alert dialog if not allowed.
					new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0084))
							.setPositiveButton(getString(R.string.Common_Yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									})
							.show();
				}
				break;
			}
		}

	}

}
