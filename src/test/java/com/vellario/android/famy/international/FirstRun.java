package com.vellario.android.famy.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the app from its launcher, as a new user goes through the first run. It signs in
 * with Google's sign-in stand-in, with the account given as -Dsignin.account, joins, and reaches
 * the family screen, printing each screen and what it shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRun extends Famy {

	@Test
	public void run() {
		Activity screen = Famy.open(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		while (screen != null) {
			show(screen);
			Activity next = Famy.next(screen);
			if (next == null) {
				next = go(screen);
			}
			if (next == null || screen instanceof MyFamyActivity) {
				break;
			}
			screen = next;
		}
	}

	/** What the user does on each screen of the first run. */
	static Activity go(Activity screen) {
		if (screen instanceof OpenLoginActivity) {
			screen.findViewById(R.id.google_button).performClick();
			Famy.idle();
			Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
			shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		} else if (screen instanceof AgreeActivity) {
			while (!screen.isFinishing()) {
				screen.findViewById(R.id.btn_agree).performClick();
			}
		} else if (screen instanceof JoinActivity) {
			Famy.waitFor(() -> ShadowToast.getLatestToast() != null);
			((EditText) screen.findViewById(R.id.name)).setText("Me");
			screen.findViewById(R.id.join_confirm).performClick();
			Famy.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			if (done != null) {
				done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		Famy.idle();
		return Famy.next(screen);
	}

	static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : Famy.texts(screen)) {
			System.out.println("   " + text.replace('\n', ' '));
		}
	}
}
