// Stand-in for the Maps client's indoor building delegate interface (play-services-maps), under
// the name maps/k.java uses as a parameter type. The plain stand-in map has no indoor maps.
package com.google.android.gms.maps.model.a;

public interface m {
}
