// Stand-in for the Maps client's indoor building class (IndoorBuilding in play-services-maps),
// under the name maps/k.java uses: it wraps the indoor building delegate an indoor-state event
// carries. The plain stand-in map has no indoor maps, so none is ever made.
package com.google.android.gms.maps.model;

public final class m {
	private final com.google.android.gms.maps.model.a.m a;

	public m(com.google.android.gms.maps.model.a.m delegate) {
		this.a = delegate;
	}
}
