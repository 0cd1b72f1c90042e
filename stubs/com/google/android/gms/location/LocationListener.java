// Stand-in for Google Play services' com.google.android.gms.location.LocationListener
// (play-services-location): receives the fixes requested through FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
