package com.google.android.gms.maps;

/**
 * Adapts the info window close listener, wrapping the marker delegate on each call.
 */
final class x extends com.google.android.gms.maps.a.r {
    private c.l a;

    x(c map, c.l listener) {
        this.a = listener;
    }

    @Override
    public final void zzg(com.google.android.gms.maps.model.a.s markerDelegate) {
        this.a.onInfoWindowClose(new com.google.android.gms.maps.model.p(markerDelegate));
    }
}
