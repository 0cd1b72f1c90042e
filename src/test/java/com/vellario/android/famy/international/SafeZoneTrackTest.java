package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 8: safe zones of a tracker and saved tracks, both paid items on the server. */
@RunWith(RobolectricTestRunner.class)
public class SafeZoneTrackTest extends Famy {

	@Test
	public void safeZoneIsRefusedUnpaidThenBoughtAndAdded() {
		MyFamyActivity home = join("zone@example.com");
		int usn = UserSession.getUsn(home);
		int groupSn = ServerApi.getFamilyGroup(home).get(0).usn;
		int tracker = addTracker(home, groupSn, "Bag");

		// Without the item the server refuses the zone and the app says so.
		Activity list = open(GeofenceListActivity.class, new Intent().putExtra("GROUP_SN", groupSn).putExtra("GROUP_USN", tracker));
		Activity setting = clickRow(list, 0, R.id.btn_geofence_add);
		fillZone(setting, "School");
		setting.findViewById(R.id.btn_geofence_setting_save).performClick();
		waitFor(() -> "The geofence item is needed.".equals(alertText()));
		assertEquals(0, ServerApi.getGeofenceList(home, usn, true).size());

		// Buy the safe zone item in the shop with hearts.
		server.grantHearts(usn, 100);
		ShopActivity shop = open(ShopActivity.class, new Intent());
		ListView goods = (ListView) shop.findViewById(R.id.shop_list);
		int position = -1;
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			if (((ShopItem) goods.getAdapter().getItem(i)).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30) position = i;
		}
		assertTrue("safe zone goods listed", position >= 0);
		goods.performItemClick(null, position, 0);
		idle();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.menu_buy).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !buy.isShowing());
		assertEquals(50, server.getHearts(usn));

		// Now the zone is saved and listed.
		setting = open(GeofenceSettingActivity.class, new Intent().putExtra("GROUP_SN", groupSn).putExtra("GROUP_USN", tracker));
		fillZone(setting, "School");
		setting.findViewById(R.id.btn_geofence_setting_save).performClick();
		final Activity saved = setting;
		waitFor(saved::isFinishing);
		assertEquals("Safe zone settings saved.", ShadowToast.getTextOfLatestToast());
		list = open(GeofenceListActivity.class, new Intent().putExtra("GROUP_SN", groupSn).putExtra("GROUP_USN", tracker));
		View row = row(list, 0);
		assertEquals("School", ((TextView) row.findViewById(R.id.geofence_name)).getText().toString());
	}

	@Test
	public void trackIsRefusedUnpaidThenBoughtSavedAndReplayed() {
		MyFamyActivity home = join("track@example.com");
		int usn = UserSession.getUsn(home);
		int groupSn = ServerApi.getFamilyGroup(home).get(0).usn;
		Intent toSave = new Intent().putExtra("USN", usn).putExtra("GROUP_SN", groupSn);

		// Nothing fetched yet: there is nothing to save.
		Activity save = open(LocationSaveActivity.class, toSave);
		save.findViewById(R.id.menu_save).performClick();
		assertEquals("There are no locations to save. Tap Get locations first.", alertText());

		// The phone has a position fix; the location alarm stores it as my location.
		LocationManager manager = (LocationManager) home.getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.978);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		home.sendBroadcast(new Intent(home, MyLocationReceiver.class).setAction("LOCATION_CHECK"));
		waitFor(() -> ServerApi.getMyLocation(home, usn) != null);

		// Without the location save item the server refuses the track.
		Activity save2 = open(LocationSaveActivity.class, toSave);
		save = save2;
		save.findViewById(R.id.text_get_location).performClick();
		assertTrue(((TextView) save.findViewById(R.id.text_status)).getText().toString().endsWith(": 1 locations"));
		save.findViewById(R.id.menu_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> save2.getString(R.string.Common_Error_1).equals(alertText()));
		assertEquals(0, ServerApi.getLocationSaveList(home, usn).size());

		// Buy the item from the member settings' location download.
		server.grantHearts(usn, 100);
		Activity settings = open(MemberSettingActivity.class, toSave);
		settings.findViewById(R.id.btn_location_download).performClick();
		idle();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.menu_buy).performClick();
		waitFor(() -> !buy.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You bought"));

		// Now the download opens the save screen, and the track is saved.
		settings = open(MemberSettingActivity.class, toSave);
		settings.findViewById(R.id.btn_location_download).performClick();
		save = next(settings);
		assertTrue(save instanceof LocationSaveActivity);
		save.findViewById(R.id.text_get_location).performClick();
		save.findViewById(R.id.menu_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String name = LocationSaveActivity.saveName;
		waitFor(() -> ("Saved as " + name + ".").equals(alertText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(save.isFinishing());

		// The saved list shows it, and its view replays the day on the map.
		Activity list = open(LocationSaveListActivity.class, new Intent());
		assertTrue(texts(list).contains("1 saved files"));
		ListView saved = (ListView) list.findViewById(R.id.location_save_list);
		View row = saved.getAdapter().getView(0, null, saved);
		row.findViewById(R.id.text_view).performClick();
		Activity view = next(list);
		assertTrue(view instanceof LocationSaveViewActivity);
		assertEquals(name, ((TextView) view.findViewById(R.id.text_title)).getText().toString());
		assertEquals(1, ((LocationSaveViewActivity) view).locations.size());
		assertEquals(37.5665, ((LocationSaveViewActivity) view).locations.get(0).latitude, 1e-6);
	}

	/** A G-PER tracker nearby, found by the app's scan and registered in the group. */
	private int addTracker(Activity from, int groupSn, String name) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Activity invite = open(GperDeviceInvite.class, new Intent().putExtra("GROUP_SN", groupSn));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("GPER");
		byte[] record = new byte[30];
		record[7] = 0x02;
		record[8] = 0x15;
		record[25] = 0x01;	// major 1: tracker id 64
		record[29] = (byte) 0xC5;
		BeaconManager.setBleScanInfo(device, -60, record);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		((EditText) invite.findViewById(R.id.gper_invite_name)).setText(name);
		invite.findViewById(R.id.btn_gper_invite_add).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(invite::isFinishing);
		for (GroupInfo g : ServerApi.cloneFamilyGroup(from)) {
			for (MemberInfo m : g.members) {
				if (m.Type.equals("GPER")) return m.Usn;
			}
		}
		throw new AssertionError("tracker not in the group");
	}

	private static String alertText() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	private static View row(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.geofence_list);
		return view.getAdapter().getView(position, null, view);
	}

	private static Activity clickRow(Activity list, int position, int button) {
		View b = row(list, position).findViewById(button);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		Activity next = next(list);
		assertNotNull(next);
		return next;
	}

	private static void fillZone(Activity setting, String name) {
		((EditText) setting.findViewById(R.id.geofence_setting_name)).setText(name);
		((EditText) setting.findViewById(R.id.geofence_setting_latitude)).setText("37.5");
		((EditText) setting.findViewById(R.id.geofence_setting_longitude)).setText("127.0");
	}
}
