package com.google.android.gms.maps;

import com.google.android.gms.maps.a.be;

final class r extends be {
    private OnStreetViewPanoramaReadyCallback a;

    r(StreetViewPanoramaFragment.a_2 owner, OnStreetViewPanoramaReadyCallback callback) {
        this.a = callback;
    }

    @Override
    public final void zza(com.google.android.gms.maps.a.g streetViewPanorama) {
        this.a.onStreetViewPanoramaReady(new StreetViewPanorama(streetViewPanorama));
    }
}
