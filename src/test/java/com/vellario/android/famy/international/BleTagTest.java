package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * BLE tags: a tag found by the scan is registered (BleDeviceInvite) and shows as a member;
 * the scan and monitor screens open; the tracker settings read the server's firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTagTest extends Famy {

	/**
	 * Register a tag: choose the kind and scan; going on before a tag is found is refused. The
	 * scanner the app started reports a "LINK" tag of the server's CXB beacon UUID; the screen
	 * lists it, an empty name is refused, and on confirm the server adds the tag to the group,
	 * where the family screen shows it as a member.
	 */
	@Test
	public void registerTagFromScanAndSeeItAsMember() {
		int groupSn = joinWithBle("ble1@example.com");
		join("ble1@example.com"); // the second start loads the server's settings, its beacon UUIDs among them
		BleDeviceInvite invite = open(BleDeviceInvite.class, intent(BleDeviceInvite.class, groupSn, 0));
		scanTag(invite, 65);
		invite.findViewById(R.id.btn_confirm).performClick();
		assertEquals(invite.getString(R.string.famy_string_0114), message(ShadowAlertDialog.getLatestAlertDialog()));

		((EditText) invite.findViewById(R.id.edit_device_name)).setText("Bag tag");
		confirmAdd(invite);

		FamilyActivity family = open(FamilyActivity.class, intent(FamilyActivity.class, groupSn, 0));
		waitFor(() -> texts(family).contains("Bag tag"));
	}

	/**
	 * A tag registered with a password (typed twice) joins its owner's second group only with that
	 * password: a wrong one is refused with the app's message, the right one adds it.
	 */
	@Test
	public void tagWithPasswordJoinsASecondGroupWithIt() throws Exception {
		int groupSn = joinWithBle("ble5@example.com");
		post("", "api", "set_group_name", "usn", "" + UserSession.getUsn(RuntimeEnvironment.getApplication()), "group_sn", "0", "group_name", "Work");
		join("ble5@example.com");
		BleDeviceInvite invite = open(BleDeviceInvite.class, intent(BleDeviceInvite.class, groupSn, 0));
		scanTag(invite, 66);
		((EditText) invite.findViewById(R.id.edit_device_name)).setText("Bag tag");
		((EditText) invite.findViewById(R.id.password_new)).setText("4321");
		((EditText) invite.findViewById(R.id.password_confirm)).setText("4321");
		confirmAdd(invite);

		int workSn = 0;
		for (GroupInfo group : ServerApi.getFamilyGroup(RuntimeEnvironment.getApplication())) {
			if (group.name.equals("Work")) workSn = group.usn;
		}
		BleDeviceInvite second = open(BleDeviceInvite.class, intent(BleDeviceInvite.class, workSn, 0));
		scanTag(second, 66);
		assertEquals(2, BleDeviceInvite.passwordState);
		((EditText) second.findViewById(R.id.password_new)).setText("1234");
		second.findViewById(R.id.btn_confirm).performClick();
		assertEquals(second.getString(R.string.famy_string_0269), message(ShadowAlertDialog.getLatestAlertDialog()));
		((EditText) second.findViewById(R.id.password_new)).setText("4321");
		confirmAdd(second);

		FamilyActivity family = open(FamilyActivity.class, intent(FamilyActivity.class, workSn, 0));
		waitFor(() -> texts(family).contains("Bag tag"));
	}

	/** The tag's scan and monitor screens open for a member of the group. */
	@Test
	public void scanAndMonitorScreensOpen() {
		int groupSn = joinWithBle("ble2@example.com");
		int usn = UserSession.getUsn(RuntimeEnvironment.getApplication());

		BleDeviceScan scan = open(BleDeviceScan.class, intent(BleDeviceScan.class, groupSn, usn));
		assertFalse(scan.isFinishing());
		BleDeviceMonitor monitor = open(BleDeviceMonitor.class, intent(BleDeviceMonitor.class, groupSn, usn));
		assertFalse(monitor.isFinishing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null) {
			String shown = message(alert);
			assertFalse(shown.equals(scan.getString(R.string.famy_string_0130)) || shown.equals(monitor.getString(R.string.famy_string_0119)));
		}
	}

	/** The screen that a tag's notice opens shows its alert and closes on OK. */
	@Test
	public void tagNoticeAlertClosesOnOk() {
		Activity notice = open(LocationUpdateErrorActivity.class, new Intent().putExtra("message", "Bag"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(notice.getString(R.string.LocationUpdateErrorActivity_0), message(alert));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(notice.isFinishing());
	}

	/** A phone without Bluetooth LE: the register screen says so and closes on OK. */
	@Test
	public void phoneWithoutBleCannotRegister() {
		join("ble3@example.com");
		int groupSn = ServerApi.getFamilyGroup(RuntimeEnvironment.getApplication()).get(0).usn;
		BleDeviceInvite invite = open(BleDeviceInvite.class, intent(BleDeviceInvite.class, groupSn, 0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(invite.getString(R.string.famy_string_0119), message(alert));
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(invite.isFinishing());
	}

	/**
	 * A link's action opens the tracker updater by name; the tracker it finds opens in the tracker
	 * settings, which read the newest firmware and its file from the server.
	 */
	@Test
	public void linkedUpdaterFindsATrackerWhoseSettingsReadTheServersFirmware() throws Exception {
		familyOfTwo("ble4@example.com", "ble4-token", "Lee"); // a user alone in the family is asked to invite instead
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, // as the user allowed at the first start
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Activity updater = next(next(open(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("famy://open?action=BleDeviceFirmware")))));
		assertTrue(updater instanceof BleDeviceFirmware);
		touch(updater.findViewById(R.id.btn_next));
		touch(updater.findViewById(R.id.btn_next));

		// The scan (10 s) finds one tracker (id 64 = major 1) and opens its settings.
		BluetoothDevice tracker = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(tracker).setName("GPER");
		BeaconManager.setBleScanInfo(tracker, -60, advertisement("00000000000000000000000000000000", 1, 0));
		Activity settings = null;
		for (int i = 0; i < 3 && settings == null; i++) {
			settings = next(updater);
		}
		assertTrue(settings instanceof BleDeviceSettings);
		assertEquals(64, settings.getIntent().getIntExtra("BLE_SN", 0));
		waitFor(() -> BleDeviceSettings.firmwareInfo != null && "1.0.2".equals(BleDeviceSettings.firmwareInfo.version));
		assertEquals(server.getAttachUrl() + "/firmware/gper_1.0.2.zip", BleDeviceSettings.firmwareInfo.downloadUrl);
	}

	/**
	 * Choose the Link tag and scan; going on before a tag is found is refused. Bluetooth is turned
	 * on and the scan starts 5 s later; the tag answers (its id is major << 6 | minor >> 10: id 65
	 * is major 1, minor 0x0400) and the screen goes on to its details.
	 */
	private static void scanTag(BleDeviceInvite invite, int id) {
		invite.findViewById(R.id.btn_sort_1).performClick();
		touch(invite.findViewById(R.id.btn_next));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_step_3).getVisibility());
		assertEquals(invite.getString(R.string.famy_string_0113), ((TextView) invite.findViewById(R.id.more_list_text)).getText().toString());
		touch(invite.findViewById(R.id.btn_next));
		assertEquals(invite.getString(R.string.famy_string_0156), message(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		BluetoothAdapter adapter = BleScanner.bluetoothAdapter; // the scanner's adapter (kept from the run's first scanner)
		BluetoothDevice tag = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(tag).setName("LINK");
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag, -60, advertisement("6F2A1C3E5B7D4E90A1B2C3D4E5F60718", id >> 6, (id & 63) << 10));
		idle();
		assertEquals(1, BleDeviceInvite.deviceAdapter.getCount());

		touch(invite.findViewById(R.id.btn_next));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_step_4).getVisibility());
		assertEquals("" + id, ((TextView) invite.findViewById(R.id.text_beacon_sn)).getText().toString());
	}

	/** Confirm, and OK on the screen's question: the tag is added and the screen closes. */
	private static void confirmAdd(BleDeviceInvite invite) {
		invite.findViewById(R.id.btn_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(invite::isFinishing);
	}

	private static int joinWithBle(String account) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		join(account);
		return ServerApi.getFamilyGroup(RuntimeEnvironment.getApplication()).get(0).usn;
	}

	private static Intent intent(Class<?> screen, int groupSn, int usn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GROUP_SN", groupSn);
		if (usn > 0) {
			intent.putExtra("USN", usn);
		}
		return intent;
	}

	/** An iBeacon advertisement: flags, then Apple's 0x02 0x15 frame with UUID, major, minor and Tx power -59. */
	private static byte[] advertisement(String uuidHex, int major, int minor) {
		byte[] record = new byte[30];
		byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
		System.arraycopy(head, 0, record, 0, head.length);
		for (int i = 0; i < 16; i++) {
			record[9 + i] = (byte) Integer.parseInt(uuidHex.substring(2 * i, 2 * i + 2), 16);
		}
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) 0xC5;
		return record;
	}

	private static String message(AlertDialog dialog) {
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}
}
