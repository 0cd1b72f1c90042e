// Stand-in for the Maps client's marker drag listener base (start zzb, end zzc, drag zzd)
// (play-services-maps), under the name maps/u.java extends, with the members the adapter overrides.
// The app sets no marker drag listener, so the stand-in map takes none and nothing calls it.
package com.google.android.gms.maps.a;

public abstract class ah {
	public abstract void zzb(com.google.android.gms.maps.model.a.s marker);

	public abstract void zzc(com.google.android.gms.maps.model.a.s marker);

	public abstract void zzd(com.google.android.gms.maps.model.a.s marker);
}
