/*
 * Runs a four-step wizard for registering a nearby Bluetooth beacon into a family group: step 1
 * picks one of twelve numbered options, step 2 is an intermediate screen, step 3 scans, and step 4
 * asks for a name or password. During step 3 a broadcast receiver adds or updates beacons in a
 * shared list while scanning is true. A background task waits in five-second rounds until the list
 * is non-empty, then stops accepting results and sorts the list nearest first. Step 4 asks the
 * server whether the chosen beacon already has an owner and a password, sets passwordState from
 * that, and confirmAddDevice validates the input against that state. A profile picture can also be
 * taken from the gallery or the camera through onActivityResult.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "SimpleDateFormat"})
public class BleDeviceInvite extends Activity {

	// Serial of the target group; starts from the GROUP_SN extra and is replaced whenever the
	// spinner selection changes.
	int groupSn;
	// Static, so the value survives across instances; confirmAddDevice reads its name for the
	// final confirmation message.
	static GroupInfo currentGroup;

	private FrameLayout step1Layout, step2Layout, step3Layout, step4Layout;

	private ImageView profileImage;

	// Backing list for deviceAdapter; it is recreated in onCreate and sorted in place by
	// LoadDevicesTask.
	static ArrayList<BleDeviceInfo> deviceItems = new ArrayList<BleDeviceInfo>();
	static DeviceInviteAdapter deviceAdapter;
	private LinearLayout moreListFooter;
	static ListView deviceList;

	// Server-side record of the beacon chosen in step 3, fetched when step 4 is shown; its
	// password is compared against the encrypted input in confirmAddDevice.
	static BleDeviceInfo selectedDevice;
	// Adapter position used by the next button in step 3; reset to 0, which after sorting is the
	// nearest beacon.
	static int selectedIndex = 0;
	static int sortType = 0;
	// 0 means step 4 has not set it yet, 1 asks for a name and a new password, and 2 asks for the
	// beacon's existing password.
	static int passwordState = 0;
	// Set by the receiver once any matching beacon arrives; the next button in step 3 refuses to
	// advance until it is true.
	static boolean deviceFound = false;

	EditText deviceNameInput;

	int beaconSn;
	String deviceName;
	String beaconType;
	String captureName;

	// Gate for the receiver: broadcasts are ignored unless it is true, and LoadDevicesTask clears
	// it once the list is non-empty.
	static boolean scanning = false;

	// Read by the prev and next touch handlers to pick the neighbouring step.
	private int currentStep = 1;

	// Only one polling task is kept; showStep(3) cancels the previous one before starting a new
	// one.
	LoadDevicesTask loadTask;
	ImageProcessor profileUploader;

	// Orders beacons by ascending distance, so equal distances compare as 0 and the nearest beacon
	// ends up at position 0.
	private final static Comparator<BleDeviceInfo> distanceComparator = new Comparator<BleDeviceInfo>() {
		@Override
		public int compare(BleDeviceInfo bi1, BleDeviceInfo bi2) {
			return bi1.distance == bi2.distance ? 0 : bi1.distance < bi2.distance ? -1 : 1;
		}
	};

	// Hides all four step layouts and shows only the requested one, so each call replaces the page
	// instead of stacking it; steps 3 and 4 also do work each time they are entered.
	private void showStep(int step) {
		currentStep = step;

		step1Layout.setVisibility(View.GONE);
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		TextView beaconSnText = (TextView) findViewById(R.id.text_beacon_sn);
		ImageView btnPrev = (ImageView) findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView) findViewById(R.id.btn_next);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);

		// Step 1 hides both arrows, so the only way forward is one of the twelve numbered buttons,
		// each of which calls showStep(2).
		if (step == 1) {
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);

			step1Layout.setVisibility(View.VISIBLE);
		} else if (step == 2) {
			step2Layout.setVisibility(View.VISIBLE);
		} else if (step == 3) {
			step3Layout.setVisibility(View.VISIBLE);

			// Scanning is turned on before the task starts so that broadcasts arriving during its
			// first five-second wait are already collected.
			startScan();

			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = new LoadDevicesTask();
			loadTask.execute();
		} else if (step == 4) {
			// The last step replaces the next arrow with the confirm button, so only
			// confirmAddDevice can finish the flow.
			btnNext.setVisibility(View.GONE);

			RelativeLayout passwordMessageLayout = (RelativeLayout) findViewById(R.id.layout_profile);
			RelativeLayout groupInfoLayout = (RelativeLayout) findViewById(R.id.layout_group);
			LinearLayout nameLayout = (LinearLayout) findViewById(R.id.layout_name);
			LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
			LinearLayout newPasswordLayout = (LinearLayout) findViewById(R.id.layout_password_new);
			LinearLayout confirmPasswordLayout = (LinearLayout) findViewById(R.id.layout_password_confirm);
			LinearLayout impossibleLayout = (LinearLayout) findViewById(R.id.layout_impossible);

			// Blocking server lookup by serial and type; beaconSn and beaconType must already be
			// set by the step 3 next handler or restored from saved state.
			selectedDevice = ServerApi.getBleDeviceInfo(this, beaconSn, beaconType);

			// A positive ownUsn with an empty password is treated the same as an unregistered
			// beacon (state 1); only a non-empty stored password leads to state 2, which shows the
			// old-password field and hides the name and confirm fields.
			if (selectedDevice.ownUsn > 0) {
				if (selectedDevice.password.equals("")) {
					// 등록은 되어 있지만 패스워드 설정을 하지 않은 경우
					passwordState = 1;

					passwordMessageLayout.setVisibility(View.VISIBLE);
					groupInfoLayout.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.GONE);
					newPasswordLayout.setVisibility(View.VISIBLE);
					confirmPasswordLayout.setVisibility(View.VISIBLE);
					impossibleLayout.setVisibility(View.GONE);
				} else {
					// 등록이 되어 있고 패스워드 설정을 한 경우
					passwordState = 2;

					passwordMessageLayout.setVisibility(View.GONE);
					groupInfoLayout.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.GONE);
					passwordLayout.setVisibility(View.VISIBLE);
					newPasswordLayout.setVisibility(View.VISIBLE);
					confirmPasswordLayout.setVisibility(View.GONE);
					impossibleLayout.setVisibility(View.GONE);
				}
			} else {
				// 등록되어 있지 않은 디바이스
				passwordState = 1;

				passwordMessageLayout.setVisibility(View.VISIBLE);
				groupInfoLayout.setVisibility(View.VISIBLE);
				nameLayout.setVisibility(View.VISIBLE);
				passwordLayout.setVisibility(View.GONE);
				newPasswordLayout.setVisibility(View.VISIBLE);
				confirmPasswordLayout.setVisibility(View.VISIBLE);
				impossibleLayout.setVisibility(View.GONE);
			}

			step4Layout.setVisibility(View.VISIBLE);

			// The empty-string concatenation turns the int serial into text for setText, avoiding
			// the int overload that would look it up as a resource id.
			beaconSnText.setText(beaconSn + "");
		}
	}

	// Polling loop: each run sleeps five seconds off the UI thread, then handleResult on the UI
	// thread either starts another run or finishes the scan.
	private class LoadDevicesTask extends AsyncTask<Void, Void, String[]> {

		public LoadDevicesTask() {

		}

		/**
		 * The result is always null; the task serves only as a timed delay, and an interrupt from
		 * cancel(true) ends the wait early.
		 */
		protected String[] loadInBackground(Void... params) {

			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				return null;
			}

			return null;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return loadInBackground(params);
		}

		/**
		 * With an empty adapter a fresh task replaces loadTask, so a scan that finds nothing keeps
		 * polling every five seconds until a beacon arrives or onDestroy cancels the current task.
		 */
		protected void handleResult(String s[]) {

			// keep waiting until at least one device has been found
			if (deviceAdapter.getCount() == 0) {
				loadTask = new LoadDevicesTask();
				loadTask.execute();
				return;
			}

			// From here the receiver ignores new broadcasts, so the list is frozen before sorting.
			scanning = false;

			// Sorts deviceItems, the list handed to the adapter in onCreate; notifyDataSetChanged
			// then redraws the rows in the new order.
			Collections.sort(deviceItems, distanceComparator);

			deviceAdapter.notifyDataSetChanged();

			// After sorting, index 0 is the nearest beacon, which the next button in step 3 will
			// pick.
			selectedIndex = 0;
		}

		@Override
		protected void onPostExecute(String s[]) {
			handleResult(s);
		}
	}

	// Resets the selection, opens the receiver gate, asks MyLocationService to start BLE updates
	// and shows the progress footer under the device list.
	private void startScan() {

		selectedIndex = 0;

		scanning = true;

		MyLocationService.startBleUpdate(this, true);

		// The footer is added only when none exists, so returning to step 3 several times does not
		// stack duplicate footers.
		if (deviceList.getFooterViewsCount() == 0) {
			deviceList.addFooterView(moreListFooter);
		}

		ProgressBar progress = (ProgressBar) findViewById(R.id.more_list_progress);
		TextView message = (TextView) findViewById(R.id.more_list_text);

		message.setText(getString(R.string.famy_string_0113));

		message.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	// Validates step 4 input in a fixed order and stops at the first failed check with an alert;
	// only when all checks pass is the final confirmation shown, whose positive button hands the
	// new password and name to DeviceInviteClickListener.
	private void confirmAddDevice() {
		EditText passwordNew = (EditText) findViewById(R.id.password_new);
		EditText passwordConfirm = (EditText) findViewById(R.id.password_confirm);

		String name = deviceNameInput.getText().toString();
		String passwordNewStr = passwordNew.getText().toString();
		String passwordConfirmStr = passwordConfirm.getText().toString();

		// An empty device list blocks confirmation even though step 4 was reached.
		if (deviceAdapter.getCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0115))
					.setNegativeButton(
							getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

			return;
		}

		// State 0 means step 4 never set the password mode, so there is nothing to validate
		// against.
		if (passwordState == 0) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0271))
					.setNegativeButton(
							getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			return;
		}

		if (passwordState == 2) {
			SharedPreferences pref = getSharedPreferences("mypref", 0);

			// Wrong-password lockout is kept per beacon in the mypref preferences under keys built
			// from the serial and type, e.g. serial 7 and type CXB give
			// INVALID_BLE_PASSWORD_LOCK7_CXB; 12 * 60 * 60 * 1000 is 43,200,000 ms and fits in an
			// int.
			long current = new Date().getTime();
			long lock = pref.getLong("INVALID_BLE_PASSWORD_LOCK" + beaconSn
					+ "_" + beaconType, 0);
			long last = pref.getLong("INVALID_BLE_PASSWORD_LAST" + beaconSn
					+ "_" + beaconType, 0);
			int count = pref.getInt("INVALID_BLE_PASSWORD_COUNT" + beaconSn
					+ "_" + beaconType, 0);

			// locked for 12 hours after too many wrong passwords
			if (current - lock <= 12 * 60 * 60 * 1000) {
				// While less than twelve hours have passed since the lock time, every attempt is
				// refused before the password is even checked; with no stored lock the default 0
				// makes the difference far larger than twelve hours, so nothing is blocked.
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0274))
						.setNegativeButton(
								getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

				return;
			}

			if (passwordNewStr.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0272))
						.setNegativeButton(
								getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

				return;
			}

			// The input is encrypted with the fixed key and compared after trimming both sides, so
			// surrounding whitespace on either value does not cause a mismatch.
			if (!selectedDevice.password.trim().equals(
					Crypto.encrypt("tmvkzhtkeoqkr", passwordNewStr)
							.trim())) {
				// Each wrong attempt records its time as the new last-failure time, whichever
				// branch below updates the counter.
				SharedPreferences.Editor editor = pref.edit();

				editor.putLong("INVALID_BLE_PASSWORD_LAST" + beaconSn + "_"
						+ beaconType, current);

				// A failure more than twelve hours after the previous one restarts the count at 1
				// instead of adding to it.
				if (last > 0 && current - last > 12 * 60 * 60 * 1000) {
					editor.putInt("INVALID_BLE_PASSWORD_COUNT" + beaconSn
							+ "_" + beaconType, 1);
				} else if (count >= 4) {
					// Counter trace: failures one to four raise the count from 0 to 4; the fifth
					// finds count at 4, resets it to 0 and writes the lock time, which starts the
					// twelve-hour block.
					editor.putInt("INVALID_BLE_PASSWORD_COUNT" + beaconSn + "_"
							+ beaconType, 0);
					editor.putLong("INVALID_BLE_PASSWORD_LOCK" + beaconSn + "_"
							+ beaconType, current);
				} else {
					editor.putInt("INVALID_BLE_PASSWORD_COUNT" + beaconSn
							+ "_" + beaconType, count + 1);
				}

				// commit writes synchronously, so the counter and lock are stored before the alert
				// appears.
				editor.commit();

				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0269))
						.setNegativeButton(
								getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

				return;
			}
		} else if (passwordState == 1) {
			// For new or passwordless beacons a name is required, while the password stays
			// optional.
			if (name.equals("")) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.Common_Alert))
						.setMessage(getString(R.string.famy_string_0114))
						.setNegativeButton(
								getString(R.string.Common_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

				return;
			}

			// The confirm field is checked only when a new password is typed: it must be non-empty
			// and exactly equal to the new password.
			if (!passwordNewStr.equals("")) {
				if (passwordConfirmStr.equals("")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0268))
							.setNegativeButton(
									getString(R.string.Common_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

					return;
				}

				if (!passwordNewStr.equals(passwordConfirmStr)) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.Common_Alert))
							.setMessage(getString(R.string.famy_string_0269))
							.setNegativeButton(
									getString(R.string.Common_OK),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

					return;
				}
			}
		}

		// Final confirmation shows the beacon serial and the group name; cancelling does nothing,
		// so the user stays on step 4.
		new AlertDialog.Builder(BleDeviceInvite.this)
				.setTitle(getString(R.string.Common_Alert))
				.setMessage(
						getString(R.string.famy_string_0116, beaconSn,
								currentGroup.name))
				.setPositiveButton(
						getString(R.string.AddFamilyMemberActivity_3),
						new DeviceInviteClickListener(this, passwordNewStr,
								name))
				.setNegativeButton(getString(R.string.Common_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 is the gallery picker; its content URI is resolved through MediaStore's
		// DATA column to a file path for ImageProcessor.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				Uri photoUri = data.getData();
				Cursor cursor = null;

				cursor = getContentResolver().query(
						Uri.parse(photoUri.toString()), null, null, null, null);

				if (cursor == null) {
					FamyCommonUtil.setToastMessage(BleDeviceInvite.this,
							getString(R.string.famy_string_0304));

					return;
				}

				// Moves to the first row of the query result before reading from it.
				cursor.moveToNext();

				// A missing or null DATA column means no file path can be read, so the user gets
				// the same toast as for a null cursor.
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (dataIndex < 0 || cursor.isNull(dataIndex)) {
					FamyCommonUtil.setToastMessage(BleDeviceInvite.this,
							getString(R.string.famy_string_0304));

					return;
				}

				String fullPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				profileUploader.setImageResource(fullPath,
						UserSession.getUsn(this), "PROFILE");
				profileImage.setImageBitmap(profileUploader.smallBitmap);
			}
		} else if (requestCode == 1002) {
			// Request 1002 is the camera; the image was written to the file named by captureName,
			// which is restored from saved state if the activity was recreated while the camera
			// was open.
			if (resultCode == RESULT_OK) {
				Uri captureUri = Uri.fromFile(new File(
						getExternalFilesDir(Environment.DIRECTORY_PICTURES)
								+ "/famy", captureName));

				// On this branch the gallery picker opens as a fallback with request 1001.
				if (captureUri == null) {
					FamyCommonUtil.setToastMessage(BleDeviceInvite.this,
							getString(R.string.JoinActivity_11));

					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

					intent.setType("image/*");
					startActivityForResult(intent, 1001);

					return;
				}

				String fullPath = captureUri.getPath();

				profileUploader.setImageResource(fullPath,
						UserSession.getUsn(this), "PROFILE");

				profileImage.setImageBitmap(profileUploader.smallBitmap);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		// requestFeature has to run before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Group info is fetched before the layout is set up; a missing extra gives serial 0, which
		// also selects the first spinner entry below.
		groupSn = getIntent().getIntExtra("GROUP_SN", 0);
		currentGroup = ServerApi.getGroupInfo(groupSn);

		setContentView(R.layout.ble_device_invite);

		// When this check fails the method returns before the receiver is registered, and
		// onDestroy repeats the same check so it unregisters only what was registered.
		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0119))
					.setNegativeButton(getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();

			return;
		}

		// Only senders holding this package's C2D_MESSAGE permission can deliver the
		// DISPLAY_MESSAGE broadcasts that feed the device list.
		this.registerReceiver(displayMessageReceiver, new IntentFilter(
				"com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		BeaconManager.isScanLogEnabled = true;

		final Spinner group = (Spinner) findViewById(R.id.spinner_group);
		deviceNameInput = (EditText) findViewById(R.id.edit_device_name);
		TextView noticeButton = (TextView) findViewById(R.id.btn_notice);
		TextView okButton = (TextView) findViewById(R.id.btn_confirm);
		ImageView btnPrev = (ImageView) findViewById(R.id.btn_prev);
		ImageView btnNext = (ImageView) findViewById(R.id.btn_next);

		profileImage = (ImageView) findViewById(R.id.profile_image);

		deviceList = (ListView) findViewById(R.id.device_list);

		step1Layout = (FrameLayout) findViewById(R.id.layout_step_1);
		step2Layout = (FrameLayout) findViewById(R.id.layout_step_2);
		step3Layout = (FrameLayout) findViewById(R.id.layout_step_3);
		step4Layout = (FrameLayout) findViewById(R.id.layout_step_4);

		step1Layout.setVisibility(View.VISIBLE);
		step2Layout.setVisibility(View.GONE);
		step3Layout.setVisibility(View.GONE);
		step4Layout.setVisibility(View.GONE);

		deviceFound = false;

		profileUploader = new ImageProcessor(this);

		// Restores the keys written by onSaveInstanceState, including the camera file name needed
		// by request 1002.
		if (savedInstanceState != null) {
			deviceNameInput.setText(savedInstanceState.getString("nick_name"));
			captureName = savedInstanceState.getString("capture_name");
			beaconType = savedInstanceState.getString("beacon_type");
			beaconSn = savedInstanceState.getInt("beacon_sn");
		}

		// Spinner entries are the group names in the order ServerApi.getFamilyGroup returns them;
		// the selection listener turns a position back into a serial with ServerApi.getGroupSn.
		ArrayList<GroupInfo> groups = ServerApi.getFamilyGroup(this);
		String[] groupList = new String[groups.size()];

		for (int i = 0; i < groups.size(); ++i) {
			groupList[i] = groups.get(i).name;
		}

		ArrayAdapter<String> SpnArr = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, groupList);

		SpnArr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		group.setAdapter(SpnArr);

		if (groupSn > 0) {
			group.setSelection(ServerApi.getGroupIndex(groupSn));
		} else {
			group.setSelection(0);
		}

		// Adapter and backing list are rebuilt on every create, replacing any static list left by
		// an earlier instance.
		deviceItems = new ArrayList<BleDeviceInfo>();
		deviceAdapter = new DeviceInviteAdapter(this, R.layout.ble_device_list,
				deviceItems);
		deviceList.setAdapter(deviceAdapter);

		// The footer is inflated once here and attached later by startScan, so it must exist
		// before step 3 can be shown.
		moreListFooter = (LinearLayout) View.inflate(this, R.layout.more_list,
				null);

		deviceList.setDivider(null);
		deviceList.setScrollbarFadingEnabled(false);

		showStep(1);

		btnPrev.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);

		if (!FamyCommonUtil.checkDeviceApi18(this)) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.famy_string_0119))
					.setNegativeButton(getString(R.string.Common_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									finish();
								}
							}).show();
		}

		// Changing the spinner immediately replaces groupSn and currentGroup, which the final
		// confirmation reads.
		group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				groupSn = ServerApi.getGroupSn(pos);
				currentGroup = ServerApi.getGroupInfo(groupSn);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Dismisses the notice panel and keeps both arrows hidden.
		noticeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout notice = (LinearLayout) findViewById(R.id.ble_notice);
				ImageView btnPrev = (ImageView) findViewById(R.id.btn_prev);
				ImageView btnNext = (ImageView) findViewById(R.id.btn_next);

				notice.setVisibility(View.GONE);

				btnPrev.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmAddDevice();
			}
		});

		// Returning true on ACTION_DOWN is needed for the view to receive the matching ACTION_UP;
		// the dark filter gives pressed feedback and is cleared on release before the step
		// changes.
		btnPrev.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					if (currentStep == 2) {
						showStep(1);
					} else if (currentStep == 3) {
						showStep(2);
					} else if (currentStep == 4) {
						showStep(3);
					}

					return true;
				}

				return false;
			}
		});

		btnNext.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					if (currentStep == 1) {
						showStep(2);
					} else if (currentStep == 2) {
						showStep(3);
					} else if (currentStep == 3) {
						// Takes the beacon at selectedIndex and copies its serial, type and name
						// into the fields step 4 and saved state use; without a found beacon an
						// alert is shown and the step stays at 3.
						if (deviceFound) {
							BleDeviceInfo deviceInfo = deviceAdapter
									.getItem(selectedIndex);

							beaconSn = deviceInfo.id;
							beaconType = deviceInfo.type;
							deviceName = deviceInfo.name;

							showStep(4);
						} else {
							new AlertDialog.Builder(BleDeviceInvite.this)
									.setTitle(
											getString(R.string.Common_Alert))
									.setMessage(
											getString(R.string.famy_string_0156))
									.setPositiveButton(
											getString(R.string.Common_OK),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}
					}

					return true;
				}

				return false;
			}
		});

		// Each of the twelve numbered buttons stores its number in the static sortType and moves
		// to step 2.
		TextView btnSort1 = (TextView) findViewById(R.id.btn_sort_1);
		btnSort1.setClickable(true);
		btnSort1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 1;

				showStep(2);
			}
		});

		TextView btnSort2 = (TextView) findViewById(R.id.btn_sort_2);
		btnSort2.setClickable(true);
		btnSort2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 2;

				showStep(2);
			}
		});

		TextView btnSort3 = (TextView) findViewById(R.id.btn_sort_3);
		btnSort3.setClickable(true);
		btnSort3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 3;

				showStep(2);
			}
		});

		TextView btnSort4 = (TextView) findViewById(R.id.btn_sort_4);
		btnSort4.setClickable(true);
		btnSort4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 4;

				showStep(2);
			}
		});

		TextView btnSort5 = (TextView) findViewById(R.id.btn_sort_5);
		btnSort5.setClickable(true);
		btnSort5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 5;

				showStep(2);
			}
		});

		TextView btnSort6 = (TextView) findViewById(R.id.btn_sort_6);
		btnSort6.setClickable(true);
		btnSort6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 6;

				showStep(2);
			}
		});

		TextView btnSort7 = (TextView) findViewById(R.id.btn_sort_7);
		btnSort7.setClickable(true);
		btnSort7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 7;

				showStep(2);
			}
		});

		TextView btnSort8 = (TextView) findViewById(R.id.btn_sort_8);
		btnSort8.setClickable(true);
		btnSort8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 8;

				showStep(2);
			}
		});

		TextView btnSort9 = (TextView) findViewById(R.id.btn_sort_9);
		btnSort9.setClickable(true);
		btnSort9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 9;

				showStep(2);
			}
		});

		TextView btnSort10 = (TextView) findViewById(R.id.btn_sort_10);
		btnSort10.setClickable(true);
		btnSort10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 10;

				showStep(2);
			}
		});

		TextView btnSort11 = (TextView) findViewById(R.id.btn_sort_11);
		btnSort11.setClickable(true);
		btnSort11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 11;

				showStep(2);
			}
		});

		TextView btnSort12 = (TextView) findViewById(R.id.btn_sort_12);
		btnSort12.setClickable(true);
		btnSort12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sortType = 12;

				showStep(2);
			}
		});

		// Tapping the profile image opens the album or camera choice dialog on release.
		profileImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					setImageSelect();

					return true;
				}

				return false;
			}
		});
	}

	// Cancelling the polling task stops it from scheduling another run after the activity is gone.
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (FamyCommonUtil.checkDeviceApi18(this)) {
			unregisterReceiver(displayMessageReceiver);

			BeaconManager.isScanLogEnabled = false;
		}
	}

	// Turns each DISPLAY_MESSAGE broadcast into a beacon record and merges it into the adapter by
	// id, so a beacon heard several times appears once with updated signal data and a count.
	private final BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"com.vellario.android.famy.international.DISPLAY_MESSAGE".equals(intent
					.getAction())) {
				return;
			}

			// Broadcasts after LoadDevicesTask has finished, or before step 3 starts, are dropped.
			if (!scanning) {
				return;
			}

			String message = intent.getExtras().getString("message");
			BleDeviceInfo info = FamyCommonUtil.parseBeaconJson(ServerApi
					.getMessageInfo(BleDeviceInvite.this, message).title);

			// Only beacons of type CXB are listed; any other type leaves deviceFound unchanged.
			if (!info.type.equals("CXB")) {
				return;
			}

			deviceFound = true;

			// Linear search by id; index stays -1 when the beacon is new.
			int index = -1;

			for (int i = 0; i < deviceAdapter.getCount(); ++i) {
				if (deviceAdapter.getItem(i).id == info.id) {
					index = i;

					break;
				}
			}

			// A new beacon starts with count 1; each later sighting increments it, e.g. the third
			// broadcast from the same id leaves count at 3.
			if (index == -1) {
				info.count = 1;

				deviceAdapter.add(info);

				deviceAdapter.notifyDataSetChanged();
			} else {
				// Updates the existing row in place instead of replacing it, which keeps its list
				// position and accumulated count.
				deviceAdapter.getItem(index).rawRssi = info.rawRssi;
				deviceAdapter.getItem(index).txPower = info.txPower;
				deviceAdapter.getItem(index).distance = info.distance;
				deviceAdapter.getItem(index).flags = info.flags;
				deviceAdapter.getItem(index).lastSeen = info.lastSeen;
				deviceAdapter.getItem(index).dataDistance = info.dataDistance;
				deviceAdapter.getItem(index).count++;

				int count = deviceAdapter.getItem(index).count;

				deviceAdapter.notifyDataSetChanged();
			}
		}
	};

	// Saves the nickname, camera file name and chosen beacon under the same keys onCreate reads
	// back.
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("nick_name", deviceNameInput.getText()
				.toString());
		savedInstanceState.putString("capture_name", captureName);
		savedInstanceState.putString("beacon_type", beaconType);
		savedInstanceState.putInt("beacon_sn", beaconSn);
	}

	// Shows a dialog offering the album or the camera; each button dismisses it on release and
	// starts the matching activity for result.
	public void setImageSelect() {
		final Dialog dialog = new Dialog(this, R.style.FullDialog);

		dialog.setContentView(R.layout.select_image_upload);
		dialog.setCanceledOnTouchOutside(false);

		ImageView albumButton = (ImageView) dialog
				.findViewById(R.id.pop_btn_write_album);
		ImageView cameraButton = (ImageView) dialog
				.findViewById(R.id.pop_btn_write_camera);

		albumButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					dialog.dismiss();

					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

					intent.setType("image/*");
					// Request code 1001 is handled by the gallery branch of onActivityResult.
					startActivityForResult(intent, 1001);

					return true;
				}

				return true;
			}
		});

		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));

					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));

					dialog.dismiss();

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");

					intent.putExtra("return-data", true);

					// The name is famy_ plus a 14-digit timestamp and .jpg; it is stored in a
					// field so onActivityResult can rebuild the same path.
					captureName = "famy_" + sdf.format(new Date()) + ".jpg";

					// The famy folder under the app's pictures directory is created before its
					// path is given to the camera as the output location.
					FamyCommonUtil
							.makeDirectory(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
									+ "/famy");

					// EXTRA_OUTPUT asks the camera to write the full image to this file, which
					// request 1002 then reads by path.
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									getExternalFilesDir(Environment.DIRECTORY_PICTURES)
											+ "/famy", captureName)));

					startActivityForResult(intent, 1002);
				}

				return true;
			}
		});

		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		dialog.show();
	}
}
