/*
 * Stand-in for ONE store's payment request (com.skplanet.dodo): the seven values that a payment
 * request carries.
 */
package com.skplanet.dodo.pdu;

public class PurchaseRequest {
	public String appId;
	public String pId;
	public String productName;
	public String tid;
	public String bpInfo;
	public String gameUserId;
	public boolean promotionApplicable;
}
