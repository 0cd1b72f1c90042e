package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A partner service (a taxi or truck company) asks by push (60003) to see the member's location; the member answers in the pop-up. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest extends Famy {

	/** Denied, the request is dropped; agreed, the partner is the member's; neither comes back on the next start. */
	@Test
	public void partnerRequestIsAnsweredInThePopupAndNotAskedAgain() throws Exception {
		MyFamyActivity me = familyOfTwo("partner@example.com", "partner-token", "Kim");
		int usn = UserSession.getUsn(me);
		popupsOn(me);

		server.requestPartner(usn, 7001, "City Taxi");
		Activity popup = popup();
		assertTrue(texts(popup).contains("City Taxi asks to see your location."));
		popup.findViewById(R.id.btn_cancel).performClick();
		assertEquals("You declined to share your location with City Taxi.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UserSession.getMyInfo(me).PartnerSn);

		server.requestPartner(usn, 7001, "City Taxi");
		popup = popup();
		popup.findViewById(R.id.btn_go).performClick();
		assertEquals("You agreed to share your location with City Taxi.", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isFinishing());

		join("partner@example.com");
		assertEquals(7001, UserSession.getMyInfo(me).PartnerSn);
		Application app = RuntimeEnvironment.getApplication();
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			assertTrue("asked again", started.getComponent() == null || !MessagePopupActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	/** A second request that comes while the pop-up is open shows its own text there. */
	@Test
	public void aRequestThatComesWhileThePopupIsOpenShowsItsOwnText() throws Exception {
		MyFamyActivity me = familyOfTwo("partner.second@example.com", "partner-second-token", "Lee");
		popupsOn(me);
		server.requestPartner(UserSession.getUsn(me), 7001, "City Taxi");
		Activity popup = popup();

		server.requestPartner(UserSession.getUsn(me), 7002, "Night Cab");
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		waitFor(() -> texts(popup).contains("Night Cab asks to see your location."));
		assertFalse(texts(popup).contains("City Taxi asks to see your location."));
	}

	/** The pushed request, shown as the pop-up (the user turned pop-ups on). */
	private static Activity popup() {
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
				if (MessagePopupActivity.class.getName().equals(intent.getComponent().getClassName())) return open(MessagePopupActivity.class, intent);
			}
			idle();
		}
		throw new AssertionError("no pop-up");
	}
}
