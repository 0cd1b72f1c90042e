/*
 * Adapts ay callbacks to an OnStreetViewPanoramaChangeListener by passing each
 * StreetViewPanoramaLocation straight through; the stored listener must be non-null when a change
 * arrives.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.ay;

final class n extends ay {
    private StreetViewPanorama.OnStreetViewPanoramaChangeListener a;

    n(StreetViewPanorama panorama, StreetViewPanorama.OnStreetViewPanoramaChangeListener listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaChange(com.google.android.gms.maps.model.StreetViewPanoramaLocation panoramaLocation) {
        this.a.onStreetViewPanoramaChange(panoramaLocation);
    }
}
