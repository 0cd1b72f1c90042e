/*
 * Plain data record for one shop entry, holding its type, texts, price, currency, period, image
 * path and links.
 */
package com.vellario.android.famy.international;

class ShopItem
{
    int itemType;

    String name;
    String title;
    String description;

    int period;
    int price;

    String currency;

    int count;

    String code;

    String extra;

    String imagePath;

    String infoUrl;
    String buyUrl;

    String kind;
}
