// Stand-in for the Facebook SDK's com.facebook.AccessToken (facebook-core): the token of a
// Facebook login, made on this machine for its account (see FacebookSdk).
package com.facebook;

public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String userId;
	/** Set when the app's permissions are revoked (DELETE /me/permissions): the token is dead. */
	volatile boolean revoked = false;

	AccessToken(String userId) {
		this.userId = userId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
		// Kept only in memory here, whereas the SDK also caches the token and broadcasts the
		// change.
		currentAccessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}
}
