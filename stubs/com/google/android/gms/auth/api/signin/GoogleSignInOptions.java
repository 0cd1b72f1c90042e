// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (play-services-auth): what a Google sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().addScope("openid").addScope("profile").build();

	public static final class Builder {

		private final Set<String> scopes = new LinkedHashSet<String>();
		private String serverClientId;

		private Builder() {
		}

		public Builder(GoogleSignInOptions options) {
			scopes.addAll(options.scopes);
			serverClientId = options.serverClientId;
		}

		private Builder addScope(String scope) {
			scopes.add(scope);
			return this;
		}

		public Builder requestIdToken(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			return addScope("email");
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(this);
		}
	}

	private final Set<String> scopes;
	private final String serverClientId;

	private GoogleSignInOptions(Builder builder) {
		scopes = new LinkedHashSet<String>(builder.scopes);
		serverClientId = builder.serverClientId;
	}

	public Scope[] getScopeArray() {
		Scope[] array = new Scope[scopes.size()];
		int i = 0;
		for (String scope : scopes)
			array[i++] = new Scope(scope);
		return array;
	}
}
