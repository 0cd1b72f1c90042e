/*
 * Adapts bc long-click callbacks to an OnStreetViewPanoramaLongClickListener; the model.ab value
 * is passed on as received, and the stored listener must be non-null.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.bc;

final class q extends bc {
    private StreetViewPanorama.OnStreetViewPanoramaLongClickListener a;

    q(StreetViewPanorama panorama, StreetViewPanorama.OnStreetViewPanoramaLongClickListener listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaLongClick(com.google.android.gms.maps.model.ab streetViewPanoramaOrientation) {
        this.a.onStreetViewPanoramaLongClick(streetViewPanoramaOrientation);
    }
}
