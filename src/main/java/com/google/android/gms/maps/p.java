/*
 * Adapts ba click callbacks to an OnStreetViewPanoramaClickListener; unlike the marker adapters,
 * the model.ab value reaches the listener as received, without being wrapped.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.ba;

final class p extends ba {
    private StreetViewPanorama.OnStreetViewPanoramaClickListener a;

    p(StreetViewPanorama panorama, StreetViewPanorama.OnStreetViewPanoramaClickListener listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaClick(com.google.android.gms.maps.model.ab streetViewPanoramaOrientation) {
        this.a.onStreetViewPanoramaClick(streetViewPanoramaOrientation);
    }
}
