// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (facebook-core), together with the
// Facebook account of this machine.
//
// No Facebook account or server exists on this machine. A login completes only with the account
// the running program was given: setAccount(...) from a test, or else the system property
// "signin.facebook.account" (or, failing that, "signin.account"). Its form is "email" or
// "id:email:name"; with only an email, the email is also the id, and without a name the part
// before '@' is the name. Without an account every login and share fails; no account is ever made
// up. LoginManager.logOut() ends the login (the current access token); the account stays.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static boolean accountGiven = false;
	private static String[] account;

	private FacebookSdk() {
	}

	/** Nothing to set up: the stand-in needs no application id or server. */
	public static void sdkInitialize(Context context) {
	}

	/** Gives this machine its Facebook account ("email" or "id:email:name"); null leaves it without one. */
	public static synchronized void setAccount(String account) {
		FacebookSdk.account = parse(account);
		accountGiven = true;
	}

	/** For the login stand-in: a new access token of this machine's account, or null without one. */
	public static AccessToken newAccessToken() {
		String[] account = account();
		if (account == null)
			return null;
		return new AccessToken(account[0]);
	}

	/** For the share stand-in: whether this machine has a Facebook account. */
	public static boolean hasAccount() {
		return account() != null;
	}

	/** {id, email, name} of this machine's account, or null. */
	static synchronized String[] account() {
		if (!accountGiven) {
			String property = System.getProperty("signin.facebook.account");
			if (property == null)
				property = System.getProperty("signin.account");
			account = parse(property);
			accountGiven = true;
		}
		return account;
	}

	private static String[] parse(String spec) {
		if (spec == null || spec.trim().isEmpty())
			return null;
		String[] parts = spec.trim().split(":", 3);
		String email = parts.length > 1 ? parts[1] : parts[0];
		int at = email.indexOf('@');
		String name = parts.length > 2 ? parts[2] : at > 0 ? email.substring(0, at) : email;
		return new String[] {parts[0], email, name};
	}
}
