/*
 * Lets the user turn password login on or off and set or change the password. The on/off state
 * lives in the shared preference SETTING_PASSWORD_LOGIN. The toggle only flips an in-memory copy
 * and shows or hides the fields, and nothing is stored until Save. Save requires the confirmation
 * checkbox. It then stores "off" directly, stores "on" without changing the password, or validates
 * the fields, asks for confirmation and sends hashed old and new passwords to the server, writing
 * the preference only if the server accepts.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class PasswordActivity extends Activity {
	
	/**
	 * Static and reassigned on every onCreate; the listeners read it later to write the flag.
	 */
	static SharedPreferences preferences;
	/**
	 * NEW when the user's stored password is empty, otherwise UPDATE; it decides whether the
	 * current-password field is shown, and it is sent to the server as-is.
	 */
	String mode;
	/**
	 * Working copy of the preference; it differs from the stored value until Save commits it.
	 */
	boolean passwordEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		
		preferences = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
		passwordEnabled = preferences.getBoolean("SETTING_PASSWORD_LOGIN", false);

		final ImageView toggleView = (ImageView) findViewById(R.id.password_login);
		final EditText prevPassword = (EditText) findViewById(R.id.password_prev);
		final EditText newPassword = (EditText) findViewById(R.id.password_new);
		final EditText confirmPassword = (EditText) findViewById(R.id.password_confirm);
		if (UserSession.getMyInfo(this).Password.equals("")) {
			mode = "NEW";
		} else {
			mode = "UPDATE";
		}
		
		// Initial visibility mirrors the stored flag, using the same rule the toggle applies:
		// three fields when on in UPDATE mode, two when on in NEW mode, none when off.
		if (passwordEnabled) {
			toggleView.setImageResource(R.drawable.btn_on);
			newPassword.setVisibility(View.VISIBLE);
			confirmPassword.setVisibility(View.VISIBLE);
			if (mode.equals("UPDATE")) {
				prevPassword.setVisibility(View.VISIBLE);
			} else {
				prevPassword.setVisibility(View.GONE);
			}
		} else {
			toggleView.setImageResource(R.drawable.btn_off);
			prevPassword.setVisibility(View.GONE);
			newPassword.setVisibility(View.GONE);
			confirmPassword.setVisibility(View.GONE);
		}

		// A touch listener rather than a click listener, so the image can be darkened while
		// pressed; the filter goes on at ACTION_DOWN and comes off at ACTION_UP, where the state
		// flips.
		toggleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView)v).setColorFilter(Color.parseColor("#30000000"));
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView)v).setColorFilter(Color.parseColor("#00000000"));
					if (passwordEnabled) {
						passwordEnabled = false;
						toggleView.setImageResource(R.drawable.btn_off);
						prevPassword.setVisibility(View.GONE);
						newPassword.setVisibility(View.GONE);
						confirmPassword.setVisibility(View.GONE);
					} else {
						passwordEnabled = true;
						toggleView.setImageResource(R.drawable.btn_on);
						newPassword.setVisibility(View.VISIBLE);
						confirmPassword.setVisibility(View.VISIBLE);
						if (mode.equals("UPDATE")) {
							prevPassword.setVisibility(View.VISIBLE);
						} else {
							prevPassword.setVisibility(View.GONE);
						}
					}
	            }
	            // Returning true consumes every event, so the view's own click handling never
	            // runs; the toggle relies entirely on ACTION_UP here.
	            return true;
	        }
		 });

		// Close discards unsaved toggle and field changes, since only Save writes anything.
		LinearLayout btnClose = (LinearLayout) findViewById(R.id.btn_close);
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PasswordActivity.this.finish();
			}
		});

		TextView btnSave = (TextView) findViewById(R.id.btn_save);
		btnSave.setClickable(true);
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is saved unless this checkbox is ticked; otherwise the alert at the end
				// of this handler is shown.
				CheckBox check = (CheckBox) findViewById(R.id.check_confirm);
				if (check.isChecked()) {
					
                    // Three outcomes: switched off saves at once; switched on with an existing
                    // password and all fields blank keeps that password; anything else goes
                    // through validation and a server call.
                    if (passwordEnabled) {
                        final String prevPasswordText = prevPassword.getText().toString();
                        final String newPasswordText = newPassword.getText().toString();
                        String confirmPasswordText = confirmPassword.getText().toString();

                        // In UPDATE mode, blank fields mean "turn on, keep the current password",
                        // so after confirmation only the flag is written and no server request is
                        // made. In NEW mode the same blanks fall through and fail the new-password
                        // check.
                        if (mode.equals("UPDATE") && prevPasswordText.equals("") && newPasswordText.equals("") && confirmPasswordText.equals("")) {
                            new AlertDialog.Builder(PasswordActivity.this)
                            .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                            .setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_0))
                            .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {                    		
                                    // The flag is written here because the password itself is
                                    // unchanged; commit writes synchronously before the follow-up
                                    // alert appears.
                                    SharedPreferences.Editor edit = preferences.edit();
                                    edit.putBoolean("SETTING_PASSWORD_LOGIN", passwordEnabled);
                                    edit.commit();
                                    new AlertDialog.Builder(PasswordActivity.this)
                                    .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                                    .setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_1))
                                    .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {                    		
                                            PasswordActivity.this.finish();
                                        }
                                    })
                                    .show();
                                }
                            })
                            .setNegativeButton(PasswordActivity.this.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {	
                                }
                            })
                            .show();	                        	
                        } else {
                            // Checks run in order and only the first failure is reported. Example:
                            // an empty current field in UPDATE mode gives the current-password
                            // message even if the new fields also mismatch.
                            boolean isValid = true;
                            String message = "";
    						// Tests the stored password directly, which matches mode being UPDATE
    						// as long as the stored password has not changed since onCreate.
    						if (!UserSession.getMyInfo(PasswordActivity.this).Password.equals("") && prevPasswordText.length() == 0) {
    							message = PasswordActivity.this.getString(R.string.PasswordActivity_2);
    							isValid = false;
    						} else if (newPasswordText.length() == 0) {
                                message = PasswordActivity.this.getString(R.string.PasswordActivity_3);
                                isValid = false;
                            } else if (confirmPasswordText.length() == 0) {
                                message = PasswordActivity.this.getString(R.string.PasswordActivity_4);
                                isValid = false;
                            } else if (!newPasswordText.equals(confirmPasswordText)) {
                                message = PasswordActivity.this.getString(R.string.PasswordActivity_5);
                                isValid = false;
                            }
    						if (!isValid) {
                                new AlertDialog.Builder(PasswordActivity.this)
                                .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                                .setMessage(message)
                                .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {                    		
                                    }
                                })
                                .show();	    							
    						} else {
                                // Valid input still needs a second confirmation before anything is
                                // sent.
                                new AlertDialog.Builder(PasswordActivity.this)
                                .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                                .setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_6))
                                .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    // Both entries are hashed before sending; in NEW mode the
                                    // hidden current-password field is hashed too and sent along
                                    // with mode, which tells the server which case applies.
                                    public void onClick(DialogInterface dialog, int which) {        
                                    	// 비밀번호 설정하자
                                    	String passwordPrev = FamyCommonUtil.getPasswordHash(prevPasswordText);
                                    	String password = FamyCommonUtil.getPasswordHash(newPasswordText);
                                    	// The request runs inside this dialog click handler on the
                                    	// main thread, and the result is checked as soon as it
                                    	// returns.
                                    	ServerResponse result = ServerApi.changeMemberPassword(PasswordActivity.this, UserSession.getUsn(PasswordActivity.this), mode, passwordPrev, password);
                                    	// The flag is stored only on server success, so a rejected
                                    	// change leaves the stored login setting as it was and
                                    	// keeps the screen open with the server's message.
                                    	if (result.IsOk) {
                                    	    SharedPreferences.Editor edit = preferences.edit();
                                            edit.putBoolean("SETTING_PASSWORD_LOGIN", passwordEnabled);
                                            edit.commit();
                                            new AlertDialog.Builder(PasswordActivity.this)
                                            .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                                            .setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_7))
                                            .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {                    		
                                                    PasswordActivity.this.finish();
                                                }
                                            })
                                            .show();
                                    	} else {
                                            new AlertDialog.Builder(PasswordActivity.this)
                                            .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                                            .setMessage(result.Message)
                                            .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {                    		
                                                }
                                            })
                                            .show();                                    		
                                    	}
                                    }
                                })
                                .setNegativeButton(PasswordActivity.this.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {	
                                    }
                                })
                                .show();
    						}
                        }
                    } else {
                        // Turning off needs no validation and no server call: the flag is written
                        // as false, even if it was already off, and the screen closes after the
                        // alert.
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putBoolean("SETTING_PASSWORD_LOGIN", passwordEnabled);
                        edit.commit();
                        new AlertDialog.Builder(PasswordActivity.this)
                        .setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
                        .setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_8))
                        .setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {                    		
                                PasswordActivity.this.finish();
                            }
                        })
                        .show();
                    }
				} else {
					new AlertDialog.Builder(PasswordActivity.this)
					.setTitle(PasswordActivity.this.getString(R.string.Common_Alert))
					.setMessage(PasswordActivity.this.getString(R.string.PasswordActivity_9))
					.setPositiveButton(PasswordActivity.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {                    		
						}
					})
					.show();
				}
			}
		});
		
		// The result is set once in onCreate, so every way out, including the close button,
		// reports RESULT_OK with ACTION NONE; no path in this screen reports what changed.
		Intent intent = new Intent();
		intent.putExtra("ACTION", "NONE");
		
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
