// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
// (play-services-location), reached as LocationServices.FusedLocationApi. With no Play services
// app on this machine, fixes come from Android's LocationManager: the GPS provider for
// PRIORITY_HIGH_ACCURACY, the network provider otherwise; they are delivered on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

	/** The LocationManager listener standing for each app listener, with its manager. */
	private static final class Forwarder implements android.location.LocationListener {

		final LocationManager locationManager;
		final LocationListener listener;
		final long expireAt;

		Forwarder(LocationManager locationManager, LocationListener listener, long expireAt) {
			this.locationManager = locationManager;
			this.listener = listener;
			this.expireAt = expireAt;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Expiry is checked only when a fix arrives, and that fix is dropped; Play services
			// ends the request on time.
			if (SystemClock.elapsedRealtime() >= expireAt) {
				remove(listener);
				return;
			}
			listener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	private static final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

	FusedLocationProviderApi() {
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");

		LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

		// A second request for the same listener replaces the first.
		remove(listener);
		Forwarder forwarder = new Forwarder(locationManager, listener, request.getExpireAt());
		synchronized (forwarders) {
			forwarders.put(listener, forwarder);
		}
		// The request's fastest interval is never passed on.
		locationManager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
				forwarder, Looper.getMainLooper());
	}

	/** Stops the updates of this listener; a listener with none is left alone. */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		remove(listener);
	}

	private static void remove(LocationListener listener) {
		Forwarder forwarder;
		synchronized (forwarders) {
			forwarder = forwarders.remove(listener);
		}
		if (forwarder != null)
			forwarder.locationManager.removeUpdates(forwarder);
	}
}
