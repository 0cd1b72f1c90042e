// Stand-in for the Maps client's indoor state listener base (play-services-maps), under the name
// maps/k.java extends, with the members the adapter overrides. The app sets no indoor state
// listener, so the stand-in map takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class n {
	public abstract void onIndoorBuildingFocused();

	public abstract void zza(com.google.android.gms.maps.model.a.m building);
}
