/*
 * Stand-in for Google Play billing's product details (com.android.billingclient).
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetails {

	/**
	 * Never set here, so both getters give null, whereas the library fills them from the store's
	 * product JSON.
	 */
	private String sku;
	private String price;

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public static class SkuDetailsResult {

		private final int responseCode;
		private final List<SkuDetails> skuDetailsList;

		public SkuDetailsResult(int responseCode, List<SkuDetails> skuDetailsList) {
			this.responseCode = responseCode;
			this.skuDetailsList = skuDetailsList;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public List<SkuDetails> getSkuDetailsList() {
			return skuDetailsList;
		}
	}
}
