// Stand-in for the Maps client's UI settings delegate interface (IUiSettingsDelegate in play-
// services-maps), under the name maps/j.java uses, with the members it calls. The stand-in map
// (com.google.android.gms.maps.PlainMapView) keeps the settings.
package com.google.android.gms.maps.a;

import android.os.RemoteException;

public interface j {
	boolean isCompassEnabled() throws RemoteException;

	boolean isIndoorLevelPickerEnabled() throws RemoteException;

	boolean isMapToolbarEnabled() throws RemoteException;

	boolean isMyLocationButtonEnabled() throws RemoteException;

	boolean isRotateGesturesEnabled() throws RemoteException;

	boolean isScrollGesturesEnabled() throws RemoteException;

	boolean isTiltGesturesEnabled() throws RemoteException;

	boolean isZoomControlsEnabled() throws RemoteException;

	boolean isZoomGesturesEnabled() throws RemoteException;

	void setAllGesturesEnabled(boolean enabled) throws RemoteException;

	void setCompassEnabled(boolean enabled) throws RemoteException;

	void setIndoorLevelPickerEnabled(boolean enabled) throws RemoteException;

	void setMapToolbarEnabled(boolean enabled) throws RemoteException;

	void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

	void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

	void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

	void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

	void setZoomControlsEnabled(boolean enabled) throws RemoteException;

	void setZoomGesturesEnabled(boolean enabled) throws RemoteException;
}
