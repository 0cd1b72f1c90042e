/*
 * Forwards a.r info-window close events to the stored listener; zzg builds a fresh Marker around
 * the delegate on every call.
 */
package com.google.android.gms.maps;

final class x extends com.google.android.gms.maps.a.r {
    private GoogleMap.OnInfoWindowCloseListener a;

    x(GoogleMap map, GoogleMap.OnInfoWindowCloseListener listener) {
        this.a = listener;
    }

    @Override
    public final void zzg(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onInfoWindowClose(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }
}
