/*
 * Receives the map delegate in zza, wraps it in a new GoogleMap and hands that to the stored
 * OnMapReadyCallback.
 */
package com.google.android.gms.maps;

final class m extends com.google.android.gms.maps.a.ad {
    private OnMapReadyCallback a;

    m(MapFragment.a_2 owner, OnMapReadyCallback callback) {
        this.a = callback;
    }

    @Override
    public final void zza(com.google.android.gms.maps.a.b_2 mapDelegate) {
        this.a.onMapReady(new GoogleMap(mapDelegate));
    }
}
