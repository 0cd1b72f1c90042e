// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (play-services-maps): a point
// in degrees. Latitude is clamped to [-90, 90] and longitude brought into [-180, 180), as the Maps
// API documents. CREATOR reads the two doubles back from a parcel (maps/s.java reads a LatLng
// through it).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng {
	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel parcel) {
			double latitude = parcel.readDouble();
			double longitude = parcel.readDouble();
			return new LatLng(latitude, longitude);
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		if(-180.0 <= longitude && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
	}
}
