// Stand-in for the Maps client's Street View ready callback base (play-services-maps), under the
// name maps/r.java extends: the delegate calls it, the adapter in maps/r.java passes the call on to
// the app's listener.
package com.google.android.gms.maps.a;

public abstract class be {
	public abstract void zza(g panorama);
}
