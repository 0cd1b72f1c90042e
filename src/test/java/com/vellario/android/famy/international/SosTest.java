package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SOS: after its countdown the SOS screen sends an SOS with the position and the map image to
 * the group, and the SOS phone is set on its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SosTest extends Famy {

	@Test
	public void sosWithItsPhoneSetGoesToTheGroupWithThePosition() throws Exception {
		MyFamyActivity me = familyOfTwo("sos.send@example.com", "sos-send-token", "Ella");
		devicePosition(37.5012, 127.0396);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		List<Map<String, String>> pushed = capturePushes("reg-sos-send-token");
		try {
			View button = me.findViewById(R.id.btn_sos);
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
			SOSActivity sos = (SOSActivity) next(me);

			// the SOS phone is set on its own screen while the countdown waits
			sos.findViewById(R.id.sos_phone_set).performClick();
			Intent setup = shadowOf(sos).getNextStartedActivityForResult().intent;
			SOSPhoneActivity phone = open(SOSPhoneActivity.class, setup);
			((EditText) phone.findViewById(R.id.phone_number)).setText("010-2345-6789");
			phone.findViewById(R.id.menu_save).performClick();
			waitFor(phone::isFinishing);
			shadowOf(sos).receiveResult(setup, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
			assertEquals("01023456789", ((TextView) sos.findViewById(R.id.sos_phone_number)).getText().toString().replaceAll("[^0-9]", ""));
			JSONObject myInfo = new JSONObject(post("", "api", "login_process3", "usn", "" + UserSession.getUsn(me))).getJSONObject("my_info");
			assertEquals("01023456789", myInfo.getString("sos_phone"));

			// the countdown goes on; the SOS reaches the member with the position and the map image, and calls the phone
			waitLong(sos::isFinishing);
			waitFor(() -> !pushed.isEmpty());
			assertEquals(me.getString(R.string.MainActivity_62), ShadowToast.getTextOfLatestToast());
			assertTrue(new File(me.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "famy/MapScreenShot.jpg").length() > 0);
			JSONObject message = new JSONObject(pushed.get(0).get("message"));
			assertFalse(message.getString("attach_name").isEmpty());
			assertEquals(18002, message.getInt("message_type"));
			assertEquals(groupSn, message.getInt("group_sn"));
			assertEquals("HELP ME!", message.getString("message"));
			assertEquals(37.5012, message.getDouble("latitude"), 1e-6);
			assertEquals(127.0396, message.getDouble("longtitude"), 1e-6);
			assertEquals("01023456789", call().replace("-", ""));

			// a second SOS goes to the stored number, as plain text
			pushed.clear();
			touch(me.findViewById(R.id.btn_sos));
			SOSActivity second = (SOSActivity) next(me);
			waitLong(second::isFinishing);
			waitFor(() -> !pushed.isEmpty());
			assertEquals("01023456789", new JSONObject(pushed.get(0).get("message")).getString("to_phone").replace("-", ""));
			assertEquals("01023456789", call().replace("-", ""));
		} finally {
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	@Test
	public void invalidSosPhoneIsRefused() throws Exception {
		MyFamyActivity me = join("sos.invalid@example.com");
		Intent setup = new Intent(me, SOSPhoneActivity.class).putExtra("PHONE_NUMBER", "").putExtra("GROUP_INDEX", 0);
		SOSPhoneActivity phone = open(SOSPhoneActivity.class, setup);

		((EditText) phone.findViewById(R.id.phone_number)).setText("12-34");
		phone.findViewById(R.id.menu_save).performClick();
		idle();

		assertEquals(me.getString(R.string.famy_string_0075), ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());
		JSONObject myInfo = new JSONObject(post("", "api", "login_process3", "usn", "" + UserSession.getUsn(me))).getJSONObject("my_info");
		assertEquals("", myInfo.getString("sos_phone"));
	}

	@Test
	public void sosInAGroupWithoutOtherMembersIsNotSent() throws Exception {
		MyFamyActivity me = join("sos.alone@example.com");
		SOSActivity sos = open(SOSActivity.class, new Intent(me, SOSActivity.class));
		waitFor(() -> alertWith(me.getString(R.string.MainActivity_44)) != null);

		alertWith(me.getString(R.string.MainActivity_44)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(sos.isFinishing());

		// nor from a user who has left the only group, on the next start
		post("", "api", "request_family_out3", "usn", "" + UserSession.getUsn(me), "group_sn", "" + ServerApi.getFamilyGroup(me).get(0).usn);
		MyFamyActivity screen = startAgain();
		assertTrue(ServerApi.getFamilyGroup(screen).isEmpty());
		touch(screen.findViewById(R.id.btn_sos));
		SOSActivity none = (SOSActivity) next(screen);
		waitFor(() -> alertWith(me.getString(R.string.MainActivity_43)) != null);
		alertWith(me.getString(R.string.MainActivity_43)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(none.isFinishing());
	}

	@Test
	public void stoppedSosIsNotSent() throws Exception {
		MyFamyActivity me = familyOfTwo("sos.stop@example.com", "sos-stop-token", "Zoe");
		List<Map<String, String>> pushed = capturePushes("reg-sos-stop-token");
		try {
			SOSActivity sos = open(SOSActivity.class, new Intent(me, SOSActivity.class));
			sos.findViewById(R.id.sos_stop).performClick();
			assertTrue(sos.isFinishing());

			// stopped as soon as the screen shows, before its group lookup has come back
			touch(me.findViewById(R.id.btn_sos));
			List<Runnable> lookup = new ArrayList<Runnable>();
			ShadowPausedAsyncTask.overrideExecutor(lookup::add);
			SOSActivity early = Robolectric.buildActivity(SOSActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
			ShadowPausedAsyncTask.overrideExecutor(null);
			early.findViewById(R.id.sos_stop).performClick();
			assertTrue(early.isFinishing());
			lookup.forEach(task -> new Thread(task).start());
			long end = System.currentTimeMillis() + 9000;
			while (System.currentTimeMillis() < end) {
				idle();
			}
			assertTrue(pushed.isEmpty());
		} finally {
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	/** SOS from the user's own group, where no one else is, goes to the user's other group that has members. */
	@Test
	public void sosFromAGroupAloneGoesToTheGroupWithMembers() throws Exception {
		MyFamyActivity first = join("sos.moved@example.com");
		int bo = new JSONObject(post("", "api", "join_member_famy", "token", "sos-moved-bo", "country", "US")).getInt("usn");
		post("", "api", "profile_update5", "session", "sos-moved-bo", "name", "Bo", "email", "sos-moved-bo@example.com");
		post("", "api", "reg_gcm_regid", "session", "sos-moved-bo", "reg_id", "reg-sos-moved-bo");
		int boGroup = new JSONArray(post("", "api", "get_group_list", "usn", "" + bo)).getJSONObject(0).getInt("group_sn");
		post("", "api", "set_family_add3", "usn", "" + bo, "group_sn", "" + boGroup, "to_pincode", UserSession.getMyInfo(first).PinCode);
		post("", "api", "set_family_accept", "usn", "" + UserSession.getUsn(first), "group_sn", "" + boGroup);
		List<Map<String, String>> pushed = capturePushes("reg-sos-moved-bo");
		try {
			MyFamyActivity me = startAgain();
			assertEquals(1, ServerApi.getFamilyGroup(me).get(0).members.size());

			touch(me.findViewById(R.id.btn_sos));
			SOSActivity sos = (SOSActivity) next(me);
			waitLong(sos::isFinishing);
			waitFor(() -> !pushed.isEmpty());
			JSONObject message = new JSONObject(pushed.get(0).get("message"));
			assertEquals(18002, message.getInt("message_type"));
			assertEquals(boGroup, message.getInt("group_sn"));
		} finally {
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	// ------------------------------------------------------------------ helpers

	/** The device's last network fix. */
	private static void devicePosition(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** The number of the last call that the app placed. */
	private static String call() {
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
			call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return call.getData().getSchemeSpecificPart();
	}

	/** The SOS countdown takes seven seconds. */
	private static void waitLong(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
		}
	}

	/** The shown alert with the message (the family screen may show its own alerts meanwhile). */
	private static AlertDialog alertWith(String message) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
