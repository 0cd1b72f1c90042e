package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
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
import android.webkit.WebView;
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

/** Safe zones of a tracker and saved tracks, both paid items on the server; a tracker's ticket. */
@RunWith(RobolectricTestRunner.class)
public class SafeZoneTrackTest extends Famy {

	/**
	 * A tracker's safe zones, through its member settings (the group's map, the tracker's row):
	 * the first zone is free, a second is refused until the safe zone item is bought from the list.
	 */
	@Test
	public void firstSafeZoneIsFreeSecondNeedsTheItem() {
		MyFamyActivity family = join("zone@example.com");
		int usn = UserSession.getUsn(family);
		server.grantHearts(usn, 100);
		int tracker = addTracker(family, "Bag");

		// the next start shows the family screen with its tracker tab
		family = join("zone@example.com");
		Activity settings = memberSettings(family, tracker);
		settings.findViewById(R.id.btn_gper_safety_zone).performClick();
		Activity list = next(settings);
		assertTrue(list instanceof GeofenceListActivity);

		// The first zone is saved without the item.
		View add = row(list, 0).findViewById(R.id.btn_geofence_add);
		waitFor(saveZone(list, add, "School")::isFinishing);
		assertEquals("Safe zone settings saved.", ShadowToast.getTextOfLatestToast());

		// A second one (the list not yet refreshed) is refused; the refreshed list offers Buy instead of Add.
		saveZone(list, add, "Park");
		waitFor(() -> "The geofence item is needed.".equals(alertText()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("School", ((TextView) row(list, 0).findViewById(R.id.geofence_name)).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_geofence_add).getVisibility());

		// Bought with hearts from the list, the item brings Add back, and the second zone is saved.
		row(list, 0).findViewById(R.id.btn_geofence_item_buy).performClick();
		idle();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.menu_buy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !buy.isShowing());
		assertEquals(50, server.getHearts(usn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(saveZone(list, row(list, 0).findViewById(R.id.btn_geofence_add), "Park")::isFinishing);
		assertEquals(2, ServerApi.getGeofenceList(family, usn, true).size());
	}

	/**
	 * A tracker with a ticket that renews itself (sold by the web billing, outside the app): its
	 * connection log in member settings shows no stop, and its ticket's Buy says it already has a
	 * subscription.
	 */
	@Test
	public void trackerWithASubscriptionIsNotSoldAnother() throws Exception {
		MyFamyActivity family = join("ticket@example.com");
		int usn = UserSession.getUsn(family);
		server.grantHearts(usn, 100);
		int tracker = addTracker(family, "Bag");
		post("", "api", "set_buy_gper_ticket_item", "usn", "" + usn, "goods_sn", "21", "group_usn", "" + tracker, "auto_rebuy", "Y");

		Activity settings = memberSettings(family, tracker);
		settings.findViewById(R.id.btn_communication_log).performClick();
		Dialog log = ShadowDialog.getLatestDialog();
		assertEquals("This tracker has been stopped 0 times.", ((TextView) log.findViewById(R.id.message)).getText().toString());
		log.findViewById(R.id.menu_cancel).performClick();

		settings.findViewById(R.id.btn_gper_ticket).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		assertEquals("This tracker already has a subscription.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Without a subscription the ticket's Buy opens the web payment page; its page script claims
	 * the event item, once: a second claim, made as page script calls come (on a thread without a
	 * Looper), is refused in an alert.
	 */
	@Test
	public void ticketBuyOpensThePaymentPageWhoseEventScriptGetsTheItemOnce() throws InterruptedException {
		MyFamyActivity family = join("event@example.com");
		int tracker = addTracker(family, "Bag");
		Activity settings = memberSettings(family, tracker);
		settings.findViewById(R.id.btn_gper_ticket).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();
		Activity payment = next(settings);
		assertTrue(payment instanceof WebPaymentActivity);

		WebBridge script = (WebBridge) shadowOf((WebView) payment.findViewById(R.id.view_payment)).getJavascriptInterface("CatchLocJavascriptInterface");
		script.execAPI("EVENT_20131105_001");
		waitFor(() -> "You received the event item.".equals(alertText()));
		Thread page = new Thread(() -> script.execAPI("EVENT_20131105_001"));
		page.start();
		page.join();
		idle();
		assertEquals("You have already received the event item.", alertText());
	}

	/** A track is refused without the item, which is bought from the user's own member settings; then it is saved, listed and replayed. */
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

		// Buy the item from the user's own member settings (the group's map, the own row, its settings button): the location download.
		server.grantHearts(usn, 100);
		Activity settings = memberSettings(home, usn);
		settings.findViewById(R.id.btn_location_download).performClick();
		idle();
		Dialog buy = ShadowDialog.getLatestDialog();
		buy.findViewById(R.id.menu_buy).performClick();
		waitFor(() -> !buy.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You bought"));

		// Now the download opens the save screen, and the track is saved.
		idle();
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

		// The saved list (the quick menu of the family screen, started again) shows it, and its view replays the day on the map.
		MyFamyActivity family = join("track@example.com");
		family.findViewById(R.id.btn_more).performClick();
		Activity menu = next(family);
		menu.findViewById(R.id.quick_location_save).performClick();
		Activity list = next(menu);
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

	/** A G-PER tracker nearby, added from the family screen's tracker control: found by the app's scan and registered in the group. */
	private int addTracker(MyFamyActivity family, String name) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		family.findViewById(R.id.layout_add_tracker).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_select_gper).performClick();
		Activity invite = next(family);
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
		for (GroupInfo g : ServerApi.cloneFamilyGroup(family)) {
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

	/** The zone list's Add opens the zone screen; a zone is filled in there and saved. */
	private static Activity saveZone(Activity list, View add, String name) {
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Activity setting = next(list);
		((EditText) setting.findViewById(R.id.geofence_setting_name)).setText(name);
		((EditText) setting.findViewById(R.id.geofence_setting_latitude)).setText("37.5");
		((EditText) setting.findViewById(R.id.geofence_setting_longitude)).setText("127.0");
		setting.findViewById(R.id.btn_geofence_setting_save).performClick();
		return setting;
	}
}
