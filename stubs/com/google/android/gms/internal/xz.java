// Stand-in for Google Play services' reader of tagged parcels (SafeParcelReader in
// play-services-basement), under the name maps/l.java and maps/s.java use, with the members they
// call.
//
// The layout it reads: an object starts with a header int whose high 16 bits give the size in
// bytes of the body that follows (0xffff: the size follows as an int); each field in the body
// starts with a header int of the same kind whose low 16 bits are the field's id. A field of size
// 0 is an absent (null) value. A nested object's field holds what its class's CREATOR reads.
package com.google.android.gms.internal;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class xz {
	private xz() {
	}

	private static int size(Parcel parcel, int header) {
		if((header & 0xffff0000) == 0xffff0000) {
			return parcel.readInt();
		}
		return (header >> 16) & 0xffff;
	}

	/** Reads an object's header and returns the offset where its body ends. */
	public static int zzd(Parcel parcel) {
		// The field id of this header goes unchecked; Play services rejects a header that is not
		// an object header.
		int header = parcel.readInt();
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		int end = start + size;
		if(size < 0 || end > parcel.dataSize()) {
			throw new BadParcelableException("object of " + size + " bytes at " + start + " runs past the parcel's end");
		}
		return end;
	}

	/** Skips a field by its size. */
	public static void zzb(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	public static byte zze(Parcel parcel, int header) {
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		// Any field size is taken and skipped past; Play services requires 4 bytes here and throws
		// otherwise.
		byte value = (byte)parcel.readInt();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static int zzg(Parcel parcel, int header) {
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		int value = parcel.readInt();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static Integer zzh(Parcel parcel, int header) {
		int size = size(parcel, header);
		if(size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		int value = parcel.readInt();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static Float zzm(Parcel parcel, int header) {
		int size = size(parcel, header);
		if(size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		float value = parcel.readFloat();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static String zzq(Parcel parcel, int header) {
		int size = size(parcel, header);
		if(size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		String value = parcel.readString();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static <T> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
		int size = size(parcel, header);
		if(size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		T value = creator.createFromParcel(parcel);
		parcel.setDataPosition(start + size);
		return value;
	}

	/** Fails unless reading stopped exactly at the end of the object's body. */
	public static void zzaf(Parcel parcel, int end) {
		if(parcel.dataPosition() != end) {
			throw new BadParcelableException("read to " + parcel.dataPosition() + ", but the object ends at " + end);
		}
	}
}
