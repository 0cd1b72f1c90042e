// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (play-services-maps):
// a box between a south-west and a north-east corner. Only its CREATOR is used (maps/l.java).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds {
	public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
		@Override
		public LatLngBounds createFromParcel(Parcel parcel) {
			LatLng southwest = LatLng.CREATOR.createFromParcel(parcel);
			LatLng northeast = LatLng.CREATOR.createFromParcel(parcel);
			return new LatLngBounds(southwest, northeast);
		}

		@Override
		public LatLngBounds[] newArray(int size) {
			return new LatLngBounds[size];
		}
	};

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Unchecked here; Maps throws if southwest latitude exceeds northeast's.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
