/*
 * Rebuilds a GoogleMapOptions from a Parcel by reading tagged fields until the end position given
 * by xz.zzd. For each known field id it keeps the last value seen, and it hands unknown ids to
 * xz.zzb. After the loop, xz.zzaf is called with that end position, and the collected values go to
 * the GoogleMapOptions constructor in ascending field-id order. newArray supplies the typed array
 * that a Parcelable creator must provide.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.xz;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class l implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = xz.zzd(parcel);
        CameraPosition cameraPosition = null;
        // Byte fields default to -1 when their id never appears in the parcel, while field4
        // defaults to 0 and the Float and object fields default to null.
        byte field15 = (byte) -1;
        byte field12 = (byte) -1;
        int field4 = 0;
        byte field11 = (byte) -1;
        byte field10 = (byte) -1;
        byte field9 = (byte) -1;
        byte field8 = (byte) -1;
        byte field7 = (byte) -1;
        byte field14 = (byte) -1;
        byte field6 = (byte) -1;
        byte field3 = (byte) -1;
        Float field16 = null;
        Float field17 = null;
        LatLngBounds latLngBounds = null;
        byte field2 = (byte) -1;
        while (parcel.dataPosition() < end) {
            // Each field starts with an int header; for example, a header of 0x00080005 masks to
            // id 5 and is read as the CameraPosition.
            int header = parcel.readInt();
            // the low 16 bits of the header carry the field id
            switch (0xffff & header) {
                case 2:
                    field2 = xz.zze(parcel, header);
                    break;
                case 3:
                    field3 = xz.zze(parcel, header);
                    break;
                case 4:
                    field4 = xz.zzg(parcel, header);
                    break;
                case 5:
                    cameraPosition = xz.zza(parcel, header, CameraPosition.CREATOR);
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
                case 11:
                    field11 = xz.zze(parcel, header);
                    break;
                case 12:
                    field12 = xz.zze(parcel, header);
                    break;
                // There is no case 13, so id 13, like id 1 or any id above 18, falls to the
                // default branch.
                case 14:
                    field14 = xz.zze(parcel, header);
                    break;
                case 15:
                    field15 = xz.zze(parcel, header);
                    break;
                case 16:
                    field16 = xz.zzm(parcel, header);
                    break;
                case 17:
                    field17 = xz.zzm(parcel, header);
                    break;
                case 18:
                    latLngBounds = xz.zza(parcel, header, LatLngBounds.CREATOR);
                    break;
                default:
                    xz.zzb(parcel, header);
                    break;
            }
        }
        xz.zzaf(parcel, end);
        // The argument order must match the constructor's parameter order; field14 and field15
        // follow field12 directly because id 13 is never read.
        return new GoogleMapOptions(field2, field3, field4, cameraPosition, field6, field7, field8, field9, field10, field11, field12, field14, field15, field16, field17, latLngBounds);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleMapOptions[size];
    }
}
