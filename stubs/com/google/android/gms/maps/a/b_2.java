// Stand-in for the Maps client's map delegate interface (IGoogleMapDelegate in play-services-maps),
// under the name maps/m.java uses: what GoogleMap forwards each call to. The real map lives in the
// Google Play services app; here the stand-in map com.google.android.gms.maps.PlainMapView
// implements it. Members: those GoogleMap calls.
package com.google.android.gms.maps.a;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.a.s;

public interface b_2 {
	s addMarker(MarkerOptions options) throws RemoteException;

	void addCircle(CircleOptions options) throws RemoteException;

	void addPolyline(PolylineOptions options) throws RemoteException;

	void moveCamera(CameraUpdate update) throws RemoteException;

	void animateCamera(CameraUpdate update) throws RemoteException;

	CameraPosition getCameraPosition() throws RemoteException;

	void clear() throws RemoteException;

	void setMapType(int type) throws RemoteException;

	void setIndoorEnabled(boolean enabled) throws RemoteException;

	void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) throws RemoteException;

	j getUiSettings() throws RemoteException;

	void snapshot(GoogleMap.SnapshotReadyCallback callback) throws RemoteException;

	void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener listener) throws RemoteException;

	void setOnMapClickListener(GoogleMap.OnMapClickListener listener) throws RemoteException;

	void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) throws RemoteException;

	void setOnMarkerClickListener(af listener) throws RemoteException;

	void setOnInfoWindowClickListener(p listener) throws RemoteException;
}
