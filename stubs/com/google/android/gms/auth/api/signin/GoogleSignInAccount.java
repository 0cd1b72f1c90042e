// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount
// (play-services-auth): the signed-in Google account (the one given to this machine, see
// GoogleSignIn). It has no profile photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

	private final String id;
	private final String email;
	private final String displayName;

	GoogleSignInAccount(String id, String email, String displayName) {
		this.id = id;
		this.email = email;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getPhotoUrl() {
		return null;
	}
}
