// Stand-in for the Maps client's info window close listener base (play-services-maps), under the
// name maps/x.java extends, with the members the adapter overrides. The app sets no info window
// close listener, so the stand-in map takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class r {
	public abstract void zzg(com.google.android.gms.maps.model.a.s marker);
}
