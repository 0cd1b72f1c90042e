// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (play-services-maps):
// where the camera looks (target) and its zoom. The plain stand-in map has no tilt or bearing.
// CREATOR reads a position back from a parcel (maps/l.java reads one through it).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition {
	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
		@Override
		public CameraPosition createFromParcel(Parcel parcel) {
			LatLng target = LatLng.CREATOR.createFromParcel(parcel);
			float zoom = parcel.readFloat();
			return new CameraPosition(target, zoom);
		}

		@Override
		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
