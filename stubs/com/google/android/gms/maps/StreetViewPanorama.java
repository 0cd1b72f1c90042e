// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanorama (play-services-maps),
// named i in maps/n.java … r.java before. A thin wrapper as in the real client: each call goes to
// the panorama delegate (a.g; here the stand-in panorama PlainPanoramaView), a RemoteException
// comes back as RuntimeRemoteException, and the change listener is wrapped in maps/n.java.
// Members: those the app calls, and the listener types the adapters name.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.a.g;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
	private final g a;

	public StreetViewPanorama(g delegate) {
		this.a = delegate;
	}

	public void setPosition(LatLng position) {
		try {
			this.a.setPosition(position);
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	/** The panorama shown, or null while none is. */
	public StreetViewPanoramaLocation getLocation() {
		try {
			return this.a.getStreetViewPanoramaLocation();
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public final void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
		try {
			this.a.setOnStreetViewPanoramaChangeListener(listener == null ? null : new n(this, listener));
		} catch (RemoteException e) {
			throw new RuntimeRemoteException(e);
		}
	}

	public interface OnStreetViewPanoramaChangeListener {
		void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
	}

	/** Only maps/o.java names it; the app sets none. */
	public interface OnStreetViewPanoramaCameraChangeListener {
		void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
	}

	/** Only maps/p.java names it; the app sets none. */
	public interface OnStreetViewPanoramaClickListener {
		void onStreetViewPanoramaClick(com.google.android.gms.maps.model.ab orientation);
	}

	/** Only maps/q.java names it; the app sets none. */
	public interface OnStreetViewPanoramaLongClickListener {
		void onStreetViewPanoramaLongClick(com.google.android.gms.maps.model.ab orientation);
	}
}
