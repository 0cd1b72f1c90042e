// Stand-in for Google Play services' com.google.android.gms.auth.api.Auth (play-services-auth):
// the entry point of the sign-in API (see GoogleSignInApi).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private Auth() {
	}
}
