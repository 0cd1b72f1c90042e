// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
// (play-services-basement): thrown when the Google Play services app is missing, as it is on this
// machine.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services is not available (error " + errorCode + ")");
		this.errorCode = errorCode;
	}
}
