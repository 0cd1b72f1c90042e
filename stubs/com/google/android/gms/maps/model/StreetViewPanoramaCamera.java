// Stand-in for Google Maps' com.google.android.gms.maps.model.StreetViewPanoramaCamera
// (play-services-maps): zoom, tilt and bearing of a Street View camera. Used by maps/s.java
// (CREATOR) and maps/o.java (listener parameter).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreetViewPanoramaCamera {
	public static final Parcelable.Creator<StreetViewPanoramaCamera> CREATOR = new Parcelable.Creator<StreetViewPanoramaCamera>() {
		@Override
		public StreetViewPanoramaCamera createFromParcel(Parcel parcel) {
			float zoom = parcel.readFloat();
			float tilt = parcel.readFloat();
			float bearing = parcel.readFloat();
			return new StreetViewPanoramaCamera(zoom, tilt, bearing);
		}

		@Override
		public StreetViewPanoramaCamera[] newArray(int size) {
			return new StreetViewPanoramaCamera[size];
		}
	};

	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Unchecked here; Maps rejects tilt outside [-90, 90] and wraps bearing.
	 */
	public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
