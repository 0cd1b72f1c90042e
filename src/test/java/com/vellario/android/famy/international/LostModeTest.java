package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lost mode: protection bought in the shop for a member, lost mode and the siren set from that
 * member's settings, and the lost phone's alert on its next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LostModeTest extends Famy {

	/** Buy protection → member settings → lost mode on and the siren → the lost phone's alert and its request. */
	@Test
	public void aPhoneSetLostShowsTheAlertOnItsNextStart() throws Exception {
		familyOfTwo("lost.owner@example.com", "google-and-lost.phone@example.com", "Lena");
		// Lena's phone reports its location with an app new enough for lost mode; then this phone starts again
		post("/location", "api", "set_location_info", "usn", "" + other, "version_code", "108");
		MyFamyActivity me = join("lost.owner@example.com");
		int mine = UserSession.getUsn(me);
		// Gives this user hearts to spend in buyProtectionFor.
		server.grantHearts(mine, 100);
		List<String> pushed = new ArrayList<String>();
		// Keeps only pushes of message type 30001 and passes nothing to GCMRegistrar. The finally
		// block puts the default sink back.
		server.setPushSink((id, data) -> {
			if ("30001".equals(data.get("message_type"))) pushed.add(data.get("message"));
		});
		try {
			buyProtectionFor(me, "Lena");

			// the group home, Lena in the member strip, her settings: her app version, then lost mode
			MemberSettingActivity settings = (MemberSettingActivity) memberSettings(me, other);
			// The version code 108 reported above shows as "V1.08".
			assertEquals("V1.08", ((TextView) settings.findViewById(R.id.text_version_info)).getText().toString());
			settings.findViewById(R.id.btn_lost_device_helper).performClick();
			DeviceLostActivity lost = (DeviceLostActivity) next(settings);
			touch(lost.findViewById(R.id.device_lost_status));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> lost.getString(R.string.item_shop_137).equals(ShadowToast.getTextOfLatestToast()));
			lost.findViewById(R.id.btn_siren).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> lost.getString(R.string.item_shop_147).equals(ShadowToast.getTextOfLatestToast()));
			// The first kept push is addressed to Lena's usn.
			assertEquals(other, new JSONObject(pushed.get(0)).getInt("to_usn"));

			// Lena's phone, started again from the launcher (a new install there), shows the lost-phone alert
			me.getSharedPreferences("mypref", 0).edit().clear().commit();
			// Empties earlier starts, so next() follows only the new launcher start.
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
			GoogleSignIn.setAccount("lost.phone@example.com");
			// next gives the screen after the intro. FirstRun.go signs in there and returns the
			// screen after that.
			Activity intro = FirstRun.go(next(open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))));
			// Waits for a dialog that has text_alert, not just any dialog.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_alert) != null);
			Dialog alert = ShadowDialog.getLatestDialog();
			assertEquals(intro.getString(R.string.item_shop_149, "Me"), ((TextView) alert.findViewById(R.id.text_alert)).getText().toString());

			// its Request reaches this user
			alert.findViewById(R.id.menu_request).performClick();
			// The second kept push is Lena's request. It arrives on a server thread, so it is
			// polled for.
			waitFor(() -> pushed.size() == 2);
			JSONObject request = new JSONObject(pushed.get(1));
			assertEquals(mine, request.getInt("to_usn"));
			assertEquals(intro.getString(R.string.item_shop_158, "Lena"), request.getString("message"));
		} finally {
			// Puts back the default sink, so later tests' pushes reach GCMRegistrar again.
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	/** The shop through the family screen's shop control: Lost device protection, bought for the member. */
	private static void buyProtectionFor(MyFamyActivity me, String name) {
		me.findViewById(R.id.layout_go_shop).performClick();
		ShopActivity shop = (ShopActivity) next(me);
		ListView list = shop.findViewById(R.id.shop_list);
		// Waits until the shop's items have loaded beyond the footers.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
		for (int i = 0; i < ShopActivity.shopAdapter.getCount(); i++) {
			// The title must match the shop's text exactly.
			if (ShopActivity.shopAdapter.getItem(i).title.equals("Lost device protection")) list.performItemClick(null, i, i);
		}
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		Spinner member = popup.findViewById(R.id.spinner_member);
		for (int i = 0; i < member.getCount(); i++) {
			// Picks the spinner item equal to the name. With no match, the spinner keeps its
			// default member.
			if (name.equals(member.getItemAtPosition(i))) member.setSelection(i);
		}
		popup.findViewById(R.id.menu_buy).performClick();
		waitFor(() -> shop.getString(R.string.item_shop_59, "Lost device protection").equals(ShadowToast.getTextOfLatestToast()));
		shop.finish();
	}
}
