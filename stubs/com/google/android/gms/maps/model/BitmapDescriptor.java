// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor
// (play-services-maps): a marker icon, made only by BitmapDescriptorFactory. It keeps what the icon
// was made from (a bitmap, a drawable resource, or the hue of the default pin); the stand-in map
// draws no icons.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
