/*
 * Stand-in for ONE store's receipt verification response (com.skplanet.dodo).
 */
package com.skplanet.dodo.pdu;

public class VerifyReceiptResponse {
	public String status;
	public String detail;
	public String message;
}
