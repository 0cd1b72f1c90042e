package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.pdu.Action;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
	
	static ProgressDialog progressDialog;
	static Dialog dialog;
	static SharedPreferences preferences;
	static b.a.a.a.a.a_2 billingHelper;
	static String purchaseItemId;
	static Context appContext;
	private static com.android.billingclient.a.g billingComponent;
	static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;
	static String lastPayload = "";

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
				final EditText nameView = (EditText)dialog.findViewById(R.id.family_name);
				if(nameView.length() > 0){
					new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.Common_Alert))
						.setMessage(context.getString(R.string.ListAdapter_31))
						.setPositiveButton(context.getString(R.string.Common_OK), 
								new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
								ServerResponse result = ServerApi.setFamilyName(context, groupSn, UserSession.getUsn(context), UserSession.getName(context), nameView.getText().toString(), familyName);
								FamyCommonUtil.setToastMessage(context, result.Message);		
								if(result.IsOk){
									PlaceInfo xinfo = new PlaceInfo();
									xinfo.messageType = 12001;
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
		if(item.type>0){
			MemberInfo member = ServerApi.getMemberInfo(context, true, item.tusn, item.type);
			if(member!=null) rebuy_name = " (" + member.Name + ")";
		}else if(item.tusn>0){
			GroupInfo group = ServerApi.getGroupInfo(item.tusn);
			if(group!=null) rebuy_name = " (" + group.name + ")";
		}
		
		txtTitle.setText(selected_item.title + rebuy_name + " - " + context.getString(R.string.item_shop_85));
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
				request.itemNumber = item.groupSn;
				request.autoRebuy = is_del;
				progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_88));
				progressDialog.setCancelable(true);
				new ModifyItemRebuyTask().execute(new PurchaseRequest[]{request});
			}
		});
	}
	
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
    	spinnerTimeStart.setSelection(Integer.parseInt(item.textA));
    	
    	// set spinnerTimeEnd
    	String[] hours_end = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24"};
    	ArrayAdapter<String> adapterHourEnd = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, hours_end);
    	adapterHourEnd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerTimeEnd.setAdapter(adapterHourEnd);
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
		
		final MessageRecord record = item;
		
		// toggles the location notification and the spinners with it
		settingNotifyLocation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
			passwordText.setText(Crypto.decrypt("YOUR_ENCRYPTION_KEY", memberInfo.Password));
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
									Crypto.encrypt("YOUR_ENCRYPTION_KEY", new_password));
							return null;
						}
						
						@Override
						protected void onPostExecute(String[] result){
							super.onPostExecute(result);
							
							if(dialog!=null)dialog.dismiss();
							
							if(this.result.IsOk){
								PlaceInfo xinfo = new PlaceInfo();
								xinfo.messageType = 50015;
								FamyCommonUtil.sendMessageInfo(context, xinfo);
								FamyCommonUtil.setToastMessage(context, context.getString(R.string.PasswordActivity_7));
								PopupDialogs.dialog.dismiss();
							}else{
								FamyCommonUtil.setToastMessage(context, this.result.Message);
								
							}
						}
					}
					
					ChangePasswordTask task = new ChangePasswordTask();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						task.execute();
				}
				
			}
		});
	}
	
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
				
				MemberInfo account = members.get(adapter.selectedPosition);
				
				ServerApi.setPersonalInfo(context, 
						account.Usn, 
						phone, 
						joinId, 
						email);
				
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
					protected void a(com.skplanet.dodo.pdu.b_2 response) {
						Toast.makeText(context, response.result.message, Toast.LENGTH_LONG).show();					
						if(response.result.code.equals("0000")){
							ServerApi.setSubscriptionStatus(context, status);
							textView.setVisibility(View.INVISIBLE);
						}
						dialog.dismiss();					
					}
				}, ProcessType.BACKGROUND_ONLY, "YOUR_APP_ID", Action.cancel_subscription.action(), "0910099664");					
			}
		});
		
		dialog.show();
	}

	public static void displaySendSMS(Context context, String phoneNumber){
		try {
			final Dialog dialog = new Dialog(context, R.style.FullDialog);
			dialog.setContentView(R.layout.popup_send_sms);
			dialog.setCanceledOnTouchOutside(false);

			TextView message = (TextView)dialog.findViewById(R.id.message);
			TextView menuCancel = (TextView)dialog.findViewById(R.id.menu_cancel);

			StringBuilder contents = new StringBuilder();
			contents.append(phoneNumber.substring(0, 3));
			contents.append("-");
			contents.append(phoneNumber.substring(3, 7));
			contents.append("-");
			contents.append(phoneNumber.substring(7, 11));

			String momo = context.getString(R.string.famy_string_0570, contents.toString());
			SpannableStringBuilder str = new SpannableStringBuilder(momo);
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

}
