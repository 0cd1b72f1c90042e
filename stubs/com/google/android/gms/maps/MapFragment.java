// Stand-in for Google Maps' com.google.android.gms.maps.MapFragment (play-services-maps): a
// framework fragment whose view is the stand-in map, a plain area (PlainMapView) kept for the
// fragment's life. getMapAsync goes through maps/m.java as in the real client: the callback comes
// on the main thread once the fragment's view exists.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.a.ad;

import java.util.ArrayList;

public class MapFragment extends Fragment {
	private final a_2 a = new a_2();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return this.a.createView(inflater.getContext());
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		// No main-thread check here; the real getMapAsync throws IllegalStateException off the
		// main thread.
		this.a.getMapAsync(new m(this.a, callback));
	}

	/**
	 * The fragment's side of the map: makes the map with the fragment's first view and hands it to
	 * each waiting ready callback.
	 */
	static final class a_2 {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final ArrayList<ad> waiting = new ArrayList<ad>();
		private PlainMapView map;

		View createView(Context context) {
			if(this.map == null) {
				this.map = new PlainMapView(context);
				for(ad callback : this.waiting) {
					ready(callback);
				}
				this.waiting.clear();
			} else if(this.map.getParent() instanceof ViewGroup) {
				((ViewGroup)this.map.getParent()).removeView(this.map);
			}
			return this.map;
		}

		void getMapAsync(ad callback) {
			if(this.map != null) {
				ready(callback);
			} else {
				this.waiting.add(callback);
			}
		}

		private void ready(final ad callback) {
			final PlainMapView readyMap = this.map;
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					callback.zza(readyMap);
				}
			});
		}
	}
}
