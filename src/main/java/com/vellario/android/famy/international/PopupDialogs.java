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

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {

    static String goodsTitle;

    static ProgressDialog progressDialog;
    static Dialog dialog;
    static Context appContext;
    static SharedPreferences preferences;

    // 구글 인앱빌링
    static b.a.a.a.a.a_2 billingHelper;
    private static com.android.billingclient.a.g billingClient;
    static IInAppBillingService billingService = null;
    static ServiceConnection serviceConnection = null;
    static ArrayList<String> pendingNames = new ArrayList<String>();
    static String pendingCode = "", lastPayload = "";
    static int retryCount = 0;

    public static void displayAddFamily(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.add_family);
        dialog.setCanceledOnTouchOutside(false);

        final TextView saveBtn = (TextView)dialog.findViewById(R.id.btn_save);

        // The keyboard is requested half a second later because the dialog window may not yet have
        // focus straight after show.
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

    // Lists expiring items and offers a shortcut to the shop's inventory list.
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
                // CLEAR_TOP with SINGLE_TOP brings back an existing ShopActivity instead of
                // stacking another copy; the MENU extra chooses which list it opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("MENU", "INVENTORY_LIST");
                context.startActivity(intent);

                dialog.dismiss();
            }
        });
    }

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
        // AppConfig.enabled is set.
        if (AppConfig.enabled) {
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

    public static void displayGperCancelLog(final Context context, int accountId) {
        if (AppConfig.enabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_log);
            dialog.setCanceledOnTouchOutside(false);

            final TextView message = (TextView) dialog.findViewById(R.id.message);
            final TextView stopDaysView = (TextView) dialog.findViewById(R.id.stop_days);
            final TextView stopLog1View = (TextView) dialog.findViewById(R.id.stop_log_1);
            final TextView stopLog2View = (TextView) dialog.findViewById(R.id.stop_log_2);
            final TextView cancelView = (TextView) dialog.findViewById(R.id.menu_cancel);

            // Shows how many times the device has been stopped and the total number of stopped
            // days.
            ArrayList<String> stopLog = ServerApi.getDeviceProvisionLog(context, accountId);
            int stopCount = 0;
            String today = FamyCommonUtil.setDateToDisp(context, new Date().getTime(), 8);

            // Reads indices 0 to 3 without a size check, so the server log is expected to hold at
            // least four entries; an empty index 0 means no stop period has ever started.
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
            // All four parses share one try block, so the first empty or malformed entry stops the
            // rest; those dates keep the current time, giving a zero-length span in the sums
            // below.
            try {
                date0 = dateFormat.parse(stopLog.get(0));
                date1 = dateFormat.parse(stopLog.get(1));
                date2 = dateFormat.parse(stopLog.get(2));
                date3 = dateFormat.parse(stopLog.get(3));
            } catch (ParseException e) {
            }

            stopLog1View.setText(FamyCommonUtil.setDateToDisp(context, date0.getTime(), 8) + " ~ " + FamyCommonUtil.setDateToDisp(context, date1.getTime(), 8));
            stopLog2View.setText(FamyCommonUtil.setDateToDisp(context, date2.getTime(), 8) + " ~ " + FamyCommonUtil.setDateToDisp(context, date3.getTime(), 8));

            if (stopCount == 1) {
                stopLog2View.setVisibility(View.GONE);
                // Whole days between start and end, truncated toward zero; e.g. 20240101 to
                // 20240111 is 864000000 ms, which is 10 days.
                stopDays = (int) ((date1.getTime() - date0.getTime()) / (24 * 60 * 60 * 1000));
            } else if (stopCount == 0) {
                stopLog1View.setVisibility(View.GONE);
                stopLog2View.setVisibility(View.GONE);
                stopDays = 0;
            } else {
                // Total stopped days is the sum of both periods, each truncated separately before
                // adding.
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
                // Unlike the other shop buttons, this one starts ShopActivity with no flags or
                // MENU extra.
                dialog.dismiss();
                context.startActivity(new Intent(context, ShopActivity.class));
            }
        });
    }

    public static void displayGperStopAtMainAlert(final Context context, ArrayList<MemberInfo> items) {
        if (AppConfig.enabled) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_cancel_main_alert);
            dialog.setCanceledOnTouchOutside(false);

            String stop1 = "", cancel1 = "", stop2 = "", cancel2 = "";
            int stopCount1 = 0, cancelCount1 = 0, stopCount2 = 0, cancelCount2 = 0;

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(new Date().getTime());
            // MONTH is zero-based and nothing is padded, so the key is only a day marker compared
            // for equality, not a readable date; different days can in rare cases produce the same
            // string.
            final String thisDate = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
            preferences = context.getSharedPreferences("mypref", 0);

            // At most one alert per day: either button stores today's key, and an early return
            // here skips the dialog entirely.
            if (preferences.getString("LAST_STOP_ALERT", "").equals(thisDate)) {
                return;
            }

            int cash = UserSession.getBalance(context);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            for (int i = 0; i < items.size(); i++) {
                Date validDate = new Date();

                // ProvisionValidDate holds epoch milliseconds as text; when empty it is filled
                // from ValidDate, so the item passed in is changed by this method.
                if (!items.get(i).ProvisionValidDate.equals("")) {
                    validDate = new Date(Long.parseLong(items.get(i).ProvisionValidDate));
                } else {
                    validDate = new Date(items.get(i).ValidDate);
                    items.get(i).ProvisionValidDate = "" + items.get(i).ValidDate;
                }

                // 170 days in milliseconds: 170 * 86400000 = 14688000000.
                long cancelTime = Long.parseLong("14688000000");// 170 days

                switch (items.get(i).ProvisionStatus) {
                    case "STOP1":
                        Date date = new Date();
                        try {
                            date = dateFormat.parse(items.get(i).ServiceStop);
                        } catch (ParseException e) {
                        }
                        // A device stopped once for longer than 170 days goes to the cancel-ready
                        // list; otherwise it is listed as stopped unless this serial was already
                        // marked STOP_CHECK.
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

                        // For a second stop, the length of the first stop (its end minus its
                        // start) is added to the time since the second stop began, so both periods
                        // together are measured against the 170-day limit.
                        long diff = date1.getTime() - date0.getTime();

                        if (new Date().getTime() - date2.getTime() + diff > cancelTime) {
                            cancel1 += " " + items.get(i).BleSn;
                            cancelCount1++;
                        } else if (!preferences.getString("" + items.get(i).BleSn, "").equals("STOP_CHECK")) {
                            stop2 += " " + items.get(i).BleSn;
                            stopCount2++;
                        }
                        break;

                    case "CANCEL":

                        // A cancelled device is listed only until the user dismisses the dialog
                        // once, which stores CANCEL_CHECK under its serial.
                        if (!preferences.getString("" + items.get(i).BleSn, "").equals("CANCEL_CHECK")) {
                            cancel2 += " " + items.get(i).BleSn;
                            cancelCount2++;
                        }
                        break;

                    default:

                        // A device that has already had two stops and expires within 10 days goes
                        // to the cancel-ready list. The literal "null" is compared as well as the
                        // empty string.
                        if (!items.get(i).ServiceStop.equals("") && !items.get(i).ServiceStop.equals("null")
                                && !items.get(i).ServiceStop2.equals("") && !items.get(i).ServiceStop2.equals("null")
                                && new Date().getTime() + (10 * 24 * 60 * 60 * 1000) > validDate.getTime()
                                && new Date().getTime() < validDate.getTime()) {
                            cancel1 += " " + items.get(i).BleSn;
                            cancelCount1++;
                        } else if (new Date().getTime() + (5 * 24 * 60 * 60 * 1000) > validDate.getTime()
                                && new Date().getTime() < validDate.getTime()) {
                            String tunetAutoIssue = ServerApi.getIsSubscription(context, items.get(i).BleSn, "").Message;
                            // A subscription message of "C" leaves the switch for this device, so
                            // it is not listed.
                            if (tunetAutoIssue.equals("C")) {
                                break;
                            }

                            ServerResponse response = ServerApi.getAutoRebuy(context, items.get(i).BleSn);

                            // The device stays off the stop-ready list only when the auto-rebuy
                            // query succeeds and the balance is strictly greater than the price
                            // returned; Message must parse as an int.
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

            // Sections with no devices are hidden. The header and list text are still set for
            // every section.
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
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismissing marks every device in the stopped and cancelled lists as seen, so
                    // later alerts leave them out; the shop button only sets the daily key.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("LAST_STOP_ALERT", thisDate);

                    String names;
                    String[] nameArr;
                    names = list2.getText().toString();
                    // Each list starts with a space, so split yields an empty first element, and
                    // putString also stores an entry under the empty key.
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

            // Listeners are attached first, and the dialog is shown only when at least one section
            // has entries.
            if (stopCount2 != 0 || stopCount1 != 0 || cancelCount1 != 0 || cancelCount2 != 0) {
                dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                dialog.show();
            }
        }
    }

    public static void displayGperStopReadyAtHome(final Context context, Date date, final int accountId) {
        // Day key built from a zero-based month and day of month, with no year, so the same day in
        // another year matches.
        final String today = "" + new Date().getMonth() + "/" + (new Date().getDate());

        // Uses the static preferences field, which is only set in displayGperStopAtMainAlert; this
        // method relies on that having run first. The key is per account, so each account's notice
        // shows at most once per day.
        if (!preferences.getString("HOME_" + accountId, "").equals(today)) {
            final Dialog dialog = new Dialog(context, R.style.FullDialog);
            dialog.setContentView(R.layout.popup_home_stop_ready);
            dialog.setCanceledOnTouchOutside(false);

            final TextView messge = (TextView)dialog.findViewById(R.id.message);
            final TextView cancelBtn = (TextView)dialog.findViewById(R.id.menu_cancel);
            final TextView goshopBtn = (TextView)dialog.findViewById(R.id.go_shop);

            // getMonth is zero-based, so one is added for display; the date is shown as month and
            // day only.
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

    public static void displayLostDeviceAlert(final Context context, int accountId) {
        // Stored in the static dialog field, unlike the other popups, so later code can reach it;
        // each call replaces the previous reference.
        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_lost_device_alert);
        dialog.setCanceledOnTouchOutside(false);

        final TextView requestView = (TextView)dialog.findViewById(R.id.menu_request);
        final TextView reportView = (TextView)dialog.findViewById(R.id.menu_report);

        final TextView textView = (TextView)dialog.findViewById(R.id.text_alert);

        // Looks up the member's name from the server before the dialog is shown, so the call runs
        // on the calling thread.
        textView.setText(context.getString(R.string.item_shop_149, ServerApi.getMemberInfo(context, 0, accountId).Name));

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.show();

        requestView.setClickable(true);
        requestView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is stored statically and is cancelable, so the user can
                // close it while the request task is still running.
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
                // Reporting asks for confirmation first; Cancel only closes the confirmation, and
                // the lost-device popup stays open.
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
}
