package com.google.android.gms.maps;

import com.google.android.gms.maps.a.be;

final class r extends be {
    private g a;

    r(StreetViewPanoramaFragment.a_2 owner, g callback) {
        this.a = callback;
    }

    @Override
    public final void zza(com.google.android.gms.maps.a.g streetViewPanorama) {
        this.a.onStreetViewPanoramaReady(new i(streetViewPanorama));
    }
}
