package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import billing.BillingManager;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

/**
 * Holds shared static state for the shop popups. Only one purchase popup and one progress dialog
 * are tracked at a time. Opening another popup replaces these references.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"}) public final class PopupDialogs {

    static Context appContext;
    private static com.android.billingclient.a.g billingClient;
    
	static BillingManager billingHelper;
	
	// for Google Billing
	static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;
	
	static String lastPayload = "";
	static String billingSku;

    // Any handler that calls PopupDialogs.dialog.dismiss() closes whichever popup was opened most
    // recently. That is not necessarily the one whose button was pressed.
    static Dialog dialog;
    // Reassigned on each purchase start. The buy task started alongside it is expected to close
    // it.
    static ProgressDialog progressDialog;

    // Shows the purchase or extend popup for the location-fake-detect item, bought for another
    // family member. preselectedGroupSn > 0 picks the starting group. preselectedUsn == 0 starts
    // on the current user's entry, otherwise on that member.
    public static void displayPopupBuyLocationFakeDetectItem(final Context context, int goodsType, String method, int num, int preselectedGroupSn, int preselectedUsn) {
        // If the server returns no goods, this default item is used for title, price and kind, so
        // the popup still opens.
        ShopItem aItem = new ShopItem();

        ArrayList<ShopItem> aItems = ServerApi.getGoodsList(context, goodsType, "SHOP");
        if(aItems.size() > 0) {
            aItem = aItems.get(0);
        }

        // This only warns. The popup still opens, and the balance is checked again when Buy is
        // pressed.
        if(UserSession.getBalance(context) < aItem.price) {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if (method.equals("ADD")) {
        }

        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_buy_location_fake_detect);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
        TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
        TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);

        CheckBox auto_rebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

        txt_heart.setText((Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>")));

        txt_title.setText(aItem.title);

        final Spinner spinner_group = (Spinner) dialog.findViewById(R.id.spinner_group);
        final Spinner spinner_member = (Spinner) dialog.findViewById(R.id.spinner_member);

        // Any method other than "ADD" is treated as extending an existing item. In that case the
        // group and member spinners are locked.
        if (aItem != null) {
            if(method.equals("ADD")) {
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(aItem.description);
            } else {
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(aItem.description + " - " + context.getString(R.string.item_shop_73));

                spinner_group.setEnabled(false);
                spinner_member.setEnabled(false);                
            }

            txt_price.setText((Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, aItem.price) + "</font></b>")));

            auto_rebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));            
        }

        // Auto-rebuy starts checked every time the popup opens. Its state is turned into "Y" or
        // "N" only when Buy is pressed.
        auto_rebuy.setChecked(true);

        final ArrayList groups = ServerApi.getFamilyGroup(context);

        String[] group_names = null;
        // With no groups, the group spinner gets no adapter, so no member list is ever built. Buy
        // then resolves position -1 through ServerApi.
        if(groups.size() > 0) {
            group_names = new String[groups.size()];

            for (int i=0; i<groups.size(); i++) {
                group_names[i] = ((GroupInfo) groups.get(i)).name;
            }

            ArrayAdapter<String> itemsAdapter =
                    new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, group_names);

            itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner_group.setAdapter(itemsAdapter);
            
            // The preselected group is mapped to a spinner index by ServerApi.getGroupIndex. That
            // assumes the spinner order matches the order of getFamilyGroup.
            if (preselectedGroupSn > 0) {
            	spinner_group.setSelection(ServerApi.getGroupIndex(preselectedGroupSn));
            } else {
            	spinner_group.setSelection(0);
            }
        }

        // The dialog is shown before the group listener is attached. Spinner reports its current
        // selection after layout, so the member list is still filled for the initial group.
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();

        final int itemCost = aItem.price;
        final String itemTitle = aItem.title;
        final String itemKind = aItem.kind;

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Member names follow the group's member order, so a member-spinner position can
                // be turned back into a member by getGroupMemberInfo with the same groupSn.
                final int groupSn = ServerApi.getGroupSn(i);

                String[] member_names = new String[((GroupInfo) groups.get(i)).members.size()];

                // kk counts the names added. k2 is the position to preselect and stays 0 (first
                // member) when no member matches.
                int kk = 0;
                int k2 = 0;

                for (int j=0; j<((GroupInfo) groups.get(i)).members.size(); j++) {

                    member_names[kk] = ((GroupInfo) groups.get(i)).members.get(j).Name;

                    // With no preselected member, the current user is preselected. Otherwise the
                    // given member is.
                    if (preselectedUsn == 0) {
                    	if (((GroupInfo) groups.get(i)).usn == groupSn) {
                    		if (((GroupInfo) groups.get(i)).members.get(j).Usn == UserSession.getUsn(context)) {
                    			k2 = kk;
                    		}
                    	}
                    } else {
                    	if (((GroupInfo) groups.get(i)).usn == groupSn) {
                    		if (((GroupInfo) groups.get(i)).members.get(j).Usn == preselectedUsn) {
                    			k2 = kk;
                    		}
                    	}
                    }

                    kk++;
                }

                ArrayAdapter<String> itemsAdapter2 =
                        new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, member_names);

                itemsAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner_member.setAdapter(itemsAdapter2);

                // A group with no members gets an empty adapter, and setSelection is skipped.
                if (kk > 0) {
                	spinner_member.setSelection(k2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
                
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        menu_buy.setClickable(true);
        
        menu_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity is fixed at one, so the required balance equals the item price. For
                // example, price 30 needs a balance of at least 30.
                int goodsNum = 1;
                int sIndex = spinner_group.getSelectedItemPosition();
                int groupSn = ServerApi.getGroupSn(sIndex);

                String mMemberType = "NORMAL";

                // The member is resolved from the selected group serial and member position, not
                // from the names shown.
                MemberInfo memberInfo = ServerApi.getGroupMemberInfo(context, groupSn, spinner_member.getSelectedItemPosition(), true);
            	int usn = memberInfo.Usn;
                
                // The checks run in this order: buying for oneself, a non-"NORMAL" member, an iOS
                // member, balance, then an invalid usn. Only the first failing check shows an
                // alert.
                if(UserSession.getUsn(context) == memberInfo.Usn) {
                	new AlertDialog.Builder(context)
    				.setTitle(context.getString(R.string.Common_Alert))
    				.setMessage(context.getString(R.string.famy_string_0342))
                	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).show();
                } else {
                    if(!memberInfo.Type.equals(mMemberType)) {
                    	new AlertDialog.Builder(context)
        				.setTitle(context.getString(R.string.Common_Alert))
        				.setMessage(context.getString(R.string.famy_string_0343))
                    	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        					}
        				}).show();
                    } else {
                        if(memberInfo.Platform.equals("IOS")) {
                        	new AlertDialog.Builder(context)
            				.setTitle(context.getString(R.string.Common_Alert))
            				.setMessage(context.getString(R.string.famy_string_0360))
                        	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            					}
            				}).show();
                        } else {
                        	if(UserSession.getBalance(context) < (itemCost * goodsNum)) {
                        		new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.Common_Alert))
                                .setMessage(context.getString(R.string.item_shop_58))
                                .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The charge screen is given the full item cost, not the
                                        // missing difference. The purchase popup is closed so that
                                        // the user returns after charging.
                                        setHeartCharge(context, (itemCost * goodsNum));

                                        PopupDialogs.dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        	} else {
                                // A usn of 0 or less means the member could not be resolved, so no
                                // request is sent.
                                if(usn <= 0) {
                                	new AlertDialog.Builder(context)
                    				.setTitle(context.getString(R.string.Common_Alert))
                    				.setMessage(context.getString(R.string.item_shop_101))
                                	.setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                    					@Override
                    					public void onClick(DialogInterface dialog, int which) {
                    					}
                    				}).show();
                                } else {
                    				String do_auto_rebuy = "N";

                    				if(auto_rebuy.isChecked()) {
                                	    do_auto_rebuy = "Y";
                    				}
                    				
                    				// An existing inventory entry for this item kind, group and
                    				// member decides whether the purchase becomes an extension.
                    				MessageRecord iInfo = ServerApi.getInventoryInfo(context, itemKind, groupSn, usn);
                                    
                    				// For "ADD" with an existing entry, the request is sent as
                    				// "EXTEND" using iInfo.groupSn as the inventory serial. The
                    				// user must confirm first.
                    				if(method.equals("ADD") && iInfo != null) {
                    					int rInvenSn = iInfo.groupSn;

                                        final PurchaseRequest request = new PurchaseRequest();

                                        request.context = context;
                                        request.method = "EXTEND";
                                        request.goodsType = goodsType;
                                        request.invenSn = rInvenSn;
                                        request.quantity = goodsNum;
                                        request.autoRebuy = do_auto_rebuy;
                                        request.title = itemTitle;
                                        request.groupSn = groupSn;
                                        request.usn = usn;

                                        new AlertDialog.Builder(context)
                                        .setTitle(context.getString(R.string.Common_Alert))
                                        .setMessage(context.getString(R.string.item_shop_118))
                                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The progress dialog is cancelable. Cancelling it
                                                // only hides it and does not stop the task.
                                                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemTitle));

                                                progressDialog.setCancelable(true);

                                        		LocationFakeDetectBuyTask task = new LocationFakeDetectBuyTask();
                                                task.execute(request);                                                    
                                            }
                                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        }).show();
                                        
                    				} else {
                                        // Without an existing entry, or for a method other than
                                        // "ADD", the caller's method and num are sent unchanged,
                                        // and no confirmation is asked.
                                        final PurchaseRequest request = new PurchaseRequest();

                                        request.context = context;
                                        request.method = method;
                                        request.goodsType = goodsType;
                                        request.invenSn = num;
                                        request.quantity = goodsNum;
                                        request.autoRebuy = do_auto_rebuy;
                                        request.title = itemTitle;
                                        request.groupSn = groupSn;
                                        request.usn = usn;

                                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.item_shop_67, itemTitle));
                                        
                                        progressDialog.setCancelable(true);

                                        LocationFakeDetectBuyTask task = new LocationFakeDetectBuyTask();
                                        task.execute(request);                                                    
                                    }
                            	}
                        	}
                        }
                    }
                } // end of if UserSession.getUsn
            }
        });
    }
    
    // Shows the purchase or extend popup for the location-save item. This item belongs to the
    // account, not to a member, so there is no group or member selection.
    public static void displayPopupBuyLocationSaveItem(final Context context, int goodsType, String method, int num) {
        // If the server returns no goods, the default ShopItem is used, as in the fake-detect
        // popup.
        ShopItem aItem = new ShopItem();

        ArrayList<ShopItem> aItems = ServerApi.getGoodsList(context, goodsType, "SHOP");
        if(aItems.size() > 0) {
            aItem = aItems.get(0);
        }

        if(UserSession.getBalance(context) < aItem.price && ! "WEB_STORE".equals("WEB_STORE") && "WEB_STORE".equals("ONE_STORE")) {
            FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
        }

        if (method.equals("ADD")) {
        }

        dialog = new Dialog(context, R.style.FullDialog);
        dialog.setContentView(R.layout.popup_buy_location_save_item);
        dialog.setCanceledOnTouchOutside(false);

        TextView menu_buy = (TextView) dialog.findViewById(R.id.menu_buy);
        TextView menu_cancel = (TextView) dialog.findViewById(R.id.menu_cancel);
        TextView txt_title = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_desc = (TextView) dialog.findViewById(R.id.txt_desc);
        TextView txt_heart = (TextView) dialog.findViewById(R.id.txt_heart);
        TextView txt_price = (TextView) dialog.findViewById(R.id.txt_price);
        TextView txt_valid_day = (TextView) dialog.findViewById(R.id.txt_valid_day);

        txt_title.setText(aItem.title);

        txt_heart.setText((Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>")));

        
        if (aItem != null) {
            if(method.equals("ADD")) {
                menu_buy.setText(context.getString(R.string.item_shop_52));
                txt_desc.setText(aItem.description);
            } else {
                menu_buy.setText(context.getString(R.string.item_shop_73));
                txt_desc.setText(aItem.description + " - " + context.getString(R.string.item_shop_73));
            }

            txt_price.setText((Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, aItem.price) + "</font></b>")));
            // The validity period shown comes from aItem.period. The fake-detect popup does not
            // show one.
            txt_valid_day.setText((Html.fromHtml(context.getString(R.string.item_shop_57) + " <b><font color='blue'>" + context.getString(R.string.item_shop_65, aItem.period) + "</font></b>")));
        }

        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        dialog.show();

        final int itemCost = aItem.price;
        final String itemTitle = aItem.title;
        final String itemKind = aItem.kind;
                
        menu_cancel.setClickable(true);
        menu_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        menu_buy.setClickable(true);
        
        menu_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int goodsNum = 1;
                // groupSn and usn stay 0 in every request from this popup, which marks the
                // purchase as not tied to a member.
                int groupSn = 0;

                int usn = 0;

                if(UserSession.getBalance(context) < (itemCost * goodsNum) && ! "WEB_STORE".equals("WEB_STORE")) {
                	new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.Common_Alert))
                    .setMessage(context.getString(R.string.item_shop_58))
                    .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setHeartCharge(context, (itemCost * goodsNum));

                            PopupDialogs.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
            	} else {
    				// This popup has no auto-rebuy checkbox, so every request is sent with "N".
    				String do_auto_rebuy = "N";
    				
    				// The inventory lookup uses group 0 and member 0, matching the account-level
    				// request sent below.
    				MessageRecord iInfo = ServerApi.getInventoryInfo(context, itemKind, 0, 0);
                    
    				// For "ADD" with an existing entry, the request becomes "EXTEND" on
    				// iInfo.groupSn after confirmation, mirroring the fake-detect flow.
    				if(method.equals("ADD") && iInfo != null) {
    					int rInvenSn = iInfo.groupSn;

                        final PurchaseRequest request = new PurchaseRequest();

                        request.context = context;
                        request.method = "EXTEND";
                        request.goodsType = goodsType;
                        request.invenSn = rInvenSn;
                        request.quantity = goodsNum;
                        request.autoRebuy = do_auto_rebuy;
                        request.title = itemTitle;
                        request.groupSn = groupSn;
                        request.usn = usn;

                        new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.Common_Alert))
                        .setMessage(context.getString(R.string.famy_string_0184))
                        .setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));

                                progressDialog.setCancelable(true);

                        		LocationSaveBuyTask task = new LocationSaveBuyTask();
                                task.execute(request);                                                    
                            }
                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                        
    				} else {
                        // Without an existing entry, the caller's method and num are sent
                        // unchanged, and the task starts at once.
                        final PurchaseRequest request = new PurchaseRequest();

                        request.context = context;
                        request.method = method;
                        request.goodsType = goodsType;
                        request.invenSn = num;
                        request.quantity = goodsNum;
                        request.autoRebuy = do_auto_rebuy;
                        request.title = itemTitle;
                        request.groupSn = groupSn;
                        request.usn = usn;
                        
                        progressDialog = ProgressDialog.show(context, context.getString(R.string.Common_Alert), context.getString(R.string.famy_string_0004));
                        
                        progressDialog.setCancelable(true);

                		LocationSaveBuyTask task = new LocationSaveBuyTask();
                        task.execute(request);                                                    
                    }
            	}
            }
        });
    }
    

}
