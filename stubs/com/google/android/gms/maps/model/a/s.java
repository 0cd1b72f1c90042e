// Stand-in for the Maps client's marker delegate interface (IMarkerDelegate in play-services-maps),
// under the name maps/t.java … x.java use: what a Marker forwards to. The stand-in map's markers
// (com.google.android.gms.maps.PlainMapView) implement it.
package com.google.android.gms.maps.model.a;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface s {
	LatLng getPosition() throws RemoteException;

	String getTitle() throws RemoteException;

	String getSnippet() throws RemoteException;

	void setSnippet(String snippet) throws RemoteException;

	void showInfoWindow() throws RemoteException;

	void hideInfoWindow() throws RemoteException;

	boolean isInfoWindowShown() throws RemoteException;
}
