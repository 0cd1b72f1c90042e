// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient
// (play-services-auth). The sign-in intent is started for a result as with Play services, but it
// targets nothing on this machine: the result the app gets back (under Robolectric, fed through
// the activity's shadow) goes to Auth.GoogleSignInApi.getSignInResultFromIntent, where the account
// of this machine (see GoogleSignIn) decides success or failure.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public final class GoogleSignInClient {

	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final Activity activity;

	/**
	 * Options are ignored; Play services requests the scopes they name.
	 */
	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
	}

	public Intent getSignInIntent() {
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.setPackage(activity.getPackageName());
		return intent;
	}

	/** Ends the signed-in state, so the next sign-in starts afresh. */
	public void signOut() {
		GoogleSignIn.setSignedIn(null);
	}
}
