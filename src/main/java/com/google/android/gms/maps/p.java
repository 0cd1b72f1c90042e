package com.google.android.gms.maps;

import com.google.android.gms.maps.a.ba;

/**
 * Adapts the panorama click listener to the user's listener; the panorama argument is not kept.
 */
final class p extends ba {
    private i.c a;

    p(i panorama, i.c listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaClick(com.google.android.gms.maps.model.ab streetViewPanoramaOrientation) {
        this.a.onStreetViewPanoramaClick(streetViewPanoramaOrientation);
    }
}
