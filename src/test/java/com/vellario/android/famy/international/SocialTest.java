package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 6, the social board: a post is written (SocialWriteActivity), listed (SocialActivity), read
 * (SocialViewActivity), replied to and liked.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends Famy {

	@Test
	public void writeReadReplyAndLike() {
		MyFamyActivity home = join("social-writer@example.com");
		SocialWriteActivity write = open(SocialWriteActivity.class, new Intent(home, SocialWriteActivity.class).putExtra("TYPE", "ETC"));
		settle();

		// the mistake: an empty post is refused and the screen stays
		write.findViewById(R.id.layout_post).performClick();
		ok(alert(write.getString(R.string.famy_string_0307)));
		assertFalse(write.isFinishing());

		((EditText) write.findViewById(R.id.edit_message)).setText("Lost a blue glove at the park");
		write.findViewById(R.id.layout_post).performClick();
		ok(alert(write.getString(R.string.famy_string_0306)));
		SocialActivity board = (SocialActivity) next(write);
		waitFor(() -> texts(board).contains("Lost a blue glove at the park"));

		SocialViewActivity view = openFirstPost(board);
		assertTrue(texts(view).contains("Lost a blue glove at the park"));

		// the mistake: an empty reply is refused and nothing is sent
		view.findViewById(R.id.btn_send).performClick();
		ok(alert(view.getString(R.string.famy_string_0290)));
		assertEquals("0", text(view, R.id.text_reply));

		((EditText) view.findViewById(R.id.message)).setText("I saw it by the gate");
		view.findViewById(R.id.btn_send).performClick();
		waitFor(() -> firstReply(view).contains("I saw it by the gate"));
		assertEquals("1", text(view, R.id.text_reply));

		view.findViewById(R.id.layout_good).performClick();
		ok(alert(view.getString(R.string.famy_string_0284)));
		ok(alert(view.getString(R.string.famy_string_0287)));
		assertEquals("1", text(view, R.id.text_good));

		// the server holds both: a new reading of the post shows them
		SocialViewActivity again = openFirstPost(open(SocialActivity.class, new Intent(home, SocialActivity.class).putExtra("TYPE", "ETC")));
		assertEquals("1", text(again, R.id.text_reply));
		assertEquals("1", text(again, R.id.text_good));
		waitFor(() -> firstReply(again).contains("I saw it by the gate"));
	}

	@Test
	public void aSecondLikeIsRefused() {
		MyFamyActivity home = join("social-liker@example.com");
		SocialWriteActivity write = open(SocialWriteActivity.class, new Intent(home, SocialWriteActivity.class).putExtra("TYPE", "ETC"));
		settle();
		((EditText) write.findViewById(R.id.edit_message)).setText("Picnic on Sunday");
		write.findViewById(R.id.layout_post).performClick();
		ok(alert(write.getString(R.string.famy_string_0306)));
		SocialViewActivity view = openFirstPost((SocialActivity) next(write));

		for (int i = 0; i < 2; i++) {
			view.findViewById(R.id.layout_good).performClick();
			ok(alert(view.getString(R.string.famy_string_0284)));
			ok(alert(view.getString(i == 0 ? R.string.famy_string_0287 : R.string.famy_string_0285)));
		}
		assertEquals("1", text(view, R.id.text_good));
	}

	@Test
	public void aPostThatIsGoneShowsAnErrorAndCloses() {
		MyFamyActivity home = join("social-reader@example.com");
		SocialViewActivity view = open(SocialViewActivity.class, new Intent(home, SocialViewActivity.class)
				.putExtra("SOCIAL_SN", 987654).putExtra("TYPE", "VIEW"));
		ok(alert(view.getString(R.string.Common_Error_1)));
		assertTrue(view.isFinishing());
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

	/** The texts of the first reply row under the post (row 0 is the post itself). */
	private static List<String> firstReply(SocialViewActivity view) {
		ListView replies = (ListView) view.findViewById(R.id.reply_list);
		List<String> found = new ArrayList<String>();
		if (replies.getAdapter() != null && replies.getAdapter().getCount() > 1) {
			View row = replies.getAdapter().getView(1, null, replies);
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
