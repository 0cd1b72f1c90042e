// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps): the
// app's handle on one marker of the map. Like the real client it keeps only the marker's delegate
// (here a marker of the stand-in map, com.google.android.gms.maps.PlainMapView) and forwards each
// call to it; a new Marker is made around the same delegate for each event, so two Markers are
// equal when they stand for the same marker on the map.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.model.a.s;

public final class Marker {
	private final s a;

	public Marker(s delegate) {
		this.a = delegate;
	}

	public LatLng getPosition() {
		try {
			return this.a.getPosition();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public String getTitle() {
		try {
			return this.a.getTitle();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public String getSnippet() {
		try {
			return this.a.getSnippet();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public void setSnippet(String snippet) {
		try {
			this.a.setSnippet(snippet);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public void showInfoWindow() {
		try {
			this.a.showInfoWindow();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public void hideInfoWindow() {
		try {
			this.a.hideInfoWindow();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public boolean isInfoWindowShown() {
		try {
			return this.a.isInfoWindowShown();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Marker && ((Marker)other).a == this.a;
	}

	@Override
	public int hashCode() {
		return this.a.hashCode();
	}
}
