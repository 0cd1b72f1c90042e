package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.ThreadPoolExecutor;

/** Invite by PIN or by link from the group's Invite control, the new member in the family screen, and a member's mode. */
@RunWith(RobolectricTestRunner.class)
public class PinInviteTest extends Famy {

	/** A member invites a phone by PIN from the group's Invite control; its accept is pushed and the family shows the new member. */
	@Test
	public void anInviteByPinIsAcceptedAndThePushShowsTheMember() throws Exception {
		MyFamyActivity ari = join("pin-ari@example.com");
		runGcmService("com.google.android.c2dm.intent.REGISTRATION");
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(ari));
		int groupSn = ServerApi.getFamilyGroup(ari).get(0).usn;
		// Bo's phone signs up by plain server calls
		int bo = new JSONObject(post("", "api", "join_member_famy", "token", "pin-bo", "country", "US")).getInt("usn");
		post("", "api", "profile_update5", "session", "pin-bo", "name", "Bo", "email", "pin-bo@example.com");
		String pin = new JSONObject(post("", "api", "login_process3", "session", "pin-bo")).getJSONObject("my_info").getString("pin_code");

		PinInviteActivity invite = enterPin(ari, pin);
		waitFor(invite::isFinishing);
		assertEquals("Invitation sent to Bo.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> membersShown().endsWith(", (Bo)"));

		post("", "api", "set_family_accept", "usn", "" + bo, "group_sn", "" + groupSn);
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		waitFor(() -> membersShown().endsWith(", Bo"));
	}

	/** An invite link that the Invite control makes opens the app on another phone (through the manifest) and joins its user to the group. */
	@Test
	public void anInviteLinkOpensTheAppAndJoinsTheGroup() throws Exception {
		MyFamyActivity ari = join("link-ari@example.com");
		int groupSn = ServerApi.getFamilyGroup(ari).get(0).usn;
		SnsInviteActivity sns = inviteScreen(ari);
		sns.findViewById(R.id.layout_share).performClick();
		Intent chooser = shadowOf(sns).getNextStartedActivity();
		String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		Uri link = Uri.parse(sent.substring(sent.indexOf("http://api.app-server.example/")));

		// Bo keeps a second group on his phone (a user alone in one group is asked to invite instead)
		otherPhone(ari);
		MyFamyActivity bo = join("link-bo@example.com");
		post("", "api", "set_group_name", "usn", "" + UserSession.getUsn(bo), "group_sn", "0", "group_name", "Work");
		Intent tap = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(IntroActivity.class.getName(), bo.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		// the tap starts the app anew: what Bo's first run asked for (permission prompts) is left behind
		while (shadowOf(bo.getApplication()).getNextStartedActivity() != null) {
		}
		assertTrue(next(open(IntroActivity.class, tap)) instanceof MyFamyActivity);
		waitFor(() -> ServerApi.getGroupInfo(groupSn) != null && "C".equals(ServerApi.getGroupInfo(groupSn).validDate));

		// once the start's and the accept's reloads are done, each group lists each member once
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		membersShown();
		for (int i = 0; i < MyFamyActivity.groupAdapter.getCount(); i++) {
			HashSet<Integer> usns = new HashSet<Integer>();
			for (MemberInfo member : MyFamyActivity.groupAdapter.getItem(i).members) {
				assertTrue("listed twice: " + member.Usn, usns.add(member.Usn));
			}
		}
	}

	@Test
	public void aWrongPinIsAnswered() {
		MyFamyActivity me = join("pin-wrong@example.com");
		// PINs are six digits from 100000 up, so this one is no one's
		PinInviteActivity invite = enterPin(me, "000000");
		waitFor(() -> me.getString(R.string.pin_invite_7).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isFinishing());
	}

	@Test
	public void anEmptyPinIsNotSent() {
		MyFamyActivity me = join("pin-empty@example.com");
		PinInviteActivity invite = pinScreen(me);
		invite.findViewById(R.id.btn_confirm).performClick();
		assertEquals(me.getString(R.string.PinInviteActivity_0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void inviteOwnPinIsRefused() {
		MyFamyActivity me = join("pin-own@example.com");
		PinInviteActivity invite = enterPin(me, UserSession.getMyInfo(me).PinCode);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("already in"));
		assertFalse(invite.isFinishing());
	}

	@Test
	public void changeMyModeInAGroup() {
		MyFamyActivity me = join("mode-change@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		ModeChangePopupActivity popup = open(ModeChangePopupActivity.class, new Intent(me, ModeChangePopupActivity.class)
				.putExtra("GROUP_SN", groupSn).putExtra("TYPE", "GPER").putExtra("MODE", ServerApi.getGroupInfo(groupSn).type));
		ListView modes = popup.findViewById(R.id.mode_change_list);
		modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
		popup.findViewById(R.id.btn_ok).performClick();

		String done = popup.getString(R.string.MainActivity_58, popup.getString(AppConfig2.modeFullNames[3]));
		waitFor(() -> done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(3, ServerApi.getGroupInfo(groupSn).type);
	}

	@Test
	public void theSameModeChangesNothing() {
		MyFamyActivity me = join("mode-same@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		ModeChangePopupActivity popup = open(ModeChangePopupActivity.class, new Intent(me, ModeChangePopupActivity.class)
				.putExtra("GROUP_SN", groupSn).putExtra("TYPE", "GPER").putExtra("MODE", 0));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		popup.findViewById(R.id.btn_ok).performClick();
		idle();
		assertTrue(popup.isFinishing());
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ServerApi.getGroupInfo(groupSn).type);
	}

	/** The Invite control of the family screen's first group row. */
	private static SnsInviteActivity inviteScreen(MyFamyActivity family) {
		MyFamyActivity.groupAdapter.getView(0, null, MyFamyActivity.groupListView).findViewById(R.id.btn_add_friend).performClick();
		return (SnsInviteActivity) next(family);
	}

	/** The invite screen's PIN row. */
	private static PinInviteActivity pinScreen(MyFamyActivity family) {
		SnsInviteActivity sns = inviteScreen(family);
		sns.findViewById(R.id.layout_pincode).performClick();
		return (PinInviteActivity) next(sns);
	}

	private static PinInviteActivity enterPin(MyFamyActivity family, String pin) {
		PinInviteActivity invite = pinScreen(family);
		((EditText) invite.findViewById(R.id.edit_pincode)).setText(pin);
		invite.findViewById(R.id.btn_confirm).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(invite.getString(R.string.pin_invite_6), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return invite;
	}

	/** The members that the family screen's first group row shows, once a change has reloaded it. */
	private static String membersShown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = MyFamyActivity.groupAdapter.getView(0, null, MyFamyActivity.groupListView);
		return ((TextView) row.findViewById(R.id.group_member)).getText().toString();
	}

	/** The next user is on another phone: this phone's saved session is not there. */
	private static void otherPhone(Activity screen) {
		screen.getSharedPreferences("mypref", 0).edit().clear().commit();
	}
}
