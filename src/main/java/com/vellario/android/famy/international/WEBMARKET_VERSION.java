package com.vellario.android.famy.international;

/**
 * The store this build is sold through. The build is the web-store one; other files hold the
 * same values inline ("WEB_STORE".equals("ONE_STORE") and the like).
 */
final class WEBMARKET_VERSION {
	static final String CODE_MARKET_WEB = "WEB_STORE";
	static final String CODE_MARKET_ONE = "ONE_STORE";
	static final String CODE_MARKET_PLAY = "PLAY_STORE";

	/**
	 * Changing this line does not change the literals other files compare inline.
	 */
	static final String MARKETCODE = CODE_MARKET_WEB;

	private WEBMARKET_VERSION() {
	}
}
