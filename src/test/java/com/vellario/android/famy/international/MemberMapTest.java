package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.PlainMapView;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A member's reported location on the map (PlaceViewActivity, and the group home reached
 * from the family screen), location requests from the member strip, and a pushed request answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberMapTest extends Famy {

	/** A reported location opens on the place map as the member's marker, its snippet telling the accuracy. */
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

	/** A member with no location yet gets no marker on the place map. */
	@Test
	public void aMemberWithNoLocationYetGetsNoMarker() {
		MyFamyActivity me = join("map-nowhere@example.com");
		PlaceViewActivity place = open(PlaceViewActivity.class, new Intent(me, PlaceViewActivity.class)
				.putExtra("GROUP_SN", ServerApi.getFamilyGroup(me).get(0).usn).putExtra("USN", UserSession.getUsn(me)));
		waitFor(() -> map(place) != null);
		idle();
		assertTrue(map(place).getMarkers().isEmpty());
	}

	/** The group row opens the home on the strip's first member, whose fix shows on the map; asking again keeps the day's earlier points. */
	@Test
	public void aMembersLocationIsAskedFromTheStripAndKeptAfterAnotherRequest() throws Exception {
		MyFamyActivity me = familyOfTwo("map.home@example.com", "map-home-lena", "Lena");
		// Lena's phone reports its fixes to the location server, as her app does
		long at = System.currentTimeMillis() / 1000;
		report(at - 120, "48.8580/2.2940/");
		report(at - 60, "48.8584/2.2945/");

		// the group home opens on the strip's first member, Lena, and asks for her location
		HomeActivity home = groupHome(me);
		assertEquals(other, HomeActivity.memberAdapter.getItem(0).Usn);
		waitFor(() -> marker(home, "Lena") != null);
		Marker lena = marker(home, "Lena");
		assertEquals(48.8584, lena.getPosition().latitude, 1e-6);
		assertEquals(2.2945, lena.getPosition().longitude, 1e-6);
		assertTrue(lena.getSnippet().contains("\"Accuracy\":\"Accurate location\""));

		// a new fix, and the request button asks again: the day keeps all three points
		report(at, "48.8590/2.2950/");
		touch(home.findViewById(R.id.menu_group_location));
		waitFor(() -> days().size() == 3);
		assertEquals(Arrays.asList((at - 120) * 1000, (at - 60) * 1000, at * 1000), days());
	}

	/** A member's request reaches this phone once by push; its dialog leads to the request, which is answered. */
	@Test
	public void aPushedRequestIsAnsweredOnce() throws Exception {
		MyFamyActivity me = familyOfTwo("map.asked@example.com", "map-asker-omar", "Omar");
		int myUsn = UserSession.getUsn(me);
		// in mode 2 this user's location is given only on request
		post("", "api", "set_location_mode", "usn", "" + myUsn, "group_sn", "" + groupSn, "mode", "2");
		Location fix = new Location("gps");
		fix.setLatitude(51.5007);
		fix.setLongitude(-0.1246);
		fix.setAccuracy(15f);
		fix.setTime(System.currentTimeMillis());
		MyLocationService.setMyLocation(me, fix, false);
		HomeActivity home = groupHome(me);

		// Omar's phone asks, and asks again while it waits: one push reaches this phone
		for (int i = 0; i < 2; i++) {
			post("", "api", "get_member_location", "session", "map-asker-omar", "usn", "" + other, "to_usn", "" + myUsn, "group_sn", "" + groupSn);
		}
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(me.getString(R.string.MainActivity_61), shadowOf(asked).getMessage().toString());
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity screen;
		do {
			screen = next(home); // the push also wakes the app (WakeupBlankActivity)
		} while (screen != null && !(screen instanceof LocationConfirmActivity));
		LocationConfirmActivity requests = (LocationConfirmActivity) screen;
		ListView list = requests.findViewById(R.id.popup_list);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(texts(requests).contains("Omar"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.menu_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(me.getString(R.string.ListAdapter_6, "Omar"), ShadowToast.getTextOfLatestToast());

		// the server now holds the answer as this user's location
		JSONObject held = new JSONObject(post("", "api", "get_member_location", "session", "map-asker-omar", "usn", "" + other,
				"to_usn", "" + myUsn, "group_sn", "" + groupSn));
		assertTrue(Crypto.decrypt("tmvkzhtkeoqkr", held.getString("last_location_crypto")).startsWith("51.5007/-0.1246/"));
	}

	/** Lena answers a request while the strip shows this user: her answer is kept as her location, not this user's. */
	@Test
	public void anAnswerIsKeptForTheMemberWhoGaveIt() throws Exception {
		MyFamyActivity me = familyOfTwo("map.answer@example.com", "map-answer-lena", "Lena");
		int myUsn = UserSession.getUsn(me);
		HomeActivity home = groupHome(me);
		int mine = HomeActivity.memberAdapter.getCount() - 1;
		home.memberList.performItemClick(home.memberList.getChildAt(mine), mine, 0);
		long at = System.currentTimeMillis() / 1000;
		post("", "api", "response_location", "session", "map-answer-lena", "usn", "" + other, "to_usn", "" + myUsn,
				"group_sn", "" + groupSn, "mode", "1", "message", "Here", "accuracy", "20",
				"location_crypto", Crypto.encrypt("tmvkzhtkeoqkr", "40.7128/-74.006/" + at), "reg_date", "" + at);
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		waitFor(() -> lastLatitude(other) == 40.7128);
		assertTrue(lastLatitude(myUsn) != 40.7128);
	}

	/** The last latitude that the home holds for the member. */
	private static double lastLatitude(int usn) {
		for (GroupInfo group : HomeActivity.groups) {
			for (MemberInfo member : group.members) {
				if (member.Usn == usn) return member.LastLatitude;
			}
		}
		return 0;
	}

	/** The other member's phone reports a fix ("lat/lng/") taken at the time (seconds). */
	private static void report(long at, String latLng) throws Exception {
		post("/location", "api", "set_location_info", "usn", "" + other, "current_accuracy", "20", "current_reg_date", "" + at,
				"current_location_crypto", Crypto.encrypt("tmvkzhtkeoqkr", latLng + at));
	}

	/** Opens the group's home from its row on the family screen, with the location permission given. */
	private static HomeActivity groupHome(MyFamyActivity me) {
		shadowOf(me.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		ListView groups = MyFamyActivity.groupListView;
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		return (HomeActivity) next(me);
	}

	/** The times of the points that the home's day strip lists, oldest first. */
	private static List<Long> days() {
		List<Long> times = new ArrayList<Long>();
		for (int i = 0; i < HomeActivity.locationAdapter.getCount(); i++) {
			LocationInfo point = HomeActivity.locationAdapter.getItem(i);
			if ("LOCATION".equals(point.type)) times.add(point.inDate);
		}
		Collections.sort(times);
		return times;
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
