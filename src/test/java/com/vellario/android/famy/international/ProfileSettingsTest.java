package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Profile name, the app lock password, notification and location switches, map choice. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest extends Famy {

	/** The name is saved; the app-lock password is set, changed in the same run, and asked on the next start. */
	@Test
	public void nameAndAppLockPasswordAreChangedAndAskedOnNextStart() {
		MyFamyActivity home = join("profile@example.com");

		// An empty name is refused; a new one is saved on the server.
		Activity profile = open(ProfileUpdate.class, new Intent());
		((EditText) profile.findViewById(R.id.name)).setText("  ");
		profile.findViewById(R.id.btn_save).performClick();
		assertEquals(profile.getString(R.string.ProfileUpdate_2), alertText());
		((EditText) profile.findViewById(R.id.name)).setText("Mina");
		((EditText) profile.findViewById(R.id.age)).setText("30");
		tap(profile.findViewById(R.id.layout_birth_3));
		profile.findViewById(R.id.select_female).performClick();
		profile.findViewById(R.id.btn_save).performClick();
		assertEquals(profile.getString(R.string.ProfileUpdate_0), alertText());
		ok();
		waitFor(() -> "Mina".equals(UserSession.getMyInfo(home).Name));

		// Mismatched passwords are refused; matching ones turn the app lock on.
		Activity password = lockScreen(home);
		tap(password.findViewById(R.id.password_login));
		((EditText) password.findViewById(R.id.password_new)).setText("1234");
		((EditText) password.findViewById(R.id.password_confirm)).setText("1243");
		((CheckBox) password.findViewById(R.id.check_confirm)).setChecked(true);
		password.findViewById(R.id.btn_save).performClick();
		assertEquals(password.getString(R.string.PasswordActivity_5), alertText());
		((EditText) password.findViewById(R.id.password_confirm)).setText("1234");
		password.findViewById(R.id.btn_save).performClick();
		ok();
		assertEquals(password.getString(R.string.PasswordActivity_7), alertText());
		ok();
		assertTrue(password.isFinishing());

		// Reopened in the same run, the screen asks for the previous password and changes it.
		Activity change = lockScreen(home);
		assertEquals(View.VISIBLE, change.findViewById(R.id.password_prev).getVisibility());
		((EditText) change.findViewById(R.id.password_prev)).setText("1234");
		((EditText) change.findViewById(R.id.password_new)).setText("5678");
		((EditText) change.findViewById(R.id.password_confirm)).setText("5678");
		((CheckBox) change.findViewById(R.id.check_confirm)).setChecked(true);
		change.findViewById(R.id.btn_save).performClick();
		ok();
		assertEquals(change.getString(R.string.PasswordActivity_7), alertText());
		ok();

		// The next start asks for the new password: the old one is refused, the new one opens the family screen.
		Activity intro = open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		waitFor(intro::isFinishing);
		Activity lock = next(intro);
		assertTrue(lock instanceof PasswordLoginActivity);
		((EditText) lock.findViewById(R.id.passowrd)).setText("1234");
		lock.findViewById(R.id.btn_login).performClick();
		assertEquals(lock.getString(R.string.PasswordLoginActivity_0), alertText());
		((EditText) lock.findViewById(R.id.passowrd)).setText("5678");
		lock.findViewById(R.id.btn_login).performClick();
		assertTrue(next(lock) instanceof MyFamyActivity);
	}

	/** A photo taken through the profile's picture control is saved, and the profile and the family screen show it. */
	@Test
	public void profilePhotoIsSavedAndShown() throws Exception {
		MyFamyActivity home = join("photo@example.com");
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		touch(home.findViewById(R.id.btn_profile));
		Activity profile = next(home);
		touch(profile.findViewById(R.id.img_profile));
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_write_camera));

		// The camera writes its picture where the app asked.
		Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, new Intent());
		((EditText) profile.findViewById(R.id.age)).setText("30");
		tap(profile.findViewById(R.id.layout_birth_3));
		profile.findViewById(R.id.select_female).performClick();
		profile.findViewById(R.id.btn_save).performClick();
		ok();
		waitFor(() -> !UserSession.getMyInfo(home).ImgMarker.isEmpty());

		touch(home.findViewById(R.id.btn_profile));
		assertEquals(200, ((ImageView) next(home).findViewById(R.id.img_profile)).getDrawable().getIntrinsicWidth());
		Activity intro = open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		waitFor(intro::isFinishing);
		assertEquals(200, ((ImageView) next(intro).findViewById(R.id.img_profile)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void notifyLocationAndMapSettingsAreKept() {
		MyFamyActivity home = join("settings@example.com");
		SharedPreferences prefs = home.getSharedPreferences("mypref", Context.MODE_PRIVATE);

		// Push off takes sound, vibrate and popup with it.
		Activity notify = open(NotifyActivity.class, new Intent());
		tap(notify.findViewById(R.id.notify_push));
		notify.findViewById(R.id.btn_save).performClick();
		assertTrue(notify.isFinishing());
		assertFalse(prefs.getBoolean("SETTING_NOTIFY_PUSH", true));
		assertFalse(prefs.getBoolean("SETTING_NOTIFY_SOUND", true));
		assertFalse(prefs.getBoolean("SETTING_NOTIFY_POPUP", true));

		// GPS use goes off; it comes back on only while the phone's GPS is on.
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity option = open(LocationOptionActivity.class, new Intent());
		View gps = option.findViewById(R.id.setting_gps_on);
		tap(gps);
		assertFalse(prefs.getBoolean("SETTING_GPS", true));
		tap(gps);
		assertEquals(option.getString(R.string.SettingsActivity_2), alertText());
		assertFalse(prefs.getBoolean("SETTING_GPS", true));
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tap(gps);
		assertTrue(prefs.getBoolean("SETTING_GPS", false));

		// The chosen map is kept.
		Activity map = open(MapSelectActivity.class, new Intent());
		assertEquals(AppConfig2.SERVER_SETTINGS.DAUM_MAP_ENABLE ? View.VISIBLE : View.GONE, map.findViewById(R.id.layout_map_select_daum).getVisibility());
		map.findViewById(R.id.layout_map_select_google).performClick();
		assertTrue(map.isFinishing());
		assertEquals("GOOGLE", MapDispatcher.getMapSystem(home));
	}

	/** The app lock's screen, from the family screen's quick menu. */
	private static Activity lockScreen(MyFamyActivity home) {
		home.findViewById(R.id.btn_more).performClick();
		Activity menu = next(home);
		menu.findViewById(R.id.quick_lock).performClick();
		return next(menu);
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String alertText() {
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
	}
}
