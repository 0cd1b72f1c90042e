package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import billing.iab.helper.util.base.BillingManager;
import java.util.ArrayList;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {

	// One static reference is shared by every popup in this class. Each display method overwrites
	// it, and the cancel, charge and result handlers dismiss through it. Whichever popup was
	// opened last is therefore the one those handlers close.
	static Dialog dialog;
	static ProgressDialog progressDialog;

	static String goodsTitle;
	static Context appContext;

	static int retryCount = 0;
	
	// Billing 변수
	private static com.android.billingclient.a.g billingClient;
	
	// Billing Helper 변수
	static BillingManager billingHelper;
	
	// billing 서비스 변수
	static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;
	
	static String lastPayload = "";

	public static void displayPopupBuyProtectDeviceLostItemConfirm(final Context context, final String action, final int itemBuySn, final int preset_group_sn, final int preset_member_usn) {

		ShopItem item = new ShopItem();

		// When the list is empty, item stays a default ShopItem, and its price and title are used
		// as they are.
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

				// An extension keeps the preset group and member, so both spinners are locked to
				// what setSelection chose below.
				spinner_group.setEnabled(false); // 기간연장은 그룹 선택 안됨
				spinner_member.setEnabled(false); // 기간연장은 멤버 선택 안됨

			}

			txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));

			txt_valid_day.setText(context.getString(R.string.item_shop_57));
			check_auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));

		}

		// Auto-rebuy starts checked. Its state is read only when the buy button is pressed.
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

				// A preset group serial is mapped to its spinner index. Zero or a negative value
				// falls back to the first group.
				spinner_group.setSelection(ServerApi.getGroupIndex(preset_group_sn));

			} else {
				spinner_group.setSelection(0);
			}
		}

		// Centers the full-style dialog vertically on screen.
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		dialog.show();

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Fires once the spinner lays out its initial selection, which rewrites the price text
			// set earlier with the same one-unit value.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The displayed total is the unit price times the selected period count, with
				// position 0 meaning one unit. For example, with price 10 and position 2 it shows
				// 30. The buy handler computes quantity the same way, so the shown total and the
				// checked total agree.
				txt_price.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, price * (position + 1)) + "</font></b>"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Setting the group adapter and selection earlier leads to this callback after show, which
		// fills the member spinner for the initial group.
		spinner_group.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The group serial is looked up from the spinner position. The member checks below
				// compare it with the usn of the group at that same position.
				int groupSn = ServerApi.getGroupSn(position);

				String[] memberList = new String[familyGroup.get(position).members.size()];

				int k = 0;
				// Defaults to the first member when neither the current user nor the preset member
				// appears in this group.
				int resSel = 0;// 멤버 스피너의 선택되야 할 항목
				for (int i = 0; i < familyGroup.get(position).members.size(); i++) {
					memberList[k] = familyGroup.get(position).members.get(i).Name;

					// With no preset member, the current user is preselected. Otherwise the preset
					// member is preselected.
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

				// Selection is set only when the group has members, because an empty adapter has
				// no position 0.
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

				// Must stay position + 1 to match the total shown by the spinner listener above.
				int quantity = spinner.getSelectedItemPosition() + 1;

				int _itemBuySn = itemBuySn; // 구매 항목 serial값 세팅

				int groupSn = ServerApi.getGroupSn(spinner_group.getSelectedItemPosition()); // 그룹 Serial 값 세팅

				final MemberInfo memInfo = ServerApi.getGroupMemberInfo(context, groupSn, spinner_member.getSelectedItemPosition(), true); // 디바이스 usn, version정보 받아옴

				final int memberUsn = memInfo.Usn; // 멤버 usn 값 취득

				final String _action_ = action;

				// Members whose device reports a version code below 108 get an alert and no
				// purchase is started. This check runs before the platform, balance and member
				// checks.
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

					if (UserSession.getBalance(context) < (price * quantity) && !"WEB_STORE".equals("WEB_STORE")) {

						new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_58)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Passes the full amount for the chosen quantity to the charge
								// screen, then closes the purchase popup.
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

						// The flag is sent as "Y" or "N" depending on the checkbox.
						String autoRebuy = "";

						if (check_auto_rebuy.isChecked()) {
							autoRebuy = "Y";
						} else {
							autoRebuy = "N";
						}

						final ArrayList<MemberInfo> deviceInfo = ServerApi.getDeviceLostInfo(context, groupSn + "");

						MemberInfo devInfo = null;
						if (deviceInfo != null) {

							for (int i = 0; i < deviceInfo.size(); i++) {

								// Keeps the last entry whose Usn matches the chosen member.
								// devInfo stays null when the list is null, empty or has no match,
								// and then the request keeps the caller's action.
								devInfo = deviceInfo.get(i).Usn == memberUsn ? deviceInfo.get(i) : devInfo;

							}

						}

						// An ADD for a member who already has this item is sent as EXTEND against
						// that member's existing ItemBuySn, not the itemBuySn passed in. It goes
						// through only after the user confirms it.
						if (action.equals("ADD") && devInfo != null) { // 이미 구매한 항목이 있으면 기간연장으로 처리한다

							// Identifies the purchase being extended, so the extension applies to
							// the existing record rather than creating a second one.
							int oldItem = devInfo.ItemBuySn;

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
									// Back can close the progress dialog, but the task keeps
									// running. Its result handling dismisses progressDialog only
									// if that reference is still set.
									progressDialog.setCancelable(true);

									new ProtectDeviceLostBuyTask().execute(params);
								}
							}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

						} else {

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

							// The progress dialog is assigned to the shared field before the task
							// starts, so the task can find and dismiss it.
							progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, title));
							progressDialog.setCancelable(true);

							new ProtectDeviceLostBuyTask().execute(params);
						}
					}
				}
			}
		});
	}

	// 고객오류보고를 전송하는 작업
	static class ChangePasswordTask extends AsyncTask<Void, Void, String[]> {

		Context context;

		public ChangePasswordTask(Context context) {
			this.context = context;
		}

		@Override
		protected String[] doInBackground(Void... params) {

			return runInBackground();

		}

		protected String[] runInBackground() {

			// One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. This fits in an int, so
			// the multiplication cannot overflow before it is widened to long. Subtracting it from
			// now gives the start of the last 24 hours of location log.
			long days_mil_sec = 1000 * 60 * 60 * 24; // 1일전 데이터 취득
			long date = new java.util.Date().getTime() - days_mil_sec;

			String locationHistory = ServerApi.getLocationLog(this.context, date);

			ServerApi.sendCustomerReport(this.context, UserSession.getUsn(this.context), "CUSTOMER_REPORT", "고객오류보고", locationHistory);

			// Always returns null, and showResult never reads its argument. Only the side effects
			// of the report send matter.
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

			// Closes whatever popup the shared static dialog refers to at this moment, here the
			// customer center popup opened before the task started.
			dialog.dismiss();
		}

	}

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
		final String stub = item.stub;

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

					// Looks up an existing inventory record for this item's stub. A null result
					// means nothing is owned yet.
					MessageRecord msg = ServerApi.getInventoryInfo(context, stub, 0, 0);

					// An ADD for an item already held becomes an EXTEND of that record, after the
					// user confirms.
					if (action.equals("ADD") && msg != null) { // 이미 구매한 항목이 있으면 기간연장으로 처리한다

						// The record's groupSn is sent as the itemBuySn of the purchase being
						// extended.
						int oldItem = msg.groupSn;

						final PurchaseRequest params = new PurchaseRequest();

						params.context = context;
						params.action = "EXTEND";
						params.itemCode = goodsSn;
						params.itemBuySn = oldItem;
						// Ad removal is always bought one unit at a time, without auto-rebuy.
						params.quantity = 1;
						params.autoRebuy = "N";
						params.title = title;
						// This item is not tied to a group or member, so both are sent as 0.
						params.groupSn = 0;
						params.memberUsn = 0;

						new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0184)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
								progressDialog.setCancelable(true);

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
		
		// Only the "kr" country code shows the title and description. Every other code shows just
		// the email line, centered.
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
				// The report is sent only after the user confirms this alert. Cancel leaves the
				// popup open.
				new AlertDialog.Builder(context).setTitle(context.getString(R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0167)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_106));
						progressDialog.setCancelable(true);
						
						(new ChangePasswordTask(context)).execute();
						
					}
				}).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		});
		
	}
}
