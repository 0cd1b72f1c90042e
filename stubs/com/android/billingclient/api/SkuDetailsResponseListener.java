/*
 * Stand-in for Google Play billing's product-details callback (com.android.billingclient).
 */
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {

	void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result);
}
