// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn
// (play-services-auth), together with the Google account of this machine.
//
// No Google account or sign-in server exists on this machine. A sign-in completes only with the
// account the running program was given: setAccount(...) from a test, or else the system property
// "signin.google.account" (or, failing that, "signin.account"). Its form is "email" or
// "id:email:name"; with only an email, the email is also the id, and without a name the part
// before '@' is the name.
// Without an account every sign-in fails; no account is ever made up. signOut() ends the signed-in
// state; the account given to the machine stays.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

	private static boolean accountGiven = false;
	private static GoogleSignInAccount account;

	/** The account that last signed in, until signOut(). */
	private static GoogleSignInAccount signedIn;

	private GoogleSignIn() {
	}

	/** Gives this machine its Google account ("email" or "id:email:name"); null leaves it without one. */
	public static synchronized void setAccount(String account) {
		GoogleSignIn.account = parse(account);
		accountGiven = true;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	static synchronized GoogleSignInAccount account() {
		if (!accountGiven) {
			String property = System.getProperty("signin.google.account");
			if (property == null)
				property = System.getProperty("signin.account");
			account = parse(property);
			accountGiven = true;
		}
		return account;
	}

	static synchronized void setSignedIn(GoogleSignInAccount account) {
		signedIn = account;
	}

	private static GoogleSignInAccount parse(String spec) {
		if (spec == null || spec.trim().isEmpty())
			return null;
		String[] parts = spec.trim().split(":", 3);
		String email = parts.length > 1 ? parts[1] : parts[0];
		int at = email.indexOf('@');
		String name = parts.length > 2 ? parts[2] : at > 0 ? email.substring(0, at) : email;
		return new GoogleSignInAccount(parts[0], email, name);
	}
}
