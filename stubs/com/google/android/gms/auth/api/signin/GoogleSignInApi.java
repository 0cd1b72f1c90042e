// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi
// (play-services-auth), reached as Auth.GoogleSignInApi: reads the result of the sign-in activity.
// No activity answers the sign-in intent on this machine, so the account given to it (see
// GoogleSignIn) decides: a result intent with that account present is a success, a missing result
// (the sign-in was cancelled) or a machine without an account is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {

	public GoogleSignInApi() {
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null)
			return new GoogleSignInResult(null);
		GoogleSignInAccount account = GoogleSignIn.account();
		GoogleSignIn.setSignedIn(account);
		return new GoogleSignInResult(account);
	}
}
