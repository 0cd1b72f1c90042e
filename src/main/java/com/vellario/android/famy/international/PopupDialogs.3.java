package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import billing.inapp.util.helper.core.BillingManager;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs 
{
	static Dialog dialog; 
	static ProgressDialog progressDialog;

	static private com.android.billingclient.a.g billingClient;

	static SharedPreferences preferences;
	static Context appContext;
	static BillingManager billingHelper;
	static String goodsTitle;

	static IInAppBillingService billingService = null;
    static ServiceConnection serviceConnection = null;

    static String lastPayload = "";

	// BLE serial number of the member currently selected in the member spinner
	static int retryCount = 0;

	public static void displayPopupBuyGperRetain(final Context context, final int ticketId, final String purchaseType, final int bleSn, final int groupSn, final int usn) {
		ShopItem selectedItem = new ShopItem();

		String order = "SHOP";
		final ArrayList<ShopItem> selectedItems = ServerApi.getGoodsList(context, ticketId, order);
        // The connection only stores or clears the billing binder. The buy handler unbinds it
        // before any store purchase proceeds.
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

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Binding with an implicit intent requires an explicit package, so the intent is pinned to
		// the Play Store package.
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);

		preferences = context.getSharedPreferences("mypref", 0);

		// With an empty goods list, selectedItem keeps the default ShopItem built above, so its
		// title, price and description are unset defaults.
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
		// When the store constant is WEB_STORE or ONE_STORE, the auto-rebuy option, balance and
		// price are hidden, because payment happens in WebPaymentActivity.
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
				// For anything other than ADD, the group and member are fixed to the preselected
				// values and cannot be changed.
				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}

			textPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56)+" <b><font color='blue'>" + context.getString(R.string.item_shop_64, selectedItem.price) + "</font></b>"));
			checkAutoRebuy.setText(Html.fromHtml("<u>"+context.getString(R.string.item_shop_54)+"<u>"));
		}
		// Auto-rebuy defaults to on, so a subscription check runs for retain tickets unless the
		// user unticks it.
		checkAutoRebuy.setChecked(true);

		final ArrayList<GroupInfo> ownerList = new ArrayList<GroupInfo>();
		ArrayList<GroupInfo> groupList = ServerApi.cloneFamilyGroup(context);

		// Keeps only groups with at least one GPER member, in their original order. index counts
		// the kept groups and equals ownerList.size().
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

			// No group has a GPER member, so there is nothing to buy for. The method alerts and
			// returns before the dialog is shown or any spinner listener is attached.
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

				ArrayList<GroupMemberInfo> ownerMemberInfo = new ArrayList<GroupMemberInfo>();

				for(int i=0 ; i<ownerList.get(indexGroup).members.size() ; i++){
					if (ownerList.get(indexGroup).members.get(i).Type.equals("GPER")) {
						ownerMemberInfo.add(ownerList.get(indexGroup).members.get(i));
                    }
                }

                // Preselects the group whose usn equals groupSn. If none matches, the first group
                // stays selected.
                if (groupSn == ownerList.get(indexGroup).usn) {
                    groupPosition = indexGroup;
                }

				// Replaces the group's member list with only its GPER members, so member spinner
				// positions map directly to this filtered list when the spinner is rebuilt and
				// when the purchase request is built.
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

        // The listener is attached after dialog.show(), and Spinner reports its initial selection,
        // so the member spinner and retryCount are filled for the preselected group.
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	
				// Every entry in ownerList has the same usn as itself, so the group checks below
				// always match and the member is chosen by usn alone.
				final int simpleSpinnerItemGroupUSN = ownerList.get(position).usn;
				String[] memberNames = new String[ownerList.get(position).members.size()];
				int memberPosition = 0;
				
				for (int indexMember = 0; indexMember < ownerList.get(position).members.size(); indexMember++) {
					memberNames[indexMember] = ownerList.get(position).members.get(indexMember).Name;
					// With usn 0 the signed-in user is preselected; otherwise the member whose Usn
					// equals the usn argument is. If nobody matches, the first member (position 0)
					// stays selected.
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

                // Stores the BleSn of the member chosen here, so the subscription check in the buy
                // handler uses the latest spinner selection rather than the bleSn argument.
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


				// isCancel is set when the selected member's name matches a member whose
				// provisioning is cancelled or whose cancel request exceeded its count or
				// duration. Such a member blocks the purchase.
				Boolean isCancel = false;
				String simpleSpinnerItem = spinnerMember.getSelectedItem().toString();
				String simpleSpinnerItemGroup = spinnerGroup.getSelectedItem().toString();
				int foundBleSn = 0;

				// Group data is fetched again here rather than reusing ownerList, so provisioning
				// status reflects the server state at click time.
				ArrayList<GroupInfo> memberList = ServerApi.getFamilyGroup(context);

				for (int i = 0; i < memberList.size(); i++) {
					if (memberList.get(i).name.equals(simpleSpinnerItemGroup)) {
						for (int j = 0; j < memberList.get(i).members.size(); j++) {



							if ((""+simpleSpinnerItem).equals(memberList.get(i).members.get(j).Name +" ("+memberList.get(i).members.get(j).BleSn+")")) {
								if (memberList.get(i).members.get(j).Type.equals("GPER")) {
									foundBleSn = memberList.get(i).members.get(j).BleSn;
								}
							}
							if ((""+simpleSpinnerItem).equals(memberList.get(i).members.get(j).Name)) {
								if (memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL") || memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT") || memberList.get(i).members.get(j).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION")) {
									isCancel = true;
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

					final int requestBleSn = bleSn;
					// groupSn and usn shadow the method parameters. They come from the current
					// spinner positions in the filtered ownerList, not from the caller.
					final int groupSn = ownerList.get(spinnerGroup.getSelectedItemPosition()).usn;
					final int usn = ownerList.get(spinnerGroup.getSelectedItemPosition()).members.get(spinnerMember.getSelectedItemPosition()).Usn;
					final String requestType = purchaseType;

					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
						Intent browserIntent;
						// The web store path passes the BleSn found by the lookup above, which
						// stays 0 when no entry matched.
						browserIntent = new Intent(context, WebPaymentActivity.class);
						browserIntent.putExtra("BLE_SN", foundBleSn);
						browserIntent.putExtra("GOODS_SN", ticketId);
						context.startActivity(browserIntent);
						dialog.dismiss();
					} else {

						if (serviceConnection != null) {
							try {
								context.unbindService(serviceConnection);
							}catch (Exception e)
							{

							}
						}

						// A usn of 0 or less means no valid member, so no purchase request is
						// built.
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

							// For 30- and 365-day retain tickets with auto-rebuy on, a
							// subscription status of "C" for the selected member stops the
							// purchase. Dismissing that alert also closes the buy dialog.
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


							// Always buys quantity 1. The request captures every value now, so
							// later spinner changes do not affect it.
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


							new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.Common_Alert))  // 제목 설정
									.setMessage(context.getString(R.string.famy_string_0541))        // 메세지 설정
									.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
										// 확인 버튼 클릭시 설정
										public void onClick(DialogInterface dialog, int whichButton) {
											// The progress dialog is shown before the task starts.
											// It is cancelable, and GperTicketBuyTask runs the
											// purchase with req.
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
}
