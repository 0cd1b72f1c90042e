package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The social board: a member's reply or like comes by push and its notification opens the
 * post (SocialViewActivity), where the author replies, likes, completes an SOS post and edits the
 * post, which then shows on the board (SocialActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends Famy {

	/** A reply's notification opens the post: the author replies, likes once, edits it, and the board lists it. */
	@Test
	public void aReplyOpensThePostToReplyLikeAndEdit() throws Exception {
		MyFamyActivity me = familyOfTwo("social.writer@example.com", "social-writer-bo", "Bo");
		int sn = myPost(me, "ETC", "Lost a blue glove at the park");
		post("", "api", "set_social_reply", "session", "social-writer-bo", "social_sn", "" + sn, "type", "REPLY", "message", "I saw it by the gate");
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		SocialViewActivity view = tap(51002);
		assertTrue(texts(view).contains("Lost a blue glove at the park"));
		waitFor(() -> replies(view).contains("I saw it by the gate"));

		// the mistake: an empty reply is refused and nothing is sent
		view.findViewById(R.id.btn_send).performClick();
		ok(alert(view.getString(R.string.famy_string_0290)));
		assertEquals("1", text(view, R.id.text_reply));

		((EditText) view.findViewById(R.id.message)).setText("Thanks, I will look there");
		view.findViewById(R.id.btn_send).performClick();
		waitFor(() -> replies(view).contains("Thanks, I will look there"));
		assertEquals("2", text(view, R.id.text_reply));

		// a like counts once: the second is refused
		for (int i = 0; i < 2; i++) {
			view.findViewById(R.id.layout_good).performClick();
			ok(alert(view.getString(R.string.famy_string_0284)));
			ok(alert(view.getString(i == 0 ? R.string.famy_string_0287 : R.string.famy_string_0285)));
		}
		assertEquals("1", text(view, R.id.text_good));

		view.findViewById(R.id.text_modify).performClick();
		SocialWriteActivity write = (SocialWriteActivity) next(view);
		settle();
		EditText message = write.findViewById(R.id.edit_message);
		waitFor(() -> message.getText().toString().equals("Lost a blue glove at the park"));
		message.setText("Found my blue glove");
		write.findViewById(R.id.layout_post).performClick();
		ok(alert(write.getString(R.string.famy_string_0310)));
		SocialActivity board = (SocialActivity) next(write);
		waitFor(() -> texts(board).contains("Found my blue glove"));

		// the server holds it all: a new reading of the post shows it
		SocialViewActivity again = openFirstPost(board);
		assertTrue(texts(again).contains("Found my blue glove"));
		assertEquals("2", text(again, R.id.text_reply));
		assertEquals("1", text(again, R.id.text_good));
	}

	/** The author completes an SOS post from a like's notification; once the post is gone the notification shows an error. */
	@Test
	public void anSosPostIsCompletedByItsAuthor() throws Exception {
		MyFamyActivity me = familyOfTwo("social.sos@example.com", "social-sos-bo", "Bo");
		int sn = myPost(me, "SOS", "Need a ride home from the station");
		post("", "api", "set_social_reply", "session", "social-sos-bo", "social_sn", "" + sn, "type", "GOOD", "message", "");
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		SocialViewActivity view = tap(51001);
		assertEquals(View.VISIBLE, view.findViewById(R.id.text_complete).getVisibility());
		view.findViewById(R.id.text_complete).performClick();
		((EditText) PopupDialogs.dialog.findViewById(R.id.edit_message)).setText("Got a ride, thanks");
		PopupDialogs.dialog.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> !PopupDialogs.dialog.isShowing());

		SocialViewActivity completed = tap(51001);
		assertEquals(View.GONE, completed.findViewById(R.id.text_complete).getVisibility());
		assertEquals(View.VISIBLE, completed.findViewById(R.id.text_complete_message).getVisibility());

		// the mistake: the notification of a post that was removed since (from another phone) shows an error and closes
		post("", "api", "remove_social", "session", UserSession.getSessionKey(me), "social_sn", "" + sn);
		SocialViewActivity gone = tap(51001);
		ok(alert(gone.getString(R.string.Common_Error_1)));
		assertTrue(gone.isFinishing());
	}

	/** The family screen's new-SOS banner, on the next start, opens the board's SOS list. */
	@Test
	public void theNewSosBannerOpensTheSosList() throws Exception {
		myPost(join("social.banner@example.com"), "SOS", "Stuck at the station");
		MyFamyActivity me = join("social.banner@example.com");
		assertEquals(me.getString(R.string.famy_string_0297), text(me, R.id.text_notice));
		me.findViewById(R.id.layout_notice).performClick();
		SocialActivity board = (SocialActivity) next(me);
		waitFor(() -> texts(board).contains("Stuck at the station"));
	}

	/**
	 * The user's post, already on the board: the app offers no way to a first post (the board's
	 * write button is hidden and the board opens only after a post is written).
	 */
	private static int myPost(MyFamyActivity me, String type, String content) throws Exception {
		return new JSONObject(post("", "api", "set_social_write", "usn", "" + UserSession.getUsn(me), "type", type, "content", content)).getInt("social_sn");
	}

	/** Taps the notification of the pushed message: the app starts from it and opens the post. */
	private static SocialViewActivity tap(int type) {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notices).getNotification(type) != null);
		Notification notice = shadowOf(notices).getNotification(type);
		Activity screen = open(IntroActivity.class, new Intent(shadowOf(notice.contentIntent).getSavedIntent()));
		long end = System.currentTimeMillis() + 30000;
		while (!(screen instanceof SocialViewActivity) && System.currentTimeMillis() < end) {
			Activity next = next(screen);
			screen = next != null ? next : screen;
		}
		assertTrue(screen + " " + texts(screen), screen instanceof SocialViewActivity);
		idle();
		return (SocialViewActivity) screen;
	}

	/** Opens the newest post of the board from its row, as a tap on the text does. */
	private static SocialViewActivity openFirstPost(SocialActivity board) {
		ListView list = (ListView) board.findViewById(R.id.social_list);
		waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.layout_content) != null);
		list.getChildAt(0).findViewById(R.id.layout_content).performClick();
		SocialViewActivity view = (SocialViewActivity) next(board);
		idle();
		return view;
	}

	/** The texts of the reply rows under the post (row 0 is the post itself). */
	private static List<String> replies(SocialViewActivity view) {
		ListView replies = (ListView) view.findViewById(R.id.reply_list);
		List<String> found = new ArrayList<String>();
		for (int i = 1; replies.getAdapter() != null && i < replies.getAdapter().getCount(); i++) {
			View row = replies.getAdapter().getView(i, null, replies);
			if (row.findViewById(R.id.text_message) != null) {
				found.add(((TextView) row.findViewById(R.id.text_message)).getText().toString());
			}
		}
		return found;
	}

	/** Lets the screens' delayed work (SocialWriteActivity loads after 500 ms) run. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle();
	}

	/** Waits for an alert with this message and returns it. */
	private static AlertDialog alert(String message) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
