/*
 * Forwards a.p info-window clicks to the stored listener, and zze wraps the marker delegate in a
 * new Marker on every call.
 */
package com.google.android.gms.maps;

final class v extends com.google.android.gms.maps.a.p {
    private GoogleMap.OnInfoWindowClickListener a;

    v(GoogleMap map, GoogleMap.OnInfoWindowClickListener listener) {
        this.a = listener;
    }

    @Override
    public final void zze(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onInfoWindowClick(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }
}
