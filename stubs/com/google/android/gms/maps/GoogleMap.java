// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps), named c in
// maps/k.java, m.java and t.java … x.java before. As in the real client it is a thin wrapper: each
// call goes to the map delegate (a.b_2; here the stand-in map PlainMapView), a RemoteException
// comes back as RuntimeRemoteException, listeners with an adapter among maps/t.java … x.java are
// wrapped in it, and getUiSettings() wraps the delegate's settings in maps/j.java.
// Members: those the app calls, and the listener types the adapters name.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.a.b_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	private final b_2 a;
	private j b;

	public GoogleMap(b_2 delegate) {
		this.a = delegate;
	}

	public final Marker addMarker(MarkerOptions options) {
		try {
			// A null from the delegate is still wrapped; the real client returns null then.
			return new Marker(this.a.addMarker(options));
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	/**
	 * Returns nothing, unlike the real call, which gives back the Circle.
	 */
	public final void addCircle(CircleOptions options) {
		try {
			this.a.addCircle(options);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	/**
	 * Returns nothing, unlike the real call, which gives back the Polyline.
	 */
	public final void addPolyline(PolylineOptions options) {
		try {
			this.a.addPolyline(options);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void moveCamera(CameraUpdate update) {
		try {
			this.a.moveCamera(update);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void animateCamera(CameraUpdate update) {
		try {
			this.a.animateCamera(update);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final CameraPosition getCameraPosition() {
		try {
			return this.a.getCameraPosition();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void clear() {
		try {
			this.a.clear();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setMapType(int type) {
		try {
			this.a.setMapType(type);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setIndoorEnabled(boolean enabled) {
		try {
			this.a.setIndoorEnabled(enabled);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		try {
			this.a.setInfoWindowAdapter(adapter);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final j getUiSettings() {
		try {
			if(this.b == null) {
				this.b = new j(this.a.getUiSettings());
			}
			return this.b;
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void snapshot(SnapshotReadyCallback callback) {
		try {
			this.a.snapshot(callback);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		try {
			this.a.setOnCameraChangeListener(listener);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		try {
			this.a.setOnMapClickListener(listener);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
		try {
			this.a.setOnMapLongClickListener(listener);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		try {
			this.a.setOnMarkerClickListener(listener == null ? null : new t(this, listener));
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		try {
			this.a.setOnInfoWindowClickListener(listener == null ? null : new v(this, listener));
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	/**
	 * Makes the view of a marker's info window: getInfoWindow for the whole window, or, when that
	 * gives null, getInfoContents for what goes inside the default frame.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returns true when the click is used up; false lets the map show the info window and move to the marker. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Only maps/x.java names it; the app sets none. */
	public interface OnInfoWindowCloseListener {
		void onInfoWindowClose(Marker marker);
	}

	/** Only maps/w.java names it; the app sets none. */
	public interface OnInfoWindowLongClickListener {
		void onInfoWindowLongClick(Marker marker);
	}

	/** Only maps/u.java names it; the app sets none. */
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	/** Only maps/k.java names it; the app sets none. */
	public interface OnIndoorStateChangeListener {
		void onIndoorBuildingFocused();

		void onIndoorLevelActivated(com.google.android.gms.maps.model.m building);
	}

	public interface SnapshotReadyCallback {
		/** The bitmap is null when the map has no size to draw. */
		void onSnapshotReady(Bitmap snapshot);
	}
}
