/*
 * Binds each ShopItem in a list to a row view and routes taps on that row to a purchase action
 * chosen by the item's type. A row shows a title with a duration label, a price or a shop image,
 * and an optional info button. getView reuses a recycled row when one is offered, so it resets
 * every visibility, text color and size it touches. That way a row last bound to another item
 * keeps nothing stale. The click listeners look up items.get(position) only when tapped, so they
 * act on whatever the shared list holds at that index then. The row background and the buy area
 * run the same dispatch on item type.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The constructor hands the same list reference to ArrayAdapter and stores it in items. getView
 * therefore reads exactly the list whose size the adapter reports, and the caller's later edits to
 * that list reach both.
 */
class ShopItemAdapter2 extends ArrayAdapter<ShopItem> {

    // -----------------------------------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------------------------------

    Context context;
    /**
     * Row layout that is inflated when no recycled view is offered. It must contain every id
     * looked up in getView, because each found view is used without a null check.
     */
    int layoutResId;
    ArrayList<ShopItem> items;

    int selectedIndex = -1;
    int pressedIndex = -1;

    // -----------------------------------------------------------------------------------------------------------------
    // Initialize
    // -----------------------------------------------------------------------------------------------------------------

    public ShopItemAdapter2(Context context, int layoutResourceId, ArrayList<ShopItem> items)
    {
        // ArrayAdapter takes the list and layout id here, so getCount and getItem work on the same
        // data that getView indexes by position.
        super(context, layoutResourceId, items);

        this.context = context;
        this.items = items;
        this.layoutResId = layoutResourceId;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // getView
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {
        // Android passes a previously returned row here when one can be recycled. Only a missing
        // row is inflated, so every step below has to overwrite any state a prior binding left
        // behind.
        View v = convertView;

        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the list attaches the returned view itself.
            v = inflater.inflate(layoutResId, null);
        }

        // -----------------------------------------------------------------
        // Views
        // -----------------------------------------------------------------

        final TextView btnInfo = (TextView) v.findViewById(R.id.btn_info);

        final LinearLayout layoutBackground = (LinearLayout) v.findViewById(R.id.layout_item_background);
        final LinearLayout buyLayout = (LinearLayout) v.findViewById(R.id.btn_buy);

        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        TextView txtDesc = (TextView) v.findViewById(R.id.txt_desc);
        TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);

        ImageView imgHeart = (ImageView) v.findViewById(R.id.icon_heart);
        ImageView imgGoods = (ImageView) v.findViewById(R.id.icon_goods);

        // The description is made visible on every bind, because the image branch further down
        // hides it. Without this reset, a recycled row that once showed an image would keep its
        // description hidden.
        txtDesc.setText(items.get(position).description);

        txtDesc.setVisibility(View.VISIBLE);

        // Empty when period is 0. When period is 365 or more, famy_string_0203 is formatted with
        // 1, so 400 gives the same text as 365. Otherwise item_shop_65 is formatted with the
        // period itself, so 90 is passed as 90.
        String durationString = "";
        if (items.get(position).period != 0) {
            if (items.get(position).period >= 365) {
                durationString = context.getString(R.string.famy_string_0203, 1);
            }
            else {
                durationString = context.getString(R.string.item_shop_65, items.get(position).period);
            }
        }

        // Reset to visible each time, since only the non-heart currency branch hides it.
        imgHeart.setVisibility(View.VISIBLE);

        // kind is checked before currency, so a PACKAGE_ITEM never reads its currency and shows
        // its price with a plus sign: 100 becomes "100+". Both kind and currency must be non-null,
        // or equals throws.
        if (items.get(position).kind.equals("PACKAGE_ITEM")) {
            txtPrice.setText(items.get(position).price + "+");
        }
        else {
            // Prices not in hearts ("H") are shown with their currency and without the heart icon
            if (!items.get(position).currency.equals("H")) {
                // Currency code, a space, then the price as formatted by
                // FamyCommonUtil.ConvertNumberComma.
                txtPrice.setText(items.get(position).currency + " " + FamyCommonUtil.ConvertNumberComma(items.get(position).price));
                imgHeart.setVisibility(View.GONE);
            }
            else {
                // Heart prices are shown as the bare number beside the heart icon: 500 becomes
                // "500".
                txtPrice.setText(items.get(position).price + "");
            }
        }

        // An empty imagePath means no image. imagePath must not be null, because length() is
        // called on it directly.
        if (items.get(position).imagePath.length() > 0) {
            imgGoods.setVisibility(View.VISIBLE);
            // The image address is attachUrl followed by "/shop/" and the item's imagePath.
            String url = AppConfig2.attachUrl + "/shop/" + items.get(position).imagePath;

            ResourceImageLoader.INSTANCE.setImageBitmap(url, imgGoods);

            txtDesc.setText("");
            txtDesc.setVisibility(View.GONE);

            // In image mode the price line is reused for the description, replacing the price text
            // set above, and the separate description view is emptied and hidden.
            txtPrice.setText(items.get(position).description);
            txtPrice.setTextColor(Color.parseColor("#a3a3a3"));
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            // Green 18sp is set here explicitly, so a recycled row coming from image mode does not
            // keep the grey 16sp style.
            txtPrice.setTextColor(Color.parseColor("#36bc9b"));
            txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            imgGoods.setVisibility(View.GONE);
        }

        // Item types 23 and 34, and any item whose period is exactly 30, show the fixed
        // famy_string_0573 label beside the title. All other items show durationString, which is
        // an empty span when period is 0.
        if (items.get(position).itemType == 23 || items.get(position).itemType == 34) {
            // Bold markup shows the title in black, then three non-breaking spaces, then the label
            // in blue.
            txtTitle.setText(Html.fromHtml("<b>" +
                    "<font color='#000000'>" + items.get(position).title + "</font>" +
                    "&nbsp&nbsp&nbsp" +
                    "<font color='#3f51b5'>" + context.getString(R.string.famy_string_0573) + "</font>" +
                    "</b>"));
        } else {
            if (items.get(position).period == 30) {
                txtTitle.setText(Html.fromHtml("<b>" +
                        "<font color='#000000'>" + items.get(position).title + "</font>" +
                        "&nbsp&nbsp&nbsp" +
                        "<font color='#3f51b5'>" + context.getString(R.string.famy_string_0573) + "</font>" +
                        "</b>"));
            }
            else {
                txtTitle.setText(Html.fromHtml("<b>" +
                        "<font color='#000000'>" + items.get(position).title + "</font>" +
                        "&nbsp&nbsp&nbsp" +
                        "<font color='#3f51b5'>" + durationString + "</font>" +
                        "</b>"));
            }
        }

        // infoUrl must be non-null. When it is empty the button is hidden, so a listener left from
        // an earlier binding of this row can no longer be tapped.
        if (items.get(position).infoUrl.equals("")) {
            btnInfo.setVisibility(View.GONE);
        }
        else {
            btnInfo.setVisibility(View.VISIBLE);
            btnInfo.setClickable(true);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the info page in NoticeViewActivity, with a fixed title string and the
                    // item's infoUrl read at tap time.
                    Intent i = new Intent(context, NoticeViewActivity.class);
                    i.putExtra("TITLE", context.getString(R.string.famy_string_0202));
                    i.putExtra("URL", items.get(position).infoUrl);
                    // CLEAR_TOP together with SINGLE_TOP makes an existing NoticeViewActivity in
                    // the task receive this intent, instead of a new copy being stacked on top.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                }
            });
        }

        // setOnClickListener replaces the listener from any earlier binding, so a recycled row
        // reacts only for its current position.
        layoutBackground.setClickable(true);
        layoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first matching type wins; a type that matches
                // nothing makes the tap do nothing. The add, member-add and notify-location types
                // fall into this empty branch, so tapping them has no effect.
                if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM) {
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM) {
                    // Every purchase popup below is called with the "ADD" mode and zeros for its
                    // numeric arguments; only the item type differs between the calls.
                    PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(context, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM) {
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_BLE_DEVICE) {
                    // A device item with an empty buyUrl ignores the tap. buyUrl must be non-null
                    // for equals to run.
                    if (items.get(position).buyUrl.equals("")) {
                    }
                    else {
                        // Opens buyUrl with ACTION_VIEW. If no installed app can handle the
                        // address, startActivity throws ActivityNotFoundException.
                        Uri uri = Uri.parse(items.get(position).buyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD) {
                    // The plain and 30-day remove-ad types share one popup, which receives the
                    // matching type constant.
                    PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30) {
                    PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE) {
                    PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30) {
                    PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT) {
                    // The location fake-detect types pass their own constant to a single popup, as
                    // the location-save types above do.
                    PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30) {
                    PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                    // The subscription state is fetched through ServerApi with this click, before
                    // deciding between an alert and the purchase popup.
                    boolean IsSubscribe = ServerApi.getSubscriptionInfo(context);

                    if (IsSubscribe) {
                        // An already subscribed user gets an alert instead of a second purchase.
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.famy_string_0517))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    // OK scrolls the list so the row at index 2 sits at the top
                                    // edge. This needs parent to be a ListView, or the cast throws
                                    // when OK is pressed.
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        ((ListView)parent).smoothScrollToPositionFromTop(2, 0);

                                    }
                                })
                                .show();
                    }
                    else {
                        // Not subscribed, so the purchase popup for the subscription type opens.
                        PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_DEVICE) {
                    // A device item with an empty buyUrl ignores the tap, as in the BLE branch.
                    if (items.get(position).buyUrl.equals("")) {
                    }
                    else {
                        Uri uri = Uri.parse(items.get(position).buyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30) {
                    // Both retain periods use the same popup, which receives the chosen type
                    // constant.
                    PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365) {
                    PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30) {
                    // Both geofence periods use the same popup, which receives the chosen type
                    // constant.
                    PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365) {
                    PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                    // This type and the CATCHLOC retain and ticket types all go through
                    // displayPopupBuyGperTicket, with a null final argument and their own type
                    // constant.
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }
            }
        });

        // The buy area gets a listener with exactly the same type dispatch as the row background.
        // Any change to the routing has to be made in both listeners, or the two tap targets will
        // act differently.
        buyLayout.setClickable(true);
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add, member-add and notify-location items do nothing when their buy area is
                // tapped.
                if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM) {
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM) {
                    // The protect-device-lost popup takes no type constant, only "ADD" and zeros.
                    PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(context, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM ||
                        items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM) {
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_BLE_DEVICE) {
                    // An empty buyUrl makes the buy tap a no-op for this device type.
                    if (items.get(position).buyUrl.equals("")) {
                    }
                    else {
                        // ACTION_VIEW hands buyUrl to whichever app handles that address.
                        Uri uri = Uri.parse(items.get(position).buyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD) {
                    PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30) {
                    PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE) {
                    PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30) {
                    PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT) {
                    PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30) {
                    PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                    // The subscription state is read again at tap time, so the result follows the
                    // server's current answer rather than the state when the row was bound.
                    boolean IsSubscribe = ServerApi.getSubscriptionInfo(context);

                    if (IsSubscribe) {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.famy_string_0517))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    // As in the row listener, scrolling needs parent to be a
                                    // ListView.
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        ((ListView)parent).smoothScrollToPositionFromTop(2, 0);

                                    }
                                })
                                .show();
                    }
                    else {
                        // Not subscribed, so the subscription purchase popup opens.
                        PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_DEVICE) {
                    // An empty buyUrl ignores the tap; otherwise the address opens as in the BLE
                    // branch.
                    if (items.get(position).buyUrl.equals("")) {
                    }
                    else {
                        Uri uri = Uri.parse(items.get(position).buyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30) {
                    // Both retain types pass their own constant to displayPopupBuyGperRetain.
                    PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365) {
                    PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30) {
                    // Both geofence types pass their own constant to displayPopupBuyGeofenceItem.
                    PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365) {
                    PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                    // The retain-subscription and CATCHLOC types share the ticket popup, each with
                    // its own type.
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30) {
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30, "ADD", 0, 0, 0, null);
                }
                else if (items.get(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION) {
                    // This is the last type checked; any other item type leaves the buy tap
                    // without effect.
                    PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, null);
                }

            }
        });

        // -----------------------------------------------------------------
        // Return
        // -----------------------------------------------------------------

        return v;
    }
}
