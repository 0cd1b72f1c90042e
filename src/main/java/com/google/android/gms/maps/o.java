/*
 * Adapts aw callbacks to an OnStreetViewPanoramaCameraChangeListener, passing each
 * StreetViewPanoramaCamera object straight to the listener; the stored listener must be non-null
 * when a camera change arrives.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.a.aw;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

final class o extends aw {
    private StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener a;

    o(StreetViewPanorama panorama, StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener listener) {
        this.a = listener;
    }

    @Override
    public final void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera streetViewPanoramaCamera) {
        this.a.onStreetViewPanoramaCameraChange(streetViewPanoramaCamera);
    }
}
