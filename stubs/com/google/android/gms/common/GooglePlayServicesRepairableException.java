// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
// (play-services-basement): thrown when Google Play services is installed but must be updated or
// enabled. Nothing here throws it (there is no Play services app to repair); the app catches it.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {

	private GooglePlayServicesRepairableException() {
	}
}
