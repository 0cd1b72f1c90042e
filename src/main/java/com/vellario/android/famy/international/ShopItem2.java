/*
 * Plain holder for one heart item's amounts, prices, discount, buy date and balance.
 */
package com.vellario.android.famy.international;

class ShopItem2
{
	int       itemType;
	String    itemCode;
	int       heartCount;
	int       bonusAmount;
	int       priceKrw;
	String    priceText;
	int 	  discountRate;
	long      buyDate;
	int       balance;
}
