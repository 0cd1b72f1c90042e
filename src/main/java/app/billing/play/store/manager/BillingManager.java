package app.billing.play.store.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper over the Play Billing client: it connects once, reports the setup, the
 * purchases and each consumption to its listener, and hands product queries through.
 */
public class BillingManager implements BillingClient.PurchasesUpdatedListener {

	public interface BillingListener {
		void onBillingClientSetupFinished();
		void onConsumeFinished(String token, int result);
		void onPurchasesUpdated(List<Purchase> purchases);
		default void onServiceConnected(int resultCode) {
		}
	}

	private final Activity activity;
	private final BillingListener listener;
	private BillingClient billingClient;
	/**
	 * Until setup reports back, the code reads as disconnected, so getBillingClientResponseCode
	 * gives that value before any result arrives.
	 */
	private int billingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

	public BillingManager(Activity activity, final BillingListener listener) {
		this.activity = activity;
		this.listener = listener;
		billingClient = BillingClient.newClient(activity, this);
		billingClient.startConnection(new BillingClient.StateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// The code is stored before any listener call, so a listener that reads
				// getBillingClientResponseCode already sees it. onServiceConnected gets every
				// result, failures included; setup and the purchase query follow only on OK.
				billingClientResponseCode = responseCode;
				listener.onServiceConnected(responseCode);
				if (responseCode == BillingResponse.OK) {
					listener.onBillingClientSetupFinished();
					queryPurchases();
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// A failed or cancelled update, or one without a list, never reaches the listener.
		if (responseCode == BillingResponse.OK && purchases != null) {
			listener.onPurchasesUpdated(purchases);
		}
	}

	public void initiatePurchaseFlow(String skuId, String billingType) {
		initiatePurchaseFlow(skuId, null, billingType);
	}

	public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
		// After destroy the client is null, and this and the other calls do nothing.
		if (billingClient != null) {
			billingClient.launchBillingFlow(activity, skuId, oldSkus, billingType);
		}
	}

	public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener detailsListener) {
		if (billingClient != null) {
			billingClient.querySkuDetailsAsync(itemType, skuList, detailsListener);
		}
	}

	public void queryPurchases() {
		if (billingClient == null) {
			return;
		}
		// Only in-app items are asked for. The copy is reported as an OK update, so owned items
		// reach the listener by the same path as a new purchase.
		List<Purchase> purchases = new ArrayList<Purchase>(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
		onPurchasesUpdated(BillingResponse.OK, purchases);
	}

	public void consumeAsync(String purchaseToken) {
		if (billingClient == null) {
			return;
		}
		billingClient.consumeAsync(purchaseToken, new BillingClient.ConsumeListener() {
			@Override
			public void onConsumeResponse(int responseCode, String token) {
				// The listener takes the token first and the code second, the reverse of this
				// callback.
				listener.onConsumeFinished(token, responseCode);
			}
		});
	}

	public int getBillingClientResponseCode() {
		return billingClientResponseCode;
	}

	public void destroy() {
		// The connection is ended only while ready, but the client is dropped in every case.
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
		}
		billingClient = null;
	}
}
