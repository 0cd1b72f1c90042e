/*
 * Stand-in for ONE store's plugin request mode (com.skplanet.dodo).
 */
package com.skplanet.dodo;

public enum ProcessType {
	BACKGROUND_ONLY
}
