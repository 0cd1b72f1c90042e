// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads): a
// full-screen ad. There is no ad server on this machine: loadAd reports onAdFailedToLoad(NO_FILL)
// on the main thread, no ad is ever loaded, and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null)
			throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
		final AdListener listener = adListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void show() {
		Log.w("Ads", "The interstitial has not loaded; nothing is shown.");
	}
}
