package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * Runs the app in its host: the replacement server on this machine (one for the whole run, its
 * pushes handed to the GCM stand-in), started before the application, and the screens as Android
 * starts them.
 */
public abstract class Famy {

	static AppServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = AppServer.start(0);
			server.setPushSink((id, data) -> GCMRegistrar.deliver(id, data));
			System.setProperty("famy.server", server.getBaseUrl());
		}
	}

	/** A new user's first run, signed in with the given Google account, up to the family screen. */
	static MyFamyActivity join(String account) {
		GoogleSignIn.setAccount(account);
		Activity screen = open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		while (screen != null && !(screen instanceof MyFamyActivity)) {
			Activity next = next(screen);
			screen = next != null ? next : FirstRun.go(screen);
		}
		return (MyFamyActivity) screen;
	}

	/** Opens the screen as Android would: only a screen that the manifest declares. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		assertNotNull(screen.getName() + " is not declared in the manifest",
				app.getPackageManager().resolveActivity(new Intent(intent).setClassName(app, screen.getName()), 0));
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	static Activity next(Activity from) {
		Intent intent = null;
		long end = System.currentTimeMillis() + 5000;
		while (intent == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(from.getApplication()).getNextStartedActivity();
			}
			if (intent == null) {
				sleep(20);
			}
		}
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return open(screen, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main thread's queue until the background work of the screens has come back. */
	static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** A tap as the screen's touch listeners read it: down, then up. */
	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** A member's settings: the group's map from the family screen's group row, the member's row, its settings button. */
	static Activity memberSettings(MyFamyActivity family, int usn) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ListView groups = MyFamyActivity.groupListView;
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > groups.getFooterViewsCount());
		groups.performItemClick(null, 0, 0);
		HomeActivity home = (HomeActivity) next(family);
		for (int i = 0; i < HomeActivity.memberAdapter.getCount(); i++) {
			if (HomeActivity.memberAdapter.getItem(i).Usn == usn) home.memberList.performItemClick(null, i, 0);
		}
		touch(home.findViewById(R.id.menu_member_setting));
		Activity settings = next(home);
		assertEquals(usn, settings.getIntent().getIntExtra("USN", 0));
		return settings;
	}

	/** Pop-ups on: the family screen's quick menu, its notification settings, the pop-up switch, Save. */
	static void popupsOn(MyFamyActivity family) {
		family.findViewById(R.id.btn_more).performClick();
		Activity menu = next(family);
		menu.findViewById(R.id.quick_notify).performClick();
		Activity notify = next(menu);
		touch(notify.findViewById(R.id.notify_popup));
		notify.findViewById(R.id.btn_save).performClick();
		idle();
	}

	/** What the server pushes to the other phone (its registration id), passed on as before. */
	static List<Map<String, String>> capturePushes(String regId) {
		List<Map<String, String>> pushed = new ArrayList<Map<String, String>>();
		server.setPushSink((id, data) -> {
			if (id.equals(regId)) pushed.add(data);
			GCMRegistrar.deliver(id, data);
		});
		return pushed;
	}

	/** The texts that the screen shows. */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The group and the other member of the last familyOfTwo. */
	static int groupSn;
	static int other;

	/**
	 * A new user invites another member's phone (signed up by plain server calls) by its PIN
	 * through the invite screen; the other phone accepts. The user then starts the app again from
	 * the launcher: that start loads the family and registers for pushes again, as every start and
	 * the first run do (GCM's answer runs the app's GCM service, which sends the id to the server).
	 */
	static MyFamyActivity familyOfTwo(String account, String token, String name) throws Exception {
		MyFamyActivity first = join(account);
		groupSn = ServerApi.getFamilyGroup(first).get(0).usn;
		other = new JSONObject(post("", "api", "join_member_famy", "token", token, "country", "US")).getInt("usn");
		post("", "api", "profile_update5", "session", token, "name", name, "email", token + "@example.com");
		post("", "api", "reg_gcm_regid", "session", token, "reg_id", "reg-" + token);
		String pin = new JSONObject(post("", "api", "login_process3", "session", token)).getJSONObject("my_info").getString("pin_code");
		PinInviteActivity invite = open(PinInviteActivity.class, new Intent(first, PinInviteActivity.class).putExtra("GROUP_SN", groupSn));
		((EditText) invite.findViewById(R.id.edit_pincode)).setText(pin);
		invite.findViewById(R.id.btn_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(invite::isFinishing);
		post("", "api", "set_family_accept", "usn", "" + other, "group_sn", "" + groupSn);

		MyFamyActivity me = startAgain();
		runGcmService("com.google.android.c2dm.intent.REGISTRATION");
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(me));
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return me;
	}

	/** The user starts the app again from the launcher, up to the family screen. */
	static MyFamyActivity startAgain() {
		Activity screen = open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		long end = System.currentTimeMillis() + 30000;
		while (!(screen instanceof MyFamyActivity) && System.currentTimeMillis() < end) {
			Activity next = next(screen);
			screen = next != null ? next : screen;
		}
		assertTrue(screen + " " + texts(screen), screen instanceof MyFamyActivity);
		return (MyFamyActivity) screen;
	}

	/** Runs the app's GCM service for each intent started for it, once one with the action is there. */
	static void runGcmService(String action) {
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> {
			for (Intent started : shadowOf(app).getAllStartedServices()) {
				if (action.equals(started.getAction())) return true;
			}
			return false;
		});
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
			}
		}
	}

	/** A form POST to the server's main.php under the path, as a phone's app sends it. */
	static String post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "/main.php").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) reply.write(buf, 0, n);
		}
		return reply.toString("UTF-8");
	}
}
