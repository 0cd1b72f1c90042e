/*
 * Rebuilds a StreetViewPanoramaOptions from a Parcel by reading tagged fields up to the end
 * position from xz.zzd, using the same header layout as the map-options creator in this package.
 * The camera and LatLng fields are read through their own CREATORs, field3 as a String and field5
 * as an Integer, and unknown ids go to xz.zzb.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.xz;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class s implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Integer field5 = null;
        // Byte fields here default to 0, not -1 as in the map-options creator, so an absent byte
        // field yields the same value as one written as 0.
        byte field10 = (byte) 0;
        int end = xz.zzd(parcel);
        byte field9 = (byte) 0;
        byte field8 = (byte) 0;
        byte field7 = (byte) 0;
        byte field6 = (byte) 0;
        LatLng latLng = null;
        String field3 = null;
        StreetViewPanoramaCamera streetViewPanoramaCamera = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the low 16 bits of the header carry the field id
            switch (0xffff & header) {
                case 2:
                    streetViewPanoramaCamera = xz.zza(parcel, header, StreetViewPanoramaCamera.CREATOR);
                    break;
                case 3:
                    field3 = xz.zzq(parcel, header);
                    break;
                case 4:
                    latLng = xz.zza(parcel, header, LatLng.CREATOR);
                    break;
                case 5:
                    field5 = xz.zzh(parcel, header);
                    break;
                case 6:
                    field6 = xz.zze(parcel, header);
                    break;
                case 7:
                    field7 = xz.zze(parcel, header);
                    break;
                case 8:
                    field8 = xz.zze(parcel, header);
                    break;
                case 9:
                    field9 = xz.zze(parcel, header);
                    break;
                case 10:
                    field10 = xz.zze(parcel, header);
                    break;
                // The continue only skips the rest of this loop pass, which is empty, so it
                // behaves like the break used by the other cases.
                default:
                    xz.zzb(parcel, header);
                    continue;
            }
        }
        xz.zzaf(parcel, end);
        // The arguments follow field ids 2 through 10 in order.
        return new StreetViewPanoramaOptions(streetViewPanoramaCamera, field3, latLng, field5, field6, field7, field8, field9, field10);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StreetViewPanoramaOptions[size];
    }
}
