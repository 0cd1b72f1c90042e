/*
 * Builds, fills and shows the app's popups: family naming, GPER stop and cancel alerts, shop
 * purchase forms, device, location and password settings, and account flows. Display methods
 * inflate a layout into a Dialog with the FullDialog style, fill it from ServerApi, UserSession
 * and the "mypref" preferences, show it and wire its buttons. Purchase and settings buttons pack a
 * PurchaseRequest for a nested AsyncTask, whose onPostExecute closes the static progressDialog
 * and, on success, the static dialog, then posts a PlaceInfo through sendMessageInfo. Static
 * fields carry state between calls, so dialog and progressDialog must be set before a task
 * finishes, and preferences must be assigned before the methods that only read it run.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import app.billing.play.store.manager.BillingManager;
import android.app.AlertDialog;
import android.text.Html;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.content.ComponentName;
import android.os.IBinder;
import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.pdu.Action;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {

    // Set by setHeartCharge, first to an empty string and then to the Code of the IAB_HEART_CHARGE
    // server token. The heart and subscription consume handlers pass it on as the order title, so
    // subscription records carry whatever the most recent setHeartCharge call left here, or null
    // if none has run in this process.
    static String goodsTitle;
    // Reassigned on each purchase start. The buy task started alongside it is expected to close
    // it.
	// These fields hold the most recently shown dialog and preferences. Each display method
	// overwrites them, so listeners that read dialog act on whatever popup was opened last.
    static ProgressDialog progressDialog;
	// A single static dialog is shared by every popup here. Opening a new popup replaces the
	// reference, and the dismiss calls in older listeners act on whichever dialog is current.
    // Any handler that calls PopupDialogs.dialog.dismiss() closes whichever popup was opened most
    // recently. That is not necessarily the one whose button was pressed.
	// One static reference is shared by every popup in this class. Each display method overwrites
	// it, and the cancel, charge and result handlers dismiss through it. Whichever popup was
	// opened last is therefore the one those handlers close.
    static Dialog dialog;
    // Assigned by displayPopupModifyFamilyName with the context that popup was opened from; no
    // other method here writes it.
    static Context appContext;
    // Handle to the "mypref" preferences file. It is assigned by displayGperStopAtMainAlert, both
    // GPER purchase popups, displayPopupHoliday, displayPopupLastAccount and setHeartCharge's
    // consume handler. displayGperStopReadyAtHome, displayPopupRegistAccount and setHeartCharge's
    // purchase handler read it without assigning it, so one of the assigning paths must have run
    // earlier in the process, or those reads hit a null reference.
    static SharedPreferences preferences;

    // 구글 인앱빌링
	// Billing Helper 변수
    static BillingManager billingHelper;
	// Billing 변수
    private static Purchase billingClient;
	// for Google Billing
	// billing 서비스 변수
    static IInAppBillingService billingService = null;
    // Connection used for the billing-service bind. Each GPER purchase popup replaces it before
    // calling bindService, and unbindService is later tried on whatever instance is stored here,
    // inside a try so a connection that is no longer bound does not end the click handler.
    static ServiceConnection serviceConnection = null;
    // Purchase tokens of subscriptions already owned when the buy button was pressed, read from
    // the getPurchases result. The subscription consume handlers return at once for any token
    // found here, so only a purchase made in the new flow gets recorded. The code here only ever
    // appends to this list, so tokens from earlier popups stay in it for the life of the process.
    static ArrayList<String> pendingNames = new ArrayList<String>();
    // lastPayload is the subscription product ID handed to initiatePurchaseFlow and reused as the
    // recorded item code. pendingCode receives the price string of gper_provision_fee1 from an
    // asynchronous SKU query and becomes the provision record's priceText; it is still empty if
    // the query has not answered when the consume handler runs.
    static String pendingCode = "", lastPayload = "";
	// BLE serial number of the member currently selected in the member spinner
    static int retryCount = 0;

    // Opens the family-name popup with a local Dialog, so the static dialog field is left
    // unchanged; saving is delegated to FamilyNameClickListener, which receives this dialog and
    // the context.
    public static void displayAddFamily(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.add_family);
        dialog.setCanceledOnTouchOutside(false);

        final TextView saveBtn = (TextView)dialog.findViewById(R.id.btn_save);

        // Posted 500 ms ahead because dialog.show() is only called further down; the keyboard
        // request then runs after the dialog has been shown and its EditText is on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = (EditText)dialog.findViewById(R.id.family_name);
                InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, 0);
            }
        }, 500);

        saveBtn.setClickable(true);
        saveBtn.setOnClickListener(new FamilyNameClickListener(dialog, context));

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();
    }

    // Lists the given records through DatedItemAdapter with the popup_expire_item_alert_list row
    // layout. The dialog is local, so the static dialog field keeps pointing at any earlier popup.
    // The shop button sends the user to the inventory list and closes this popup; the cancel
    // button only closes it.
    public static void displayExprieItemAlert(final Context context, ArrayList<ItemRecord> dateds) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_expire_item_alert);
        dialog.setCanceledOnTouchOutside(false);

        final TextView cancel = (TextView)dialog.findViewById(R.id.menu_cancel);
        final TextView shop = (TextView)dialog.findViewById(R.id.menu_go_shop);
        ListView listView = (ListView)dialog.findViewById(R.id.item_list);
        listView.setAdapter(new DatedItemAdapter(context, R.layout.popup_expire_item_alert_list, dateds));

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        shop.setClickable(true);
        shop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopActivity.class);
                // CLEAR_TOP together with SINGLE_TOP makes Android reuse a running ShopActivity,
                // removing the activities above it and delivering this intent to its onNewIntent,
                // so the MENU extra can switch an already open shop to the inventory list instead
                // of stacking a second shop.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("MENU", "INVENTORY_LIST");
                context.startActivity(intent);

                dialog.dismiss();
            }
        });
    }

    // Shows the home cancel notice with a single close button; the dialog is local, not the static
    // field.
    public static void displayGperCancelAtHome(Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_home_cancel);
        dialog.setCanceledOnTouchOutside(false);

        final TextView cancel = (TextView)dialog.findViewById(R.id.menu_cancel);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void displayGperCancelExplain(final Context context) {
        // The explanation, cancel-log and main-alert popups do nothing at all unless
        // AppConfig2.enabled is set.
        if (AppConfig2.enabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_explain);
            dialog.setCanceledOnTouchOutside(false);

            final TextView cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
            final TextView invite = (TextView) dialog.findViewById(R.id.menu_invite);

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            cancel.setClickable(true);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            invite.setClickable(true);
            // The invite button opens the shop on its SHOP_LIST menu with the same activity-reuse
            // flags as the expiry alert, then closes the popup.
            invite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("MENU", "SHOP_LIST");
                    context.startActivity(intent);

                    dialog.dismiss();
                }
            });
        }
    }

    // Shows how many stop periods the account's log holds and how many days they total. It reads a
    // log from ServerApi, treats entries 0 to 3 as the start and end of up to two periods written
    // as yyyyMMdd, and fills an open end with today before measuring. The server call runs on the
    // calling thread before the dialog appears, and nothing is shown unless AppConfig2.enabled is
    // set.
    public static void displayGperCancelLog(final Context context, int accountId) {
        if (AppConfig2.enabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_log);
            dialog.setCanceledOnTouchOutside(false);

            final TextView message = (TextView) dialog.findViewById(R.id.message);
            final TextView stopDaysView = (TextView) dialog.findViewById(R.id.stop_days);
            final TextView stopLog1View = (TextView) dialog.findViewById(R.id.stop_log_1);
            final TextView stopLog2View = (TextView) dialog.findViewById(R.id.stop_log_2);
            final TextView cancelView = (TextView) dialog.findViewById(R.id.menu_cancel);

            // At least four entries are required: the parse step below reads indexes 0 to 3
            // whatever stopCount turns out to be, so a shorter list throws
            // IndexOutOfBoundsException.
            ArrayList<String> stopLog = ServerApi.getDeviceProvisionLog(context, accountId);
            int stopCount = 0;
            // Today's date as setDateToDisp mode 8 renders it; it replaces an empty end entry and
            // is then read back by the yyyyMMdd parser below.
            String today = FamyCommonUtil.setDateToDisp(context, new Date().getTime(), 8);

            // An empty first start means no stop. A first period without an end, or without a
            // second start, counts as one stop, and a missing first end becomes today. A second
            // start without an end counts as two and that end becomes today; a complete second
            // period also counts as two. For example [s1, "", "", ""] gives one stop running from
            // s1 to today.
            if (stopLog.get(0).equals("")) {
                stopCount = 0;
            } else if (stopLog.get(1).equals("") || stopLog.get(2).equals("")) {
                stopCount = 1;
                if (stopLog.get(1).equals("")) {
                    stopLog.set(1, today);
                }
            } else if (stopLog.get(3).equals("")) {
                stopCount = 2;
                stopLog.set(3, today);
            } else if (!stopLog.get(3).equals("")) {
                stopCount = 2;
            }

            message.setText(context.getString(R.string.famy_string_0533, stopCount));

            int stopDays;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date0 = new Date();
            Date date1 = new Date();
            Date date2 = new Date();
            Date date3 = new Date();
            // Parsing stops at the first entry that fails, such as an empty string; that Date and
            // every later one keep the current time assigned above, so unused periods measure from
            // now to now.
            try {
                date0 = dateFormat.parse(stopLog.get(0));
                date1 = dateFormat.parse(stopLog.get(1));
                date2 = dateFormat.parse(stopLog.get(2));
                date3 = dateFormat.parse(stopLog.get(3));
            } catch (ParseException e) {
            }

            // Both ranges are always formatted; the branches below then hide whichever lines do
            // not apply to the stop count.
            stopLog1View.setText(FamyCommonUtil.setDateToDisp(context, date0.getTime(), 8) + " ~ " + FamyCommonUtil.setDateToDisp(context, date1.getTime(), 8));
            stopLog2View.setText(FamyCommonUtil.setDateToDisp(context, date2.getTime(), 8) + " ~ " + FamyCommonUtil.setDateToDisp(context, date3.getTime(), 8));

            // Days are whole days from integer division of the millisecond gap by 86,400,000, so
            // 36 hours counts as 1. With two periods the counts are added, for example 10 days
            // plus 4 days shows 14, and with no stop the total is forced to 0.
            if (stopCount == 1) {
                stopLog2View.setVisibility(View.GONE);
                stopDays = (int) ((date1.getTime() - date0.getTime()) / (24 * 60 * 60 * 1000));
            } else if (stopCount == 0) {
                stopLog1View.setVisibility(View.GONE);
                stopLog2View.setVisibility(View.GONE);
                stopDays = 0;
            } else {
                stopDays = (int) ((date1.getTime() - date0.getTime()) / (24 * 60 * 60 * 1000)) + (int) ((date3.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000));
            }
            stopDaysView.setText(context.getString(R.string.famy_string_0545, stopDays));

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            cancelView.setClickable(true);
            cancelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


        }
    }

    // Shows the home stop notice; the shop button closes the local dialog before starting
    // ShopActivity, here without any MENU extra.
    public static void displayGperStopAtHome(Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_home_stop);
        dialog.setCanceledOnTouchOutside(false);

        final TextView cancelBtn = (TextView)dialog.findViewById(R.id.menu_cancel);
        final TextView goshopBtn = (TextView)dialog.findViewById(R.id.go_shop);

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        goshopBtn.setClickable(true);
        goshopBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, ShopActivity.class));
            }
        });
    }

    // Builds a once-a-day summary of members, as space-prefixed BLE serials in four lists: stop1
    // for expiry within five days without a covering auto-rebuy, stop2 for STOP1 and STOP2 members
    // not yet acknowledged, cancel1 for members past the stop allowance or near expiry after two
    // stops, and cancel2 for CANCEL members not yet acknowledged. Subscription and auto-rebuy
    // lookups go to the server on the calling thread, one pair per qualifying member. The popup
    // only appears when at least one list has members and AppConfig2.enabled is set.
    public static void displayGperStopAtMainAlert(final Context context, ArrayList<MemberInfo> items) {
        if (AppConfig2.enabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_main_alert);
            dialog.setCanceledOnTouchOutside(false);

            String stop1 = "", cancel1 = "", stop2 = "", cancel2 = "";
            int stopCount1 = 0, cancelCount1 = 0, stopCount2 = 0, cancelCount2 = 0;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(new Date().getTime());
            // Calendar.MONTH is zero-based and the three parts are joined with no separator; the
            // value only has to equal the one a button stored under LAST_STOP_ALERT earlier on the
            // same day.
            final String thisDate = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
            // Assigns the shared static field, which both button listeners below later write
            // through.
            preferences = context.getSharedPreferences("mypref", 0);

            // Returns before any server call once the popup was acknowledged today. Nothing is
            // stored when the popup is not shown, so on a day with no qualifying member the whole
            // check runs again on every call.
            if (preferences.getString("LAST_STOP_ALERT", "").equals(thisDate)) {
                return;
            }

            // The balance is read once and compared against each qualifying member's auto-rebuy
            // price in the default case below.
            int cash = UserSession.getBalance(context);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            for (int i = 0; i < items.size(); i++) {
                Date validDate = new Date();

                // ProvisionValidDate holds epoch milliseconds as text; when it is empty, ValidDate
                // is used and copied back into the member as text, so this call changes the
                // caller's MemberInfo objects.
                if (!items.get(i).ProvisionValidDate.equals("")) {
                    validDate = new Date(Long.parseLong(items.get(i).ProvisionValidDate));
                } else {
                    validDate = new Date(items.get(i).ValidDate);
                    items.get(i).ProvisionValidDate = "" + items.get(i).ValidDate;
                }

                long cancelTime = Long.parseLong("14688000000");// 170 days

                // Each member lands in at most one list, chosen by ProvisionStatus; a switch on a
                // String uses equals, so a null status throws NullPointerException.
                switch (items.get(i).ProvisionStatus) {
                    case "STOP1":
                        Date date = new Date();
                        try {
                            // A ServiceStop that fails to parse leaves date at the current time,
                            // making the elapsed stop zero, so the member goes to stop2 unless it
                            // was acknowledged.
                            date = dateFormat.parse(items.get(i).ServiceStop);
                        } catch (ParseException e) {
                        }
                        // More than the allowed stop time since ServiceStop moves the member to
                        // cancel1 regardless of acknowledgement; otherwise it joins stop2 only
                        // when its serial is not stored as STOP_CHECK. For example a stop 171 days
                        // old is cancel1, and one 30 days old is stop2.
                        if (new Date().getTime() - date.getTime() > cancelTime) {
                            cancel1 += " " + items.get(i).BleSn;
                            cancelCount1++;
                        } else if (!preferences.getString("" + items.get(i).BleSn, "").equals("STOP_CHECK")) {
                            stop2 += " " + items.get(i).BleSn;
                            stopCount2++;
                        }
                        break;
                    case "STOP2":

                        Date date0 = new Date();
                        Date date1 = new Date();
                        Date date2 = new Date();
                        try {
                            date0 = dateFormat.parse(items.get(i).ServiceStop);
                            date1 = dateFormat.parse(items.get(i).ServiceStopCancel);
                            date2 = dateFormat.parse(items.get(i).ServiceStop2);
                        } catch (ParseException e) {
                        }

                        // Total stopped time is the first completed stop, ServiceStopCancel minus
                        // ServiceStop, plus the time since ServiceStop2. A first stop of 100 days
                        // and a second running for 71 gives 171 days, over the limit, so the
                        // member goes to cancel1.
                        long diff = date1.getTime() - date0.getTime();

                        if (new Date().getTime() - date2.getTime() + diff > cancelTime) {
                            cancel1 += " " + items.get(i).BleSn;
                            cancelCount1++;
                        } else if (!preferences.getString("" + items.get(i).BleSn, "").equals("STOP_CHECK")) {
                            stop2 += " " + items.get(i).BleSn;
                            stopCount2++;
                        }
                        break;

                    // CANCEL members are listed until their serial is stored as CANCEL_CHECK,
                    // which only the close button below does.
                    case "CANCEL":

                        if (!preferences.getString("" + items.get(i).BleSn, "").equals("CANCEL_CHECK")) {
                            cancel2 += " " + items.get(i).BleSn;
                            cancelCount2++;
                        }
                        break;

                    // Members in any other status are checked only against validDate; an expiry
                    // already in the past matches neither test and the member is skipped.
                    default:

                        // Both stop dates set, with the text "null" treated like empty, and expiry
                        // inside the next 10 days puts the member into cancel1. The day spans are
                        // int products: 10 days is 864,000,000 ms, and int arithmetic stays
                        // correct up to 24 days, since 25 days would pass Integer.MAX_VALUE.
                        if (!items.get(i).ServiceStop.equals("") && !items.get(i).ServiceStop.equals("null")
                                && !items.get(i).ServiceStop2.equals("") && !items.get(i).ServiceStop2.equals("null")
                                && new Date().getTime() + (10 * 24 * 60 * 60 * 1000) > validDate.getTime()
                                && new Date().getTime() < validDate.getTime()) {
                            cancel1 += " " + items.get(i).BleSn;
                            cancelCount1++;
                        } else if (new Date().getTime() + (5 * 24 * 60 * 60 * 1000) > validDate.getTime()
                                && new Date().getTime() < validDate.getTime()) {
                            // Expiry inside five days triggers two server checks. A subscription
                            // answer of "C" breaks out of the switch and leaves the member off
                            // every list.
                            String tunetAutoIssue = ServerApi.getIsSubscription(context, items.get(i).BleSn, "").Message;
                            if (tunetAutoIssue.equals("C")) {
                                break;
                            }

                            ServerResponse response = ServerApi.getAutoRebuy(context, items.get(i).BleSn);

                            // The member is left off only when the auto-rebuy lookup succeeds and
                            // the balance is strictly greater than the price in its Message;
                            // parseInt runs only when IsOk holds. A failed lookup, an equal
                            // balance or a smaller one puts the member into stop1, for example a
                            // balance of 100 against a price of 100.
                            if (response.IsOk && cash > Integer.parseInt(response.Message)) {
                            } else {
                                stop1 += " " + items.get(i).BleSn;
                                stopCount1++;
                            }
                        }
                        break;
                }
            }

            final TextView message = (TextView) dialog.findViewById(R.id.message);
            final TextView cancelBtn = (TextView) dialog.findViewById(R.id.menu_cancel);
            final TextView inviteBtn = (TextView) dialog.findViewById(R.id.menu_invite);
            final TextView list1 = (TextView) dialog.findViewById(R.id.list_stop_ready);
            final TextView list2 = (TextView) dialog.findViewById(R.id.list_stop);
            final TextView list3 = (TextView) dialog.findViewById(R.id.list_cancel_ready);
            final TextView list4 = (TextView) dialog.findViewById(R.id.list_cancel);

            final TextView header1 = (TextView) dialog.findViewById(R.id.header_stop_ready);
            final TextView header2 = (TextView) dialog.findViewById(R.id.header_stop);
            final TextView header3 = (TextView) dialog.findViewById(R.id.header_cancel_ready);
            final TextView header4 = (TextView) dialog.findViewById(R.id.header_cancel);

            final LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.layout_stop_ready);
            final LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.layout_stop);
            final LinearLayout layout3 = (LinearLayout) dialog.findViewById(R.id.layout_cancel_ready);
            final LinearLayout layout4 = (LinearLayout) dialog.findViewById(R.id.layout_cancel);

            // A list with no members hides its whole section, header and serials together.
            if (stopCount1 == 0) {
                layout1.setVisibility(View.GONE);
            }
            if (stopCount2 == 0) {
                layout2.setVisibility(View.GONE);
            }
            if (cancelCount1 == 0) {
                layout3.setVisibility(View.GONE);
            }
            if (cancelCount2 == 0) {
                layout4.setVisibility(View.GONE);
            }

            header1.setText(context.getString(R.string.famy_string_0518, stopCount1));
            header2.setText(context.getString(R.string.famy_string_0519, stopCount2));
            header3.setText(context.getString(R.string.famy_string_0520, cancelCount1));
            header4.setText(context.getString(R.string.famy_string_0521, cancelCount2));

            list1.setText(stop1);
            list2.setText(stop2);
            list3.setText(cancel1);
            list4.setText(cancel2);

            cancelBtn.setClickable(true);
            // Closing records today under LAST_STOP_ALERT and stores STOP_CHECK or CANCEL_CHECK
            // under each serial shown in the stop2 and cancel2 lists, so those members stay off
            // those lists on later days while stop1 and cancel1 members reappear. All keys go into
            // one commit.
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("LAST_STOP_ALERT", thisDate);

                    String names;
                    String[] nameArr;
                    names = list2.getText().toString();
                    // The lists begin with a space, so split yields an empty first element, and an
                    // entry with an empty key is written along with the serials.
                    nameArr = names.split(" ");
                    for (int i = 0; i < nameArr.length; i++) {
                        edit.putString(nameArr[i], "STOP_CHECK");
                    }

                    names = list4.getText().toString();
                    nameArr = names.split(" ");
                    for (int i = 0; i < nameArr.length; i++) {
                        edit.putString(nameArr[i], "CANCEL_CHECK");
                    }
                    edit.commit();
                }
            });

            inviteBtn.setClickable(true);
            // The shop button only records LAST_STOP_ALERT; no serial is marked, so the same stop2
            // and cancel2 members are listed again on the next day.
            inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("MENU", "SHOP_LIST");
                    context.startActivity(intent);

                    dialog.dismiss();
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("LAST_STOP_ALERT", thisDate);
                    edit.commit();
                }
            });

            // When every list is empty the dialog is built but never shown, and no date is stored.
            if (stopCount2 != 0 || stopCount1 != 0 || cancelCount1 != 0 || cancelCount2 != 0) {
                dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                dialog.show();
            }
        }
    }

    // Shows a stop-ready reminder at most once per day for each account. The HOME_ key pairs the
    // account ID with today's month index and day, and either button stores that value. It reads
    // the static preferences without assigning them, so an earlier call must have set the field.
    public static void displayGperStopReadyAtHome(final Context context, Date date, final int accountId) {
        // getMonth is zero-based and getDate gives the day of month; the joined string is compared
        // and stored as it is.
        final String today = "" + new Date().getMonth() + "/" + (new Date().getDate());

        if (!preferences.getString("HOME_" + accountId, "").equals(today)) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_home_stop_ready);
            dialog.setCanceledOnTouchOutside(false);

            final TextView messge = (TextView)dialog.findViewById(R.id.message);
            final TextView cancelBtn = (TextView)dialog.findViewById(R.id.menu_cancel);
            final TextView goshopBtn = (TextView)dialog.findViewById(R.id.go_shop);

            // The date shown in the message uses a one-based month, unlike the key string above.
            final String thisDate = "" + (date.getMonth() + 1);
            final String thisDay = "" + date.getDate();
            final String message = context.getString(R.string.famy_string_0561, thisDate, thisDay) + "\n"
                    + context.getString(R.string.famy_string_0563);

            messge.setText(message);

            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();

            cancelBtn.setClickable(true);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only these button handlers store the value; leaving with the back key stores
                    // nothing, so the reminder comes back on the next call that day.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("HOME_" + accountId, today);
                    edit.commit();
                    dialog.dismiss();
                }
            });

            goshopBtn.setClickable(true);
            goshopBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("HOME_" + accountId, today);
                    edit.commit();

                    dialog.dismiss();
                    context.startActivity(new Intent(context, ShopActivity.class));
                }
            });
        }
    }

    // Offers two lost-device actions for the account: a request and an operator report. Both show
    // the static progressDialog and start a task whose OK button closes the static dialog and ends
    // the process. The member name for the text is fetched from ServerApi before the dialog
    // appears.
    public static void displayLostDeviceAlert(final Context context, int accountId) {
        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_lost_device_alert);
        dialog.setCanceledOnTouchOutside(false);

        final TextView requestView = (TextView)dialog.findViewById(R.id.menu_request);
        final TextView reportView = (TextView)dialog.findViewById(R.id.menu_report);

        final TextView textView = (TextView)dialog.findViewById(R.id.text_alert);

        textView.setText(context.getString(R.string.item_shop_149, ServerApi.getMemberInfo(context, 0, accountId).Name));

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        requestView.setClickable(true);
        requestView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog goes into the static field because LostDeviceRequestTask
                // dismisses it from there when it finishes.
                progressDialog = ProgressDialog.show
                        (context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_153));
                progressDialog.setCancelable(true);
                new LostDeviceRequestTask().execute(context);
            }
        });

        reportView.setClickable(true);
        reportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The report asks for confirmation first; its Cancel button does nothing and
                // leaves the lost-device popup open.
                new android.app.AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.item_shop_157))
                        .setPositiveButton(context.getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        progressDialog = ProgressDialog.show
                                                (context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_154));
                                        progressDialog.setCancelable(true);
                                        new LostDeviceReportTask().execute(context);
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) { }
                        }).show();
            }
        });
    }

	// Edits one BLE device's geofence entry together with the app-wide sensitivity, alert interval
	// and end-option preferences. Saved values are read from "mypref" and from
	// ServerApi.getGeofenceInfo into check boxes, seek bars and a spinner, then written back on
	// save by removing the stored entry and adding a fresh one when entry or exit monitoring stays
	// on. The BeaconScanState returned by getGeofenceInfo is edited in place and reused as the new
	// entry.
	public static void displayPopupBleSafeZoneSetting(final Context context,
													  final int major, final int minor, final String proximityUuid,
													  final String deviceName)
	{
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_ble_safe_zone_setting);
		dialog.setCanceledOnTouchOutside(false);

		TextView nLayoutTitle = (TextView)dialog.findViewById(R.id.nLayoutTitle);           //  제목 표시
		TextView menu_save = (TextView)dialog.findViewById(R.id.menu_save);                 //  저장 버튼
		TextView menu_cancel = (TextView)dialog.findViewById(R.id.menu_cancel);             //  취소 버튼
		LinearLayout layout_geofence_sensitivity = (LinearLayout)dialog.findViewById(R.id.layout_geofence_sensitivity);
		LinearLayout layout_geofence_duration = (LinearLayout)dialog.findViewById(R.id.layout_geofence_duration);
		TextView text_geofence_sensitivity = (TextView)dialog.findViewById(R.id.text_geofence_sensitivity);
		TextView text_geofence_duration = (TextView)dialog.findViewById(R.id.text_geofence_duration);
		CheckBox checkIn = (CheckBox) dialog.findViewById(R.id.check_in);
		CheckBox checkOut = (CheckBox) dialog.findViewById(R.id.check_out);
		CheckBox checkAlertMax = (CheckBox) dialog.findViewById(R.id.check_alert_max);
		SeekBar seekbar_geofence_sensitivity = (SeekBar) dialog.findViewById(R.id.seekbar_geofence_sensitivity);
		SeekBar seekbar_geofence_duration = (SeekBar) dialog.findViewById(R.id.seekbar_geofence_duration);

		// 선언을 합니다.
		SharedPreferences pref = context.getSharedPreferences("mypref", 0);

		// Accounts whose AppInfo is "DEFAULT" do not see the sensitivity and interval rows, but
		// the stored values are still written back on save.
		if (UserSession.getMyInfo(context).AppInfo.equals("DEFAULT") == true)
		{
			layout_geofence_sensitivity.setVisibility(View.GONE);
			layout_geofence_duration.setVisibility(View.GONE);
		}
		else
		{
			layout_geofence_sensitivity.setVisibility(View.VISIBLE);
			layout_geofence_duration.setVisibility(View.VISIBLE);
		}

		// Sensitivity ranges from 0 to 10 and the interval from 0 to 20; the interval listener
		// below lifts 0 back to 1.
		seekbar_geofence_sensitivity.setMax(10);
		seekbar_geofence_duration.setMax(20);

		nLayoutTitle.setText(context.getString(R.string.famy_string_0124) + "\n(" + proximityUuid + ")");


		// Defaults when nothing is stored: sensitivity 0, interval 5, end option index 3. The
		// progress is set before the listeners are attached, so these calls do not run them.
		int selectedGpsDistance1 = pref.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		int selectedGpsDistance2 = pref.getInt("SETTING_BLE_GEOFENCE_DURATION", 5);
		int selectedGpsDistance3 = pref.getInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);

		seekbar_geofence_sensitivity.setProgress(selectedGpsDistance1);
		seekbar_geofence_duration.setProgress(selectedGpsDistance2);
		text_geofence_sensitivity.setText("민감도 : " + selectedGpsDistance1 + "단계");
		text_geofence_duration.setText("알림주기 : " + selectedGpsDistance2 + "초");


		// The geofence entry is looked up with 0, the device id and the device type; the save
		// handler removes it with the same three values copied into txPower, rssi and
		// deviceAddress.
		BleDeviceInfo bleDev = ServerApi.getBleDeviceInfo(context, minor);
		// Both geofence flags and the alert flag come from the stored entry for this device, keyed
		// by its serial and type.
		final BeaconScanState task = ServerApi.getGeofenceInfo(context, 0, bleDev.id, bleDev.type);
		// isScanning drives the entry box, isGeofenceReady the exit box and isConnected the alert
		// box.
		checkIn.setChecked(task.isScanning);
		checkOut.setChecked(task.isGeofenceReady);
		// Without exit monitoring the alert flag is cleared in the entry object and its box
		// disabled, so a save without changes writes false.
		if (task.isGeofenceReady == false)
		{
			task.isConnected = false;
			checkAlertMax.setEnabled(false);
		}

		checkAlertMax.setChecked(task.isConnected);

		// Six end options; the save handler maps their positions to time offsets, the last one
		// giving 0.
		String[] choiceTime = new String[6];
		choiceTime[0] = context.getString(R.string.famy_string_0329);
		choiceTime[1] = context.getString(R.string.famy_string_0330);
		choiceTime[2] = context.getString(R.string.famy_string_0331);
		choiceTime[3] = context.getString(R.string.famy_string_0332);
		choiceTime[4] = context.getString(R.string.famy_string_0333);
		choiceTime[5] = context.getString(R.string.famy_string_0334);

		final Spinner spinner_geofence_duration = (Spinner) dialog.findViewById(R.id.spinner_geofence_duration);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, choiceTime);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_geofence_duration.setAdapter(adapter1);
		spinner_geofence_duration.setSelection(selectedGpsDistance3);


		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		checkIn.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

			}
		});

		// Turning exit monitoring off also unticks and disables the alert box, so the alert flag
		// is false whenever exit is off; turning it back on only re-enables the box.
		checkOut.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(checkOut.isChecked() == true)
				{
					checkAlertMax.setEnabled(true);
				}
				else
				{
					checkAlertMax.setChecked(false);
					checkAlertMax.setEnabled(false);
				}
			}
		});

		// Only the label follows the bar; the value itself is read again from the bar on save.
		seekbar_geofence_sensitivity.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				text_geofence_sensitivity.setText("민감도 : " + seekbar_geofence_sensitivity.getProgress() + "단계");
			}
		});

		seekbar_geofence_duration.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0)
			{

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
			{
				// A value below 1 is pushed back to 1; setProgress calls this listener again with
				// 1, which then updates the label, so dragging to 0 shows 1.
				if (seekbar_geofence_duration.getProgress() < 1)
				{
					seekbar_geofence_duration.setProgress(1);
				}
				else
				{
					text_geofence_duration.setText("알림주기 : " + seekbar_geofence_duration.getProgress() + "초");
				}
			}
		});

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		menu_save.setClickable(true);
		// Rebuilds the geofence entry from the widgets, stores the three preferences, replaces the
		// server copy and asks the location service to reload.
		menu_save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index_spinner_choice_time = 0;

				// These fields double as the lookup key: txPower, rssi and deviceAddress get 0,
				// the device id and its type, the same values the entry was fetched with.
				task.major =  major;
				task.minor = minor;
				task.txPower = 0;
				task.rssi = bleDev.id;
				task.deviceAddress = bleDev.type;
				task.retryCount = 0;
				task.beaconUuid = proximityUuid;
				task.beaconName = deviceName;
				task.isScanning = checkIn.isChecked();
				task.isGeofenceReady = checkOut.isChecked();
				task.isConnected = checkAlertMax.isChecked();

				// Positions 0 to 4 set lastSeenTime to now plus 1, 2, 3, 5 or 10 hours, and
				// position 5 sets 0. The hour products are int; 10 hours is 36,000,000 ms, well
				// inside range. For example position 3 at time t stores t plus 18,000,000.
				if(spinner_geofence_duration.getSelectedItemPosition() == 0)
				{
					task.lastSeenTime = (new Date()).getTime() + (1 * 60 * 60 * 1000);
					index_spinner_choice_time = 0;
				}
				else if(spinner_geofence_duration.getSelectedItemPosition() == 1)
				{
					task.lastSeenTime = (new Date()).getTime() + (2 * 60 * 60 * 1000);
					index_spinner_choice_time = 1;
				}
				else if(spinner_geofence_duration.getSelectedItemPosition() == 2)
				{
					task.lastSeenTime = (new Date()).getTime() + (3 * 60 * 60 * 1000);
					index_spinner_choice_time = 2;
				}
				else if(spinner_geofence_duration.getSelectedItemPosition() == 3)
				{
					task.lastSeenTime = (new Date()).getTime() + (5 * 60 * 60 * 1000);
					index_spinner_choice_time = 3;
				}
				else if(spinner_geofence_duration.getSelectedItemPosition() == 4)
				{
					task.lastSeenTime = (new Date()).getTime() + (10 * 60 * 60 * 1000);
					index_spinner_choice_time = 4;
				}
				else if(spinner_geofence_duration.getSelectedItemPosition() == 5)
				{
					task.lastSeenTime = 0;
					index_spinner_choice_time = 5;
				}
				else
				{
					// Any other position, such as INVALID_POSITION, stores index 3 and leaves
					// lastSeenTime as the entry had it.
					index_spinner_choice_time = 3;
				}


				// 함수 호출을 합니다.
				int selectedGpsDistance1 = seekbar_geofence_sensitivity.getProgress();
				// Saved from the bars as they stand; an interval of 0 is only saved when it was
				// loaded that way and the bar was never moved.
				int selectedGpsDistance2 = seekbar_geofence_duration.getProgress();

				// 선언을 합니다.
				SharedPreferences.Editor edit = pref.edit();

				// 저장을 합니다.
				edit.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", selectedGpsDistance1);
				edit.putInt("SETTING_BLE_GEOFENCE_DURATION", selectedGpsDistance2);
				edit.putInt("SETTING_BLE_GEOFENCE_END_OPTION", index_spinner_choice_time);
				edit.commit();


				// The old entry is always removed; a new one is added only when entry or exit
				// monitoring is on, so unticking both deletes the device's geofence.
				ServerApi.removeGeofenceInfo(context, task.txPower, task.rssi, task.deviceAddress) ;
				if(checkIn.isChecked() == true || checkOut.isChecked() == true)
				{
					ServerApi.addGeofenceInfo(context, task);
				}

				// After the server copy changes, MyLocationService is started and a PlaceInfo with
				// index 50015 goes out through sendMessageInfo.
				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 50015;

				context.startService(new Intent(context, MyLocationService.class));
				FamyCommonUtil.sendMessageInfo(context, placeInfo);
				FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0127));

				dialog.dismiss();
			}
		});
	}

	// Shows the purchase form for a geofence item bought for a GPER member. The first goods entry
	// for mainActivityGroupUsn supplies title, description and price; the group spinner lists only
	// groups with GPER members, and each such group's member list is cut down to its GPER members.
	// Buying checks balance and member, asks for confirmation and runs GeofenceItemBuyTask.
	public static void displayPopupBuyGeofenceItem(Context context, int mainActivityGroupUsn, String memberUsn,
												   final int sourceIndex, int seletedGroupIndex, int selectedGroupInMemberIndex)
	{
		ShopItem	target = new ShopItem();
		// If the server returns no goods, target stays a blank ShopItem, so price and title come
		// from its defaults.
		ArrayList<ShopItem> goodsList = ServerApi.getGoodsList(context, mainActivityGroupUsn, "SHOP");

		if (goodsList.size() > 0)
		{
			target = goodsList.get(0);
		}

		// The toast only warns; the form still opens, and the buy button checks the balance again.
		if (UserSession.getBalance(context) < target.price)
		{
			FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));

		}

		if (memberUsn.equals("ADD"))
		{

		}

		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_buy_gper_ticket);
		dialog.setCanceledOnTouchOutside(false);

		TextView		menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
		TextView		menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		TextView		txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		final TextView		txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
		TextView		txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
		TextView		txt_price = (TextView) dialog.findViewById(R.id.txt_price);
		final CheckBox		check_auto_rebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

		// Html.fromHtml renders the balance in bold blue after the item_shop_81 label.
		txt_heart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));
		txt_title.setText(target.title);

		LinearLayout layout_charge_type = (LinearLayout) dialog.findViewById(R.id.layout_charge_type);
		LinearLayout layout_auto_rebuy = (LinearLayout) dialog.findViewById(R.id.layout_auto_rebuy);
		LinearLayout layout_subscription = (LinearLayout) dialog.findViewById(R.id.layout_subscription);

		// The charge-type and subscription rows are hidden for this item; only the auto-rebuy row
		// stays.
		layout_charge_type.setVisibility(View.GONE);

		layout_subscription.setVisibility(View.GONE);

		final Spinner lists1 = (Spinner) dialog.findViewById(R.id.spinner_group);
		Spinner lists2 = (Spinner) dialog.findViewById(R.id.spinner_member);

		if (target != null)
		{
			if (memberUsn.equals("ADD"))
			{
				menu_buy.setText(context.getString(R.string.item_shop_52));
				txt_desc.setText(target.description);
			}
			else
			{
				menu_buy.setText(context.getString(R.string.item_shop_73));
				txt_desc.setText(target.description + " - " + context.getString(R.string.item_shop_73));
				lists1.setEnabled(false);
				lists2.setEnabled(false);
			}

			txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, target.price) + "</font></b>"));

			check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
		}


		check_auto_rebuy.setChecked(true);


		// Each kept group's members list is replaced below, so the GroupInfo objects returned by
		// cloneFamilyGroup are changed in place.
		final ArrayList<GroupInfo> AllGroupList = ServerApi.cloneFamilyGroup(context);
		final ArrayList<GroupInfo> sortedGroupList = new ArrayList<GroupInfo>();
		if (AllGroupList.size() > 0)
		{
			String[] array = null;
			int gper_cnt = 0;
			int groupCount = 0;

			// The first pass keeps only groups with at least one member whose Type is "GPER".
			for (int i = 0; i < AllGroupList.size(); i++)
			{
				gper_cnt = 0;

				for (int j = 0; j < AllGroupList.get(i).members.size(); j++)
				{
					if (AllGroupList.get(i).members.get(j).Type.equals("GPER") == true)
					{
						gper_cnt++;
					}
				}

				if (gper_cnt > 0)
				{
					sortedGroupList.add(AllGroupList.get(i));
					groupCount++;
				}
			}

			// With no such group an alert is shown and the method returns before show(); the OK
			// handler dismisses the static dialog, which at that point is the unshown form created
			// above.
			if (groupCount == 0)
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(context.getString(R.string.Common_Alert));
				ad.setMessage(context.getString(R.string.famy_string_0408));
				ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						PopupDialogs.dialog.dismiss();
					}
				});
				ad.show();
				return;
			}

			array = new String[sortedGroupList.size()];
			// 공통지오펜스 그룹
			int pos = 0;

			// The second pass fills the names array in the order of sortedGroupList, replaces
			// members with the GPER-only list, and records the position whose usn equals
			// seletedGroupIndex; with no match the first group is selected.
			for (int i = 0; i < sortedGroupList.size(); i++)
			{
				array[i] = sortedGroupList.get(i).name;

				ArrayList filter = new ArrayList<>();

				for (int j = 0; j < sortedGroupList.get(i).members.size(); j++)
				{
					if (sortedGroupList.get(i).members.get(j).Type.equals("GPER") == true)
					{
						filter.add(sortedGroupList.get(i).members.get(j));
					}

				}

				if (seletedGroupIndex == sortedGroupList.get(i).usn)
				{
					pos = i;
				}

				sortedGroupList.get(i).members = filter;
			}



			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lists1.setAdapter(adapter1);
			lists1.setSelection(pos);


		}

		// The form is shown before its listeners are attached; the group listener still receives
		// the initial selection once the spinner lays out.
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		// Quantity is fixed at one, so total_price equals the item price.
		final int amount = 1;           //  구입하고자 하는 수량
		final int total_price = target.price * amount;
		final String title = target.title;

		// Selecting a group, including the initial selection, rebuilds the member spinner. Labels
		// are "Name (BleSn)" for GPER members, which after the filter above is every entry.
		lists1.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> arg0) { }

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				int iSelectedGroupUsn = sortedGroupList.get(arg2).usn;

				// The array is sized to the filtered member list, so the member spinner's
				// positions index that list directly in the buy handler.
				String [] memberArray = new String[sortedGroupList.get(arg2).members.size()];
				int pos = 0;
				for (int i = 0; i < sortedGroupList.get(arg2).members.size(); i++)
				{
					if (sortedGroupList.get(arg2).members.get(i).Type.equals("GPER") == true)
					{
						memberArray[i] = sortedGroupList.get(arg2).members.get(i).Name + " (" + sortedGroupList.get(arg2).members.get(i).BleSn + ")";
					}
					else
					{
						memberArray[i] = sortedGroupList.get(arg2).members.get(i).Name;
					}

					// A zero selectedGroupInMemberIndex preselects the signed-in user, any other
					// value the member with that usn; with no match position 0 is kept.
					if (selectedGroupInMemberIndex == 0)
					{
						if (sortedGroupList.get(arg2).usn == iSelectedGroupUsn &&
								sortedGroupList.get(arg2).members.get(i).Usn == UserSession.getUsn(context))
						{
							pos = i;
						}
					}
					else
					{
						if (sortedGroupList.get(arg2).usn == iSelectedGroupUsn &&
								sortedGroupList.get(arg2).members.get(i).Usn == selectedGroupInMemberIndex)
						{
							pos = i;
						}
					}
				}

				ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, memberArray);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				lists2.setAdapter(adapter2);
				lists2.setSelection(pos);
			}
		});

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});


		// The String parameter memberUsn is captured here because the buy handler declares an int
		// local of the same name, which hides the parameter inside it; the captured value travels
		// on as the request's advertisingId.
		final String get_advertising_id = memberUsn;

		menu_buy.setClickable(true);


		menu_buy.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Group and member come from the spinner positions, which index sortedGroupList
				// and its filtered member lists in the same order as the adapters.
				final int itemUsn = sourceIndex;
				final int groupUsn = sortedGroupList.get(lists1.getSelectedItemPosition()).usn;
				final int memberUsn = sortedGroupList.get(lists1.getSelectedItemPosition()).members.get(lists2.getSelectedItemPosition()).Usn;
				final String advertisingId = get_advertising_id;

				int     sum = total_price;           //  구입금액을 유지할 임시 변수

				// Purchases under SHOP_GPER_SUBSCRIPTION skip the balance test. Otherwise a
				// balance below the price shows an alert whose OK starts setHeartCharge for the
				// price and closes the form; Cancel leaves the form open.
				if ((mainActivityGroupUsn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) && UserSession.getBalance(context) < sum)
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setTitle(context.getString(R.string.Common_Alert));
					ad.setMessage(context.getString(R.string.item_shop_58));

					ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							setHeartCharge(context, total_price);
							PopupDialogs.dialog.dismiss();
						}
					});

					ad.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					ad.show();
					return;
				}

				// A member usn of zero or less is refused before any request is built, and the
				// form stays open.
				if (memberUsn <= 0)
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setTitle(context.getString(R.string.Common_Alert));
					ad.setMessage(context.getString(R.string.item_shop_101));
					ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
					ad.show();
					return;
				}

				final String			m_strInformation = context.getString(R.string.famy_string_0408);
				final String			m_strTitle = title;
				final int				m_iMemberUsn = memberUsn;

				final String			m_strRebuy = check_auto_rebuy.isChecked()?"Y":"N";

				//---------------------------------------------------------------------------------------------------
				//	해당 아이템 구매 처리를 위한 기본 파라미터 설정
				//---------------------------------------------------------------------------------------------------
				final PurchaseRequest	param = new PurchaseRequest();

				// information carries the famy_string_0408 text to setBuyGeofenceItem along with
				// the purchase fields.
				param.context = context;
				param.mainActivityGroupUsn = mainActivityGroupUsn;
				param.advertisingId = advertisingId;
				param.itemUsn = itemUsn;
				param.amount = amount;
				param.autoRebuy = m_strRebuy;
				param.title = m_strTitle;
				param.groupUsn = groupUsn;
				param.memberUsn = m_iMemberUsn;
				param.information = m_strInformation;

				// Nothing is sent until the user confirms; Cancel on this alert leaves the form as
				// it was.
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(context.getString(R.string.Common_Alert));
				ad.setMessage(context.getString(R.string.famy_string_0430));
				ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The progress dialog goes into the static field before the task starts,
						// since GeofenceItemBuyTask dismisses it from there.
						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, m_strTitle));
						progressDialog.setCancelable(true);


						new GeofenceItemBuyTask().execute(param);

					}
				});
				ad.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});
				ad.show();

			}
		});
	}

	// Shows the form for a GPER retain ticket. It binds the billing service, loads the first goods
	// entry for ticketId, lists only groups that have GPER members with those members as plain
	// names, and on buy refuses members in a cancel state before either opening WebPaymentActivity
	// or confirming and running GperTicketBuyTask. A purchaseType of "ADD" leaves the spinners
	// usable; any other value disables them and labels the action as an extension.
	public static void displayPopupBuyGperRetain(final Context context, final int ticketId, final String purchaseType, final int bleSn, final int groupSn, final int usn) {
		ShopItem selectedItem = new ShopItem();

		String order = "SHOP";
		final ArrayList<ShopItem> selectedItems = ServerApi.getGoodsList(context, ticketId, order);
        // Each call replaces the shared connection; billingService is filled when the bind
        // completes and cleared on disconnect.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

		// Binding is requested as the popup opens, ahead of any purchase decision.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		preferences = context.getSharedPreferences("mypref", 0);

		if (selectedItems.size() > 0) {
			selectedItem = selectedItems.get(0);
		}

		if (UserSession.getBalance(context) < selectedItem.price) {
			if (!"WEB_STORE".equals("WEB_STORE") && !"WEB_STORE".equals("ONE_STORE")){
				FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
			}
		}

        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_buy_gper_retain);
		dialog.setCanceledOnTouchOutside(false);
		final LinearLayout layoutAutoRebuy = (LinearLayout)dialog.findViewById(R.id.layout_auto_rebuy);
        TextView menuBuy = (TextView)dialog.findViewById(R.id.menu_buy);
        TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);
        TextView textTitle = (TextView)dialog.findViewById(R.id.txt_title);
        TextView textDesc = (TextView)dialog.findViewById(R.id.txt_desc);
        TextView textHeart = (TextView)dialog.findViewById(R.id.txt_heart);
		TextView textPrice = (TextView)dialog.findViewById(R.id.txt_price);
		final CheckBox checkAutoRebuy = (CheckBox)dialog.findViewById(R.id.check_auto_rebuy);

		textHeart.setText(Html.fromHtml(context.getString(R.string.item_shop_81)+" <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));

		textTitle.setText(selectedItem.title);
		// Both sides of the first test are the literal "WEB_STORE", so the condition holds and the
		// auto-rebuy row, balance and price are hidden.
		if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
			layoutAutoRebuy.setVisibility(View.GONE);
			textHeart.setVisibility(View.GONE);
			textPrice.setVisibility(View.GONE);
		}

		final Spinner spinnerGroup = (Spinner) dialog.findViewById(R.id.spinner_group);
		final Spinner spinnerMember = (Spinner) dialog.findViewById(R.id.spinner_member);

		//텍스트 설정
		if (selectedItem != null) {
			if (purchaseType.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				textDesc.setText(selectedItem.description);
			} else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				textDesc.setText(selectedItem.description+" - " + context.getString(R.string.item_shop_73));
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}

			textPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56)+" <b><font color='blue'>" + context.getString(R.string.item_shop_64, selectedItem.price) + "</font></b>"));
			checkAutoRebuy.setText(Html.fromHtml("<u>"+context.getString(R.string.item_shop_54)+"<u>"));
		}
		checkAutoRebuy.setChecked(true);

		// Same two-pass filter as the other GPER forms: keep groups with a GPER member, then cut
		// each kept group's members down to its GPER members, changing the GroupInfo objects from
		// cloneFamilyGroup in place.
		final ArrayList<GroupInfo> ownerList = new ArrayList<GroupInfo>();
		ArrayList<GroupInfo> groupList = ServerApi.cloneFamilyGroup(context);

		if (groupList.size() > 0) {
			int index = 0;
			for(int i=0 ; i<groupList.size() ; i++){
				int ownerCount = 0;
				for(int j=0 ; j<groupList.get(i).members.size() ; j++){
					if (groupList.get(i).members.get(j).Type.equals("GPER")) {
						ownerCount++;
					}
				}
				if (ownerCount > 0) {
					ownerList.add(groupList.get(i));
					index++;
				}
			}

			// With no GPER group an alert is shown and the form is never shown. The OK handler's
			// parameters are arg0 and arg1, so dialog there is the static field, which holds the
			// unshown form.
			if (index == 0) {
				new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.Common_Alert))
						.setMessage(context.getString(R.string.famy_string_0408))
						.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								dialog.dismiss();
							}
						}).show();
				return ;
			}

			final String[] groupNames = new String[ownerList.size()];
			int groupPosition = 0;
			for (int indexGroup = 0; indexGroup < ownerList.size(); indexGroup++) {
				groupNames[indexGroup] = ownerList.get(indexGroup).name;

				ArrayList<MemberInfo> ownerMemberInfo = new ArrayList<MemberInfo>();

				for(int i=0 ; i<ownerList.get(indexGroup).members.size() ; i++){
					if (ownerList.get(indexGroup).members.get(i).Type.equals("GPER")) {
						ownerMemberInfo.add(ownerList.get(indexGroup).members.get(i));
                    }
                }

                // The group whose usn equals groupSn is preselected; otherwise the first group.
                if (groupSn == ownerList.get(indexGroup).usn) {
                    groupPosition = indexGroup;
                }

				ownerList.get(indexGroup).members = ownerMemberInfo;
			}
			ArrayAdapter groupNameAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, groupNames);
			groupNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGroup.setAdapter(groupNameAdapter);
			spinnerGroup.setSelection(groupPosition);
		}

		//상하좌우중앙으로 자리 위치 조정.
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final String itemTitle = selectedItem.title;

        // Rebuilds the member spinner for the chosen group and preselects the user's own entry
        // when usn is 0, or else the member with that usn. The preselected member's BleSn goes
        // into retryCount; picking another member afterwards does not update it.
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
				final int simpleSpinnerItemGroupUSN = ownerList.get(position).usn;
				String[] memberNames = new String[ownerList.get(position).members.size()];
				int memberPosition = 0;
				
				for (int indexMember = 0; indexMember < ownerList.get(position).members.size(); indexMember++) {
					// Labels here are the bare Name, unlike the "Name (BleSn)" labels of the other
					// GPER forms.
					memberNames[indexMember] = ownerList.get(position).members.get(indexMember).Name;
					if (usn == 0) {
						if (ownerList.get(position).usn == simpleSpinnerItemGroupUSN) {
							if (ownerList.get(position).members.get(indexMember).Usn == UserSession.getUsn(context)){
								memberPosition = indexMember;
							}
						}
					} else {
						if (ownerList.get(position).usn == simpleSpinnerItemGroupUSN) {
							if (ownerList.get(position).members.get(indexMember).Usn == usn){
								memberPosition = indexMember;
							}
						}
					}
				}

			    ArrayAdapter memberNameAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, memberNames);
			    memberNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			    spinnerMember.setAdapter(memberNameAdapter);

                spinnerMember.setSelection(memberPosition);

                // The filter above leaves at least one GPER member in every listed group, so the
                // member at memberPosition always exists.
                retryCount = ownerList.get(position).members.get(memberPosition).BleSn;
            }

			public void onNothingSelected(AdapterView<?> parent) {
			}
        });

        menuCancel.setClickable(true);
        menuCancel.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        menuBuy.setClickable(true);
        menuBuy.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {


				// Looks up the chosen group by display name in a fresh getFamilyGroup result and
				// scans its members by label. A member matching the label and in CANCEL,
				// CANCEL_REQUEST_OVER_COUNT or CANCEL_REQUEST_OVER_DURATION status stops the
				// purchase with an alert.
				Boolean isCancel = false;
				String simpleSpinnerItem = spinnerMember.getSelectedItem().toString();
				String simpleSpinnerItemGroup = spinnerGroup.getSelectedItem().toString();
				int foundBleSn = 0;

				ArrayList<GroupInfo> memberList = ServerApi.getFamilyGroup(context);

				for (int i = 0; i < memberList.size(); i++) {
					if (memberList.get(i).name.equals(simpleSpinnerItemGroup)) {
						for (int j = 0; j < memberList.get(i).members.size(); j++) {



							// foundBleSn is set only when the label equals "Name (BleSn)" for a
							// GPER member; otherwise it stays 0 and is sent as BLE_SN on the web
							// path.
							if ((""+simpleSpinnerItem).equals(memberList.get(i).members.get(j).Name +" ("+memberList.get(i).members.get(j).BleSn+")")) {
								if (memberList.get(i).members.get(j).Type.equals("GPER")) {
									foundBleSn = memberList.get(i).members.get(j).BleSn;
								}
							}
							if ((""+simpleSpinnerItem).equals(memberList.get(i).members.get(j).Name)) {
								if (memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL") || memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") || memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")) {
									isCancel = true;
									// The break leaves the member loop only; further groups with
									// the same name are still scanned.
									break;
								}
							}
						}
					}
				}

				if(isCancel){
					new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.Common_Alert))  // 제목 설정
							.setMessage(context.getString(R.string.famy_string_0560))        // 메세지 설정
							.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								// 확인 버튼 클릭시 설정
								public void onClick(DialogInterface dialog, int whichButton){
								}
							})
					.show();
				} else {

					// Inside this handler groupSn and usn are new locals taken from the spinner
					// selection; they hide the method parameters of the same names, which the
					// member spinner listener still uses.
					final int requestBleSn = bleSn;
					final int groupSn = ownerList.get(spinnerGroup.getSelectedItemPosition()).usn;
					final int usn = ownerList.get(spinnerGroup.getSelectedItemPosition()).members.get(spinnerMember.getSelectedItemPosition()).Usn;
					final String requestType = purchaseType;

					// With the literal store name this branch is taken: the payment page receives
					// the found serial and ticketId, and the form closes.
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
						Intent browserIntent;
						browserIntent = new Intent(context, WebPaymentActivity.class);
						browserIntent.putExtra("BLE_SN", foundBleSn);
						browserIntent.putExtra("GOODS_SN", ticketId);
						context.startActivity(browserIntent);
						dialog.dismiss();
					} else {

						// unbindService throws IllegalArgumentException for a connection that is
						// not registered; the empty catch lets the purchase continue in that case.
						if (serviceConnection != null) {
							try {
								context.unbindService(serviceConnection);
							}catch (Exception e)
							{

							}
						}

						// A usn of zero or less only shows an alert and leaves the form open.
						if (!(usn > 0)) {
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))  // 제목 설정
									.setMessage(context.getString(R.string.item_shop_101))        // 메세지 설정
									.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										// 확인 버튼 클릭시 설정
										public void onClick(DialogInterface dialog, int whichButton){
										}
									})
									.show();
						}else{
							String autoRebyu = "Y";
							if (checkAutoRebuy.isChecked()) {
								autoRebyu = "Y";
							} else {
								autoRebyu = "N";
							}

							// Auto-rebuy on SHOP_RETAIN_30 or SHOP_RETAIN_365 is refused when the
							// server reports "C" for the serial in retryCount under
							// gper_provision_fee; OK on that alert closes the form.
							if (autoRebyu.equals("Y") && (ticketId == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30 || ticketId == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365)) {
								if(ServerApi.getIsSubscription(context, retryCount, "gper_provision_fee").Message.equals("C")) {
									new AlertDialog.Builder(context)
											.setTitle(context.getString(R.string.Common_Alert))  // 제목 설정
											.setMessage(context.getString(R.string.famy_string_0495))        // 메세지 설정
											.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
												// 확인 버튼 클릭시 설정
												public void onClick(DialogInterface dialog, int whichButton) {
													PopupDialogs.dialog.dismiss();
												}
											})
											.show();
									return;
								}
							}

							final String autoReBuy = autoRebyu;
							final String alertMessage = context.getString(R.string.famy_string_0408);


							// The request carries bleSn from the caller rather than foundBleSn,
							// plus the spinner group and member, quantity 1 and the ticket title
							// for the result toast.
							final PurchaseRequest req = new PurchaseRequest();
							req.context = context;
							req.goodsSn = ticketId;
							req.purchaseType = requestType;
							req.bleSn = requestBleSn;
							req.quantity = 1;
							req.autoRebuy = autoReBuy;
							req.goodsTitle = itemTitle;
							req.groupSn = groupSn;
							req.usn = usn;
							req.alertMessage = alertMessage;


							// Confirming stores the progress dialog in the static field and starts
							// GperTicketBuyTask; Cancel closes the whole form, not only this
							// alert.
							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))  // 제목 설정
									.setMessage(context.getString(R.string.famy_string_0541))        // 메세지 설정
									.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										// 확인 버튼 클릭시 설정
										public void onClick(DialogInterface dialog, int whichButton) {
											progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemTitle));
											progressDialog.setCancelable(true);
											new GperTicketBuyTask().execute(req);
										}
									})
									.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											PopupDialogs.dialog.dismiss();
										}
									})
									.show();
						}
					}
				}
            }
        });
    }
	// Shows the form for GPER tickets and subscriptions identified by goodsSn. Opening binds the
	// billing service and preselects group and member from member, groupSn or memberUsn. Buying
	// refuses cancelled members, then either opens WebPaymentActivity with an optional charge
	// type, or checks owned subscriptions, picks a product ID and starts a store purchase or a
	// GperTicketBuyAltTask. Subscription goods hide price and auto-rebuy and show the subscription
	// row.
	public static void displayPopupBuyGperTicket(final Context context, final int goodsSn, final String buyType, final int catchlocMainType, final int groupSn, final int memberUsn, final MemberInfo member) {
		ShopItem item = new ShopItem();
		
		final ArrayList<ShopItem> goods = ServerApi.getGoodsList(context, goodsSn, "SHOP");

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        //결제 서비스를 부른다
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The shared static preferences are set here because the store purchase listeners below
        // write SKU and ORDER_ID through them.
        preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);


		if(goods.size() > 0) {
			item = goods.get(0);
		}
		
		// Subscription goods skip the low-balance toast, which is further gated by the store-name
		// test.
		if(UserSession.getBalance(context) < item.price) {
			if(goodsSn != AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION && goodsSn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                if(!"WEB_STORE".equals("WEB_STORE") && !"WEB_STORE".equals("ONE_STORE")) {
                    FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
                }
			}
		}
		
		final int price = item.price;
		final String buyType_ = buyType;
		final String title = item.title;
		
		if(buyType_.equals("ADD")) {
		}
		
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_buy_gper_ticket);
		dialog.setCanceledOnTouchOutside(false);
		
		final LinearLayout autoRebuyLayout = (LinearLayout) dialog.findViewById(R.id.layout_auto_rebuy);

		final TextView menuBuy = (TextView) dialog.findViewById(R.id.menu_buy);
		final TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		final TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
		final TextView txtDesc = (TextView) dialog.findViewById(R.id.txt_desc);
		final RadioGroup radioChargeType = (RadioGroup) dialog.findViewById(R.id.radio_group_charge_type);
		final RadioButton radioCard = (RadioButton) dialog.findViewById(R.id.radio_card);
		final RadioButton radioBank = (RadioButton) dialog.findViewById(R.id.radio_bank);
		final TextView txtHeart = (TextView) dialog.findViewById(R.id.txt_heart);
		final TextView txtPrice = (TextView) dialog.findViewById(R.id.txt_price);
		final CheckBox checkRebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

		txtHeart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));
		txtTitle.setText(item.title);

		
		LinearLayout layoutSub = (LinearLayout) dialog.findViewById(R.id.layout_subscription);

        // With the literal store name, price, balance and auto-rebuy rows are hidden; the card and
        // bank choice appears only for SHOP_CATCHLOC_GPER_RETAIN_30 and
        // SHOP_CATCHLOC_GPER_TICKET_30.
        if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
            autoRebuyLayout.setVisibility(View.GONE);
            txtHeart.setVisibility(View.GONE);
            txtPrice.setVisibility(View.GONE);
			if(goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30 || goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30) {
				radioChargeType.setVisibility(View.VISIBLE);
			}
            else {
				radioChargeType.setVisibility(View.GONE);
            	
			}
		}
        else {
            radioChargeType.setVisibility(View.GONE);
        }
		
		Spinner spinnerGroup = (Spinner) dialog.findViewById(R.id.spinner_group);
		Spinner spinnerMember = (Spinner) dialog.findViewById(R.id.spinner_member);

		if(item != null) {
			if(buyType.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(item.description);
			}
			else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(item.description + " - " + context.getString(R.string.item_shop_73));

				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}
			txtPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));
			checkRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
		}
			
		
		checkRebuy.setChecked(true);

		final ArrayList<GroupInfo> groups = ServerApi.cloneFamilyGroup(context);
		final ArrayList<GroupInfo> groupInfos = new ArrayList<>();
		

		// position stays -1 unless member is given and its GroupSn is among the GPER groups; it
		// then drives the override after the listener is attached.
		int position = -1;
		if(groups.size() > 0) {
			int ticketCount = 0;
			

			// Groups are kept only with at least one GPER member, and below each kept group's
			// members are cut down to its GPER members in the objects from cloneFamilyGroup.
			for(int i = 0 ; i < groups.size() ; i ++) {
				int gperCount = 0;
				
				for(int k = 0 ; k < groups.get(i).members.size() ; k ++) {
					if(groups.get(i).members.get(k).Type.equals("GPER")) {
						gperCount ++;
					}
				}
				
				if(gperCount > 0) {
					groupInfos.add(groups.get(i));
					ticketCount ++;
				}
			}
			
			// With no GPER group an alert is shown and the method returns before show(); OK
			// dismisses the static field, which holds this unshown form.
			if(ticketCount == 0) {
				new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0408)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			PopupDialogs.dialog.dismiss();
		    		}
				}).show();
				return;
			}

			String[] groupNames = new String[groupInfos.size()];
			
			int firstSelector = 0;
			for(int i = 0 ; i < groupInfos.size() ; i ++) {
				
				if(member != null) {
					if(member.GroupSn == groupInfos.get(i).usn) {
						position = i;
					}
				}

				
				groupNames[i] = groupInfos.get(i).name;
				
				ArrayList<MemberInfo> temp = new ArrayList<>();
				
				for(int k = 0 ; k < groupInfos.get(i).members.size() ; k ++) {
					if(groupInfos.get(i).members.get(k).Type.equals("GPER")) {
						temp.add(groupInfos.get(i).members.get(k));
					}
				}
				
				// firstSelector follows the groupSn argument; position, taken from member,
				// overrides it further down.
				if(groupSn == groupInfos.get(i).usn) {
					firstSelector = i;
				}
				
				groupInfos.get(i).members = temp;
			}
			
			ArrayAdapter<String> adapterGroup = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, groupNames);
			adapterGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGroup.setAdapter(adapterGroup);
			spinnerGroup.setSelection(firstSelector);
		}
		
		// Builds the member spinner from the filtered list with "Name (BleSn)" labels; it
		// preselects the user when memberUsn is 0, otherwise the member with that usn, and
		// position 0 when neither matches.
		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				int groupSn = groupInfos.get(position).usn;
				
				String[] memberName = new String[groupInfos.get(position).members.size()];
				
				int firstSelector = 0;
				for(int i = 0 ; i < groupInfos.get(position).members.size() ; i ++) {

					if(groupInfos.get(position).members.get(i).Type.equals("GPER")) {
						memberName[i] = groupInfos.get(position).members.get(i).Name + " (" + groupInfos.get(position).members.get(i).BleSn + ")";
					}
					else {
						memberName[i] = groupInfos.get(position).members.get(i).Name;
					}
					
					if(memberUsn == 0) {
						if(groupInfos.get(position).usn == groupSn) {
							if(groupInfos.get(position).members.get(i).Usn == UserSession.getUsn(context)) {
								firstSelector = i;
							}
						}
					}
					else {
						if(groupInfos.get(position).usn == groupSn) {
							if(groupInfos.get(position).members.get(i).Usn == memberUsn) {
								firstSelector = i;
							}
						}
					}
					
				}

				ArrayAdapter<String> adapterMember = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberName);
				adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				spinnerMember.setAdapter(adapterMember);	
				spinnerMember.setSelection(firstSelector);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		// When member was given, its group is selected and the member spinner is filled directly,
		// preselecting member.Usn. position is only set inside the member != null test above, so
		// member is non-null here.
		if(position >= 0) {
			spinnerGroup.setSelection(position);
			int groupSn_ = groupInfos.get(position).usn;
			
			String[] memberName = new String[groupInfos.get(position).members.size()];

			int firstSelector = 0;
			for(int i = 0 ; i < groupInfos.get(position).members.size() ; i ++) {

				
				if(member.Usn == groupInfos.get(position).members.get(i).Usn) {
					firstSelector = i;
				}
				
				if(groupInfos.get(position).members.get(i).Type.equals("GPER")) {
					memberName[i] = groupInfos.get(position).members.get(i).Name + " (" + groupInfos.get(position).members.get(i).BleSn + ")";
				}
				else {
					memberName[i] = groupInfos.get(position).members.get(i).Name;
				}
				
			}
			
			ArrayAdapter<String> adapterMember = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberName);
			adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spinnerMember.setAdapter(adapterMember);	
			spinnerMember.setSelection(firstSelector);
		}

		// Both subscription goods swap the price, balance and auto-rebuy rows for the subscription
		// row.
		if(goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION || goodsSn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
			txtHeart.setVisibility(View.GONE);
			autoRebuyLayout.setVisibility(View.GONE);
			txtPrice.setVisibility(View.GONE);
			
			layoutSub.setVisibility(View.VISIBLE);
		}
		else {
			
			layoutSub.setVisibility(View.GONE);
		}
		
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		
		final int goodsSn_ = goodsSn;
		
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		final ArrayList<GroupInfo> groupInfos_ = groupInfos;
		
		menuBuy.setClickable(true);
		menuBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				boolean isPending = false;

				// groupName holds the member spinner's label and memberName the group spinner's
				// label; the loop below uses them in that crossed way.
				String groupName = spinnerMember.getSelectedItem().toString();
				String memberName = spinnerGroup.getSelectedItem().toString();
				
				int gperBleSn = 0;
				// A fresh getFamilyGroup result is searched rather than the filtered list, so
				// ProvisionStatus is read from that result.
				ArrayList<GroupInfo> groupInfos = ServerApi.getFamilyGroup(context);
				
				for(int i = 0 ; i < groupInfos.size() ; i ++) {
					if(groupInfos.get(i).name.equals(memberName)) {
						FamyCommonUtil.setLog("groupInfos.get(i).GroupName : " + groupInfos.get(i).name);
						for(int k = 0 ; k < groupInfos.get(i).members.size() ; k ++) {
							// gperBleSn is taken from the GPER member whose "Name (BleSn)" label
							// matches; a bare Name match checks the cancel states instead. The
							// break only ends the member loop.
							if(("" + groupName).equals(groupInfos.get(i).members.get(k).Name + " (" + groupInfos.get(i).members.get(k).BleSn + ")")) {
								if(groupInfos.get(i).members.get(k).Type.equals("GPER")) {
									gperBleSn = groupInfos.get(i).members.get(k).BleSn;
								}
							}

							if(("" + groupName).equals(groupInfos.get(i).members.get(k).Name)) {
								if(groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL") || groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION") || groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT")) {
									isPending = true;
									break;
								}
							}
						}
						
					}
				}
				
				if(isPending) {
					new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0560)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    		}
					}).show();
					
					return;
				}
				
				// catchlocMainType travels as the request's extraCount, which GperTicketBuyAltTask
				// passes in the serial position of setBuyGperTicketItem.
				int catchLocCount = catchlocMainType;
				
				// Group and member usn come from the filtered list by spinner position, matching
				// the adapters' order.
				int groupSn_ = groupInfos_.get(spinnerGroup.getSelectedItemPosition()).usn;
				int memberUsn_ = groupInfos_.get(spinnerGroup.getSelectedItemPosition()).members.get(spinnerMember.getSelectedItemPosition()).Usn;
				int quantity = 1;
				
				String buyType = buyType_;


				// Web path, taken with the literal store name. Catchloc subscription goods are
				// first checked through getIsSubscriptionFromCatchloc; a Message of "C" stops the
				// purchase with a toast chosen by ExtMessage, 0597 for "C" and 0565 otherwise.
				if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {

                    if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION || goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION) {
                        ServerResponse response = ServerApi.getIsSubscriptionFromCatchloc(context, gperBleSn, goodsSn_);

                        if(response.Message.equals("C")) {

                            if(response.ExtMessage.equals("C")) {
                                FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0597));
                            }
                            else {
                                FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0565));
                            }

                            return;
                        }

                    }

					Intent intent = new Intent(context, WebPaymentActivity.class);
					intent.putExtra("BLE_SN", gperBleSn);
					intent.putExtra("GOODS_SN", goodsSn_);
					
					// CHARGE_TYPE is empty while the radio group is hidden, "wcard" for the card
					// button, "vbank" for the bank button, and empty when neither is checked.
					String chargeType = "";
					
					if(radioChargeType.getVisibility() == View.GONE) {
						chargeType = "";
					}
                    else {
						if(radioCard.isChecked()) {
							chargeType = "wcard";
						}
						else if(radioBank.isChecked()) {
							chargeType = "vbank";
						}
				    }
				

					intent.putExtra("CHARGE_TYPE", chargeType);
					
					context.startActivity(intent);
					
					// The static dialog is the form itself, as assigned when this popup opened,
					// unless another popup replaced it since.
					PopupDialogs.dialog.dismiss();
				}
                else {
                    try {
                        // Store path. getPurchases with API version 3 lists owned subscriptions;
                        // if the bind has not completed, billingService is null and the exception
                        // is caught below, leaving lastPayload as it was.
                        Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);

                        String feeName = "";
                        if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            feeName = "gper_using_fee";
                        }
                        else if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                            feeName = "gper_provision_fee";
                        }


                        // A Message of "C" for either subscription good ends the handler with the
                        // famy_string_0565 toast before any product is chosen.
                        ServerResponse response = ServerApi.getIsSubscription(context, gperBleSn, feeName);

                        //구독 확인을 한다.
                        if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            if(response.Message.equals("C")) {
                                Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
                                return;
                            }

                            int response_ = ownedItems.getInt("RESPONSE_CODE");
                            if (response_ == 0) {
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                                // Every owned purchase token is added to pendingNames, so the
                                // consume handler later ignores those tokens.
                                for(int i = 0 ; i < ownedSkus.size() ; i ++) {
                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(i));
                                    pendingNames.add(jsonObject.getString("purchaseToken"));
                                }

                                if(ownedSkus.size() > 0) {
                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(0));

                                    boolean isKeepProductId = false;
                                    // lastPayload becomes the first key in usingFeeKeys not found
                                    // among owned product IDs. With keys [k0, k1, k2] and k0
                                    // owned, the loop stops at k1. If all are owned the loop ends
                                    // on the last key, and with no owned purchases k0 is used.
                                    for(int i = 0 ; i < AppConfig2.usingFeeKeys.length; i ++) {
                                        lastPayload = AppConfig2.usingFeeKeys[i];

                                        isKeepProductId = false;

                                        for (int k = 0; k < ownedSkus.size(); k ++) {
                                            JSONObject jsonObject_ = new JSONObject(ownedSkus.get(k));

                                            if(jsonObject_.getString("productId").equals(AppConfig2.usingFeeKeys[i])) {
                                                isKeepProductId = true;
                                            }
                                        }

                                        if(!isKeepProductId) {
                                            break;
                                        }
                                    }
                                }
                                else {
                                    lastPayload = AppConfig2.usingFeeKeys[0];
                                }
                            }
                        }
                        else if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {

                            if(response.Message.equals("C")) {
                                Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
                                return;
                            }

                            int response_ = ownedItems.getInt("RESPONSE_CODE");
                            if (response_ == 0) {
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                                for (int i = 0; i < ownedSkus.size(); i ++) {

                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(i));
                                    pendingNames.add(jsonObject.getString("purchaseToken"));
                                }

                                if (ownedSkus.size() > 0) {
                                    boolean isKeepProductId = false;
                                    // Same product selection as above, over provisionFeeKeys, for
                                    // the retain subscription.
                                    for(int i = 0 ; i < AppConfig2.provisionFeeKeys.length; i ++) {
                                        lastPayload = AppConfig2.provisionFeeKeys[i];
                                        isKeepProductId = false;

                                        for (int k = 0; k < ownedSkus.size(); k ++) {
                                            JSONObject jsonObject_ = new JSONObject(ownedSkus.get(k));

                                            if(jsonObject_.getString("productId").equals(AppConfig2.provisionFeeKeys[i])) {
                                                isKeepProductId = true;
                                            }
                                        }

                                        if(!isKeepProductId) {
                                            break;
                                        }
                                    }
                                }
                                else {
                                    lastPayload = AppConfig2.provisionFeeKeys[0];
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the query, including a JSON error or a null service, is
                        // only logged; the flow continues with the current lastPayload.
                        FamyCommonUtil.setLog("Exception e : " + e.getMessage());
                    }

                    // The bind is released before purchasing, inside a try for a connection that
                    // is already unbound.
                    if (serviceConnection != null) {
                        try {
                            context.unbindService(serviceConnection);
                        }
                        catch (Exception e) {}
                    }

                    // For the four ticket goods with auto-rebuy ticked, a subscription answer of
                    // "C" refuses the purchase, and OK on the alert closes the form.
                    if(checkRebuy.isChecked()) {
                        if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365 || goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30 || goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30 || goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365) {


                            String feeName = "";
                            if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                                feeName = "gper_using_fee";
                            }
                            else if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                                feeName = "gper_provision_fee";
                            }

                            ServerResponse response = ServerApi.getIsSubscription(context, gperBleSn, feeName);

                            if(response.Message.equals("C")) {
                                new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0495)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PopupDialogs.dialog.dismiss();
                                    }
                                }).show();

                                return;
                            }

                        }
                    }


                    // Subscription goods bypass the balance test, which is further gated by the
                    // store-name literals.
                    if(goodsSn_ != AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION && goodsSn_ != AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION && UserSession.getBalance(context) < (price * quantity)
                            && !"WEB_STORE".equals("WEB_STORE") && !"WEB_STORE".equals("ONE_STORE")) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_58)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setHeartCharge(context, (price * quantity));
                                PopupDialogs.dialog.dismiss();
                            }
                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PopupDialogs.dialog.dismiss();
                            }
                        });


                        alert.show();
                    }
                    else if(memberUsn_ <= 0) {
                        // A member usn of zero or less only shows an alert and leaves the form
                        // open.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_101)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alert.show();
                    }
                    else {
                        // request collects the spinner group and member, buyType as mode,
                        // catchLocCount as extraCount, quantity 1, the auto-rebuy flag and
                        // famy_string_0408 as message; the store branches below copy only goodsSn,
                        // groupSn and memberUsn into their own requests.
                        String rebuy = checkRebuy.isChecked() ? "Y" : "N";

                        String message = context.getString(R.string.famy_string_0408);

                        PurchaseRequest request = new PurchaseRequest();
                        request.context = context;
                        request.goodsSn = goodsSn_;
                        request.mode = buyType;
                        request.extraCount = catchLocCount;
                        request.quantity = quantity;
                        request.autoRebuy = rebuy;
                        request.title = title;
                        request.groupSn = groupSn_;
                        request.memberUsn = memberUsn_;
                        request.message = message;


                        // GPER subscriptions go through a store plugin or BillingManager, chosen
                        // by the store-name literal; neither uses the request built above.
                        if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            if ("WEB_STORE".equals("ONE_STORE")) {

								// The plugin payment is requested only when getSubscriptionInfo
								// returns true; the form is closed either way.
								if(ServerApi.getSubscriptionInfo(context)) {
									com.skplanet.dodo.a_2 plugin = com.skplanet.dodo.a_2.getPlugin(context, "release");

									FamyCommonUtil.setLog("!!!!!!!!!!!!!!!!!!!!!!");

									// The plugin callback arrives later; goodsSn_, groupSn_ and
									// memberUsn_ are captured from this click for the record.
									plugin.sendPaymentRequest("YOUR_ONE_STORE_APP_ID", "0910099664", "gper_using_fee", "", "", "", true, new com.skplanet.dodo.a_2.a_3() {
										@Override
										protected void a(com.skplanet.dodo.pdu.PurchaseResponse response) {
											// Code "0000" is treated as success: the raw response
											// is reported, and setBuyGperSubscriptionItem records
											// the product name, txid and receipt with the selected
											// group and member. Other codes are only reported.
											if (response.result.code.equals("0000")) {

												ShopItem2 shop = new ShopItem2();
												shop.itemCode = "gper_using_fee";
												shop.heartCount = 1;
												shop.priceText = "50$";
												shop.priceKrw = 50;

												PurchaseRequest request = new PurchaseRequest();
												request.goodsSn = goodsSn_;
												request.groupSn = groupSn_;
												request.memberUsn = memberUsn_;


												ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_CONSUME_LOG", response.toString());

												ServerApi.setBuyGperSubscriptionItem(context, response.result.product.get(0).name, response.result.txid, "", response.result.receipt, shop, request, "ONE_PURCHASE", "" + response.result.code);


											} else {
												ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_CONSUME_LOG", response.toString());
											}
										}

										@Override
										public void onError(String code, String msg, String url) {
										}
									});
								}

								dialog.dismiss();
                            } else if ("WEB_STORE".equals("PLAY_STORE")) {
                            	// The listener receives every purchase update and consume result
                            	// for this manager, using goodsSn_, groupSn_ and memberUsn_
                            	// captured from the click that started the flow.
                            	billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
									@Override
									public void onBillingClientSetupFinished() {
									}


									@Override
									public void onConsumeFinished(String token, int result) {

										// Tokens owned before this flow are skipped;
										// isFailedProcess stays true only for a token not in
										// pendingNames, which is then processed.
										boolean isFailedProcess = true;
                                        for(int i = 0 ; i < pendingNames.size(); i ++) {
                                            if(pendingNames.get(i).equals(token)) {
                                                isFailedProcess = false;
                                                break;
											}
										}



										if(!isFailedProcess) {
											return;
										}





										String orderId = null;
										// Results 0 and 5 both take the recording path; any other
										// result is only reported as a consume failure.
										if(result == 0 || result == 5) {
											JSONObject consume_log = new JSONObject();
											String title_;
											try {
												// SKU and ORDER_ID come from preferences written by
												// onPurchasesUpdated, with billingClient's values as
												// defaults; an exception from a null billingClient
												// is caught, and the log then holds only the token
												// under "exception".
												String sku = preferences.getString("SKU", billingClient.getSku());
												orderId = preferences.getString("ORDER_ID",billingClient.getOrderId());

                                                consume_log.put("version", "" +UserSession.getVersionCode(context));
                                                consume_log.put("code", result);
                                                consume_log.put("sku", sku);
                                                consume_log.put("getOrderId", orderId);
                                                consume_log.put("purchaseToken", token);
												title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
											}
                                            catch (JSONException e) {
                                                e.printStackTrace();
                                                title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
                                            }
                                            catch (Exception e) {
                                                try {
                                                    consume_log.put("exception", token);
                                                    title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
                                                } catch (JSONException e1) {
                                                    e.printStackTrace();
                                                    title_ = "ITEM_PURCHASE_SUB_CONSUME_ERROR";
                                                }
                                            }

                                            // The log goes out under the title chosen above, even
                                            // when building it failed.
                                            ServerApi.setReportServer(context, UserSession.getUsn(context), title_, consume_log.toString());

											ShopItem2 shop = new ShopItem2();
											shop.itemCode = lastPayload;
											shop.heartCount = 1;
											shop.priceText = "50$";
											shop.priceKrw = 50;

											PurchaseRequest request = new PurchaseRequest();
											request.goodsSn = goodsSn_;
											request.groupSn = groupSn_;
											request.memberUsn = memberUsn_;

											// Records the subscription with lastPayload as product
											// ID, the order ID, goodsTitle, the purchase token as
											// receipt and the fixed shop item, tagged
											// GOOGLE_PURCHASE with the result code.
											ServerApi.setBuyGperSubscriptionItem(context, lastPayload, orderId, goodsTitle, token, shop, request, "GOOGLE_PURCHASE", "" + result);
										}
                                        else {
											JSONObject consume_fail = new JSONObject();
                                            try {
                                                // Failure details are reported under
                                                // ITEM_PURCHASE_SUB_CONSUME_FAIL; a
                                                // NullPointerException while reading them is folded
                                                // into the report as "Exception".
                                                String sku = preferences.getString("SKU", billingClient.getSku());
                                                String failedOrderId = preferences.getString("ORDER_ID",billingClient.getOrderId());
                                                consume_fail.put("version", ""  + UserSession.getVersionCode(context));
                                                consume_fail.put("error_code", result);
                                                consume_fail.put("sku", sku);
                                                consume_fail.put("getOrderId", failedOrderId);
                                                consume_fail.put("purchaseToken", token);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            catch (NullPointerException e) {
                                                try {
                                                    consume_fail.put("Exception", e.getMessage());
                                                }
                                                catch (JSONException e1) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_SUB_CONSUME_FAIL", consume_fail.toString());


											ShopItem2 shop = new ShopItem2();
											shop.itemCode = lastPayload;
											shop.heartCount = 1;
											shop.priceText = "50$";
											shop.priceKrw = 50;

											PurchaseRequest request = new PurchaseRequest();
											request.goodsSn = goodsSn_;
											request.groupSn = groupSn_;
											request.memberUsn = memberUsn_;

										}

										// After either outcome, every inventory message named
										// famy_string_0449 whose type equals the member's usn and
										// whose isDeleted is set gets auto-rebuy turned off
										// through setModifyItemRebuy with its groupSn and "N".
										ArrayList<MessageRecord> messages = ServerApi.setAddDescItemInfo(context, UserSession.getInventoryInfo(context));
										for (int i = 0; i < messages.size(); i ++) {
                                            if (messages.get(i).attachName.equals(context.getString(R.string.famy_string_0449))) {
                                                if(messages.get(i).type == memberUsn_) {
                                                    if (messages.get(i).isDeleted) {
                                                        ServerApi.setModifyItemRebuy(context, messages.get(i).groupSn, "N");
                                                    }
                                                }
                                            }

                                        }

										// A PlaceInfo with index 40001 is then sent through
										// sendMessageInfo.
										PlaceInfo info = new PlaceInfo();
										info.index = 40001;
										FamyCommonUtil.sendMessageInfo(context, info);

									}

									@Override
									public void onPurchasesUpdated(List<Purchase> purchases) {
										// Known using-fee and provision-fee SKUs are kept in
										// billingClient, saved as SKU and ORDER_ID, and consumed;
										// any other SKU is ignored.
										for (Purchase purchase : purchases) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            switch (purchase.getSku()) {
                                                case "gper_using_fee":
                                                case "gper_using_fee1":
                                                case "gper_using_fee2":
                                                case "gper_using_fee3":
                                                case "gper_using_fee4":
                                                case "gper_using_fee5":
                                                    billingClient = purchase;
                                                    billingHelper.consumeAsync(purchase.getPurchaseToken());
                                                    editor.putString("SKU", purchase.getSku());
                                                    editor.putString("ORDER_ID", purchase.getOrderId());
                                                    editor.commit();
                                                    break;
                                                case "gper_provision_fee1":
                                                case "gper_provision_fee2":
                                                case "gper_provision_fee3":
                                                case "gper_provision_fee4":
                                                case "gper_provision_fee5":
                                                    billingClient = purchase;
                                                    billingHelper.consumeAsync(purchase.getPurchaseToken());
                                                    editor.putString("SKU", purchase.getSku());
                                                    editor.putString("ORDER_ID", purchase.getOrderId());
                                                    editor.commit();
                                                    break;
											}
										}

									}
								});

								// The flow buys lastPayload as chosen by the owned-purchase scan,
								// and the form closes without waiting for the result.
								billingHelper.initiatePurchaseFlow(lastPayload, null, "subs");


                                dialog.dismiss();
                            }
                        }
                        else if(goodsSn_ == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {


                        	// Retain subscriptions always use BillingManager here; the handlers
                        	// mirror the GPER subscription ones but record through
                        	// setBuyProvisionSubscriptionItem with pendingCode as price text.
                        	billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
								@Override
								public void onBillingClientSetupFinished() {
								}


								@Override
								public void onConsumeFinished(String token, int result) {

									boolean isFailedProcess = true;
									for(int i = 0 ; i < pendingNames.size(); i ++) {
										if(pendingNames.get(i).equals(token)) {
											isFailedProcess = false;
											break;
										}
									}

									if(!isFailedProcess) {
										return;
									}


									String orderId = null;
									if(result == 0 || result == 5) {
										JSONObject consume_log = new JSONObject();
										String title_;
										try {
											String sku = preferences.getString("SKU", billingClient.getSku());
											orderId = preferences.getString("ORDER_ID",billingClient.getOrderId());

                                            consume_log.put("version", "" + UserSession.getVersionCode(context));
                                            consume_log.put("code", result);
                                            consume_log.put("sku", sku);
                                            consume_log.put("getOrderId", orderId);
                                            consume_log.put("purchaseToken", token);
                                            title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";

										}
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";
                                        }
                                        catch (Exception e) {
                                            try {
                                                consume_log.put("exception", token);
                                                title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";
                                            } catch (JSONException e1) {
                                                e.printStackTrace();
                                                title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_ERROR";
                                            }

										}

										// Reported under the title chosen above, then recorded.
										ServerApi.setReportServer(context, UserSession.getUsn(context), title_, consume_log.toString());


										ShopItem2 shop = new ShopItem2();
										shop.itemCode = lastPayload;
										shop.heartCount = 1;
										// pendingCode is whatever the SKU query below has
										// delivered by now; it is empty if that answer has not
										// arrived.
										shop.priceText = pendingCode;
										shop.priceKrw = 50;

										PurchaseRequest request = new PurchaseRequest();
										request.goodsSn = goodsSn_;
										request.groupSn = groupSn_;
										request.memberUsn = memberUsn_;


										ServerApi.setBuyProvisionSubscriptionItem(context, lastPayload, orderId, goodsTitle, token, shop, request, "GOOGLE_PURCHASE", "" + result);
									}
                                    else {
                                        JSONObject consume_fail = new JSONObject();
                                        try {
                                            // Same failure report as the GPER subscription
                                            // handler, under
                                            // ITEM_PURCHASE_PROVISION_SUB_CONSUME_FAIL.
                                            String sku = preferences.getString("SKU", billingClient.getSku());
                                            String failedOrderId = preferences.getString("ORDER_ID",billingClient.getOrderId());
                                            consume_fail.put("version", ""  + UserSession.getVersionCode(context));
                                            consume_fail.put("error_code", result);
                                            consume_fail.put("sku", sku);
                                            consume_fail.put("getOrderId", failedOrderId);
                                            consume_fail.put("purchaseToken", token);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        catch (NullPointerException e) {
                                            try {
                                                consume_fail.put("Exception", e.getMessage());
                                            }
                                            catch (JSONException e1) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_PROVISION_SUB_CONSUME_FAIL", consume_fail.toString());



                                        ShopItem2 shop = new ShopItem2();
                                        shop.itemCode = lastPayload;
                                        shop.heartCount = 1;
                                        shop.priceText = pendingCode;
                                        shop.priceKrw = 50;

                                        PurchaseRequest request = new PurchaseRequest();
                                        request.goodsSn = goodsSn_;
                                        request.groupSn = groupSn_;
                                        request.memberUsn = memberUsn_;

									}

									ArrayList<MessageRecord> messages = ServerApi.setAddDescItemInfo(context, UserSession.getInventoryInfo(context));

									for (int i = 0; i < messages.size(); i ++) {
										if (messages.get(i).attachName.equals(context.getString(R.string.famy_string_0449))) {
											if(messages.get(i).type == memberUsn_) {
												if (messages.get(i).isDeleted) {
													ServerApi.setModifyItemRebuy(context, messages.get(i).groupSn, "N");
												}
											}
										}

									}

									PlaceInfo info = new PlaceInfo();
									info.index = 40001;
									FamyCommonUtil.sendMessageInfo(context, info);

								}

								@Override
								public void onPurchasesUpdated(List<Purchase> purchases) {
									for (Purchase purchase : purchases) {
										SharedPreferences.Editor editor = preferences.edit();
										switch (purchase.getSku()) {
											case "gper_using_fee":
											case "gper_using_fee1":
											case "gper_using_fee2":
											case "gper_using_fee3":
											case "gper_using_fee4":
											case "gper_using_fee5":
												billingClient = purchase;
												billingHelper.consumeAsync(purchase.getPurchaseToken());
												editor.putString("SKU", purchase.getSku());
												editor.putString("ORDER_ID", purchase.getOrderId());
												editor.commit();
												break;
											case "gper_provision_fee1":
											case "gper_provision_fee2":
											case "gper_provision_fee3":
											case "gper_provision_fee4":
											case "gper_provision_fee5":
												billingClient = purchase;
												billingHelper.consumeAsync(purchase.getPurchaseToken());
												editor.putString("SKU", purchase.getSku());
												editor.putString("ORDER_ID", purchase.getOrderId());
												editor.commit();
												break;
										}
									}

								}
							});



                            // Queries the price of gper_provision_fee1 for priceText. The answer
                            // arrives asynchronously, and the purchase flow below starts without
                            // waiting for it.
                            ArrayList<String> list = new ArrayList<>();
                            list.add("gper_provision_fee1");
							billingHelper.querySkuDetailsAsync("subs", list, new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult skuResult) {
									for(int i = 0 ; i < skuResult.getSkuDetailsList().size() ; i ++) {
										if(((SkuDetails) skuResult.getSkuDetailsList().get(i)).getSku().equals("gper_provision_fee1")) {
											pendingCode = ((SkuDetails) skuResult.getSkuDetailsList().get(i)).getPrice();
										}
									}
								}
							});

                            billingHelper.initiatePurchaseFlow(lastPayload, null, "subs");
                            dialog.dismiss();

                        }
                        else {
                            // Ticket goods: after confirmation the progress dialog goes into the
                            // static field and GperTicketBuyAltTask sends the request built above.
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);

                            alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0407)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = ProgressDialog.show(context, context.getString((R.string.Common_Alert)), context.getString(R.string.item_shop_67, title));
                                    progressDialog.setCancelable(true);

                                    final PurchaseRequest request_ = request;

                                    new GperTicketBuyAltTask().execute(request_);
                                }
                            }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alert.show();
                        }
                    }
                }

			}
			

		});

	}

    // Shows the purchase form for the location-fake-detect item for one member of any family
    // group. Groups and members come unfiltered from getFamilyGroup. Buying rejects the user's own
    // entry, members whose Type is not NORMAL, members whose Platform is "IOS", a short balance
    // and an invalid usn; an ADD for a member who already holds the item becomes an EXTEND of that
    // inventory entry after confirmation, otherwise the task starts at once.
    public static void displayPopupBuyLocationFakeDetectItem(final Context context, int goodsType, String method, int num, int preselectedGroupSn, int preselectedUsn) {
        ShopItem aItem = new ShopItem();

        ArrayList<ShopItem> aItems = ServerApi.getGoodsList(context, goodsType, "SHOP");
        if(aItems.size() > 0) {
            aItem = aItems.get(0);
        }

        if(UserSession.getBalance(context) < aItem.price) {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if (method.equals("ADD")) {
        }

        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_buy_location_fake_detect);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
        TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
        TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);

        CheckBox auto_rebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

        txt_heart.setText((Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>")));

        txt_title.setText(aItem.title);

        final Spinner spinner_group = (Spinner) dialog.findViewById(R.id.spinner_group);
        final Spinner spinner_member = (Spinner) dialog.findViewById(R.id.spinner_member);

        if (aItem != null) {
            if(method.equals("ADD")) {
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(aItem.description);
            } else {
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(aItem.description + " - " + context.getString(R.string.item_shop_73));

                spinner_group.setEnabled(false);
                spinner_member.setEnabled(false);                
            }

            txt_price.setText((Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, aItem.price) + "</font></b>")));

            auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));            
        }

        auto_rebuy.setChecked(true);

        // Raw ArrayList; elements are cast to GroupInfo where used.
        final ArrayList groups = ServerApi.getFamilyGroup(context);

        String[] group_names = null;
        if(groups.size() > 0) {
            group_names = new String[groups.size()];

            for (int i=0; i<groups.size(); i++) {
                group_names[i] = ((GroupInfo) groups.get(i)).name;
            }

            ArrayAdapter<String> itemsAdapter =
                    new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, group_names);

            itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner_group.setAdapter(itemsAdapter);
            
            // A positive preselectedGroupSn becomes a spinner index through
            // ServerApi.getGroupIndex, which must list groups in the same order as getFamilyGroup.
            if (preselectedGroupSn > 0) {
            	spinner_group.setSelection(ServerApi.getGroupIndex(preselectedGroupSn));
            } else {
            	spinner_group.setSelection(0);
            }
        }

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();

        final int itemCost = aItem.price;
        final String itemTitle = aItem.title;
        final String itemKind = aItem.kind;

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // getGroupSn maps the spinner index back to a group serial and must follow
                // getFamilyGroup's order.
                final int groupSn = ServerApi.getGroupSn(i);

                String[] member_names = new String[((GroupInfo) groups.get(i)).members.size()];

                int kk = 0;
                int k2 = 0;

                // kk advances with j, so labels fill the array in member order; the preselection
                // follows the user when preselectedUsn is 0, otherwise that usn, and the first
                // member when nothing matches.
                for (int j=0; j<((GroupInfo) groups.get(i)).members.size(); j++) {

                    member_names[kk] = ((GroupInfo) groups.get(i)).members.get(j).Name;

                    if (preselectedUsn == 0) {
                    	if (((GroupInfo) groups.get(i)).usn == groupSn) {
                    		if (((GroupInfo) groups.get(i)).members.get(j).Usn == UserSession.getUsn(context)) {
                    			k2 = kk;
                    		}
                    	}
                    } else {
                    	if (((GroupInfo) groups.get(i)).usn == groupSn) {
                    		if (((GroupInfo) groups.get(i)).members.get(j).Usn == preselectedUsn) {
                    			k2 = kk;
                    		}
                    	}
                    }

                    kk++;
                }

                ArrayAdapter<String> itemsAdapter2 =
                        new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, member_names);

                itemsAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner_member.setAdapter(itemsAdapter2);

                // setSelection is skipped for a group with no members, leaving the member spinner
                // empty.
                if (kk > 0) {
                	spinner_member.setSelection(k2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
                
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        menu_buy.setClickable(true);
        
        menu_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is one; the member is resolved from the group serial and the member
                // spinner position through getGroupMemberInfo.
                int goodsNum = 1;
                int sIndex = spinner_group.getSelectedItemPosition();
                int groupSn = ServerApi.getGroupSn(sIndex);

                String mMemberType = "NORMAL";

                MemberInfo memberInfo = ServerApi.getGroupMemberInfo(context, groupSn, spinner_member.getSelectedItemPosition(), true);
            	int usn = memberInfo.Usn;
                
                // Each rejection only shows an alert and leaves the form open, checked in this
                // order: own device, Type other than NORMAL, Platform IOS, short balance, usn not
                // positive.
                if(UserSession.getUsn(context) == memberInfo.Usn) {
                	new AlertDialog.Builder(context)
    				.setTitle(context.getString(R.string.Common_Alert))
    				.setMessage(context.getString(R.string.famy_string_0342))
                	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).show();
                } else {
                    if(!memberInfo.Type.equals(mMemberType)) {
                    	new AlertDialog.Builder(context)
        				.setTitle(context.getString(R.string.Common_Alert))
        				.setMessage(context.getString(R.string.famy_string_0343))
                    	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        					}
        				}).show();
                    } else {
                        if(memberInfo.Platform.equals("IOS")) {
                        	new AlertDialog.Builder(context)
            				.setTitle(context.getString(R.string.Common_Alert))
            				.setMessage(context.getString(R.string.famy_string_0360))
                        	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            					}
            				}).show();
                        } else {
                        	// A balance below the cost offers setHeartCharge for that cost; OK
                        	// also closes the form.
                        	if(UserSession.getBalance(context) < (itemCost * goodsNum)) {
                        		new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.item_shop_58))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        setHeartCharge(context, (itemCost * goodsNum));

                                        PopupDialogs.dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        	} else {
                                if(usn <= 0) {
                                	new AlertDialog.Builder(context)
                    				.setTitle(context.getString(R.string.Common_Alert))
                    				.setMessage(context.getString(R.string.item_shop_101))
                                	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                    					@Override
                    					public void onClick(DialogInterface dialog, int which) {
                    					}
                    				}).show();
                                } else {
                    				String do_auto_rebuy = "N";

                    				if(auto_rebuy.isChecked()) {
                                	    do_auto_rebuy = "Y";
                    				}
                    				
                    				// An existing inventory record for this item kind, group and
                    				// member turns an ADD into EXTEND; iInfo.groupSn is used as
                    				// the inventory serial to extend.
                    				MessageRecord iInfo = ServerApi.getInventoryInfo(context, itemKind, groupSn, usn);
                                    
                    				if(method.equals("ADD") && iInfo != null) {
                    					int rInvenSn = iInfo.groupSn;

                                        final PurchaseRequest request = new PurchaseRequest();

                                        request.context = context;
                                        request.method = "EXTEND";
                                        request.goodsType = goodsType;
                                        request.invenSn = rInvenSn;
                                        request.quantity = goodsNum;
                                        request.autoRebuy = do_auto_rebuy;
                                        request.title = itemTitle;
                                        request.groupSn = groupSn;
                                        request.usn = usn;

                                        new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.Common_Alert))
                                        .setMessage(context.getString(R.string.item_shop_118))
                                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemTitle));

                                                progressDialog.setCancelable(true);

                                        		LocationFakeDetectBuyTask task = new LocationFakeDetectBuyTask();
                                                task.execute(request);                                                    
                                            }
                                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();
                                        
                    				} else {
                                        // Otherwise the given method and num go out unchanged, and
                                        // the task starts without a confirmation step.
                                        final PurchaseRequest request = new PurchaseRequest();

                                        request.context = context;
                                        request.method = method;
                                        request.goodsType = goodsType;
                                        request.invenSn = num;
                                        request.quantity = goodsNum;
                                        request.autoRebuy = do_auto_rebuy;
                                        request.title = itemTitle;
                                        request.groupSn = groupSn;
                                        request.usn = usn;

                                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemTitle));
                                        
                                        progressDialog.setCancelable(true);

                                        LocationFakeDetectBuyTask task = new LocationFakeDetectBuyTask();
                                        task.execute(request);                                                    
                                    }
                            	}
                        	}
                        }
                    }
                } // end of if UserSession.getUsn
            }
        });
    }
    
    // Shows the purchase form for the location-save item, bought for the account rather than a
    // member: group and usn are sent as 0 and auto-rebuy as "N". An ADD for an item kind already
    // in the inventory becomes an EXTEND after confirmation; otherwise LocationSaveBuyTask starts
    // at once.
    public static void displayPopupBuyLocationSaveItem(final Context context, int goodsType, String method, int num) {
        ShopItem aItem = new ShopItem();

        ArrayList<ShopItem> aItems = ServerApi.getGoodsList(context, goodsType, "SHOP");
        if(aItems.size() > 0) {
            aItem = aItems.get(0);
        }

        if(UserSession.getBalance(context) < aItem.price && ! "WEB_STORE".equals("WEB_STORE") && "WEB_STORE".equals("ONE_STORE")) {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if (method.equals("ADD")) {
        }

        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_buy_location_save_item);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
        TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
        TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);
        TextView txt_valid_day = (TextView) dialog.findViewById(R.id.txt_valid_day);

        txt_title.setText(aItem.title);

        txt_heart.setText((Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>")));

        
        if (aItem != null) {
            if(method.equals("ADD")) {
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(aItem.description);
            } else {
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(aItem.description + " - " + context.getString(R.string.item_shop_73));
            }

            txt_price.setText((Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, aItem.price) + "</font></b>")));
            // The validity line shows the goods entry's period through item_shop_65.
            txt_valid_day.setText((Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_65, aItem.period) + "</font></b>")));
        }

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();

        final int itemCost = aItem.price;
        final String itemTitle = aItem.title;
        final String itemKind = aItem.kind;
                
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        menu_buy.setClickable(true);
        
        menu_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int goodsNum = 1;
                int groupSn = 0;

                int usn = 0;

                if(UserSession.getBalance(context) < (itemCost * goodsNum) && ! "WEB_STORE".equals("WEB_STORE")) {
                	new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.Common_Alert))
                    .setMessage(context.getString(R.string.item_shop_58))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setHeartCharge(context, (itemCost * goodsNum));

                            PopupDialogs.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            	} else {
    				String do_auto_rebuy = "N";
    				
    				// Inventory is looked up by item kind with group and member 0, matching the
    				// account-level purchase.
    				MessageRecord iInfo = ServerApi.getInventoryInfo(context, itemKind, 0, 0);
                    
    				if(method.equals("ADD") && iInfo != null) {
    					int rInvenSn = iInfo.groupSn;

                        final PurchaseRequest request = new PurchaseRequest();

                        request.context = context;
                        request.method = "EXTEND";
                        request.goodsType = goodsType;
                        request.invenSn = rInvenSn;
                        request.quantity = goodsNum;
                        request.autoRebuy = do_auto_rebuy;
                        request.title = itemTitle;
                        request.groupSn = groupSn;
                        request.usn = usn;

                        new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.famy_string_0184))
                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));

                                progressDialog.setCancelable(true);

                        		LocationSaveBuyTask task = new LocationSaveBuyTask();
                                task.execute(request);                                                    
                            }
                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                        
    				} else {
                        final PurchaseRequest request = new PurchaseRequest();

                        request.context = context;
                        request.method = method;
                        request.goodsType = goodsType;
                        request.invenSn = num;
                        request.quantity = goodsNum;
                        request.autoRebuy = do_auto_rebuy;
                        request.title = itemTitle;
                        request.groupSn = groupSn;
                        request.usn = usn;
                        
                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
                        
                        progressDialog.setCancelable(true);

                		LocationSaveBuyTask task = new LocationSaveBuyTask();
                        task.execute(request);                                                    
                    }
            	}
            }
        });
    }

	// Shows the purchase form for the lost-device protection item, goods
	// SHOP_PROTECT_DEVICE_LOST_ITEM, for one member of any family group. The quantity spinner
	// multiplies the shown price, the member must have VersionCode of at least 108 and a Platform
	// other than IOS, and an ADD for a member who already holds the item becomes an EXTEND of
	// their ItemBuySn after confirmation.
	public static void displayPopupBuyProtectDeviceLostItemConfirm(final Context context, final String action, final int itemBuySn, final int preset_group_sn, final int preset_member_usn) {

		ShopItem item = new ShopItem();

		final ArrayList<ShopItem> goods = ServerApi.getGoodsList(context, AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM, "SHOP");

		if (goods.size() > 0) {
			item = goods.get(0);
		}

		if (UserSession.getBalance(context) < item.price && !"WEB_STORE".equals("WEB_STORE")) {
			FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		}
		if (action.equals("ADD")) {
		} else {
		}
		
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_buy_protect_device_lost_confirm);
		dialog.setCanceledOnTouchOutside(false);

		// Get Interface Item

		TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
		TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
		TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
		final TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);
		TextView txt_valid_day = (TextView) dialog.findViewById(R.id.txt_valid_day);

		CheckBox check_auto_rebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

		txt_heart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));

		txt_title.setText(item.title);

		// The selected position of this spinner plus one is the quantity bought.
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner_valid_day);
		final Spinner spinner_group = (Spinner) dialog.findViewById(R.id.spinner_group);
		final Spinner spinner_member = (Spinner) dialog.findViewById(R.id.spinner_member);

		if (item != null) {

			if (action.equals("ADD")) {
				menu_buy.setText(context.getString(R.string.item_shop_52));
				txt_desc.setText(item.description);
			} else {
				menu_buy.setText(context.getString(R.string.item_shop_73)); // 기간연장
				txt_desc.setText(item.description + " - " + context.getString(R.string.item_shop_73));

				spinner_group.setEnabled(false); // 기간연장은 그룹 선택 안됨
				spinner_member.setEnabled(false); // 기간연장은 멤버 선택 안됨

			}

			txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));

			txt_valid_day.setText(context.getString(R.string.item_shop_57));
			check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));

		}

		check_auto_rebuy.setChecked(true);// 자동구매는 항상 선택됨

		spinner.setSelection(0); // 기본값세팅

		final int price = item.price;
		final String title = item.title;

		final ArrayList<GroupInfo> familyGroup = ServerApi.getFamilyGroup(context);

		// 그룹리스트 취득
		if (familyGroup.size() > 0) {

			String[] arr = new String[familyGroup.size()];

			// 그룹명 취득
			for (int i = 0; i < familyGroup.size(); i++) {
				arr[i] = familyGroup.get(i).name;
			}

			ArrayAdapter<String> adapter_group = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);

			adapter_group.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_group.setAdapter(adapter_group);

			if (preset_group_sn > 0) {

				spinner_group.setSelection(ServerApi.getGroupIndex(preset_group_sn));

			} else {
				spinner_group.setSelection(0);
			}
		}

		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		dialog.show();

		// The price label shows price times (position + 1); for a price of 30 the third entry
		// shows 90.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, price * (position + 1)) + "</font></b>"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Members are listed unfiltered; k advances with i, so labels keep member order. The user
		// is preselected when preset_member_usn is 0, otherwise that member, falling back to the
		// first entry.
		spinner_group.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				int groupSn = ServerApi.getGroupSn(position);

				String[] memberList = new String[familyGroup.get(position).members.size()];

				int k = 0;
				int resSel = 0;// 멤버 스피너의 선택되야 할 항목
				for (int i = 0; i < familyGroup.get(position).members.size(); i++) {
					memberList[k] = familyGroup.get(position).members.get(i).Name;

					if (preset_member_usn == 0) { // 선택된 멤버가 없을 경우

						if (familyGroup.get(position).usn == groupSn && familyGroup.get(position).members.get(i).Usn == UserSession.getUsn(context)) {
							resSel = k;
						}
					} else { // 선택된 멤버가 있을 경우에는 그 멤버를 우선으로 설정

						if (familyGroup.get(position).usn == groupSn && familyGroup.get(position).members.get(i).Usn == preset_member_usn) {
							resSel = k;
						}

					}
					k++;
				}

				ArrayAdapter<String> adapter_member = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, memberList);

				adapter_member.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_member.setAdapter(adapter_member);

				if (k > 0) {
					spinner_member.setSelection(resSel);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		menu_buy.setClickable(true);
		menu_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// quantity is never reassigned, so the alert listeners below can use it as
				// effectively final.
				int quantity = spinner.getSelectedItemPosition() + 1;

				int _itemBuySn = itemBuySn; // 구매 항목 serial값 세팅

				int groupSn = ServerApi.getGroupSn(spinner_group.getSelectedItemPosition()); // 그룹 Serial 값 세팅

				// The member is resolved by group serial and spinner position; getGroupSn must
				// follow the group spinner's order.
				final MemberInfo memInfo = ServerApi.getGroupMemberInfo(context, groupSn, spinner_member.getSelectedItemPosition(), true); // 디바이스 usn, version정보 받아옴

				final int memberUsn = memInfo.Usn; // 멤버 usn 값 취득

				final String _action_ = action;

				// Checks run in order: VersionCode below 108, Platform IOS, short balance, usn not
				// positive; each only shows an alert.
				if (memInfo.VersionCode < 108) {

					new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_148)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

				} else if (memInfo.Platform.equals("IOS")) {

					new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0360)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

				} else {

					// Gated by the store-name literal as well as the balance; OK starts
					// setHeartCharge for price times quantity and closes the form.
					if (UserSession.getBalance(context) < (price * quantity) && !"WEB_STORE".equals("WEB_STORE")) {

						new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_58)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setHeartCharge(context, (price * quantity));
								PopupDialogs.dialog.dismiss();
							}
						}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

					} else if (memberUsn <= 0) {

						new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_101)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
						}).show();

					} else {

						String autoRebuy = "";

						if (check_auto_rebuy.isChecked()) {
							autoRebuy = "Y";
						} else {
							autoRebuy = "N";
						}

						// getDeviceLostInfo takes the group serial as text; the loop keeps the
						// last entry whose Usn equals the chosen member, or null when none does.
						final ArrayList<MemberInfo> deviceInfo = ServerApi.getDeviceLostInfo(context, groupSn + "");

						MemberInfo devInfo = null;
						if (deviceInfo != null) {

							for (int i = 0; i < deviceInfo.size(); i++) {

								devInfo = deviceInfo.get(i).Usn == memberUsn ? deviceInfo.get(i) : devInfo;

							}

						}

						// ADD with an existing entry becomes EXTEND of devInfo.ItemBuySn, with a
						// confirmation first.
						if (action.equals("ADD") && devInfo != null) { // 이미 구매한 항목이 있으면 기간연장으로 처리한다

							int oldItem = devInfo.ItemBuySn;

							// message is item_shop_162 filled with the user's name and the
							// member's name.
							final String alertMessage = context.getString(R.string.item_shop_162, UserSession.getName(context), memInfo.Name);

							final PurchaseRequest params = new PurchaseRequest();

							params.context = context;
							params.action = "EXTEND";
							params.itemBuySn = oldItem;
							params.quantity = quantity;
							params.autoRebuy = autoRebuy;
							params.title = title;
							params.groupSn = groupSn;
							params.memberUsn = memberUsn;
							params.message = alertMessage;

							new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_118)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, title));
									progressDialog.setCancelable(true);

									new ProtectDeviceLostBuyTask().execute(params);
								}
							}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

						} else {

							// Otherwise the caller's action and itemBuySn are used, and the task
							// starts without confirmation.
							final String alertMessage = context.getString(R.string.item_shop_162, UserSession.getName(context), memInfo.Name);

							final PurchaseRequest params = new PurchaseRequest();

							params.context = context;
							params.action = _action_;
							params.itemBuySn = _itemBuySn;
							params.quantity = quantity;
							params.autoRebuy = autoRebuy;
							params.title = title;
							params.groupSn = groupSn;
							params.memberUsn = memberUsn;
							params.message = alertMessage;

							progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, title));
							progressDialog.setCancelable(true);

							new ProtectDeviceLostBuyTask().execute(params);
						}
					}
				}
			}
		});
	}

	// Shows the purchase form for an account-level item identified by goodsSn, sent with quantity
	// 1, auto-rebuy "N" and group and member 0. If an ADD finds an inventory record for the item
	// kind, it becomes an EXTEND of that record after confirmation; otherwise ProvisionRefreshTask
	// starts at once.
	public static void displayPopupBuyRemoveAdItem(final Context context, final int goodsSn, final String action, final int itemBuySn) {

		ShopItem item = new ShopItem();

		final ArrayList<ShopItem> goods = ServerApi.getGoodsList(context, goodsSn, "SHOP");

		if (goods.size() > 0) {
			item = goods.get(0);
		}

		if (UserSession.getBalance(context) < item.price && !"WEB_STORE".equals("WEB_STORE")) {
			FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
		}
		if (action.equals("ADD")) {
		} else {
		}

		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_buy_remove_ad_item);
		dialog.setCanceledOnTouchOutside(false);

		// Get Interface Item

		TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
		TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
		TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
		TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
		TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);
		TextView txt_valid_day = (TextView) dialog.findViewById(R.id.txt_valid_day);

		txt_title.setText(item.title);

		txt_heart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));

		if (item != null) {

			if (action.equals("ADD")) {
				menu_buy.setText(context.getString(R.string.item_shop_52));
				txt_desc.setText(item.description);
			} else {
				menu_buy.setText(context.getString(R.string.item_shop_73)); // 기간연장
				txt_desc.setText(item.description + " - " + context.getString(R.string.item_shop_73));
			}

			txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));
			txt_valid_day.setText(Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_65, item.period) + "</font></b>"));

		}

		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		dialog.show();

		final int price = item.price;
		final String title = item.title;
		// The item kind is kept for the inventory lookup in the buy handler.
		final String stub = item.kind;

		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		menu_buy.setClickable(true);
		menu_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int _itemBuySn = itemBuySn; // 구매 항목 serial값 세팅

				final String _action_ = action;

				if (UserSession.getBalance(context) < price * 1 && !"WEB_STORE".equals("WEB_STORE")) {

					new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_58)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setHeartCharge(context, (price * 1));
							PopupDialogs.dialog.dismiss();
						}
					}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

				} else {

					// msg.groupSn serves as the inventory serial to extend.
					MessageRecord msg = ServerApi.getInventoryInfo(context, stub, 0, 0);

					if (action.equals("ADD") && msg != null) { // 이미 구매한 항목이 있으면 기간연장으로 처리한다

						int oldItem = msg.groupSn;

						final PurchaseRequest params = new PurchaseRequest();

						params.context = context;
						params.action = "EXTEND";
						params.itemCode = goodsSn;
						params.itemBuySn = oldItem;
						params.quantity = 1;
						params.autoRebuy = "N";
						params.title = title;
						params.groupSn = 0;
						params.memberUsn = 0;

						new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0184)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
								progressDialog.setCancelable(true);

								// ProvisionRefreshTask sends these fields to setBuyRemoveAdItem.
								new ProvisionRefreshTask().execute(params);
							}
						}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

					} else {

						final PurchaseRequest params = new PurchaseRequest();

						params.context = context;
						params.action = _action_;
						params.itemCode = goodsSn;
						params.itemBuySn = _itemBuySn;
						params.quantity = 1;
						params.autoRebuy = "N";
						params.title = title;
						params.groupSn = 0;
						params.memberUsn = 0;

						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
						progressDialog.setCancelable(true);

						new ProvisionRefreshTask().execute(params);
					}
				}
			}
		});
	}
	
	// Shows the customer-center popup; the save button asks for confirmation and then sends a
	// report with the last day of location history through CustomerReportTask, which closes the
	// popup when done.
	public static void displayPopupCustomerCenter(final Context context) {
		
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_customer_center);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView txt_title = (TextView) dialog.findViewById(R.id.customer_center_title);
		final TextView txt_desc = (TextView) dialog.findViewById(R.id.customer_center_desc);
		final TextView txt_email = (TextView) dialog.findViewById(R.id.customer_center_email);
		final TextView menu_save = (TextView)dialog.findViewById(R.id.menu_save);
		final TextView menu_cancel = (TextView)dialog.findViewById(R.id.menu_cancel);
		
		String UserCountry = UserSession.getCountryCode(context);
		
		// Country code "kr" shows title, description and e-mail; any other code shows only the
		// e-mail, centred.
		if (UserCountry.equals("kr")) {
			
			txt_title.setVisibility(View.VISIBLE);
			txt_desc.setVisibility(View.VISIBLE);
			txt_email.setVisibility(View.VISIBLE);
			
		} else {
			
			txt_title.setVisibility(View.GONE);
			txt_desc.setVisibility(View.GONE);
			txt_email.setVisibility(View.VISIBLE);
			
			txt_email.setGravity(Gravity.CENTER);
			
		}
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		
		dialog.show();
		
		menu_cancel.setClickable(true);
		menu_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		menu_save.setClickable(true);
		menu_save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog goes into the static field because CustomerReportTask
				// dismisses it from there.
				new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0167)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
						progressDialog.setCancelable(true);
						
						(new CustomerReportTask(context)).execute();
						
					}
				}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
		
	}

	// Shows a server-hosted event page in a WebView with JavaScript enabled and a WebBridge
	// exposed to the page as "webScript". The go button appears only when actionUrl is non-empty
	// and opens it with ACTION_VIEW; both buttons close the popup.
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void displayPopupEvent(final Activity activity, final Context context, String eventName, final String actionUrl) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_event_page);
		dialog.setCanceledOnTouchOutside(false);
        
        WebView webController = (WebView) dialog.findViewById(R.id.content);
		WebSettings webSetting = webController.getSettings();
		
		// The interface is added before the page loads; WebView makes added interfaces visible to
		// pages loaded after the call.
		webController.addJavascriptInterface(new WebBridge(activity, context, webController, AppConfig2.apiUrl), "webScript");

		webSetting.setJavaScriptEnabled(true);
		// eventName is appended to the query without URL encoding, so it must already be valid
		// inside a query string.
		webController.loadUrl(AppConfig2.apiUrl + "/famy_popup_event.php?event_name=" + eventName);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final TextView menuGo = (TextView) dialog.findViewById(R.id.menu_go);
		
		if (actionUrl == null || actionUrl.equals(""))
			menuGo.setVisibility(View.GONE);
		else {
			menuGo.setVisibility(View.VISIBLE);
			menuGo.setClickable(true);
			menuGo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The URL goes to whatever app handles ACTION_VIEW for it; the popup closes
					// after the start request.
					Uri uri = Uri.parse(actionUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
		}
		
		final TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	// Shows the geofence notice; both buttons only dismiss it.
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void displayPopupGeofence(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_geofence);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		final TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
		final TextView btnRegi = (TextView) dialog.findViewById(R.id.btn_regist);
		
        btnClose.setClickable(true);
        btnRegi.setClickable(true);
        btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        btnRegi.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	// Shows the holiday notice page and records a HOLIDAY value: the close button stores 3 when
	// the check_3day box is ticked and 1 otherwise, and the back key stores 1. The page link is
	// the web-payment one because storeName is the literal "WEB_STORE".
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void displayPopupHoliday(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_holiday);
		dialog.setCanceledOnTouchOutside(false);
        
        WebView webController = (WebView) dialog.findViewById(R.id.content);
        String adminPopupLink = AppConfig2.SERVER_SETTINGS.ADMIN_EVENT_POPUP_LINK;
       	String webStorePopupLink = AppConfig2.SERVER_SETTINGS.WEB_PAYMENT_EVENT_POPUP_LINK;
        
        String storeName = "WEB_STORE";
        
        if (storeName.equals("WEB_STORE"))
        	adminPopupLink = webStorePopupLink;
        
		// A wide viewport with overview mode lays the page out at its declared width and zooms it
		// out to fit the view.
		webController.getSettings().setUseWideViewPort(true);
		webController.getSettings().setLoadWithOverviewMode(true);

		webController.loadUrl(adminPopupLink);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final TextView txtGo = (TextView) dialog.findViewById(R.id.txt_3day);
        txtGo.setClickable(true);
        // Tapping the label toggles the box, so the label acts as part of it.
        txtGo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox check3Day = (CheckBox) dialog.findViewById(R.id.check_3day);

				if (check3Day.isChecked()) {
					check3Day.setChecked(false);
				}
				else {
					check3Day.setChecked(true);
				}
			}
		});
		
        final TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				preferences = context.getSharedPreferences("mypref", 0);												
				SharedPreferences.Editor editor = preferences.edit();
				CheckBox check3Day = (CheckBox) dialog.findViewById(R.id.check_3day);

				if (check3Day.isChecked()) {
					editor.putInt("HOLIDAY", 3);
				}
				else {
					editor.putInt("HOLIDAY", 1);
				}
				editor.commit();
				
				dialog.dismiss();
			}
		});
        
		// The key listener sees events before the dialog's own handling. Key code 4 is
		// KeyEvent.KEYCODE_BACK; the listener runs for both press and release, so the preference
		// is written twice, and returning false lets the default back handling run as well.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == 4) {
					preferences = context.getSharedPreferences("mypref", 0);												
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("HOLIDAY", 1);
					editor.commit();
					
					PopupDialogs.dialog.dismiss();
				}
					
				return false;
			}
		});
	}

	// Welcomes a user whose account was found with the given join ID. The part of joinId before
	// the first "-" picks one of three sign-in icons and names; any other prefix leaves the text
	// empty and the icon unchanged. Closing stores only the phone and restarts at AgreeActivity;
	// confirming registers the device or stores the join ID, marks the login and restarts at
	// IntroActivity. context must be an Activity.
	public static void displayPopupLastAccount(final Context context, final String phone, final String joinId, final String email, final int interval) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_account_guide);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		final TextView txtAccount = (TextView) dialog.findViewById(R.id.text_account);
		final TextView bntClose = (TextView) dialog.findViewById(R.id.btn_cancel);
		final TextView bntYes = (TextView) dialog.findViewById(R.id.btn_yes);
		final ImageView imgPlatform = (ImageView) dialog.findViewById(R.id.img_platform);
		
		String joinIdPlatform = joinId.split("-")[0];
		String lastAccount = "";
		
		switch (joinIdPlatform) {
			case "kakaotalk": { 
				imgPlatform.setImageResource(R.drawable.kakao); 
				lastAccount = context.getString(R.string.famy_string_0595, context.getString(R.string.famy_string_0178));
				break; 
			}
			
			case "google": {
				imgPlatform.setImageResource(R.drawable.google);
				lastAccount = context.getString(R.string.famy_string_0595, context.getString(R.string.famy_string_0596));				
				break; }
			
			case "facebook": { 
				imgPlatform.setImageResource(R.drawable.facebook); 
				lastAccount = context.getString(R.string.famy_string_0595, context.getString(R.string.famy_string_0180));
				break; 
			}
		}
		
		preferences = context.getSharedPreferences("mypref", 0);
		
		txtAccount.setText(lastAccount);
		
		bntClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = preferences.edit();
			
				editor.putString("PHONE", phone);		// 저장
				editor.commit();
				
				((Activity) context).finish();
				Intent intent = new Intent(context, AgreeActivity.class);
				context.startActivity(intent);
			}
		});

		bntYes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempJoinId = preferences.getString("JOIN_ID", "");
				SharedPreferences.Editor editor = preferences.edit();
				
				// When a join ID is already stored, that stored ID registers the device with
				// interval; otherwise joinId from the caller is saved and no server call is made.
				if (!tempJoinId.equals(""))
					ServerApi.setMemberDevice(context, tempJoinId, interval);
				else
					editor.putString("JOIN_ID", joinId);
					
				editor.putBoolean("LOGIN", true);
				editor.putString("E_MAIL", email);
				editor.putString("PHONE", phone);
				editor.commit();
				
				((Activity) context).finish();
				Intent intent = new Intent(context, IntroActivity.class);
				context.startActivity(intent);				
			}
		});
	}
	
	// Lets the user pick a location interval for member among 0, 1, 5, 10 and 30, sends it with
	// setLocationInterval in the background, then either notifies the app for non-GPER members or
	// toasts for GPER members. Which radio buttons are visible depends on member type and on the
	// user's PartnerSn.
	public static void displayPopupLocationInterval(final Context context, final MemberInfo member) {
		dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_modify_location_interval);
		dialog.setCanceledOnTouchOutside(false);
        
		final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.select_group);
		final RadioButton select0 = (RadioButton) dialog.findViewById(R.id.select_0);
		final RadioButton select1 = (RadioButton) dialog.findViewById(R.id.select_1);
		final RadioButton select2 = (RadioButton) dialog.findViewById(R.id.select_2);
		final RadioButton select3 = (RadioButton) dialog.findViewById(R.id.select_3);
		final RadioButton select4 = (RadioButton) dialog.findViewById(R.id.select_4);
		final TextView menuTitle = (TextView) dialog.findViewById(R.id.text_title);
		final TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		final TextView menuSave = (TextView) dialog.findViewById(R.id.menu_save);
		final TextView textAlert = (TextView) dialog.findViewById(R.id.text_alert_message);
		
		// The first option's label is replaced in code with the literal "Realtime".
		select0.setText("Realtime");
		
		// The stored interval picks the radio button, and an unknown value falls back to 10. For
		// non-GPER members the alert text is visible for 0 and 1 and hidden otherwise; GPER
		// members get famy_string_0505 as the text instead.
		if (member.LocationInterval == 0) {
			select0.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.VISIBLE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else if (member.LocationInterval == 1) {
			select1.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.VISIBLE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else if (member.LocationInterval == 5) {
			select2.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.GONE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else if (member.LocationInterval == 10) {
			select3.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.GONE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else if (member.LocationInterval == 30) {
			select4.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.GONE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else {
			select3.setChecked(true);
			
			if (!member.Type.equals("GPER"))
				textAlert.setVisibility(View.GONE);
			else
				textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		
		// Each radio button repeats that visibility rule when clicked.
		select0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!member.Type.equals("GPER"))
					((TextView) dialog.findViewById(R.id.text_alert_message)).setVisibility(View.VISIBLE);
				else
					((TextView) dialog.findViewById(R.id.text_alert_message)).setText(context.getString(R.string.famy_string_0505));
			}
		});
		
		select1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!member.Type.equals("GPER"))
					((TextView) dialog.findViewById(R.id.text_alert_message)).setVisibility(View.VISIBLE);
				else
					((TextView) dialog.findViewById(R.id.text_alert_message)).setText(context.getString(R.string.famy_string_0505));
			}
		});
		
		select2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!member.Type.equals("GPER"))
					((TextView) dialog.findViewById(R.id.text_alert_message)).setVisibility(View.GONE);
				else
					((TextView) dialog.findViewById(R.id.text_alert_message)).setText(context.getString(R.string.famy_string_0505));
			}
		});
		
		select3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!member.Type.equals("GPER"))
					((TextView) dialog.findViewById(R.id.text_alert_message)).setVisibility(View.GONE);
				else
					((TextView) dialog.findViewById(R.id.text_alert_message)).setText(context.getString(R.string.famy_string_0505));
			}
		});
		
		select4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!member.Type.equals("GPER"))
					((TextView) dialog.findViewById(R.id.text_alert_message)).setVisibility(View.GONE);
				else
					((TextView) dialog.findViewById(R.id.text_alert_message)).setText(context.getString(R.string.famy_string_0505));
			}
		});
		
		// GPER members cannot pick the first option. Other members lose the last option, and also
		// the first unless the user's PartnerSn is positive.
		if (member.Type.equals("GPER")) {
			menuTitle.setText(context.getString(R.string.famy_string_0428) + "(" + member.Name + ")");
			select0.setVisibility(View.GONE);
			
			textAlert.setText(context.getString(R.string.famy_string_0505));
		}
		else {
			if (UserSession.getMyInfo(context).PartnerSn > 0) {
				menuTitle.setText(context.getString(R.string.famy_string_0027) + "(" + member.Name + ")");
				select4.setVisibility(View.GONE);
			}
			else {
				menuTitle.setText(context.getString(R.string.famy_string_0027) + "(" + member.Name + ")");
				select0.setVisibility(View.GONE);
				select4.setVisibility(View.GONE);
			}
		}
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

        menuCancel.setClickable(true);
        menuCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        menuSave.setClickable(true);
        menuSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
				progressDialog.setCancelable(true);
				// 10 is used when no button is checked, since getCheckedRadioButtonId then returns
				// -1 and no case matches.
				int interval = 10;
				
				switch (group.getCheckedRadioButtonId()) {
					case R.id.select_0: 
						interval = 0; 
						break;
					
					case R.id.select_1: 
						interval = 1; 
						break;
					
					case R.id.select_2: 
						interval = 5; 
						break;
					
					case R.id.select_3: 
						interval = 10; 
						break;
					
					case R.id.select_4: 
						interval = 30; 
						break;
				}
				
				// Local task: setInterval sends the chosen value in the background and returns
				// null; showResult runs on the main thread and closes the static progress dialog
				// and the static dialog.
				class SetLocationIntervalTask extends AsyncTask<Integer, Void, String[]> {
					protected void showResult(final String[] response) {
						if (!member.Type.equals("GPER")) {
							PlaceInfo place = new PlaceInfo();
							place.index = 50017;
							
							FamyCommonUtil.sendMessageInfo(context, place);
						}
						else
							Toast.makeText(context, context.getString(R.string.famy_string_0506), Toast.LENGTH_LONG).show();
						
						if (progressDialog != null)
							progressDialog.dismiss();
						
						dialog.dismiss();
					}
					
					protected String[] setInterval(Integer... intervalList) {
						ServerApi.setLocationInterval(context, member.Usn, intervalList[0]);
						
						return null;
					}

					@Override
					protected String[] doInBackground(Integer... params) {
						return setInterval(params);
					}
					
					@Override
					protected void onPostExecute(final String[] result) {
						showResult(result);
					}
				}
				
				SetLocationIntervalTask task = new SetLocationIntervalTask();
				task.execute(interval);
			}
		});
	}

	// Asks for a member-change certificate code and, after confirmation, runs MemberRegisterTask.
	// On success an alert shows the result message and its OK sends the app to MyFamyActivity with
	// ACTION APPLICATION_EXIT; the popup itself closes as soon as that alert appears.
	public static void displayPopupMemberChangeRegister(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_member_change_register);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		final TextView btnSave = (TextView) dialog.findViewById(R.id.btn_save);
		final TextView certCodeEdit = (TextView) dialog.findViewById(R.id.edit_cert_code);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnSave.setClickable(true);
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty code only shows famy_string_0231 and keeps the popup open.
				if (certCodeEdit.getText().toString().equals("")) {
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0231))
					.setNegativeButton(context.getString(R.string.Common_OK), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
				else {
					new android.app.AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0232))
					.setPositiveButton(context.getString(R.string.famy_string_0228), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							final ProgressDialog waitDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
							waitDialog.setCancelable(true);
							
							// registerMember marks result as successful with message
							// famy_string_0233, so showResult always takes the success branch.
							class MemberRegisterTask extends AsyncTask<Void, Void, String[]> {
								private ServerResponse result = new ServerResponse();
								
								protected void showResult(final String[] response) {
									super.onPostExecute(response);
									
									if (waitDialog != null)
										waitDialog.dismiss();
									
									if (result.IsOk) {
										new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.Common_Alert))
										.setMessage(result.Message)
										.setNegativeButton(context.getString(R.string.Common_OK), new android.content.DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {										
												Intent intent = new Intent(context, MyFamyActivity.class);
												intent.putExtra("ACTION", "APPLICATION_EXIT");
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												context.startActivity(intent);
												
												FamyCommonUtil.sendProtectLocationMessage(context);
											}
										})
										.show();
										
										// Dismissed right after the alert is shown, before the
										// user presses OK.
										PopupDialogs.dialog.dismiss();
									}
									else
										FamyCommonUtil.setToastMessage(context, result.Message);
								}
								
								protected String[] registerMember(Void... params) {
									result.IsOk = true;
									result.Message = context.getString(R.string.famy_string_0233);
									
									return null;	
								}

								@Override
								protected String[] doInBackground(Void... params) {
									return registerMember(params);
								}
								
								@Override
								protected void onPostExecute(final String[] result) {
									showResult(result);
								}
							}
							
							MemberRegisterTask task = new MemberRegisterTask();
							
							// On HONEYCOMB and later the task runs on THREAD_POOL_EXECUTOR, in
							// parallel with other AsyncTasks instead of queuing behind them on the
							// serial executor.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							}
							else
								task.execute(new Void[0]);					
						}
					})
					.setNegativeButton(context.getString(R.string.Common_Cancel), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel on the confirmation closes the whole popup.
							PopupDialogs.dialog.dismiss();
						}
					})
					.show();
				}
			}
		});
	}
	
	// Fetches a MEMBER_CHANGE token, shows its Code in four groups of four characters and lets the
	// user share the raw code through a chooser.
	public static void displayPopupMemberChangeRequest(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_member_change_request);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		final TextView btnSend = (TextView) dialog.findViewById(R.id.btn_send);
		final TextView certCodeText = (TextView) dialog.findViewById(R.id.txt_cert_code);
		
		final String certCode = ServerApi.getServerToken(context, "MEMBER_CHANGE", "").Code;
		
		// The code needs at least 16 characters; a shorter one makes substring throw before the
		// dialog is shown, and characters past 16 are not displayed.
		certCodeText.setText(certCode.substring(0, 4) + "-" + certCode.substring(4, 8) 
						   + "-" + certCode.substring(8, 12) + "-" + certCode.substring(12, 16));
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnSend.setClickable(true);
		btnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The shared text is famy_string_0229, a blank line, then the code without
				// hyphens.
				String message = context.getString(R.string.famy_string_0229) + "\n\n" + certCode;
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.setType("text/plain");
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.famy_string_0223)));
			}
		});
	}

	// Reuses the add_family layout to rename a group: the title and field are preset, and after
	// confirmation setFamilyName runs on the main thread. The server's message is toasted either
	// way; on success a PlaceInfo with index 12001 is sent and the popup closes.
	public static void displayPopupModifyFamilyName(final Context context, final int groupSn, final String familyName){
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.add_family);
		dialog.setCanceledOnTouchOutside(false);

		appContext = context;
		
		// set
		TextView titleView = (TextView)dialog.findViewById(R.id.title);
		final EditText nameView = (EditText)dialog.findViewById(R.id.family_name);
		TextView memberCreateView = (TextView)dialog.findViewById(R.id.btn_save);
		titleView.setText(context.getString(R.string.ListAdapter_30));
		nameView.setText(familyName);
		
		// event		
		memberCreateView.setClickable(true);
		memberCreateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looked up again from the static dialog, so it reads whichever popup was opened
				// last.
				final EditText nameView = (EditText)dialog.findViewById(R.id.family_name);
				if(nameView.length() > 0){
					new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.Common_Alert))
						.setMessage(context.getString(R.string.ListAdapter_31))
						.setPositiveButton(context.getString(R.string.Common_OK), 
								new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								// Sends the group, the user's usn and name, the new name and the
								// old familyName.
								ServerResponse result = ServerApi.setFamilyName(context, groupSn, UserSession.getUsn(context), UserSession.getName(context), nameView.getText().toString(), familyName);
								FamyCommonUtil.setToastMessage(context, result.Message);		
								if(result.IsOk){
									PlaceInfo xinfo = new PlaceInfo();
									xinfo.index = 12001;
									FamyCommonUtil.sendMessageInfo(context, xinfo);
									PopupDialogs.dialog.dismiss();
								}
								
							}
						}).setNegativeButton(context.getString(R.string.Common_Cancel), 
								new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								
							}
						}).show();	  
				}else{
					String msg = "";
					if(nameView.length() == 0)
						msg = context.getString(R.string.ListAdapter_32);
					
					new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.Common_Alert))
						.setMessage(msg)
						.setPositiveButton(context.getString(R.string.Common_OK), 
								new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								
							}
						}).show();	
				}
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
	}

	// Shows and changes the auto-rebuy setting of one inventory item. item.usn selects the goods
	// entry for price and title, item.alertVolume fills the validity text, and a member or group
	// name is appended when item.type or item.tusn is positive.
	public static void displayPopupModifyItemRebuy(final Context context, final MessageRecord item){
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_modify_item_rebuy);
		dialog.setCanceledOnTouchOutside(false);
		
		// set 
		ShopItem selected_item = new ShopItem();
		ArrayList<ShopItem> items = ServerApi.getGoodsList(context, item.usn, "SHOP");
		TextView menuSave = (TextView)dialog.findViewById(R.id.menu_save);
		TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_title);
		TextView txtPrice = (TextView)dialog.findViewById(R.id.txt_price);
		TextView txtValidDay = (TextView)dialog.findViewById(R.id.txt_valid_day);
		final CheckBox checkAutoRebuy = (CheckBox)dialog.findViewById(R.id.check_auto_rebuy);
		
		if(items.size()>0) selected_item = items.get(0);
		
		txtPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, selected_item.price) + "</font></b>"));
		txtValidDay.setText(Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_86, item.alertVolume) + "</font></b>"));
		checkAutoRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
		
		String rebuy_name = "";
		// With type positive, tusn is passed as the group and type as the member to getMemberInfo;
		// otherwise a positive tusn is looked up as a group.
		if(item.type>0){
			MemberInfo member = ServerApi.getMemberInfo(context, true, item.tusn, item.type);
			if(member!=null) rebuy_name = " (" + member.Name + ")";
		}else if(item.tusn>0){
			GroupInfo group = ServerApi.getGroupInfo(item.tusn);
			if(group!=null) rebuy_name = " (" + group.name + ")";
		}
		
		txtTitle.setText(selected_item.title + rebuy_name + " - " + context.getString(R.string.item_shop_85));
		// isDeleted true ticks the box, and a ticked box is saved as "Y", so isDeleted carries the
		// auto-rebuy state on this screen.
		if(item.isDeleted)
			checkAutoRebuy.setChecked(true);
		else
			checkAutoRebuy.setChecked(false);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		menuSave.setClickable(true);
		menuSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String is_del = "N";
				if(checkAutoRebuy.isChecked()){
					is_del = "Y";
				}
				PurchaseRequest request = new PurchaseRequest();
				request.context = context;
				request.attachName = item.attachName;
				// item.groupSn is sent as the item number to setModifyItemRebuy.
				request.itemNumber = item.groupSn;
				request.autoRebuy = is_del;
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_88));
				progressDialog.setCancelable(true);
				new ModifyItemRebuyTask().execute(new PurchaseRequest[]{request});
			}
		});
	}
	
	// Edits location notification settings for one member's item: on or off, start hour, end hour,
	// interval and weekday. Without an inventory record it shows a default of 8 to 22, interval
	// index 1, weekday index 0 and on, with groupSn 0. The switch image toggles on touch, and save
	// sends every value with mode MODIFY through ModifyLocationNotifyTask.
	public static void displayPopupNotifyLocationItemModify(final Context context, final int itemType, final int groupSn, final int usn){
		MessageRecord item = ServerApi.getInventoryInfo(context, itemType, groupSn, usn);
		if(item==null){
			item = new MessageRecord();
			item.groupSn = 0;
			item.textA = "8";
			item.textB = "22";
			item.textC = "1";
			item.textD = "0";
			item.textE = "Y";
		}
		
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_modify_item_notify_location);
		dialog.setCanceledOnTouchOutside(false);
		
		// set
		final ImageView settingNotifyLocation = (ImageView)dialog.findViewById(R.id.setting_notify_location);
		TextView menuMessage = (TextView)dialog.findViewById(R.id.menu_message);
		TextView menuSave = (TextView)dialog.findViewById(R.id.menu_save);
		TextView txtGroup = (TextView)dialog.findViewById(R.id.txt_group);
		TextView txtMember = (TextView)dialog.findViewById(R.id.txt_member);
		final Spinner spinnerTimeStart = (Spinner)dialog.findViewById(R.id.spinner_time_start);
		final Spinner spinnerTimeEnd = (Spinner)dialog.findViewById(R.id.spinner_time_end);
		final Spinner spinnerInterval = (Spinner)dialog.findViewById(R.id.spinner_interval);
		final Spinner spinnerWeekday = (Spinner)dialog.findViewById(R.id.spinner_weekday);
		
		GroupInfo group = ServerApi.getGroupInfo(groupSn);
		MemberInfo member = ServerApi.getMemberInfo(context, true, groupSn, usn);
		
		if(group!=null && member!=null){
			txtGroup.setText(context.getString(R.string.item_shop_61) + " " + group.name);
			txtMember.setText(context.getString(R.string.item_shop_91) + " " + member.Name);			
		}
		
		// When the setting is off, all four spinners start disabled.
		if(item.textE.equals("Y"))
			settingNotifyLocation.setImageResource(R.drawable.btn_on);
		else{
			spinnerTimeStart.setEnabled(false);
			spinnerTimeEnd.setEnabled(false);
			spinnerInterval.setEnabled(false);
			spinnerWeekday.setEnabled(false);
			settingNotifyLocation.setImageResource(R.drawable.btn_off);
		}
		
		// set spinnerTimeStart
		String[] hours = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
		ArrayAdapter<String> adapterHour = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, hours);
		adapterHour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerTimeStart.setAdapter(adapterHour);
    	// textA to textD are spinner positions stored as text; a non-numeric value makes parseInt
    	// throw before the dialog is usable.
    	spinnerTimeStart.setSelection(Integer.parseInt(item.textA));
    	
    	// set spinnerTimeEnd
    	String[] hours_end = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    	ArrayAdapter<String> adapterHourEnd = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, hours_end);
    	adapterHourEnd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerTimeEnd.setAdapter(adapterHourEnd);
    	// End hours run from 00 to 24, one entry more than the start list, so 24 can be chosen as
    	// an end.
    	spinnerTimeEnd.setSelection(Integer.parseInt(item.textB));
    	
    	// set spinnerInterval
    	String[] intervals = {context.getString(R.string.item_shop_93), 
    			context.getString(R.string.item_shop_94),
    			context.getString(R.string.item_shop_95),
    			context.getString(R.string.item_shop_96)
    	};
    	
    	ArrayAdapter<String> adapterInterval = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, intervals);
    	adapterInterval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerInterval.setAdapter(adapterInterval);
    	spinnerInterval.setSelection(Integer.parseInt(item.textC));
    	
    	// set spinnerWeekday
    	String[] weekday = {context.getString(R.string.item_shop_97), 
    			context.getString(R.string.item_shop_98),
    			context.getString(R.string.item_shop_99)
    	};
    	
    	ArrayAdapter<String> adapterWeekday = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, weekday);
    	adapterWeekday.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerWeekday.setAdapter(adapterWeekday);
    	spinnerWeekday.setSelection(Integer.parseInt(item.textD));
		
    	// event   	
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		// record is the object from getInventoryInfo or the default above; the touch handler flips
		// its textE in place.
		final MessageRecord record = item;
		
		// toggles the location notification and the spinners with it
		settingNotifyLocation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press tints the image with #30000000, release clears the tint to fully
				// transparent and toggles the setting. Returning true consumes every event, so no
				// click listener on this view would run.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    	((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					if(record.textE.equals("Y")){
						record.textE = "N";
						spinnerTimeStart.setEnabled(false);
						spinnerTimeEnd.setEnabled(false);
						spinnerInterval.setEnabled(false);
						spinnerWeekday.setEnabled(false);
						settingNotifyLocation.setImageResource(R.drawable.btn_off);
					}else{
						record.textE = "Y";
						spinnerTimeStart.setEnabled(true);
						spinnerTimeEnd.setEnabled(true);
						spinnerInterval.setEnabled(true);
						spinnerWeekday.setEnabled(true);
						settingNotifyLocation.setImageResource(R.drawable.btn_on);
					}
				}
				return true;
			}
			
		});
		
		menuMessage.setClickable(true);
		// Opens NotifyMessageActivity for the group and member with TYPE ALL and closes this
		// popup; unsaved changes are not sent.
		menuMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NotifyMessageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("GROUP_SN", groupSn);
				intent.putExtra("USN", usn);
				intent.putExtra("TYPE", "ALL");
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		menuSave.setClickable(true);
		menuSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PurchaseRequest request = new PurchaseRequest();
				request.context = context;
				request.mode = "MODIFY";
				request.itemNumber = itemType;
				request.requestCode = 0;
				request.attachName = record.attachName;
				request.groupSn = groupSn;
				request.usn = usn;
				// Spinner positions are sent as text; the position equals the hour in both hour
				// spinners because the lists start at 00.
				request.startHour = "" + spinnerTimeStart.getSelectedItemPosition();
				request.endHour = "" + spinnerTimeEnd.getSelectedItemPosition();
				request.interval = "" + spinnerInterval.getSelectedItemPosition();
				request.weekday = "" + spinnerWeekday.getSelectedItemPosition();
				request.notifyOn = record.textE;
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
				progressDialog.setCancelable(true);
				new ModifyLocationNotifyTask().execute(new PurchaseRequest[]{request});
			}
		});
	}
	
	// Shows the member's stored password in plain form when one is set and lets the user set a new
	// one. Both fields must be filled and equal; the new value is encrypted with Crypto.encrypt
	// under the same key as the decrypt call and sent in a background task, after which a
	// PlaceInfo with index 50015 is sent and the popup closes.
	public static void displayPopupPassword(final Context context, final MemberInfo memberInfo){
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_password_change);
		dialog.setCanceledOnTouchOutside(false);
		
		// create
		TextView passwordText = (TextView)dialog.findViewById(R.id.text_password);
		TextView menuSave = (TextView)dialog.findViewById(R.id.menu_save);
		TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);
		final EditText passwordNew = (EditText)dialog.findViewById(R.id.password_new);
		final EditText passwordConfirm = (EditText)dialog.findViewById(R.id.password_confirm);
		
		if(memberInfo.Password.equals("")){
			passwordText.setVisibility(View.GONE);
		}else{
			passwordText.setVisibility(View.VISIBLE);
			passwordText.setText(Crypto.decrypt("tmvkzhtkeoqkr", memberInfo.Password));
		}
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		menuSave.setClickable(true);
		menuSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String new_password = passwordNew.getText().toString();
				String confirm_password = passwordConfirm.getText().toString();
				
				if(new_password.equals(""))
					FamyCommonUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_3));
				else if(confirm_password.equals(""))
					FamyCommonUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_4));
				else if(!new_password.equals(confirm_password))
					FamyCommonUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_5));
				else{
					// This local ProgressDialog named dialog hides the static field inside the
					// handler, so the task closes the popup through PopupDialogs.dialog
					// explicitly.
					final ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.Common_Wait));
					dialog.setCancelable(true);
					class ChangePasswordTask extends AsyncTask<Void, Void, String[]>{
						ServerResponse result = new ServerResponse();
						
						@Override
						protected String[] doInBackground(Void... arg0) {
							result = ServerApi.changeMemberPassword(context, 
									memberInfo.Usn, 
									"BLE", 
									"",
									Crypto.encrypt("tmvkzhtkeoqkr", new_password));
							return null;
						}
						
						/**
						 * The parameter result hides the field; the server answer is read through
						 * this.result.
						 */
						@Override
						protected void onPostExecute(String[] result){
							super.onPostExecute(result);
							
							if(dialog!=null)dialog.dismiss();
							
							if(this.result.IsOk){
								PlaceInfo xinfo = new PlaceInfo();
								xinfo.index = 50015;
								FamyCommonUtil.sendMessageInfo(context, xinfo);
								FamyCommonUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_7));
								PopupDialogs.dialog.dismiss();
							}else{
								FamyCommonUtil.setToastMessage(context, this.result.Message);
								
							}
						}
					}
					
					ChangePasswordTask task = new ChangePasswordTask();
					// Same executor choice as the member-change task.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						task.execute();
				}
				
			}
		});
	}
	
	// Lets the user choose one of members; OK writes the stored phone, e-mail and join ID onto the
	// chosen account, withdraws the current user through outService and restarts at IntroActivity.
	// It reads the static preferences without setting them, so an earlier call must have assigned
	// the field.
	public static void displayPopupRegistAccount(final Context context, final ArrayList<MemberInfo> members){
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_regist_account);
		dialog.setCanceledOnTouchOutside(false);

	    dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		TextView btnOK = (TextView)dialog.findViewById(R.id.btn_ok);
		TextView btnCancel = (TextView)dialog.findViewById(R.id.btn_cancel);
		ListView registList = (ListView)dialog.findViewById(R.id.regist_list);
		
		final RadioListAdapter adapter = new RadioListAdapter(context, R.layout.regist_account_list, members);
		registList.setAdapter(adapter);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String phone = preferences.getString("PHONE", "");
				String email = preferences.getString("E_MAIL", "");
				String joinId = preferences.getString("JOIN_ID", "");
				
				// selectedPosition is RadioListAdapter's current choice and must be a valid index
				// into members.
				MemberInfo account = members.get(adapter.selectedPosition);
				
				ServerApi.setPersonalInfo(context, 
						account.Usn, 
						phone, 
						joinId, 
						email);
				
				// The current user is withdrawn after the details were moved to the chosen
				// account, before IntroActivity starts.
				ServerApi.outService(context, UserSession.getUsn(context));
				FamyCommonUtil.sendProtectLocationMessage(context);
				Intent intent = new Intent(context, IntroActivity.class);
				context.startActivity(intent);
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	// Shows the SOS completion message field, raises the keyboard 500 ms after showing, and hands
	// the text to SosClickListener with sosType on OK.
	public static void displayPopupSocialSOSComplete(final Context context, int sosType){
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_social_sos_complete);
		dialog.setCanceledOnTouchOutside(false);
		
		// create
		TextView btnOK = (TextView)dialog.findViewById(R.id.btn_confirm);
		TextView btnCancel = (TextView)dialog.findViewById(R.id.btn_cancel);
		final EditText message = (EditText)dialog.findViewById(R.id.edit_message);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();	
		
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {		
			@Override
			public void run() {
				EditText message = (EditText)dialog.findViewById(R.id.edit_message);
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(message, 0);
			}
		}, 500);
		
		btnCancel.setClickable(true);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnOK.setClickable(true);
		btnOK.setOnClickListener(new SosClickListener(message, context, sosType));
		
	}
	
	// Confirms cancelling a subscription through the store plugin, reusing the popup_buy_heart
	// layout with its title and message replaced by fixed Korean text. The dialog is local. The
	// plugin's message is toasted; code "0000" also saves status through setSubscriptionStatus and
	// hides textView while keeping its space.
	public static void displayPopupSubscriptionCancle(final Context context, int subscriptionStatus, final TextView textView){
		final Dialog dialog = new Dialog(context, R.style.FullDialog);
		final int status = subscriptionStatus;
		dialog.setContentView(R.layout.popup_buy_heart);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView title = (TextView)dialog.findViewById(R.id.txt_title);
		title.setText("구독 취소");
		TextView message = (TextView)dialog.findViewById(R.id.message);
		message.setText("구독을 취소하시겠습니까?");
		
		TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView menuBuy = (TextView)dialog.findViewById(R.id.menu_buy);
		menuBuy.setClickable(true);
		menuBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				com.skplanet.dodo.a_2.
				getPlugin(context, "release").
				sendCommandChangeProductProperties(new com.skplanet.dodo.a_2.a_3(){

					@Override
					public void onError(String arg0, String arg1, String arg2) {
					}

					@Override
					protected void a(com.skplanet.dodo.pdu.PurchaseResponse response) {
						Toast.makeText(context, response.result.message, Toast.LENGTH_LONG).show();					
						if(response.result.code.equals("0000")){
							ServerApi.setSubscriptionStatus(context, status);
							textView.setVisibility(View.INVISIBLE);
						}
						// Dismissed for every answer; onError does nothing, so the popup stays
						// open on errors.
						dialog.dismiss();					
					}
				}, ProcessType.BACKGROUND_ONLY, "YOUR_APP_ID", Action.cancel_subscription.action(), "0910099664");					
			}
		});
		
		dialog.show();
	}

	// Shows a notice with the given number formatted 3-4-4 and its first 13 characters in red. Any
	// exception, such as a number shorter than 11 characters, is caught and the popup is simply
	// not shown.
	public static void displaySendSMS(Context context, String phoneNumber){
		try {
			final Dialog dialog = new Dialog(context, R.style.FullDialog);
			dialog.setContentView(R.layout.popup_send_sms);
			dialog.setCanceledOnTouchOutside(false);

			TextView message = (TextView)dialog.findViewById(R.id.message);
			TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);

			// substring(7, 11) needs at least 11 characters; characters after the eleventh are
			// dropped.
			StringBuilder contents = new StringBuilder();
			contents.append(phoneNumber.substring(0, 3));
			contents.append("-");
			contents.append(phoneNumber.substring(3, 7));
			contents.append("-");
			contents.append(phoneNumber.substring(7, 11));

			String momo = context.getString(R.string.famy_string_0570, contents.toString());
			SpannableStringBuilder str = new SpannableStringBuilder(momo);
			// 13 is the length of the formatted number, 3 + 1 + 4 + 1 + 4; the span starts at
			// index 0 of the text famy_string_0570 produces.
			str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			message.setText(str);

			dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			dialog.show();

			menuCancel.setClickable(true);
			menuCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}catch (Exception e){
			e.getMessage();
		}
	}

	// Starts an in-app purchase of heart points sized to cover amount. A server token supplies
	// goodsTitle, a new BillingManager saves each heart purchase to preferences and consumes it,
	// and the consume callback records the purchase with setBuyHeartAddItem and reports it. The
	// purchase flow starts straight after the manager is created.
	public static void setHeartCharge(final Context context, int amount)
	{
		// 구글 결재 하트 충전
		final ServerResponse response = ServerApi.getServerToken(context, "IAB_HEART_CHARGE", "");
		goodsTitle = "";
		// A failed token request shows an alert but does not stop the purchase; goodsTitle then
		// takes the failed response's Code.
		if (response.IsOk == false) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_71))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
		}
		goodsTitle = response.Code;
		// 결제 초기화
		billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
			@Override
			public void onBillingClientSetupFinished() {
			}
			/**
			 * 구글 결제에서 구매 완료되었을 때 호출
			 */
			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {

				// pref2 is opened here, while editor comes from the static preferences field,
				// which must already be set.
				SharedPreferences pref2 = context.getSharedPreferences("mypref", 0);
				SharedPreferences.Editor editor2 = pref2.edit();
				for (Purchase purchase : purchases){
					SharedPreferences.Editor editor = preferences.edit();
					switch (purchase.getSku()) {
						// Each known SKU stores its order ID and token, plus the heart count and a
						// display price, before asking for consumption; other SKUs are ignored.
						// For heart_500, AMOUNT becomes 500 and PRICE ₩45,000.
						case "heart_100":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();

                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 100);
							editor.putString("PRICE", "₩10,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							// 구매 정보 저장 후 소비 요청
							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
						case "heart_500":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();
                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 500);
							editor.putString("PRICE", "₩45,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
						case "heart_1000":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();
                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 1000);
							editor.putString("PRICE", "₩90,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							// 구매 정보 저장 후 소비 요청
							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
					}
				}
			}
			@Override
			public void onConsumeFinished(String token, int result) {
				/**
				 * 구글 결재 소비 결과를 서버로 전송하는 자리
				 */
				preferences = context.getSharedPreferences("mypref", 0);
				// Order ID and token come from preferences with billingClient's values as
				// defaults, so billingClient must be set; nothing in this handler catches a null.
				String order_id = preferences.getString("ORDER_ID", billingClient.getOrderId());
				String purchase_token = preferences.getString("TOKEN", billingClient.getPurchaseToken());
				// Result 0 records the purchase and reports it as ITEM_PURCHASE_POP_CONSUME_LOG,
				// plus an ERROR report when building the JSON failed, then sends a PlaceInfo with
				// index 40002. Any other result still calls setBuyHeartAddItem with that result
				// code and reports ITEM_PURCHASE_POP_CONSUME_FAIL.
				if (result == 0)
				{ /* 소비 성공 */
					JSONObject jsonObject = new JSONObject();
					boolean hasError = false;
					try {
						jsonObject.put("version", UserSession.getVersionCode(context) + "");
						jsonObject.put("code", result);
						jsonObject.put("sku", billingClient.getSku());
						jsonObject.put("getOrderId", order_id);
						jsonObject.put("purchaseToken", purchase_token);
						jsonObject.put("amount", preferences.getInt("AMOUNT", 100));
						jsonObject.put("price", preferences.getString("PRICE", "₩10,000"));
					}
					catch (JSONException e) { e.printStackTrace(); }
					catch (Exception e) {
						hasError = true;
						try {
							jsonObject.put("Exception", e.getMessage());
						}
						catch (JSONException e2) { e.printStackTrace(); }
					}

					// The SKU is passed twice, followed by the order ID, goodsTitle, token, AMOUNT
					// and PRICE, with the result code as text; AMOUNT defaults to 100 and PRICE to
					// the heart_100 price when missing.
					ServerResponse response = ServerApi.setBuyHeartAddItem(context,
							billingClient.getSku(), billingClient.getSku(), order_id, goodsTitle, purchase_token, preferences.getInt("AMOUNT", 100),
							preferences.getString("PRICE", "₩10,000"), "GOOGLE_PURCHASE", result+"");
					if (hasError) {
						ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_ERROR", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);
					}
					ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_LOG", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);

					PlaceInfo placeInfo = new PlaceInfo();
					placeInfo.index = 40002;
					FamyCommonUtil.sendMessageInfo(context, placeInfo);
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("version", UserSession.getVersionCode(context) + "");
						jsonObject.put("code", result);
						jsonObject.put("sku", billingClient.getSku());
						jsonObject.put("getOrderId", order_id);
						jsonObject.put("purchaseToken", purchase_token);
						jsonObject.put("amount", preferences.getInt("AMOUNT", 100));
						jsonObject.put("price", preferences.getString("PRICE", "₩10,000"));
					}
					catch (JSONException e) { e.printStackTrace(); }
					catch (Exception e) {
						try { jsonObject.put("Exception", e.getMessage()); }
						catch (JSONException e2) { }
					}

					ServerResponse response = ServerApi.setBuyHeartAddItem(context,
							billingClient.getSku(), billingClient.getSku(), order_id, goodsTitle, purchase_token, preferences.getInt("AMOUNT", 100),
							preferences.getString("PRICE", "₩10,000"), "GOOGLE_PURCHASE", result+"");
					ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_FAIL", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);
				}
			}
		});

		// The SKU follows the shortfall, amount minus balance: over 500 buys heart_1000, over 100
		// up to 500 buys heart_500, anything else, including no shortfall, buys heart_100. For
		// amount 350 and balance 100 the shortfall is 250, so heart_500.
		if (amount - UserSession.getBalance(context) > 500) {
			billingHelper.initiatePurchaseFlow("heart_1000", "inapp");
		}
		else if (amount - UserSession.getBalance(context) > 100 && amount - UserSession.getBalance(context) <= 500)
		{
			billingHelper.initiatePurchaseFlow("heart_500", "inapp");
		}
		else {
			billingHelper.initiatePurchaseFlow("heart_100", "inapp");
		}
	}


	// Opens the web payment page for 100, 500 or 1000 hearts; any other amount sends GOODS_SN 0.
	// payment is forwarded as CHARGE_TYPE.
	public static void setHeartChargeWeb(final Context context, int amount, String payment)
	{
		int goods_sn = 0;
		if (amount == 100) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_100;
		if (amount == 500) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_500;
		if (amount == 1000) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_1000;

		Intent intent = new Intent(context, WebPaymentActivity.class);
		intent.putExtra("GOODS_SN", goods_sn);
		intent.putExtra("CHARGE_TYPE", payment);
		context.startActivity(intent);
	}

	// 고객오류보고를 전송하는 작업
	static class CustomerReportTask extends AsyncTask<Void, Void, String[]> {

		Context context;

		/**
		 * Sends a customer report with the last day of location history in the background, then
		 * closes the static progress dialog and the static dialog and toasts famy_string_0166.
		 */
		public CustomerReportTask(Context context) {
			this.context = context;
		}

		@Override
		protected String[] doInBackground(Void... params) {

			return runInBackground();

		}

		protected String[] runInBackground() {

			// One day in milliseconds, 86,400,000, computed in int and widened to long; the log is
			// requested from now minus that.
			long days_mil_sec = 1000 * 60 * 60 * 24; // 1일전 데이터 취득
			long date = new java.util.Date().getTime() - days_mil_sec;

			String locationHistory = ServerApi.getLocationLog(this.context, date);

			ServerApi.sendCustomerReport(this.context, UserSession.getUsn(this.context), "CUSTOMER_REPORT", "고객오류보고", locationHistory);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			showResult(result);

		}

		protected void showResult(String[] result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0166));

			// Closes the static dialog, which is the customer-center popup unless another popup
			// was opened in the meantime.
			dialog.dismiss();
		}

	}


	// Buys the geofence item in the background, then on the main thread closes the static progress
	// dialog, toasts by result and, on success, sends a PlaceInfo with index 40001 and closes the
	// form. The other buy tasks share these branches: IsOk, then Code LOW_HEART, then a generic
	// failure.
	static class GeofenceItemBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGeofenceItem(this.params.context,
					this.params.mainActivityGroupUsn, this.params.advertisingId, this.params.itemUsn,
					this.params.amount, this.params.autoRebuy, this.params.groupUsn,
					this.params.memberUsn, this.params.information);
			// resetMemberSettings runs after every attempt, successful or not.
			ServerApi.resetMemberSettings(this.params.context, UserSession.getUsn(this.params.context));
			return null;
		}

		/**
		 * progressDialog must be set before execute, as the display methods do; a null field makes
		 * this call throw.
		 */
		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59,
								this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Same flow as GeofenceItemBuyTask for retain tickets, sending purchaseType, bleSn, usn and
	// alertMessage to setBuyGperTicketItem; the success toast uses goodsTitle.
	static class GperTicketBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGperTicketItem(this.params.context,
					this.params.goodsSn, this.params.purchaseType, this.params.bleSn,
					this.params.quantity, this.params.autoRebuy, this.params.groupSn,
					this.params.usn, this.params.alertMessage);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59,
								this.params.goodsTitle));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Same ServerApi call as GperTicketBuyTask, but fed from mode, extraCount, memberUsn and
	// message as filled by displayPopupBuyGperTicket; the success toast uses title.
	static class GperTicketBuyAltTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGperTicketItem(this.params.context,
					this.params.goodsSn, this.params.mode, this.params.extraCount,
					this.params.quantity, this.params.autoRebuy, this.params.groupSn,
					this.params.memberUsn, this.params.message);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59, this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// 지오펜스 가짜위치 체크
	static class LocationFakeDetectBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		/**
		 * Sends goods type, method, inventory serial, quantity, auto-rebuy flag, group and member;
		 * result handling matches the other buy tasks.
		 */
		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyLocationFakeDetectItem(this.params.context,
					this.params.goodsType, this.params.method, this.params.invenSn,
					this.params.quantity, this.params.autoRebuy, this.params.groupSn,
					this.params.usn);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Buys the account-level location-save item; on success the session is refreshed in the
	// background before showResult runs.
	static class LocationSaveBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyLocationSaveItem(this.params.context,
					this.params.goodsType, this.params.method, this.params.invenSn,
					this.params.quantity, this.params.autoRebuy);
			// RefreshSession runs on the worker thread, so the session already holds the new state
			// when the success toast appears.
			if (result.IsOk) {
				// Shared 세션 정보입력
				UserSession.RefreshSession(this.params.context, "UPDATE");
			}
			return null;
		}

		/**
		 * The LOW_HEART branch is gated by the store-name literals as well; when that gate is
		 * closed, LOW_HEART gets the generic failure toast.
		 */
		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")
					&& !"WEB_STORE".equals("ONE_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Runs setBuyRemoveAdItem for the account-level item popup and refreshes the session on
	// success; result handling matches LocationSaveBuyTask.
	static class ProvisionRefreshTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyRemoveAdItem(this.params.context,
					this.params.itemCode, this.params.action, this.params.itemBuySn,
					this.params.quantity, this.params.autoRebuy);
			if (result.IsOk) {
				// Shared 세션 정보입력
				UserSession.RefreshSession(this.params.context, "UPDATE");
			}
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	//	분실폰 신고
	static class LostDeviceReportTask extends
			AsyncTask<Context, Void, String[]> {

		Context context;
		ServerResponse result;

		@Override
		protected String[] doInBackground(Context... paramsarray) {
			return reportLostDevice(paramsarray);
		}

		/**
		 * Reports a lost device as a LOST_DEVICE customer report naming the user and usn, then
		 * shows item_shop_156 without checking the server answer.
		 */
		protected String[] reportLostDevice(Context... params) {
			this.context = params[0];

			//	분실폰 신고하기
			result = ServerApi.sendCustomerReport(
					this.context,
					UserSession.getUsn(this.context),
					"LOST_DEVICE",
					"[분실폰] 운영자 신고 접수",
					"[분실폰] 운영자 신고 접수<br>- " + UserSession.getName(this.context) + "(" + UserSession.getUsn(this.context) + ")" );
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_156))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PopupDialogs.dialog.dismiss();
									// OK closes the static dialog and ends the app process with
									// killProcess.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	//	분실폰 신청
	static class LostDeviceRequestTask extends
			AsyncTask<Context, Void, String[]> {

		Context context;
		ServerResponse result;

		@Override
		protected String[] doInBackground(Context... paramsarray) {
			return requestLostDevice(paramsarray);
		}

		/**
		 * Sends the lost-device request with item_shop_158 built from the user's name; the answer
		 * is not checked before item_shop_155 is shown, and its OK ends the process.
		 */
		protected String[] requestLostDevice(Context... params) {
			this.context = params[0];

			//	분실폰 신청하기
			result = ServerApi.sendRequestLostDevice(
					this.context,
					this.context.getString(R.string.item_shop_158, UserSession.getName(this.context)));
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_155))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PopupDialogs.dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Buys or extends lost-device protection with action, item serial, quantity, auto-rebuy flag,
	// group, member and message; result handling matches the other buy tasks.
	static class ProtectDeviceLostBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyProtectDeviceLostItem(this.params.context,
					this.params.action, this.params.itemBuySn,
					this.params.quantity, this.params.autoRebuy, this.params.groupSn,
					this.params.memberUsn, this.params.message);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.title));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// Saves location notification settings; there is no LOW_HEART case, the progress dialog closes
	// on both outcomes and the form only on success.
	static class ModifyLocationNotifyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setModifyLocationNotifyItem(this.params.context,
					this.params.itemNumber, this.params.mode,
					this.params.groupSn, this.params.usn,
					this.params.notifyOn, this.params.startHour,
					this.params.endHour, this.params.interval,
					this.params.weekday);
			return null;
		}

		protected void showResult(String[] unused) {
			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context
								.getString(R.string.item_shop_105));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				progressDialog.dismiss();
				dialog.dismiss();
			} else {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_60));
				progressDialog.dismiss();
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class ModifyItemRebuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setModifyItemRebuy(this.params.context,
					this.params.itemNumber, this.params.autoRebuy);
			return null;
		}

		/**
		 * Both dismiss calls are wrapped against a null field, so the task still toasts and
		 * notifies when the static dialogs were never set.
		 */
		protected void showResult(String[] unused) {
			try {
				progressDialog.dismiss();
			} catch (NullPointerException e) {
			}

			if (result.IsOk) {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_89));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				try {
					dialog.dismiss();
				} catch (NullPointerException e) {
				}
			} else {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}
}
