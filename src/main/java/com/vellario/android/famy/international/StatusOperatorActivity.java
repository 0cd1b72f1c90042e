/*
 * Lets the user switch location sharing on or off and pick one of four statuses, asking for
 * confirmation before each change and then calling ServerApi on a background AsyncTask. Results
 * come back as broadcasts: the receiver parses each one with ServerApi.getMessageInfo and, for two
 * indexes, refreshes the UserSession, repaints the buttons from it and dismisses the shared
 * progress dialog. A third index writes the latest message and its date into the message area. The
 * button highlight therefore changes only after such a broadcast arrives, not when the request
 * task finishes. isForeground tracks whether the screen is visible across the lifecycle callbacks.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class StatusOperatorActivity extends Activity {
    /**
     * Shared between the request methods, which open it, and the receiver, which dismisses it;
     * each new request overwrites the reference.
     */
    static ProgressDialog progressDialog;
    /**
     * Package-visible and static, so other classes can read whether this screen is in front; true
     * from onCreate and onResume, false after onPause, onStop or onDestroy.
     */
    static boolean isForeground = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is paused or stopped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The raw "message" extra is handed to ServerApi.getMessageInfo, which turns it into a
            // PlaceInfo whose index picks the branch below.
            String newmessage = intent.getExtras().getString("message");
            PlaceInfo messageData = ServerApi.getMessageInfo(
                    StatusOperatorActivity.this, newmessage);

            // Any index other than the three checked here is ignored.
            if (messageData.index == 30001) {
                TextView lnewdate = (TextView) findViewById(R.id.text_message_date);
                TextView lnewmessage = (TextView) findViewById(R.id.text_message);

                // The displayed date comes from the message's timeMillis, formatted by
                // FamyCommonUtil.setDateToDisp.
                lnewdate.setText(FamyCommonUtil.setDateToDisp(
                        StatusOperatorActivity.this, messageData.timeMillis, 16));
                lnewmessage.setText(messageData.title);

            } else if (messageData.index == 50021) {
                // The session is refreshed first because updateLocationButtons reads getMyInfo and
                // getLocationEnable, which would otherwise still show the old state.
                UserSession.RefreshSession(context, "UPDATE");
                updateLocationButtons();
                // The dialog may never have been opened on this screen, since a broadcast can
                // arrive without a request from here.
                if (progressDialog != null)
                    progressDialog.dismiss();

            } else if (messageData.index == 50022) {
                // Handled exactly like the previous index: refresh, repaint, then close any open
                // progress dialog.
                UserSession.RefreshSession(context, "UPDATE");
                updateLocationButtons();
                if (progressDialog != null)
                    progressDialog.dismiss();

            }

        }

    };

    /**
     * Repaints the two enable buttons and the four status buttons from current state: on or off is
     * highlighted from FamyCommonUtil.getLocationEnable, and at most one status button from
     * ObjectStatus. For example, ObjectStatus 3 highlights only status button 3, while a value
     * outside 1 to 4 leaves all four disabled.
     */
    private void updateLocationButtons() {
        TextView btn_location_on = (TextView) findViewById(R.id.btn_location_on);
        TextView btn_location_off = (TextView) findViewById(R.id.btn_location_off);

        TextView btn_location_status_1 = (TextView) findViewById(R.id.btn_location_status_1);
        TextView btn_location_status_2 = (TextView) findViewById(R.id.btn_location_status_2);
        TextView btn_location_status_3 = (TextView) findViewById(R.id.btn_location_status_3);
        TextView btn_location_status_4 = (TextView) findViewById(R.id.btn_location_status_4);


        // Every button is reset to the disabled look first so a button highlighted by an earlier
        // state does not stay highlighted.
        btn_location_on.setBackgroundResource(R.drawable.button_round_big_disabled);
        btn_location_off.setBackgroundResource(R.drawable.button_round_big_disabled);

        btn_location_status_1.setBackgroundResource(R.drawable.button_round_big_disabled);
        btn_location_status_2.setBackgroundResource(R.drawable.button_round_big_disabled);
        btn_location_status_3.setBackgroundResource(R.drawable.button_round_big_disabled);
        btn_location_status_4.setBackgroundResource(R.drawable.button_round_big_disabled);


        if (FamyCommonUtil.getLocationEnable(this)) {
            btn_location_on.setBackgroundResource(R.drawable.button_round_big);
        } else {
            btn_location_off.setBackgroundResource(R.drawable.button_round_big);
        }

        // getMyInfo is read again in each branch; only the first matching value from 1 to 4 gets
        // the highlight.
        if (UserSession.getMyInfo(this).ObjectStatus == 1) {
            btn_location_status_1.setBackgroundResource(R.drawable.button_round_big);
        } else if (UserSession.getMyInfo(this).ObjectStatus == 2) {
            btn_location_status_2.setBackgroundResource(R.drawable.button_round_big);
        } else if (UserSession.getMyInfo(this).ObjectStatus == 3) {
            btn_location_status_3.setBackgroundResource(R.drawable.button_round_big);
        } else if (UserSession.getMyInfo(this).ObjectStatus == 4) {
            btn_location_status_4.setBackgroundResource(R.drawable.button_round_big);
        }

    }

    /**
     * Called by the four status buttons with 1 to 4. OK opens the progress dialog and sends the
     * status for this user's PartnerSn and Usn on a background thread; Cancel does nothing.
     */
    private void showStatusConfirm(final int status) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(getString(R.string.Common_Alert))
                .setMessage(getString(R.string.famy_string_0380))
                .setPositiveButton(getString(R.string.Common_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                progressDialog = ProgressDialog.show(
                                        StatusOperatorActivity.this,
                                        getString(R.string.Common_Alert),
                                        getString(R.string.item_shop_106));
                                // Cancelable so the user can close the dialog if no result
                                // broadcast ever arrives, since nothing else here dismisses it.
                                progressDialog.setCancelable(true);

                                new AsyncTask<Void, Void, String[]>() {
                                    @Override
                                    protected String[] doInBackground(Void... arg) {
                                        // Runs off the main thread; its result is not read, and
                                        // the new highlight appears only when the receiver
                                        // refreshes the session.
                                        ServerApi.setLocationMemberStatus(
                                                StatusOperatorActivity.this,
                                                UserSession.getMyInfo(StatusOperatorActivity.this).PartnerSn,
                                                UserSession.getUsn(StatusOperatorActivity.this), status);
                                        return null;
                                    }

                                    // Left empty, so finishing the request neither dismisses the
                                    // dialog nor repaints the buttons.
                                    @Override
                                    protected void onPostExecute(
                                            String[] result) {
                                    }
                                }.execute();
                            }
                        })
                .setNegativeButton(getString(R.string.Common_Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    /**
     * Same request pattern as showStatusConfirm but without its own dialog, because the on and off
     * buttons ask for confirmation before calling it.
     */
    private void changeLocationEnable(final boolean enable) {
        progressDialog = ProgressDialog.show(
                StatusOperatorActivity.this,
                getString(R.string.Common_Alert),
                getString(R.string.item_shop_106));
        progressDialog.setCancelable(true);

        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... arg) {
                // Sends the new enable flag for the current user; as with the status request, the
                // screen is updated only by the receiver.
                ServerApi.setLocationEnable(StatusOperatorActivity.this,
                        UserSession.getUsn(StatusOperatorActivity.this),
                        enable);
                return null;
            }

            @Override
            protected void onPostExecute(String[] result) {
            }
        }.execute();

    }

    /**
     * Builds the screen, registers the result receiver, shows or hides sections by partner type,
     * wires every button and then paints the initial highlight.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        Window window = StatusOperatorActivity.this.getWindow();
        // requestFeature must run before setContentView, otherwise the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.status_operator);

        // The permission argument means only senders holding this package's C2D_MESSAGE permission
        // can deliver to the receiver.
        registerReceiver(receiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
        isForeground = true;

        LinearLayout layout_location_enable = (LinearLayout) findViewById(R.id.layout_location_enable);
        LinearLayout layout_location_status = (LinearLayout) findViewById(R.id.layout_location_status);
        LinearLayout layout_location_message = (LinearLayout) findViewById(R.id.layout_location_message);

        // For a "TRUCK" partner the status section is hidden, so only enable and message are
        // shown; every other type sees all three sections.
        if (UserSession.getMyInfo(StatusOperatorActivity.this).PartnerType.equals("TRUCK")) {
            layout_location_enable.setVisibility(View.VISIBLE);
            layout_location_status.setVisibility(View.GONE);
            layout_location_message.setVisibility(View.VISIBLE);

        } else {
            layout_location_enable.setVisibility(View.VISIBLE);
            layout_location_status.setVisibility(View.VISIBLE);
            layout_location_message.setVisibility(View.VISIBLE);
        }
        /*******************************************************************************************************
         * Header Menu event
         *******************************************************************************************************/
        LinearLayout btn_close = (LinearLayout) findViewById(R.id.btn_close);
        btn_close.setClickable(true);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusOperatorActivity.this.finish();
            }
        });

        TextView btn_message_all = (TextView) findViewById(R.id.btn_message_all);
        btn_message_all.setClickable(true);
        btn_message_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the message list unfiltered: group and user are passed as 0 and the type
                // as "ALL".
                Intent i = new Intent(StatusOperatorActivity.this, NotifyMessageActivity.class);
                i.putExtra("GROUP_SN", 0);
                i.putExtra("USN", 0);
                i.putExtra("TYPE", "ALL");
                startActivity(i);
            }
        });

        TextView btn_location_interval = (TextView) findViewById(R.id.btn_location_interval);
        btn_location_interval.setClickable(true);
        btn_location_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interval popup gets the current member info from the session.
                PopupDialogs.displayPopupLocationInterval(
                        StatusOperatorActivity.this,
                        UserSession.getMyInfo(StatusOperatorActivity.this));
            }
        });

        TextView btn_location_on = (TextView) findViewById(R.id.btn_location_on);
        btn_location_on.setClickable(true);
        btn_location_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button of this dialog calls changeLocationEnable(true); Cancel
                // leaves everything unchanged.
                AlertDialog.Builder dialog = new AlertDialog.Builder(StatusOperatorActivity.this);
                dialog.setTitle(getString(R.string.Common_Alert))
                        .setMessage(getString(R.string.famy_string_0378))
                        .setPositiveButton(getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        changeLocationEnable(true);
                                    }
                                })
                        .setNegativeButton(getString(R.string.Common_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            }
        });

        TextView btn_location_off = (TextView) findViewById(R.id.btn_location_off);
        btn_location_off.setClickable(true);
        btn_location_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(StatusOperatorActivity.this);
                // Mirrors the on button, with its own message and changeLocationEnable(false).
                dialog.setTitle(getString(R.string.Common_Alert))
                        .setMessage(getString(R.string.famy_string_0379))
                        .setPositiveButton(getString(R.string.Common_OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        changeLocationEnable(false);
                                    }
                                })
                        .setNegativeButton(getString(R.string.Common_Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            }
        });

        TextView btn_location_status_1 = (TextView) findViewById(R.id.btn_location_status_1);
        btn_location_status_1.setClickable(true);
        // Each status button passes its own number, 1 to 4, which matches the ObjectStatus values
        // that updateLocationButtons highlights.
        btn_location_status_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusConfirm(1);
            }
        });

        TextView btn_location_status_2 = (TextView) findViewById(R.id.btn_location_status_2);
        btn_location_status_2.setClickable(true);
        btn_location_status_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusConfirm(2);
            }
        });


        TextView btn_location_status_3 = (TextView) findViewById(R.id.btn_location_status_3);
        btn_location_status_3.setClickable(true);
        btn_location_status_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusConfirm(3);
            }
        });

        TextView btn_location_status_4 = (TextView) findViewById(R.id.btn_location_status_4);
        btn_location_status_4.setClickable(true);
        btn_location_status_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusConfirm(4);
            }
        });


        // The first paint uses whatever the session holds now; later repaints happen only in the
        // receiver.
        updateLocationButtons();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        isForeground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }
}
