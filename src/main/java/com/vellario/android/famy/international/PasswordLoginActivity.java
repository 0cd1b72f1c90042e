/*
 * Gates entry to the app behind the locally stored password hash. The typed password is hashed,
 * upper-cased and compared to the password in UserSession's own info. A match forwards the
 * launching intent to MyFamyActivity; a miss shows an alert. Leaving by the exit button or the
 * back key asks for confirmation and, on yes, sends the protect-location message before finishing.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class PasswordLoginActivity extends Activity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // Only the key-down half of BACK is handled, so one press opens one dialog; returning true
        // stops the default back behaviour from finishing the activity before the user answers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new AlertDialog.Builder(PasswordLoginActivity.this)
            .setTitle(getString(R.string.PasswordLoginActivity_2))
            .setMessage(getString(R.string.PasswordLoginActivity_3))
            .setPositiveButton(getString(R.string.PasswordLoginActivity_4), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FamyCommonUtil.sendProtectLocationMessage(PasswordLoginActivity.this);
                    PasswordLoginActivity.this.finish();
                }
            })
            .setNegativeButton(getString(R.string.PasswordLoginActivity_5), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.password_login);		

		TextView btnLogin = (TextView) findViewById(R.id.btn_login);
		btnLogin.setClickable(true);
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText edit_password = (EditText) PasswordLoginActivity.this.findViewById(R.id.passowrd);
				String password = edit_password.getText().toString();
				if (password != null) {
					// The equals check on the next line is case-sensitive, so the stored Password
					// must hold the hash in upper case for a match.
					password = FamyCommonUtil.getPasswordHash(password).toUpperCase();
				}
				if (password != null && UserSession.getMyInfo(PasswordLoginActivity.this).Password.equals(password)) {
					// Reusing getIntent keeps whatever extras launched this screen; only the
					// target class, CLEAR_TOP and IS_START change, and CLEAR_TOP closes activities
					// above an existing MyFamyActivity in the task.
					Intent intent = PasswordLoginActivity.this.getIntent();
					intent.setClass(PasswordLoginActivity.this, MyFamyActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.putExtra("IS_START", true);
					startActivity(intent);

					PasswordLoginActivity.this.overridePendingTransition(R.anim.leftin, R.anim.leftout);
					PasswordLoginActivity.this.finish();
				} else {
					new AlertDialog.Builder(PasswordLoginActivity.this)
					.setTitle(PasswordLoginActivity.this.getString(R.string.Common_Alert))
					.setMessage(PasswordLoginActivity.this.getString(R.string.PasswordLoginActivity_0))
					.setPositiveButton(PasswordLoginActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();	
				}
			}
		});
				
		// Exit goes through the same confirm-and-notify path as the back key, with different
		// dialog texts.
		TextView btnExit = (TextView) findViewById(R.id.btn_exit);
		btnExit.setClickable(true);
		btnExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(PasswordLoginActivity.this)
                .setTitle(getString(R.string.Common_Alert))
				.setMessage(getString(R.string.PasswordLoginActivity_1))
				.setPositiveButton(getString(R.string.PasswordLoginActivity_2), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 위치 노출 금지 메시지 처리
					    FamyCommonUtil.sendProtectLocationMessage(PasswordLoginActivity.this);
						PasswordLoginActivity.this.finish();
				}})
				.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.show();
			}
		});
		
		EditText password = (EditText) findViewById(R.id.passowrd);
		password.setFocusable(true);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(password, 0);
        // DONE on the keyboard runs the same check as the login button through performClick;
        // returning true consumes every editor action, not only DONE.
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	@Override
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		btnLogin.performClick();
	        	}
	        	return true;
        	}
    	}); 

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
