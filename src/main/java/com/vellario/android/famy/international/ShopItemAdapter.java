/*
 * Binds each MessageRecord in a list to a purchase-history row showing the purchase and validity
 * dates, the item name, an optional group or subscriber name, an auto-rebuy link and a rebuy
 * button. getView sets the visibility and text of each widget through a chain of usn checks in
 * which later steps override earlier ones, so the order of those blocks decides what a row shows.
 * Click listeners look the record up again by position when tapped. They then open a PopupDialogs
 * purchase or edit dialog, or a cancel-subscription confirmation. The subscriptionTypes field is
 * shared by all rows: it is written while binding and read by the rebuy click handler.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class ShopItemAdapter extends ArrayAdapter<MessageRecord>
{
	Context context;
	int layoutResId;

	/**
	 * The same list handed to the ArrayAdapter superclass, so rows read records straight from the
	 * backing data by position.
	 */
	ArrayList<MessageRecord> items;

	int selectedPosition = -1;
	
	/**
	 * Two-element result of ServerApi.getSubscriptionType: index 0 is compared with "ONE_PURCHASE"
	 * and index 1 with "C". It is replaced whole on each lookup and shared across rows, so the
	 * click handler sees whatever the last bound row stored.
	 */
	String subscriptionTypes[] = new String[2];
	
	public ShopItemAdapter(Context context, int layoutResourceId, ArrayList<MessageRecord> items) 
	{
		super(context, layoutResourceId, items);
		
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResourceId;
  
	}
	
	/**
	 * Reuses a recycled row when one is passed in, which is why each widget below has its
	 * visibility and text set on every call rather than only when it differs from the layout
	 * default.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the ListView attaches the returned view itself.
			view = inflater.inflate(layoutResId, null);
		}

		final TextView       rebuyButton = (TextView)view.findViewById(R.id.btn_rebuy);
		final TextView       buyDate     = (TextView)view.findViewById(R.id.txt_buy_date);
		final TextView       itemName    = (TextView)view.findViewById(R.id.txt_item_name);
		final TextView       groupName   = (TextView)view.findViewById(R.id.txt_group_name);
		final TextView       validDate   = (TextView)view.findViewById(R.id.txt_valid_date);
		final TextView       autoRebuy   = (TextView)view.findViewById(R.id.txt_auto_rebuy);
		
		// The purchase date comes from regDate and the validity date from logDate, both formatted
		// by FamyCommonUtil.setDateToDisp with the same format argument.
		buyDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).regDate, 13));
		
		validDate.setText(FamyCommonUtil.setDateToDisp(context, items.get(position).logDate, 13));
		
		// A provider of "PACKAGE" prefixes the name with a fixed string resource; equals is called
		// on provider, so a null provider throws.
		if (items.get(position).provider.equals("PACKAGE"))
		{
			itemName.setText(context.getString(R.string.famy_string_0052) + items.get(position).attachName);
		}
		else
		{
			itemName.setText(items.get(position).attachName);
		}
		
		// Looked up on every bind, before the type check, and kept final so the rebuy click
		// handler can pass it to the ticket dialogs.
		final MemberInfo memberInfo = ServerApi.getMemberInfo(context, true, 0, items.get(position).type);
		
		// Source of the name line: a positive type uses the member found above. Otherwise the
		// status text is used, then, for the two CATCHLOC subscription items, the member found by
		// the action field. Each path hides the line with GONE and clears it when nothing is
		// found.
		if (items.get(position).type > 0)
		{
			if (memberInfo != null)
			{
				groupName.setVisibility(View.VISIBLE);
				groupName.setText(memberInfo.Name);
			}
			else
			{
				groupName.setVisibility(View.GONE);
				groupName.setText("");
			}
		}
		else
		{
			if (items.get(position).status != null && !items.get(position).status.equals(""))
			{
				groupName.setVisibility(View.VISIBLE);
				groupName.setText(items.get(position).status);
			}
			else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION)
			{
				MemberInfo subscriberInfo = ServerApi.getMemberInfo(context, items.get(position).action);
				
				if (subscriberInfo != null)
				{
					groupName.setVisibility(View.VISIBLE);
					groupName.setText(subscriberInfo.Name);
				}
				else
				{
					groupName.setVisibility(View.GONE);
					groupName.setText("");
				}
			}
			else
			{
				groupName.setVisibility(View.GONE);
				groupName.setText("");
			}
		}
		
		// INVISIBLE keeps the button's space in the row, unlike GONE. This choice survives only
		// when the next block leaves the button alone. For example, a flagA record whose address
		// is "PACKAGE_ALL" stays hidden, while one with any other address is forced VISIBLE again.
		if (items.get(position).flagA)
		{
			rebuyButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			rebuyButton.setVisibility(View.VISIBLE);
		}
		
		// Package, BLE device, GPER device and GPER subscription items never get the auto-rebuy
		// link shown here and have the rebuy button hidden. Other items show both, unless the
		// address is "PACKAGE_ALL", which hides only the link.
		if (items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_BLE_DEVICE && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_DEVICE  && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
		{
			if (items.get(position).address.equals("PACKAGE_ALL"))
			{
				autoRebuy.setVisibility(View.INVISIBLE);
			}
			else
			{
				autoRebuy.setVisibility(View.VISIBLE);
				
				if (items.get(position).isDeleted)
				{
					// The label is wrapped in underline markup and chosen by isDeleted:
					// item_shop_31 for deleted records, item_shop_32 otherwise.
					autoRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_31) + "<u>"));
				}
				else
				{
					autoRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_32) + "<u>"));
				}
				
				rebuyButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			rebuyButton.setVisibility(View.INVISIBLE);
		}
		
		// Runs after the block above, so for these 30-day and subscription items the link is
		// hidden even when that block showed it.
		if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30 || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30 ||
				items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30 || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30 ||
				items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION || 
				items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION)
		{
			autoRebuy.setVisibility(View.INVISIBLE);
		}
		
		if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION && "WEB_STORE".equals("ONE_STORE"))
		{
			subscriptionTypes = ServerApi.getSubscriptionType(context, items.get(position).groupSn);
			
			if (subscriptionTypes[1].equals("C") && subscriptionTypes[0].equals("ONE_PURCHASE"))
			{
				rebuyButton.setVisibility(View.VISIBLE);
				rebuyButton.setText("구독 취소");
			}
		}
		
		// The listener repeats the usn exclusion test, so tapping the link on an excluded row does
		// nothing; other rows open the rebuy edit dialog for the record at this position.
		autoRebuy.setClickable(true);
		autoRebuy.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_BLE_DEVICE && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_DEVICE && items.get(position).usn != AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION)
				{
					PopupDialogs.displayPopupModifyItemRebuy(context, items.get(position));
				}
			}
		});
		
		// Label and clickability are reset on every bind before the item-specific overrides below,
		// so a recycled row does not keep text or state set for a different item.
		rebuyButton.setText(context.getString(R.string.item_shop_27));
		
		rebuyButton.setClickable(true);
		
		// The first literal comparison is true, so this reduces to the usn test: GPER and RETAIN
		// subscription rows always hide the rebuy button.
		if (("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) && 
			(items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION))
		{
			rebuyButton.setVisibility(View.INVISIBLE);
		}
		if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
		{
			// Fake-location-detect, remove-ad and protect-device-lost items never offer rebuy from
			// this list.
			if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30 || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30 || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM)
			{
				rebuyButton.setVisibility(View.INVISIBLE);
			}
			
			// For the two CATCHLOC subscription items, the button shows famy_string_0593 when the
			// record is deleted, which the click handler below turns into a cancel confirmation,
			// and famy_string_0532 otherwise.
			if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION)
			{
				if (items.get(position).isDeleted)
				{
					rebuyButton.setText(context.getString(R.string.famy_string_0593));
				}
				else
				{
					rebuyButton.setText(context.getString(R.string.famy_string_0532));
					rebuyButton.setClickable(false);
				}
			}
		}
		
		// Dispatches on usn at click time. Each purchase branch opens a PopupDialogs dialog with
		// the "ADD" action and zero for the remaining numeric arguments. A usn with no matching
		// branch, such as a CATCHLOC subscription whose record is not deleted, does nothing.
		rebuyButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM)
				{
					// no rebuy action for these items
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM)
				{
					PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(context, "ADD", 0, 0, 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM || items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM)
				{
					// no rebuy action for these items
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD)
				{
					PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD", 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30)
				{
					PopupDialogs.displayPopupBuyRemoveAdItem(context, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD", 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE)
				{
					PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD", 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30)
				{
					PopupDialogs.displayPopupBuyLocationSaveItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD", 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT)
				{
					PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD", 0, 0, 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30)
				{
					PopupDialogs.displayPopupBuyLocationFakeDetectItem(context, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD", 0, 0, 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30)
				{
					// Because the first literal comparison is true, GPER_TICKET_30 and
					// GPER_TICKET_365 rows both offer CATCHLOC_GPER_TICKET_SUBSCRIPTION, not their
					// own product.
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
					else
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD", 0, 0, 0, memberInfo);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365)
				{
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
					else
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD", 0, 0, 0, memberInfo);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION && "WEB_STORE".equals("ONE_STORE"))
				{
					if ("WEB_STORE".equals("ONE_STORE"))
					{
						if (subscriptionTypes[0].equals("ONE_PURCHASE"))
						{
							PopupDialogs.displayPopupSubscriptionCancle(context, items.get(position).groupSn, rebuyButton);
						}
						else
						{
							PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
						}
					}
					else if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, null);
					}
					else if ("WEB_STORE".equals("PLAY_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30)
				{
					PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365)
				{
					PopupDialogs.displayPopupBuyGeofenceItem(context, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30)
				{
					// The RETAIN items are redirected the same way: RETAIN_30 and
					// RETAIN_SUBSCRIPTION go to CATCHLOC_GPER_RETAIN_SUBSCRIPTION and RETAIN_365
					// to CATCHLOC_GPER_RETAIN_30, all through the ticket dialog rather than the
					// retain dialog.
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
					else
					{
						PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365)
				{
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30, "ADD", 0, 0, 0, memberInfo);
					}
					else
					{
						PopupDialogs.displayPopupBuyGperRetain(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION)
				{
					if ("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE"))
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
					else
					{
						PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD", 0, 0, 0, memberInfo);
					}
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30)
				{
					PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION, "ADD", 0, 0, 0, null);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30)
				{
					PopupDialogs.displayPopupBuyGperTicket(context, AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30, "ADD", 0, 0, 0, memberInfo);
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION && items.get(position).isDeleted)
				{
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0590))
					.setPositiveButton(context.getString(R.string.Common_Yes), new DialogInterface.OnClickListener() 
					{
						@Override
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	// The record is fetched again when Yes is tapped, so groupSn comes
			            	// from whatever item sits at this position at that moment.
			            	ServerApi.setSubscriptionCancel(context, items.get(position).groupSn);
			            	
			            	FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0591));
			            	
			            	PlaceInfo placeInfo = new PlaceInfo();
							placeInfo.index = 40001;
							FamyCommonUtil.sendMessageInfo(context, placeInfo);
			            }
			        })
					.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() 
				    {
						@Override
			            public void onClick(DialogInterface dialog, int which)
			            {

			            }
			        })
			        .show();
				}
				else if (items.get(position).usn == AppConfig2.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION && items.get(position).isDeleted)
				{
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.famy_string_0590))
					.setPositiveButton(context.getString(R.string.Common_Yes), new DialogInterface.OnClickListener() 
					{
						@Override
			            public void onClick(DialogInterface dialog, int which)
			            {
			            	ServerApi.setSubscriptionCancel(context, items.get(position).groupSn);
			            	
			            	FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0591));
			            	
			            	PlaceInfo placeInfo = new PlaceInfo();
							placeInfo.index = 40001;
							FamyCommonUtil.sendMessageInfo(context, placeInfo);
			            }
			        })
					.setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() 
				    {
						@Override
			            public void onClick(DialogInterface dialog, int which)
			            {

			            }
			        })
			        .show();
				}
			}
		});
		
		// The same view object is returned, whether it was recycled or freshly inflated.
		return view;
	}
}
