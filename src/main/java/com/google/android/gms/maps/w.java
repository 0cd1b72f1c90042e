/*
 * Forwards a.t info-window long clicks to the stored listener; zzf wraps the marker delegate in a
 * new Marker each time it is called.
 */
package com.google.android.gms.maps;

final class w extends com.google.android.gms.maps.a.t {
    private GoogleMap.OnInfoWindowLongClickListener a;

    w(GoogleMap map, GoogleMap.OnInfoWindowLongClickListener listener) {
        this.a = listener;
    }

    @Override
    public final void zzf(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onInfoWindowLongClick(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }
}
