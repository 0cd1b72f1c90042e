// Stand-in for the Maps client's info window click listener base (play-services-maps), under the
// name maps/v.java extends: the delegate calls it, the adapter in maps/v.java passes the call on to
// the app's listener.
package com.google.android.gms.maps.a;

public abstract class p {
	public abstract void zze(com.google.android.gms.maps.model.a.s marker);
}
