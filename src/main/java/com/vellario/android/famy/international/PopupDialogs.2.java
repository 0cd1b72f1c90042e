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
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import billing.inapp.library.util.helper.BillingManager;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs
{
	// A single static dialog is shared by every popup here. Opening a new popup replaces the
	// reference, and the dismiss calls in older listeners act on whichever dialog is current.
	static Dialog		dialog;
	static ProgressDialog progressDialog;
	static Context		appContext;
	private static com.android.billingclient.a.g billingClient;
	static BillingManager billingHelper;

	static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;
	
	static ArrayList<String>	pendingNames =  new ArrayList<String>();
	static String				lastPayload = "";
	static String				pendingCode = "";
	static String               goodsTitle;
	static int retryCount = 0;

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

		// When AppInfo is "DEFAULT", the sensitivity and period rows are hidden. Their stored
		// values are still read and saved again on save.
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

		// The sensitivity steps range from 0 to 10 and the alert period from 0 to 20 seconds. The
		// period listener below raises 0 to 1.
		seekbar_geofence_sensitivity.setMax(10);
		seekbar_geofence_duration.setMax(20);

		nLayoutTitle.setText(context.getString(R.string.famy_string_0124) + "\n(" + proximityUuid + ")");


		int selectedGpsDistance1 = pref.getInt("SETTING_BLE_GEOFENCE_SENSITIVITY", 0);
		// The stored alert period defaults to 5 seconds and the end option defaults to index 3.
		// That index must stay within the six spinner entries.
		int selectedGpsDistance2 = pref.getInt("SETTING_BLE_GEOFENCE_DURATION", 5);
		int selectedGpsDistance3 = pref.getInt("SETTING_BLE_GEOFENCE_END_OPTION", 3);

		seekbar_geofence_sensitivity.setProgress(selectedGpsDistance1);
		seekbar_geofence_duration.setProgress(selectedGpsDistance2);
		text_geofence_sensitivity.setText("민감도 : " + selectedGpsDistance1 + "단계");
		text_geofence_duration.setText("알림주기 : " + selectedGpsDistance2 + "초");


		BleDeviceInfo bleDev = ServerApi.getBleDeviceInfo(context, minor);
		// Both geofence flags and the alert flag come from the stored entry for this device, keyed
		// by its rssi and address.
		final BeaconScanState task = ServerApi.getGeofenceInfo(context, 0, bleDev.rssi, bleDev.deviceAddress);
		checkIn.setChecked(task.isScanning);
		checkOut.setChecked(task.isGeofenceReady);
		// The alert option depends on check-out. Without check-out it is forced off and locked, so
		// a stale stored alert flag never shows as active.
		if (task.isGeofenceReady == false)
		{
			task.isConnected = false;
			checkAlertMax.setEnabled(false);
		}

		checkAlertMax.setChecked(task.isConnected);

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

		checkOut.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// This keeps the same rule while the dialog is open. Clearing check-out also
				// clears and locks the alert box, so the save step cannot store alert on with
				// check-out off.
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
				// Progress below 1 is pushed back to 1, so the shortest alert period is one
				// second. That setProgress call runs this listener again, and the second pass
				// updates the label with the clamped value.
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
		menu_save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index_spinner_choice_time = 0;

				task.major =  major;
				task.minor = minor;
				task.txPower = 0;
				task.rssi = bleDev.rssi;
				task.deviceAddress = bleDev.deviceAddress;
				task.retryCount = 0;
				task.beaconUuid = proximityUuid;
				task.beaconName = deviceName;
				task.isScanning = checkIn.isChecked();
				task.isGeofenceReady = checkOut.isChecked();
				task.isConnected = checkAlertMax.isChecked();

				// The spinner position sets when the entry ends. Positions 0 to 4 add 1, 2, 3, 5
				// or 10 hours to the current time. For example, position 3 gives now plus 5 *
				// 3,600,000 = 18,000,000 ms. Position 5 stores 0 as its end time, and any other
				// position stores option 3 without changing lastSeenTime.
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
					index_spinner_choice_time = 3;
				}


				// 함수 호출을 합니다.
				int selectedGpsDistance1 = seekbar_geofence_sensitivity.getProgress();
				int selectedGpsDistance2 = seekbar_geofence_duration.getProgress();

				// 선언을 합니다.
				SharedPreferences.Editor edit = pref.edit();

				// 저장을 합니다.
				edit.putInt("SETTING_BLE_GEOFENCE_SENSITIVITY", selectedGpsDistance1);
				edit.putInt("SETTING_BLE_GEOFENCE_DURATION", selectedGpsDistance2);
				edit.putInt("SETTING_BLE_GEOFENCE_END_OPTION", index_spinner_choice_time);
				edit.commit();


				// The old entry for this device is always removed first. A new one is added only
				// when check-in or check-out is on, so clearing both boxes leaves the device with
				// no entry at all.
				ServerApi.removeGeofenceInfo(context, task.txPower, task.rssi, task.deviceAddress) ;
				if(checkIn.isChecked() == true || checkOut.isChecked() == true)
				{
					ServerApi.addGeofenceInfo(context, task);
				}

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 50015;

				// The location service is started before the message is sent. This way the 50015
				// message has a running service to act on the new geofence settings.
				context.startService(new Intent(context, MyLocationService.class));
				AppUtils.sendMessageInfo(context, placeInfo);
				AppUtils.setToastMessage(context, context.getString(R.string.famy_string_0127));

				dialog.dismiss();
			}
		});
	}

	public static void displayPopupBuyGeofenceItem(Context context, int mainActivityGroupUsn, String memberUsn,
												   final int sourceIndex, int seletedGroupIndex, int selectedGroupInMemberIndex)
	{
		ShopItem	target = new ShopItem();
		ArrayList<ShopItem> goodsList = ServerApi.getGoodsList(context, mainActivityGroupUsn, "SHOP");

		// With an empty goods list, target stays a fresh ShopItem, so its title, price and
		// description are whatever ShopItem defaults to.
		if (goodsList.size() > 0)
		{
			target = goodsList.get(0);
		}

		// A low balance only shows a toast here and the dialog still opens. The blocking balance
		// check happens when buy is pressed.
		if (UserSession.getBalance(context) < target.price)
		{
			AppUtils.setToastMessage(context, context.getString(R.string.item_shop_58));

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

		txt_heart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));
		txt_title.setText(target.title);

		LinearLayout layout_charge_type = (LinearLayout) dialog.findViewById(R.id.layout_charge_type);
		LinearLayout layout_auto_rebuy = (LinearLayout) dialog.findViewById(R.id.layout_auto_rebuy);
		LinearLayout layout_subscription = (LinearLayout) dialog.findViewById(R.id.layout_subscription);

		layout_charge_type.setVisibility(View.GONE);

		layout_subscription.setVisibility(View.GONE);

		final Spinner lists1 = (Spinner) dialog.findViewById(R.id.spinner_group);
		Spinner lists2 = (Spinner) dialog.findViewById(R.id.spinner_member);

		if (target != null)
		{
			// "ADD" means a new purchase where group and member can be picked. Any other member
			// value locks both spinners and labels the button and description with item_shop_73.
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


		final ArrayList<GroupInfo> AllGroupList = ServerApi.cloneFamilyGroup(context);
		final ArrayList<GroupInfo> sortedGroupList = new ArrayList<GroupInfo>();
		// Only groups with at least one GPER member can be chosen. Groups without one are left out
		// of the spinner.
		if (AllGroupList.size() > 0)
		{
			String[] array = null;
			int gper_cnt = 0;
			int groupCount = 0;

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

			// If no group qualifies, the alert is shown and the method returns before the dialog
			// is shown or any listener is attached. The OK button dismisses that unshown dialog.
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

				// The passed group index is matched against group usn values, not list positions.
				// When nothing matches, the first group is selected.
				if (seletedGroupIndex == sortedGroupList.get(i).usn)
				{
					pos = i;
				}

				// Each listed group's member list is replaced by its GPER members only. Because of
				// this, member positions in the second spinner line up with this filtered list.
				sortedGroupList.get(i).members = filter;
			}



			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			lists1.setAdapter(adapter1);
			lists1.setSelection(pos);


		}

		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();

		final int amount = 1;           //  구입하고자 하는 수량
		// The quantity is fixed at 1, so the total equals the item price. For example, a price of
		// 30 gives a total of 30.
		final int total_price = target.price * amount;
		final String title = target.title;

		lists1.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onNothingSelected(AdapterView<?> arg0) { }

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				int iSelectedGroupUsn = sortedGroupList.get(arg2).usn;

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

					// A selectedGroupInMemberIndex of 0 means the current user is preselected. Any
					// other value is treated as a member usn to preselect. Without a match, the
					// first member is selected.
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


		// The memberUsn argument is passed on as the purchase's advertisingId.
		final String get_advertising_id = memberUsn;

		menu_buy.setClickable(true);


		menu_buy.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int itemUsn = sourceIndex;
				// Both spinner positions index straight into sortedGroupList and its filtered
				// members. This only holds if the adapters were built from these same lists.
				final int groupUsn = sortedGroupList.get(lists1.getSelectedItemPosition()).usn;
				final int memberUsn = sortedGroupList.get(lists1.getSelectedItemPosition()).members.get(lists2.getSelectedItemPosition()).Usn;
				final String advertisingId = get_advertising_id;

				int     sum = total_price;           //  구입금액을 유지할 임시 변수

				// The balance check is skipped for the subscription shop group. For every other
				// group, a balance below the total price stops the purchase.
				if ((mainActivityGroupUsn != AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) && UserSession.getBalance(context) < sum)
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(context);
					ad.setTitle(context.getString(R.string.Common_Alert));
					ad.setMessage(context.getString(R.string.item_shop_58));

					ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Confirming the shortage opens the charge flow for the missing total
							// and closes the buy dialog. Cancel just leaves the buy dialog open.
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

				// A member usn of 0 or less cannot receive the item, so the purchase stops with an
				// alert.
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

				// The auto rebuy choice is sent as "Y" or "N". The box starts checked.
				final String			m_strRebuy = check_auto_rebuy.isChecked()?"Y":"N";

				//---------------------------------------------------------------------------------------------------
				//	해당 아이템 구매 처리를 위한 기본 파라미터 설정
				//---------------------------------------------------------------------------------------------------
				final PurchaseRequest	param = new PurchaseRequest();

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

				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle(context.getString(R.string.Common_Alert));
				ad.setMessage(context.getString(R.string.famy_string_0430));
				ad.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The progress dialog is created before the task starts, so the task can
						// find it in the static field. It is cancelable, which closes only the
						// progress view and does not stop the task.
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

}
