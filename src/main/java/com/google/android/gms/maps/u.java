/*
 * Adapts ah drag callbacks to an OnMarkerDragListener, wrapping the delegate in a new Marker on
 * each call. zzb maps to drag start, zzc to drag end and zzd to an ongoing drag, so the letters do
 * not follow event order.
 */
package com.google.android.gms.maps;

final class u extends com.google.android.gms.maps.a.ah {
    private GoogleMap.OnMarkerDragListener a;

    u(GoogleMap map, GoogleMap.OnMarkerDragListener listener) {
        this.a = listener;
    }

    @Override
    public final void zzb(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onMarkerDragStart(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }

    @Override
    public final void zzc(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onMarkerDragEnd(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }

    @Override
    public final void zzd(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onMarkerDrag(new com.google.android.gms.maps.model.Marker(markerDelegate));
    }
}
