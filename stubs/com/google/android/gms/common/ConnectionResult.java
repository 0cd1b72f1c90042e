// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
// (play-services-basement): why a GoogleApiClient could not connect. The stand-in client always
// connects, so none is ever made; the type is there for OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
