/*
 * Stand-in for Google Play's billing client (com.android.billingclient): the Play Store app that
 * serves it is not on this machine. It connects, knows no product and sells nothing: a purchase
 * flow ends as cancelled and no item is owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface BillingResponse {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface PurchasesUpdatedListener {
		void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
	}

	public interface StateListener {
		void onBillingSetupFinished(int responseCode);
	}

	public interface ConsumeListener {
		void onConsumeResponse(int responseCode, String purchaseToken);
	}

	private final PurchasesUpdatedListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is not used here, whereas the library's client keeps it to bind to the Play
	 * Store's billing service.
	 */
	public static BillingClient newClient(Context context, PurchasesUpdatedListener listener) {
		return new BillingClient(listener);
	}

	public void startConnection(final StateListener stateListener) {
		ready = true;
		handler.post(new Runnable() {
			public void run() {
				stateListener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void endConnection() {
		ready = false;
	}

	/** The store lists no product here. */
	public void querySkuDetailsAsync(String skuType, List<String> skus, final SkuDetailsResponseListener detailsListener) {
		handler.post(new Runnable() {
			public void run() {
				detailsListener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(BillingResponse.OK, new ArrayList<SkuDetails>()));
			}
		});
	}

	/** No purchase goes through: the flow ends as cancelled. */
	public int launchBillingFlow(Activity activity, String sku, ArrayList<String> oldSkus, String skuType) {
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			}
		});
		return BillingResponse.OK;
	}

	/** Nothing is owned. */
	public List<Purchase> queryPurchases(String skuType) {
		return new ArrayList<Purchase>();
	}

	public void consumeAsync(final String purchaseToken, final ConsumeListener consumeListener) {
		handler.post(new Runnable() {
			public void run() {
				consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
			}
		});
	}
}
