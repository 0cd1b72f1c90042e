/*
 * Stand-in for ONE store's product command names (com.skplanet.dodo).
 */
package com.skplanet.dodo.pdu;

public enum Action {
	cancel_subscription;

	public String action() {
		return name();
	}
}
