// Stand-in for Google Maps' com.google.android.gms.maps.model.RuntimeRemoteException
// (play-services-maps): the unchecked exception the client wrappers (maps/h.java, maps/j.java,
// GoogleMap, Marker, StreetViewPanorama) throw for a RemoteException from a delegate.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
	public RuntimeRemoteException(RemoteException e) {
		super(e);
	}
}
