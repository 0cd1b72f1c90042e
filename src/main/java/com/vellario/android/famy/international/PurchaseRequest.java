package com.vellario.android.famy.international;

import android.content.Context;

/**
 * The values of one shop request, filled by the popups in PopupDialogs and BillingGoogleGperActivity
 * and handed to the buy/modify tasks and to ServerApi. A plain holder with package access and no
 * behavior; each caller sets only the fields it needs.
 */
class PurchaseRequest {
	/**
	 * Numbers default to 0 and strings to null, so a caller that reads a field nobody set gets
	 * those values.
	 */
	Context context;

	// Goods, item and purchase identifiers
	int goodsSn;
	int goodsType;
	int itemCode;
	int itemNumber;
	int itemUsn;
	int itemBuySn;
	int invenSn;
	int bleSn;
	int requestCode;
	String purchaseType;
	String mode;
	String method;
	String action;
	String advertisingId;

	// Group and member the purchase applies to
	int mainActivityGroupUsn;
	int groupSn;
	int groupUsn;
	int memberUsn;
	int usn;

	// Amount and rebuy
	int quantity;
	int amount;
	int extraCount;
	String autoRebuy;

	// Texts shown or sent with the request
	String title;
	String goodsTitle;
	String message;
	String alertMessage;
	String information;
	String attachName;

	// Notify-location settings
	String startHour;
	/**
	 * Hours, interval and weekday are strings here, while StatusRecord keeps them as ints.
	 */
	String endHour;
	String interval;
	String weekday;
	String notifyOn;
}
