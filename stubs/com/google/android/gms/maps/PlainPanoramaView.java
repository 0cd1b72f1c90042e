// Stand-in for the Street View renderer that the Google Play services app runs for
// StreetViewPanoramaFragment (play-services-maps); it is not part of any library the app can have.
// A plain area that implements the panorama delegate (a.g) StreetViewPanorama forwards to. It has
// no imagery: setPosition shows a panorama at the position asked, with no links to neighbours, and
// tells the change listener (as maps/n.java wraps it) on the main thread afterwards, as a
// panorama does once it has loaded.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.a.ay;
import com.google.android.gms.maps.a.g;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class PlainPanoramaView extends View implements g {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private StreetViewPanoramaLocation location;
	private ay changeListener;

	public PlainPanoramaView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	@Override
	public void setPosition(LatLng position) {
		// Any position gets a panorama with no links; Street View gives a null location where it
		// finds no panorama.
		final StreetViewPanoramaLocation shown = new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0], position);
		this.location = shown;
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				if(changeListener != null) {
					changeListener.onStreetViewPanoramaChange(shown);
				}
			}
		});
	}

	@Override
	public StreetViewPanoramaLocation getStreetViewPanoramaLocation() {
		return this.location;
	}

	@Override
	public void setOnStreetViewPanoramaChangeListener(ay listener) {
		this.changeListener = listener;
	}
}
