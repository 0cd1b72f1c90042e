// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads): an ad
// request. No ad server is reached from this machine, so every request ends with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
