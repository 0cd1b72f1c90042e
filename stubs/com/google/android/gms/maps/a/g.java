// Stand-in for the Maps client's Street View delegate interface (IStreetViewPanoramaDelegate in
// play-services-maps), under the name maps/r.java uses: what StreetViewPanorama forwards each call
// to. The stand-in panorama com.google.android.gms.maps.PlainPanoramaView implements it. Members:
// those StreetViewPanorama calls.
package com.google.android.gms.maps.a;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public interface g {
	void setPosition(LatLng position) throws RemoteException;

	StreetViewPanoramaLocation getStreetViewPanoramaLocation() throws RemoteException;

	void setOnStreetViewPanoramaChangeListener(ay listener) throws RemoteException;
}
