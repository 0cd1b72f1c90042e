// Stand-in for Google Play services' com.google.android.gms.location.Geofence
// (play-services-location): one geofence of a GeofencingEvent, known by its request id.
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();
}
