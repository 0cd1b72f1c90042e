package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
	// These fields hold the most recently shown dialog and preferences. Each display method
	// overwrites them, so listeners that read dialog act on whatever popup was opened last.
	static ProgressDialog progressDialog;
	static Dialog dialog;
	static SharedPreferences preferences;
	static IInAppBillingService billingService = null;
	static ServiceConnection billingServiceConnection = null;

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void displayPopupEvent(final Activity activity, final Context context, String eventName, final String actionUrl) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_event_page);
		dialog.setCanceledOnTouchOutside(false);
        
        WebView webController = (WebView) dialog.findViewById(R.id.content);
		WebSettings webSetting = webController.getSettings();
		
		// The bridge is registered before loading so the page's scripts can reach "webScript" as
		// soon as they run.
		webController.addJavascriptInterface(new WebBridge(activity, context, webController, AppConfig.apiUrl), "webScript");

		webSetting.setJavaScriptEnabled(true);
		// eventName is appended unencoded, so it must already be URL-safe.
		webController.loadUrl(AppConfig.apiUrl + "/famy_popup_event.php?event_name=" + eventName);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final TextView menuGo = (TextView) dialog.findViewById(R.id.menu_go);
		
		// Without an action URL the go button is hidden and only cancel remains.
		if (actionUrl == null || actionUrl.equals(""))
			menuGo.setVisibility(View.GONE);
		else {
			menuGo.setVisibility(View.VISIBLE);
			menuGo.setClickable(true);
			menuGo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(actionUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Starts the view intent before dismissing; a URL no installed app can open
					// throws ActivityNotFoundException here.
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
	
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public static void displayPopupHoliday(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog); 
        dialog.setContentView(R.layout.popup_holiday);
		dialog.setCanceledOnTouchOutside(false);
        
        WebView webController = (WebView) dialog.findViewById(R.id.content);
        String adminPopupLink = AppConfig.SERVER_SETTINGS.ADMIN_EVENT_POPUP_LINK;
       	String webStorePopupLink = AppConfig.SERVER_SETTINGS.WEB_PAYMENT_EVENT_POPUP_LINK;
        
        // storeName is fixed, so the web payment link always replaces the admin link.
        String storeName = "WEB_STORE";
        
        if (storeName.equals("WEB_STORE"))
        	adminPopupLink = webStorePopupLink;
        
		// Wide viewport with overview mode makes the page fit the dialog width.
		webController.getSettings().setUseWideViewPort(true);
		webController.getSettings().setLoadWithOverviewMode(true);

		webController.loadUrl(adminPopupLink);
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final TextView txtGo = (TextView) dialog.findViewById(R.id.txt_3day);
        txtGo.setClickable(true);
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
					// HOLIDAY stores 3 when the box is checked and 1 when the popup is closed
					// without it; the back key also stores 1.
					editor.putInt("HOLIDAY", 3);
				}
				else {
					editor.putInt("HOLIDAY", 1);
				}
				editor.commit();
				
				dialog.dismiss();
			}
		});
        
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 4 is the back key code. Both down and up events reach this listener, so the
				// preference may be written twice; returning false lets the dialog's own back
				// handling still run.
				if(keyCode == 4) {
					preferences = context.getSharedPreferences("mypref", 0);												
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("HOLIDAY", 1);
					editor.commit();
					
					// Uses the static field because the parameter named dialog shadows it here.
					PopupDialogs.dialog.dismiss();
				}
					
				return false;
			}
		});
	}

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
		
		// Only the text before the first "-" selects the platform; a joinId with no "-" is used
		// whole. An unmatched prefix leaves the label empty and the default image in place.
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
				
				// An existing stored JOIN_ID is kept and the device is registered under it; the
				// passed joinId is saved only when none is stored.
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
		
		select0.setText("Realtime");
		
		// Maps the stored interval to a radio button: 0, 1, 5, 10 and 30 select buttons 0 to 4.
		// Any other value falls back to the 10 button.
		if (member.LocationInterval == 0) {
			select0.setChecked(true);
			
			// For non-GPER members the alert is shown only for the two shortest intervals, 0 and
			// 1. GPER members always see the same fixed message instead.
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
		
		// GPER members cannot choose realtime. Other members with a partner (PartnerSn > 0) get
		// realtime but not the 30 option; members without one get neither.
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
				// The progress dialog is shown before the server call and dismissed in showResult
				// after it finishes.
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
				progressDialog.setCancelable(true);
				// 10 is the fallback when no button is checked, matching the default selection
				// above.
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
				
				// The server call runs in doInBackground; UI work happens only in onPostExecute on
				// the main thread.
				class SetLocationIntervalTask extends AsyncTask<Integer, Void, String[]> {
					protected void showResult(final String[] response) {
						if (!member.Type.equals("GPER")) {
							PlaceInfo place = new PlaceInfo();
							// Non-GPER changes are broadcast as a message with this index; GPER
							// members only see a toast.
							place.index = 50017;
							
							FamyCommonUtil.sendMessageInfo(context, place);
						}
						else
							Toast.makeText(context, context.getString(R.string.famy_string_0506), Toast.LENGTH_LONG).show();
						
						if (progressDialog != null)
							progressDialog.dismiss();
						
						// Closes the static dialog, which may no longer be this popup if another
						// was opened meanwhile.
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
				// An empty code only shows a notice and leaves the popup open.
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
							
							// The background step only sets a fixed success result and contacts no
							// server, so showResult always takes the success branch.
							class MemberRegisterTask extends AsyncTask<Void, Void, String[]> {
								private ApiResult2 result = new ApiResult2();
								
								protected void showResult(final String[] response) {
									// Calls the base onPostExecute, which has no effect here.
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
												// CLEAR_TOP with the APPLICATION_EXIT extra sends
												// the user back to an existing MyFamyActivity
												// instance.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												context.startActivity(intent);
												
												FamyCommonUtil.sendProtectLocationMessage(context);
											}
										})
										.show();
										
										// Dismisses the register popup right away, while the
										// result alert stays on screen.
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
							
							// Before HONEYCOMB, execute already ran tasks in parallel; from
							// HONEYCOMB on it is serial, so the thread pool is named explicitly.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
							}
							else
								task.execute(new Void[0]);					
						}
					})
					.setNegativeButton(context.getString(R.string.Common_Cancel), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling the confirmation also closes the register popup itself.
							PopupDialogs.dialog.dismiss();
						}
					})
					.show();
				}
			}
		});
	}
	
	public static void displayPopupMemberChangeRequest(final Context context) {
		dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_member_change_request);
		dialog.setCanceledOnTouchOutside(false);
		
		final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		final TextView btnSend = (TextView) dialog.findViewById(R.id.btn_send);
		final TextView certCodeText = (TextView) dialog.findViewById(R.id.txt_cert_code);
		
		// Runs the server token request on the calling thread, so the dialog appears only after it
		// returns.
		final String certCode = ServerApi.getServerToken(context, "MEMBER_CHANGE", "").Code;
		
		// certCode must be at least 16 characters; it is shown as four dash-separated groups of
		// four, e.g. "ABCD1234EFGH5678" becomes "ABCD-1234-EFGH-5678". A shorter code throws
		// StringIndexOutOfBoundsException before the dialog is shown.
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
				// The shared text carries the ungrouped code, not the dashed form shown on screen.
				String message = context.getString(R.string.famy_string_0229) + "\n\n" + certCode;
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, message);
				intent.setType("text/plain");
				context.startActivity(Intent.createChooser(intent, context.getString(R.string.famy_string_0223)));
			}
		});
	}
}
