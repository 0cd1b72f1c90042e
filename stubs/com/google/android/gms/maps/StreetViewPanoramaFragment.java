// Stand-in for Google Maps' com.google.android.gms.maps.StreetViewPanoramaFragment
// (play-services-maps): a framework fragment whose view is the stand-in panorama, a plain area
// (PlainPanoramaView) kept for the fragment's life. getStreetViewPanoramaAsync goes through
// maps/r.java as in the real client: the callback comes on the main thread once the fragment's
// view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.a.be;

import java.util.ArrayList;

public class StreetViewPanoramaFragment extends Fragment {
	private final a_2 a = new a_2();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.a.createView(inflater.getContext());
	}

	/**
	 * There is no main-thread check here. The client's fragment throws IllegalStateException when
	 * this is called off the main thread.
	 */
	public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
		this.a.getStreetViewPanoramaAsync(new r(this.a, callback));
	}

	/**
	 * The fragment's side of the panorama: makes it with the fragment's first view and hands it to
	 * each waiting ready callback.
	 */
	static final class a_2 {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final ArrayList<be> waiting = new ArrayList<be>();
		private PlainPanoramaView panorama;

		View createView(Context context) {
			if(this.panorama == null) {
				this.panorama = new PlainPanoramaView(context);
				for(be callback : this.waiting) {
					ready(callback);
				}
				this.waiting.clear();
			} else if(this.panorama.getParent() instanceof ViewGroup) {
				((ViewGroup)this.panorama.getParent()).removeView(this.panorama);
			}
			return this.panorama;
		}

		void getStreetViewPanoramaAsync(be callback) {
			if(this.panorama != null) {
				ready(callback);
			} else {
				this.waiting.add(callback);
			}
		}

		private void ready(final be callback) {
			final PlainPanoramaView readyPanorama = this.panorama;
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					callback.zza(readyPanorama);
				}
			});
		}
	}
}
