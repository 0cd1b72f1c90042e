// Stand-in for the Maps client's map-ready callback base (play-services-maps), under the name
// maps/m.java extends: the delegate calls it, the adapter in maps/m.java passes the call on to the
// app's listener.
package com.google.android.gms.maps.a;

public abstract class ad {
	public abstract void zza(b_2 map);
}
