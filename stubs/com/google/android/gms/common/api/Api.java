// Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base):
// the token of a Play services API that GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
