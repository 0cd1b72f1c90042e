/*
 * Adapts a.n indoor callbacks to an OnIndoorStateChangeListener: building focus is forwarded
 * directly, and zza wraps the level delegate in a new model.m before passing it on.
 */
package com.google.android.gms.maps;

final class k extends com.google.android.gms.maps.a.n {
    private GoogleMap.OnIndoorStateChangeListener a;

    k(GoogleMap map, GoogleMap.OnIndoorStateChangeListener listener) {
        this.a = listener;
    }

    @Override
    public final void onIndoorBuildingFocused() {
        this.a.onIndoorBuildingFocused();
    }

    @Override
    public final void zza(com.google.android.gms.maps.model.a.m levelDelegate) {
        this.a.onIndoorLevelActivated(new com.google.android.gms.maps.model.m(levelDelegate));
    }
}
