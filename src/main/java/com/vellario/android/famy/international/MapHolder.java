/*
 * Holds two map references, GoogleMap and MapView, each null until assigned.
 */
package com.vellario.android.famy.international;

import com.google.android.gms.maps.GoogleMap;

import net.daum.mf.map.api.MapView;

class MapHolder {
    public GoogleMap GOOGLE_MAP = null;
    public MapView DAUM_MAP = null;
}
