package com.google.android.gms.maps;

import com.google.android.gms.maps.a.ay;

/**
 * Adapts the panorama change listener to the user's listener; the panorama argument is not kept.
 */
final class n extends ay {
    private i.b_2 a;

    n(i panorama, i.b_2 listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaChange(com.google.android.gms.maps.model.aa panoramaLocation) {
        this.a.onStreetViewPanoramaChange(panoramaLocation);
    }
}
