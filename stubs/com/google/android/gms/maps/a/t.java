// Stand-in for the Maps client's info window long-click listener base (play-services-maps), under
// the name maps/w.java extends, with the members the adapter overrides. The app sets no info window
// long-click listener, so the stand-in map takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class t {
	public abstract void zzf(com.google.android.gms.maps.model.a.s marker);
}
