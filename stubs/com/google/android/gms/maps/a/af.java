// Stand-in for the Maps client's marker click listener base (play-services-maps), under the name
// maps/t.java extends: the delegate calls it, the adapter in maps/t.java passes the call on to the
// app's listener.
package com.google.android.gms.maps.a;

public abstract class af {
	/** Returns true when the listener used up the click. */
	public abstract boolean zza(com.google.android.gms.maps.model.a.s marker);
}
