// Stand-in for the Maps client's projection delegate interface (IProjectionDelegate in play-
// services-maps), under the name maps/h.java uses, with the members it calls. Nothing in the app
// asks for a projection, so the stand-in map implements none.
package com.google.android.gms.maps.a;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface f {
	LatLng fromScreenLocation(com.google.android.gms.dynamic.m point) throws RemoteException;

	com.google.android.gms.dynamic.m toScreenLocation(LatLng latLng) throws RemoteException;

	com.google.android.gms.maps.model.ag getVisibleRegion() throws RemoteException;
}
