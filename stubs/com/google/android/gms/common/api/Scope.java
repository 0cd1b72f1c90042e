// Stand-in for Google Play services' com.google.android.gms.common.api.Scope (play-services-base):
// one OAuth scope name of a Google sign-in.
package com.google.android.gms.common.api;

public final class Scope {

	private final String scopeUri;

	public Scope(String scopeUri) {
		this.scopeUri = scopeUri;
	}

	@Override
	public String toString() {
		return scopeUri;
	}
}
