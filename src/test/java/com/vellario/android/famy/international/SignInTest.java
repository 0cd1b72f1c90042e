package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Start, sign in and join, and log in again on a second start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends Famy {

	/** A new start from the launcher; what earlier screens asked for (permission prompts) is left behind. */
	private static Activity launch() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** A new user's first run up to the join screen, once the join result has come. */
	private static Activity joinScreen(String account) {
		GoogleSignIn.setAccount(account);
		Activity screen = launch();
		while (!(screen instanceof JoinActivity)) {
			Activity next = next(screen);
			screen = next != null ? next : FirstRun.go(screen);
			assertNotNull(screen);
		}
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return screen;
	}

	/** Intro → login → agree → join → family screen; a second start goes straight to the family screen. */
	@Test
	public void joinsAndLogsInAgainOnSecondStart() {
		MyFamyActivity family = join("signin.join@example.com");
		assertNotNull(family);
		SharedPreferences prefs = family.getSharedPreferences("mypref", 0);
		assertEquals("google-and-signin.join@example.com", prefs.getString("JOIN_ID", ""));
		assertTrue(UserSession.getUsn(family) > 0);
		assertEquals("C", UserSession.getStatus(family));
		assertEquals("Me", UserSession.getName(family));

		Activity again = next(launch());
		assertTrue("second start opens " + again, again instanceof MyFamyActivity);
		assertTrue(again.getIntent().getBooleanExtra("IS_START", false));
		assertEquals(UserSession.getUsn(family), UserSession.getUsn(again));
	}

	/** Mistake: the join screen refuses an empty (blank) name and sends no profile. */
	@Test
	public void blankNameOnJoinIsRefused() {
		Activity screen = joinScreen("signin.blank@example.com");
		assertEquals("N", UserSession.getStatus(screen));
		((EditText) screen.findViewById(R.id.name)).setText("  ");
		screen.findViewById(R.id.join_confirm).performClick();
		idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.ProfileUpdate_2), shadowOf(alert).getMessage().toString());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		UserSession.RefreshSession(screen, "UPDATE");
		assertEquals("N", UserSession.getStatus(screen));
	}

	/**
	 * A join screen that Android makes again after the join result came keeps that result; it
	 * shows before its stored thumbnail has come, and then shows the thumbnail; the profile upload
	 * runs while its progress shows, and the account keeps the sign-in's email.
	 */
	@Test
	public void recreatedJoinScreenStillJoins() throws Exception {
		Activity screen = joinScreen("signin.recreate@example.com");
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
		ServerSocket imageHost = new ServerSocket(0);
		screen.getSharedPreferences("mypref", 0).edit().putString("THUMBNAIL", "http://localhost:" + imageHost.getLocalPort() + "/me.png").commit();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		CountDownLatch shown = new CountDownLatch(1);
		AtomicBoolean shownFirst = new AtomicBoolean();
		new Thread(() -> {
			try (ServerSocket host = imageHost; Socket c = host.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				shownFirst.set(shown.await(10, TimeUnit.SECONDS));
				c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
				c.getOutputStream().write(png.toByteArray());
			} catch (Exception e) {
			}
		}).start();
		JoinActivity again = Robolectric.buildActivity(JoinActivity.class, screen.getIntent()).setup(state).get();
		shown.countDown();
		Drawable sample = ((ImageView) again.findViewById(R.id.profile_image)).getDrawable();
		waitFor(() -> ((ImageView) again.findViewById(R.id.profile_image)).getDrawable() != sample);
		assertTrue(shownFirst.get());

		((EditText) again.findViewById(R.id.name)).setText("Ana");
		again.findViewById(R.id.join_confirm).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity family = next(again);
		assertTrue("then: " + family, family instanceof MyFamyActivity);
		assertEquals("Ana", UserSession.getName(family));
		assertEquals("signin.recreate@example.com", UserSession.getMyInfo(family).UserID);
	}

	/** Mistake: a Google sign-in with no account on the device leaves the user on the login screen. */
	@Test
	public void signInWithoutAccountStaysOnLogin() {
		GoogleSignIn.setAccount(null);
		Activity login = next(launch());
		assertTrue(login instanceof OpenLoginActivity);
		assertEquals(login.getString(R.string.famy_string_0507), ((TextView) login.findViewById(R.id.guide)).getText().toString());

		login.findViewById(R.id.google_button).performClick();
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		idle();

		assertFalse(login.isFinishing());
		assertNull(next(login));
		assertEquals("", login.getSharedPreferences("mypref", 0).getString("JOIN_ID", ""));
	}

	/** A joined account signing in on a fresh install is linked at once and skips agree and join. */
	@Test
	public void joinedAccountOnNewInstallSkipsJoin() {
		MyFamyActivity family = join("signin.reinstall@example.com");
		int usn = UserSession.getUsn(family);
		family.getSharedPreferences("mypref", 0).edit().clear().commit();

		Activity login = next(launch());
		assertTrue(login instanceof OpenLoginActivity);
		Activity intro = FirstRun.go(login);
		assertTrue("after sign-in: " + intro, intro instanceof IntroActivity);
		Activity again = next(launch());
		assertTrue("then: " + again, again instanceof MyFamyActivity);
		assertEquals(usn, UserSession.getUsn(again));
	}
}
