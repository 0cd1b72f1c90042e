/*
 * Stand-in for Google Play billing's purchase record (com.android.billingclient): what the store
 * returns for a bought item.
 */
package com.android.billingclient.api;

public class Purchase {

	/**
	 * No code here sets these, so each getter gives null, whereas the library's Purchase fills
	 * them from the store's purchase JSON.
	 */
	private String orderId;
	private String sku;
	private String purchaseToken;

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
