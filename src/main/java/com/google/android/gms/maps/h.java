/*
 * Forwards screen-location and visible-region queries to a delegate of type a.f, making one
 * delegate call per method. Any RemoteException is rethrown as the unchecked
 * RuntimeRemoteException, so callers need no checked handling.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class h {
    private final com.google.android.gms.maps.a.f a;

    h(com.google.android.gms.maps.a.f delegate) {
        this.a = delegate;
    }

    public final LatLng fromScreenLocation(Point point) {
        try {
            // The delegate receives the value that m.zzz returns for the Point, not the raw Point
            // itself.
            return this.a.fromScreenLocation(com.google.android.gms.dynamic.m.zzz(point));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final com.google.android.gms.maps.model.ag getVisibleRegion() {
        try {
            return this.a.getVisibleRegion();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final Point toScreenLocation(LatLng latLng) {
        try {
            // The delegate's result goes through m.zzx and is then cast to Point before it is
            // returned.
            return (Point) com.google.android.gms.dynamic.m.zzx(this.a.toScreenLocation(latLng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
