// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics
// (play-services-analytics): makes trackers. No analytics server is reached from this machine, so
// the trackers only accept their settings.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** A tracker for the configuration in the given XML resource. */
	public Tracker newTracker(int configResId) {
		// The resource is ignored here.
		return new Tracker();
	}
}
