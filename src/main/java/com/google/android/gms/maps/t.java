/*
 * Adapts af marker clicks: zza wraps the delegate in a new Marker for the listener and returns the
 * listener's boolean to its caller unchanged.
 */
package com.google.android.gms.maps;

final class t extends com.google.android.gms.maps.a.af {
    private GoogleMap.OnMarkerClickListener a;

    t(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.a = listener;
    }

    @Override
    public final boolean zza(com.google.android.gms.maps.model.a.s markerDelegate) {
        return this.a.onMarkerClick(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }
}
