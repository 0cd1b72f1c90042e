// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker
// (play-services-analytics): an analytics tracker. Nothing is sent from this machine; it only keeps
// its settings.
package com.google.android.gms.analytics;

public final class Tracker {

	private boolean advertisingIdCollection = false;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}
}
