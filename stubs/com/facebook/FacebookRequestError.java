// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError (facebook-core): why a Graph
// request failed.
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + errorMessage;
	}
}
