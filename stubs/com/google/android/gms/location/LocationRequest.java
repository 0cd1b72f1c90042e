// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest
// (play-services-location): how often and how precisely FusedLocationApi should report fixes.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;
	private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	private long interval = 3600000;
	private long fastestInterval = 600000;
	private float smallestDisplacement = 0;
	private long expireAt = Long.MAX_VALUE;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		if (millis < 0)
			throw new IllegalArgumentException("invalid interval: " + millis);
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0)
			throw new IllegalArgumentException("invalid interval: " + millis);
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		if (meters < 0)
			throw new IllegalArgumentException("invalid displacement: " + meters);
		smallestDisplacement = meters;
		return this;
	}

	/** The request ends this long after the call (elapsed real time). */
	public LocationRequest setExpirationDuration(long millis) {
		long now = SystemClock.elapsedRealtime();
		expireAt = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + millis;
		if (expireAt < 0)
			expireAt = 0;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		// Any value is kept; Play services throws IllegalArgumentException for a priority it does
		// not define.
		this.priority = priority;
		return this;
	}

	int getPriority() {
		return priority;
	}

	long getInterval() {
		return interval;
	}

	float getSmallestDisplacement() {
		return smallestDisplacement;
	}

	long getExpireAt() {
		return expireAt;
	}
}
