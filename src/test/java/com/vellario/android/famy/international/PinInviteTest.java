package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3: invite by PIN, the new member in the family screen, and a member's mode. */
@RunWith(RobolectricTestRunner.class)
public class PinInviteTest extends Famy {

	@Test
	public void aSecondUserInvitesByPinAndTheFirstAccepts() {
		MyFamyActivity first = join("pin-first@example.com");
		String pin = UserSession.getMyInfo(first).PinCode;
		int firstUsn = UserSession.getUsn(first);

		otherPhone(first);
		MyFamyActivity second = join("pin-second@example.com");
		int groupSn = ServerApi.getFamilyGroup(second).get(0).usn;
		PinInviteActivity invite = enterPin(second, groupSn, pin);
		waitFor(invite::isFinishing);
		assertEquals("Invitation sent to Me.", ShadowToast.getTextOfLatestToast());

		// the first user, back on the own phone, finds the invitation in the group list and accepts
		otherPhone(second);
		MyFamyActivity back = join("pin-first@example.com");
		int row = -1;
		for (int i = 0; i < MyFamyActivity.groupAdapter.getCount(); i++) {
			GroupInfo group = MyFamyActivity.groupAdapter.getItem(i);
			if (group.usn == groupSn) {
				assertEquals("R", group.validDate);
				row = i;
			}
		}
		View invitation = MyFamyActivity.groupAdapter.getView(row, null, MyFamyActivity.groupListView);
		touch(invitation.findViewById(R.id.btn_accept));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ServerApi.getGroupInfo(groupSn) != null && "C".equals(ServerApi.getGroupInfo(groupSn).validDate));

		FamilyActivity family = open(FamilyActivity.class, new Intent(back, FamilyActivity.class).putExtra("GROUP_SN", groupSn));
		waitFor(() -> members(family).size() == 2);
		assertTrue(members(family).contains(firstUsn));
	}

	@Test
	public void aWrongPinIsAnswered() {
		MyFamyActivity me = join("pin-wrong@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		// PINs are six digits from 100000 up, so this one is no one's
		PinInviteActivity invite = enterPin(me, groupSn, "000000");
		waitFor(() -> me.getString(R.string.pin_invite_7).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(invite.isFinishing());
	}

	@Test
	public void anEmptyPinIsNotSent() {
		MyFamyActivity me = join("pin-empty@example.com");
		PinInviteActivity invite = open(PinInviteActivity.class, new Intent(me, PinInviteActivity.class)
				.putExtra("GROUP_SN", ServerApi.getFamilyGroup(me).get(0).usn));
		invite.findViewById(R.id.btn_confirm).performClick();
		assertEquals(me.getString(R.string.PinInviteActivity_0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void inviteOwnPinIsRefused() {
		MyFamyActivity me = join("pin-own@example.com");
		int groupSn = ServerApi.getFamilyGroup(me).get(0).usn;
		PinInviteActivity invite = enterPin(me, groupSn, UserSession.getMyInfo(me).PinCode);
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

	private static PinInviteActivity enterPin(Activity from, int groupSn, String pin) {
		PinInviteActivity invite = open(PinInviteActivity.class, new Intent(from, PinInviteActivity.class).putExtra("GROUP_SN", groupSn));
		((EditText) invite.findViewById(R.id.edit_pincode)).setText(pin);
		invite.findViewById(R.id.btn_confirm).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(invite.getString(R.string.pin_invite_6), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return invite;
	}

	/** The members that the family screen lists. */
	private static List<Integer> members(FamilyActivity family) {
		ListView list = family.findViewById(R.id.family_list);
		List<Integer> usns = new ArrayList<Integer>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			usns.add(((MemberInfo) list.getAdapter().getItem(i)).Usn);
		}
		return usns;
	}

	/** The next user is on another phone: this phone's saved session is not there. */
	private static void otherPhone(Activity screen) {
		screen.getSharedPreferences("mypref", 0).edit().clear().commit();
	}

	/** A finger's tap: the accept button acts on touch, not on click. */
	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
