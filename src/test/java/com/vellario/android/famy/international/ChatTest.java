package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Chat: a message sent in a group chat is listed and reaches the other member; messages
 * from the other member come in by push, as the pop-up whose Go opens the chat that lists them,
 * and into the open chat; a photo shared from the gallery reaches the group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Famy {

	@Test
	public void sendInGroupChatIsListedAndReachesTheMember() throws Exception {
		MyFamyActivity me = familyOfTwo("chat.send@example.com", "chat-send-token", "Mia");
		List<Map<String, String>> pushed = capturePushes("reg-chat-send-token");
		try {
			ChattingActivity chat = openChat(me, groupSn);
			((EditText) chat.findViewById(R.id.message)).setText("Hello family");
			chat.findViewById(R.id.btn_send).performClick();
			waitFor(() -> chat.findViewById(R.id.btn_send).isEnabled() && !pushed.isEmpty());

			assertTrue(texts(chat).contains("Hello family"));
			assertEquals("", ((EditText) chat.findViewById(R.id.message)).getText().toString());
			JSONObject message = new JSONObject(pushed.get(0).get("message"));
			assertEquals(18001, message.getInt("message_type"));
			assertEquals(groupSn, message.getInt("group_sn"));
			assertEquals("Hello family", message.getString("message"));

			// the sent message stays in the chat when it is opened again
			chat.finish();
			assertTrue(texts(openChat(me, groupSn)).contains("Hello family"));
		} finally {
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	@Test
	public void emptyMessageIsRefused() throws Exception {
		MyFamyActivity me = join("chat.empty@example.com");
		ChattingActivity chat = openChat(me, ServerApi.getFamilyGroup(me).get(0).usn);
		int shown = texts(chat).size();

		chat.findViewById(R.id.btn_send).performClick();
		idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(me.getString(R.string.ChattingActivity_1), shadowOf(alert).getMessage().toString());
		assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
		assertEquals(shown, texts(chat).size());

		// a message that the server refuses, as the user has left the group meanwhile, isn't shown as sent
		post("", "api", "request_family_out3", "usn", "" + UserSession.getUsn(me), "group_sn", "" + ServerApi.getFamilyGroup(me).get(0).usn);
		((EditText) chat.findViewById(R.id.message)).setText("Anyone there");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> chat.findViewById(R.id.btn_send).isEnabled());
		assertTrue(texts(chat).contains("Anyone there"));
		assertTrue(texts(chat).contains(me.getString(R.string.ListAdapter_0)));
	}

	@Test
	public void messagesFromAMemberComeByPushIntoThePopupAndTheChat() throws Exception {
		MyFamyActivity me = familyOfTwo("chat.receive@example.com", "chat-receive-token", "Noah");
		popupsOn(me);

		// while the chat is closed
		post("", "api", "message_send", "message_type", "18001", "group_sn", "" + groupSn, "usn", "" + other,
				"to_usn", "" + UserSession.getUsn(me), "message", "Dinner at seven");
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		Activity popup = started(MessagePopupActivity.class);
		assertTrue(texts(popup).contains("Noah : Dinner at seven"));

		// "Go" opens the group chat of the message, which lists it
		popup.findViewById(R.id.btn_go).performClick();
		Intent go = shadowOf(popup).getNextStartedActivity();
		assertEquals(ChattingActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(groupSn, go.getIntExtra("GROUP_SN", 0));
		assertEquals("GROUP", go.getStringExtra("TYPE"));
		ChattingActivity chat = open(ChattingActivity.class, go);
		assertTrue(texts(chat).contains("Dinner at seven"));

		// while the chat is open
		post("", "api", "message_send", "message_type", "18001", "group_sn", "" + groupSn, "usn", "" + other,
				"to_usn", "" + UserSession.getUsn(me), "message", "Bring bread");
		runGcmService("com.google.android.c2dm.intent.RECEIVE");
		waitFor(() -> texts(chat).contains("Bring bread"));
	}

	/** A photo shared from the gallery (ACTION_SEND) goes by the group's share button into the group chat. */
	@Test
	public void photoSharedFromTheGalleryReachesTheGroupChat() throws Exception {
		MyFamyActivity me = familyOfTwo("chat.share@example.com", "chat-share-token", "Liv");
		List<Map<String, String>> pushed = capturePushes("reg-chat-share-token");
		try {
			// a photo in the phone's gallery
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = me.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
			Cursor row = me.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}

			ShareFamilyActivity share = shareWithFirstGroup(me, uri);
			waitFor(() -> share.isFinishing() && !pushed.isEmpty());

			JSONObject message = new JSONObject(pushed.get(0).get("message"));
			assertEquals(18001, message.getInt("message_type"));
			assertEquals(groupSn, message.getInt("group_sn"));
			assertFalse(message.getString("attach_name").isEmpty());
		} finally {
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
		}
	}

	/** A shared picture that the phone can't read is refused, and the wait dialog closes. */
	@Test
	public void unreadablePhotoIsRefused() {
		MyFamyActivity me = join("chat.unreadable@example.com");
		ShareFamilyActivity share = shareWithFirstGroup(me, Uri.parse("content://com.example.gallery/7"));

		assertEquals("Image can not be registered. Please choose a different picture.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(share.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** Shares the picture as a gallery does (ACTION_SEND, resolved by the manifest) and taps the first group's share button. */
	private static ShareFamilyActivity shareWithFirstGroup(Activity from, Uri picture) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture);
		assertEquals(ShareFamilyActivity.class.getName(), from.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		ShareFamilyActivity share = open(ShareFamilyActivity.class, send);
		ListView list = share.findViewById(R.id.family_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menu_share_group).performClick();
		return share;
	}

	private static ChattingActivity openChat(Activity from, int groupSn) {
		Intent intent = new Intent(from, ChattingActivity.class);
		intent.putExtra("GROUP_SN", groupSn);
		intent.putExtra("USN", 0);
		intent.putExtra("TYPE", "GROUP");
		return open(ChattingActivity.class, intent);
	}

	/** Opens the screen of the class among those the app has started (a push also starts others). */
	private static Activity started(Class<? extends Activity> screen) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
					return open(screen, intent);
				}
			}
			idle();
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}
}
