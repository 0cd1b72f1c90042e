// Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent
// (play-services-location): the geofence transition carried by the intent that reports it.
// fromIntent reads these extras of the intent:
//   "com.google.android.location.intent.extra.transition"    int, Geofence.GEOFENCE_TRANSITION_ENTER/EXIT
//   "com.google.android.location.intent.extra.geofence_list" ArrayList<String>, the request ids of
//                                                             the triggering geofences
// A missing transition reads as -1, a missing list as null (no geofences), as with Play services.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

	private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";

	private static final class RequestIdGeofence implements Geofence {

		private final String requestId;

		RequestIdGeofence(String requestId) {
			this.requestId = requestId;
		}

		@Override
		public String getRequestId() {
			return requestId;
		}
	}

	private final int transition;
	private final List<Geofence> geofences;

	private GeofencingEvent(int transition, List<Geofence> geofences) {
		this.transition = transition;
		this.geofences = geofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null)
			return null;
		int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		List<Geofence> geofences = null;
		ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_GEOFENCE_LIST);
		if (requestIds != null) {
			geofences = new ArrayList<Geofence>();
			for (String requestId : requestIds)
				geofences.add(new RequestIdGeofence(requestId));
		}
		return new GeofencingEvent(transition, geofences);
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return geofences;
	}
}
