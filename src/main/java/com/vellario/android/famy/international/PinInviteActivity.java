/*
 * Collects a pincode for joining a group and starts AddFamilyMemberTask to submit it. onCreate
 * reads GROUP_SN from the intent, fetches that group's info and keeps both in static fields; the
 * task reads these fields instead of receiving them. Submitting passes an empty-check and a
 * confirm dialog before the task and its progress dialog start.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

@SuppressLint("NewApi")
public class PinInviteActivity extends Activity {

    /**
     * Static so AddFamilyMemberTask can read groupInfo without a reference to this activity; 0
     * when the intent has no GROUP_SN.
     */
    static int groupSn;
    static GroupInfo groupInfo;

    private void submitPincode() {
        
        final String pincode = ((EditText) findViewById(R.id.edit_pincode)).getText().toString();
        // Only the empty string is rejected here; any other text is sent as typed.
        if (pincode.equals("")) {
            new AlertDialog.Builder(PinInviteActivity.this).setTitle(getString(R.string.Common_Alert))
            .setMessage(getString(R.string.PinInviteActivity_0))
            .setNegativeButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                    
                }
            })
            .show();
        } else {
            new AlertDialog.Builder(PinInviteActivity.this).setTitle(getString(R.string.Common_Alert))
            .setMessage(getString(R.string.pin_invite_6))
            .setPositiveButton(getString(R.string.AddFamilyMemberActivity_3), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final ProgressDialog dlg = ProgressDialog.show(PinInviteActivity.this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));
                    // Cancelable lets the user dismiss the spinner with back; the task keeps
                    // running, and its result still shows a toast and may finish this activity.
                    dlg.setCancelable(true);
                    final AddFamilyMemberTask request = new AddFamilyMemberTask(PinInviteActivity.this, pincode, dlg);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // AsyncTask 3.0 이상, 순차실행(Serial) 회피
                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        request.execute();
                    }
                }
            })
            .setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                    
                }
            })
            .show();
        }
    }    

	@SuppressLint("SimpleDateFormat")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
        groupSn = getIntent().getIntExtra("GROUP_SN", 0);
        groupInfo = ServerApi.getGroupInfo(groupSn);
	    
	    setContentView(R.layout.pin_invite);
	    
		final TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		final TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
		
		Handler mhandle = new Handler();
        // Posting with a 500 ms delay moves the keyboard request past onCreate, after
        // setContentView, so the field exists in a shown window when input is requested.
        mhandle.postDelayed(new Runnable() {
            public void run() {
                EditText edit = (EditText) findViewById(R.id.edit_pincode);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        }, 500);

		// Confirm only starts validation; the network request waits for the second dialog's
		// positive button.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPincode();
            }
        });

		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinInviteActivity.this.finish();
            }
        });
		
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
}
