/*
 * Stand-in for ONE store's in-app payment plugin (com.skplanet.dodo), which talks to the ONE store
 * app. That app is not on this machine: every request ends in the callback's onError, so nothing
 * is paid.
 */
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.pdu.PurchaseResponse;

public class a_2 {

	public static abstract class a_3 {
		protected abstract void a(PurchaseResponse response);

		public abstract void onError(String code, String message, String url);
	}

	static final String NO_STORE = "-1";

	private a_2() {
	}

	public static a_2 getPlugin(Context context, String mode) {
		return new a_2();
	}

	public void sendPaymentRequest(String appId, String pId, String productName, String tid, String bpInfo,
			String gameUserId, boolean promotionApplicable, a_3 callback) {
		callback.onError(NO_STORE, "ONE store app is not installed", "");
	}

	public void sendCommandChangeProductProperties(a_3 callback, ProcessType processType, String appId, String action,
			String pId) {
		callback.onError(NO_STORE, "ONE store app is not installed", "");
	}
}
