// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads): the
// app's ad callbacks; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
