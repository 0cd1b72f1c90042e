package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.PlainMapView;
import com.google.android.gms.maps.model.Marker;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 4: a member's reported location on the map, and the location requests screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberMapTest extends Famy {

	@Test
	public void aReportedLocationShowsAsAMarkerWithItsSnippet() {
		MyFamyActivity me = join("map-marker@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		long at = System.currentTimeMillis();
		PlaceViewActivity place = open(PlaceViewActivity.class, new Intent(me, PlaceViewActivity.class)
				.putExtra("GROUP_SN", groupSn).putExtra("USN", UserSession.getUsn(me)).putExtra("LOCATION_DATE", at)
				.putExtra("ACCURACY", 30f).putExtra("LATITUDE", 37.5665).putExtra("LONGITUDE", 126.978).putExtra("ADDRESS", "City Hall"));
		waitFor(() -> map(place) != null && !map(place).getMarkers().isEmpty());
		List<Marker> markers = map(place).getMarkers();
		assertEquals(1, markers.size());
		assertEquals(37.5665, markers.get(0).getPosition().latitude, 1e-6);
		assertTrue(markers.get(0).getTitle().startsWith("Me"));
		// the snippet is what the info window shows: here the 30 m fix reads as accurate
		assertTrue(markers.get(0).getSnippet().contains("\"Accuracy\":\"Accurate location\""));
	}

	@Test
	public void aMemberWithNoLocationYetGetsNoMarker() {
		MyFamyActivity me = join("map-nowhere@example.com");
		PlaceViewActivity place = open(PlaceViewActivity.class, new Intent(me, PlaceViewActivity.class)
				.putExtra("GROUP_SN", ServerApi.getFamilyGroup(me).get(0).usn).putExtra("USN", UserSession.getUsn(me)));
		waitFor(() -> map(place) != null);
		idle();
		assertTrue(map(place).getMarkers().isEmpty());
	}

	@Test
	public void aMembersReportedLocationShowsOnTheHomeMap() throws Exception {
		MyFamyActivity me = join("map-home@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		int other = otherMember(me, groupSn, "map-home-lena", "Lena");
		// Lena's phone reports its fix to the location server, as her app does
		long at = System.currentTimeMillis() / 1000;
		post("/location", "api", "set_location_info", "usn", "" + other, "current_accuracy", "20", "current_reg_date", "" + at,
				"current_location_crypto", Crypto.encrypt("tmvkzhtkeoqkr", "48.8584/2.2945/" + at));

		// the user has let the app use the location (the system's permission prompt)
		shadowOf(me.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = open(HomeActivity.class, new Intent(me, HomeActivity.class).putExtra("GROUP_SN", groupSn));
		waitFor(() -> marker(home, "Lena") != null);
		Marker lena = marker(home, "Lena");
		assertEquals(48.8584, lena.getPosition().latitude, 1e-6);
		assertEquals(2.2945, lena.getPosition().longitude, 1e-6);
		assertTrue(lena.getSnippet().contains("\"Accuracy\":\"Accurate location\""));
	}

	@Test
	public void aLocationRequestIsAnswered() throws Exception {
		MyFamyActivity me = join("map-asked@example.com");
		GroupInfo group = ServerApi.getFamilyGroup(me).get(0);
		int myUsn = UserSession.getUsn(me);
		int other = otherMember(me, group.usn, "map-asker-omar", "Omar");
		// in mode 2 this user's location is given only on request
		assertTrue(ServerApi.setLocationMode(me, myUsn, group.name, group.usn, 2).IsOk);
		// a later start from the launcher registers this phone for pushes
		join("map-asked@example.com");
		runGcmService("com.google.android.c2dm.intent.REGISTRATION");
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(me));
		// this phone's own fix
		Location fix = new Location("gps");
		fix.setLatitude(51.5007);
		fix.setLongitude(-0.1246);
		fix.setAccuracy(15f);
		fix.setTime(System.currentTimeMillis());
		MyLocationService.setMyLocation(me, fix, false);

		// Omar's phone asks for the location: the server pushes the request to this phone
		post("", "api", "get_member_location", "session", "map-asker-omar", "usn", "" + other, "to_usn", "" + myUsn, "group_sn", "" + group.usn);
		runGcmService("com.google.android.c2dm.intent.RECEIVE");

		LocationConfirmActivity requests = open(LocationConfirmActivity.class, new Intent(me, LocationConfirmActivity.class));
		assertTrue(texts(requests).contains("Omar"));
		ListView list = requests.findViewById(R.id.popup_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menu_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(me.getString(R.string.ListAdapter_6, "Omar"), ShadowToast.getTextOfLatestToast());

		// the server now holds the answer as this user's location
		JSONObject held = new JSONObject(post("", "api", "get_member_location", "session", "map-asker-omar", "usn", "" + other,
				"to_usn", "" + myUsn, "group_sn", "" + group.usn));
		assertTrue(Crypto.decrypt("tmvkzhtkeoqkr", held.getString("last_location_crypto")).startsWith("51.5007/-0.1246/"));
	}

	@Test
	public void noLocationRequestsSaysSo() {
		MyFamyActivity me = join("map-norequest@example.com");
		LocationConfirmActivity requests = open(LocationConfirmActivity.class, new Intent(me, LocationConfirmActivity.class));
		assertTrue(texts(requests).contains(me.getString(R.string.LocationConfirmActivity_0)));
	}

	/**
	 * Another member's phone, signed up by plain server calls, joins the group: this user's app
	 * invites its PIN and the other phone accepts. Returns its usn.
	 */
	private static int otherMember(MyFamyActivity me, int groupSn, String token, String name) throws Exception {
		int usn = new JSONObject(post("", "api", "join_member_famy", "token", token, "country", "US")).getInt("usn");
		post("", "api", "profile_update5", "session", token, "name", name, "email", token + "@example.com");
		String pin = new JSONObject(post("", "api", "login_process3", "session", token)).getJSONObject("my_info").getString("pin_code");
		assertTrue(ServerApi.requestFamilyAdd(me, pin, groupSn, ServerApi.getGroupInfo(groupSn).name, UserSession.getUsn(me),
				UserSession.getName(me), UserSession.getImgName(me)).IsOk);
		post("", "api", "set_family_accept", "session", token, "usn", "" + usn, "group_sn", "" + groupSn);
		ServerApi.setMyFamilyGroup(me, null, null);
		return usn;
	}

	/** The marker with the title on the screen's Google map, or null. */
	private static Marker marker(Activity screen, String title) {
		PlainMapView map = map(screen);
		if (map != null) {
			for (Marker m : map.getMarkers()) {
				if (title.equals(m.getTitle())) return m;
			}
		}
		return null;
	}

	private static PlainMapView map(Activity screen) {
		return find(screen.getWindow().getDecorView());
	}

	private static PlainMapView find(View view) {
		if (view instanceof PlainMapView) {
			return (PlainMapView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				PlainMapView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
