package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import billing.play.store.client.util.BillingManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
	static ProgressDialog progressDialog;
	static Dialog dialog;

	static Context appContext;
	
	static int retryCount = 0;
	static String pendingCode = "";

    static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;

    static SharedPreferences preferences;
    static BillingManager billingHelper;
    private static Purchase billingClient;
    static ArrayList<String> pendingNames = new ArrayList<>();

    static String lastPayload = "";
    static String goodsTitle;
	public static void displayPopupBuyGperTicket(final Context context, final int goodsSn, final String buyType, final int catchlocMainType, final int groupSn, final int memberUsn, final MemberInfo member) {
		ShopItem item = new ShopItem();
		
		final ArrayList<ShopItem> goods = ServerApi.getGoodsList(context, goodsSn, "SHOP");

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        //결제 서비스를 부른다
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);


		if(goods.size() > 0) {
			item = goods.get(0);
		}
		
		if(UserSession.getBalance(context) < item.price) {
			if(goodsSn != AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION && goodsSn != AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                if(!"WEB_STORE".equals("WEB_STORE") && !"WEB_STORE".equals("ONE_STORE")) {
                    FamyCommonUtil.setToastMessage(context, context.getString(R.string.item_shop_58));
                }
			}
		}
		
		final int price = item.price;
		final String buyType_ = buyType;
		final String title = item.title;
		
		if(buyType_.equals("ADD")) {
		}
		
		dialog = new Dialog(context, R.style.FullDialog);
		dialog.setContentView(R.layout.popup_buy_gper_ticket);
		dialog.setCanceledOnTouchOutside(false);
		
		final LinearLayout autoRebuyLayout = (LinearLayout) dialog.findViewById(R.id.layout_auto_rebuy);

		final TextView menuBuy = (TextView) dialog.findViewById(R.id.menu_buy);
		final TextView menuCancel = (TextView) dialog.findViewById(R.id.menu_cancel);
		final TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
		final TextView txtDesc = (TextView) dialog.findViewById(R.id.txt_desc);
		final RadioGroup radioChargeType = (RadioGroup) dialog.findViewById(R.id.radio_group_charge_type);
		final RadioButton radioCard = (RadioButton) dialog.findViewById(R.id.radio_card);
		final RadioButton radioBank = (RadioButton) dialog.findViewById(R.id.radio_bank);
		final TextView txtHeart = (TextView) dialog.findViewById(R.id.txt_heart);
		final TextView txtPrice = (TextView) dialog.findViewById(R.id.txt_price);
		final CheckBox checkRebuy = (CheckBox) dialog.findViewById(R.id.check_auto_rebuy);

		txtHeart.setText(Html.fromHtml(context.getString(R.string.item_shop_81) + " <b><font color='blue'>" + context.getString(R.string.item_shop_82, UserSession.getBalance(context)) + "</font></b>"));
		txtTitle.setText(item.title);

		
		LinearLayout layoutSub = (LinearLayout) dialog.findViewById(R.id.layout_subscription);

        if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {
            autoRebuyLayout.setVisibility(View.GONE);
            txtHeart.setVisibility(View.GONE);
            txtPrice.setVisibility(View.GONE);
			if(goodsSn == AppConfig.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_30 || goodsSn == AppConfig.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_30) {
				radioChargeType.setVisibility(View.VISIBLE);
			}
            else {
				radioChargeType.setVisibility(View.GONE);
            	
			}
		}
        else {
            radioChargeType.setVisibility(View.GONE);
        }
		
		Spinner spinnerGroup = (Spinner) dialog.findViewById(R.id.spinner_group);
		Spinner spinnerMember = (Spinner) dialog.findViewById(R.id.spinner_member);

		if(item != null) {
			if(buyType.equals("ADD")) {
				menuBuy.setText(context.getString(R.string.item_shop_52));
				txtDesc.setText(item.description);
			}
			else {
				menuBuy.setText(context.getString(R.string.item_shop_73));
				txtDesc.setText(item.description + " - " + context.getString(R.string.item_shop_73));

				spinnerGroup.setEnabled(false);
				spinnerMember.setEnabled(false);
			}
			txtPrice.setText(Html.fromHtml(context.getString(R.string.item_shop_56) + " <b><font color='blue'>" + context.getString(R.string.item_shop_64, item.price) + "</font></b>"));
			checkRebuy.setText(Html.fromHtml("<u>" + context.getString(R.string.item_shop_54) + "<u>"));
		}
			
		
		checkRebuy.setChecked(true);

		final ArrayList<GroupInfo> groups = ServerApi.cloneFamilyGroup(context);
		final ArrayList<GroupInfo> groupInfos = new ArrayList<>();
		

		int position = -1;
		if(groups.size() > 0) {
			int ticketCount = 0;
			

			for(int i = 0 ; i < groups.size() ; i ++) {
				int gperCount = 0;
				
				for(int k = 0 ; k < groups.get(i).members.size() ; k ++) {
					if(groups.get(i).members.get(k).Type.equals("GPER")) {
						gperCount ++;
					}
				}
				
				if(gperCount > 0) {
					groupInfos.add(groups.get(i));
					ticketCount ++;
				}
			}
			
			if(ticketCount == 0) {
				new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0408)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			PopupDialogs.dialog.dismiss();
		    		}
				}).show();
				return;
			}

			String[] groupNames = new String[groupInfos.size()];
			
			int firstSelector = 0;
			for(int i = 0 ; i < groupInfos.size() ; i ++) {
				
				if(member != null) {
					if(member.GroupSn == groupInfos.get(i).usn) {
						position = i;
					}
				}

				
				groupNames[i] = groupInfos.get(i).name;
				
				ArrayList<MemberInfo> temp = new ArrayList<>();
				
				for(int k = 0 ; k < groupInfos.get(i).members.size() ; k ++) {
					if(groupInfos.get(i).members.get(k).Type.equals("GPER")) {
						temp.add(groupInfos.get(i).members.get(k));
					}
				}
				
				if(groupSn == groupInfos.get(i).usn) {
					firstSelector = i;
				}
				
				groupInfos.get(i).members = temp;
			}
			
			ArrayAdapter<String> adapterGroup = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, groupNames);
			adapterGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerGroup.setAdapter(adapterGroup);
			spinnerGroup.setSelection(firstSelector);
		}
		
		spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				int groupSn = groupInfos.get(position).usn;
				
				String[] memberName = new String[groupInfos.get(position).members.size()];
				
				int firstSelector = 0;
				for(int i = 0 ; i < groupInfos.get(position).members.size() ; i ++) {

					if(groupInfos.get(position).members.get(i).Type.equals("GPER")) {
						memberName[i] = groupInfos.get(position).members.get(i).Name + " (" + groupInfos.get(position).members.get(i).BleSn + ")";
					}
					else {
						memberName[i] = groupInfos.get(position).members.get(i).Name;
					}
					
					if(memberUsn == 0) {
						if(groupInfos.get(position).usn == groupSn) {
							if(groupInfos.get(position).members.get(i).Usn == UserSession.getUsn(context)) {
								firstSelector = i;
							}
						}
					}
					else {
						if(groupInfos.get(position).usn == groupSn) {
							if(groupInfos.get(position).members.get(i).Usn == memberUsn) {
								firstSelector = i;
							}
						}
					}
					
				}

				ArrayAdapter<String> adapterMember = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberName);
				adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				spinnerMember.setAdapter(adapterMember);	
				spinnerMember.setSelection(firstSelector);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		if(position >= 0) {
			spinnerGroup.setSelection(position);
			int groupSn_ = groupInfos.get(position).usn;
			
			String[] memberName = new String[groupInfos.get(position).members.size()];

			int firstSelector = 0;
			for(int i = 0 ; i < groupInfos.get(position).members.size() ; i ++) {

				
				if(member.Usn == groupInfos.get(position).members.get(i).Usn) {
					firstSelector = i;
				}
				
				if(groupInfos.get(position).members.get(i).Type.equals("GPER")) {
					memberName[i] = groupInfos.get(position).members.get(i).Name + " (" + groupInfos.get(position).members.get(i).BleSn + ")";
				}
				else {
					memberName[i] = groupInfos.get(position).members.get(i).Name;
				}
				
			}
			
			ArrayAdapter<String> adapterMember = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, memberName);
			adapterMember.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spinnerMember.setAdapter(adapterMember);	
			spinnerMember.setSelection(firstSelector);
		}

		if(goodsSn == AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION || goodsSn == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
			txtHeart.setVisibility(View.GONE);
			autoRebuyLayout.setVisibility(View.GONE);
			txtPrice.setVisibility(View.GONE);
			
			layoutSub.setVisibility(View.VISIBLE);
		}
		else {
			
			layoutSub.setVisibility(View.GONE);
		}
		
		
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
		dialog.show();
		
		
		final int goodsSn_ = goodsSn;
		
		menuCancel.setClickable(true);
		menuCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		
		final ArrayList<GroupInfo> groupInfos_ = groupInfos;
		
		menuBuy.setClickable(true);
		menuBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				boolean isPending = false;

				String groupName = spinnerMember.getSelectedItem().toString();
				String memberName = spinnerGroup.getSelectedItem().toString();
				
				int gperBleSn = 0;
				ArrayList<GroupInfo> groupInfos = ServerApi.getFamilyGroup(context);
				
				for(int i = 0 ; i < groupInfos.size() ; i ++) {
					if(groupInfos.get(i).name.equals(memberName)) {
						FamyCommonUtil.setLog("groupInfos.get(i).GroupName : " + groupInfos.get(i).name);
						for(int k = 0 ; k < groupInfos.get(i).members.size() ; k ++) {
							if(("" + groupName).equals(groupInfos.get(i).members.get(k).Name + " (" + groupInfos.get(i).members.get(k).BleSn + ")")) {
								if(groupInfos.get(i).members.get(k).Type.equals("GPER")) {
									gperBleSn = groupInfos.get(i).members.get(k).BleSn;
								}
							}

							if(("" + groupName).equals(groupInfos.get(i).members.get(k).Name)) {
								if(groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL") || groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL_REQUEST_OVER_DURATION") || groupInfos.get(i).members.get(k).ProvisionStatus.equals("CANCEL_REQUEST_OVER_COUNT")) {
									isPending = true;
									break;
								}
							}
						}
						
					}
				}
				
				if(isPending) {
					new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0560)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int which) {
			    		}
					}).show();
					
					return;
				}
				
				int catchLocCount = catchlocMainType;
				
				int groupSn_ = groupInfos_.get(spinnerGroup.getSelectedItemPosition()).usn;
				int memberUsn_ = groupInfos_.get(spinnerGroup.getSelectedItemPosition()).members.get(spinnerMember.getSelectedItemPosition()).Usn;
				int quantity = 1;
				
				String buyType = buyType_;


				if("WEB_STORE".equals("WEB_STORE") || "WEB_STORE".equals("ONE_STORE")) {

                    if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_RETAIN_SUBSCRIPTION || goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_CATCHLOC_GPER_TICKET_SUBSCRIPTION) {
                        ServerResponse response = ServerApi.getIsSubscriptionFromCatchloc(context, gperBleSn, goodsSn_);

                        if(response.Message.equals("C")) {

                            if(response.ExtMessage.equals("C")) {
                                FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0597));
                            }
                            else {
                                FamyCommonUtil.setToastMessage(context, context.getString(R.string.famy_string_0565));
                            }

                            return;
                        }

                    }

					Intent intent = new Intent(context, WebPaymentActivity.class);
					intent.putExtra("BLE_SN", gperBleSn);
					intent.putExtra("GOODS_SN", goodsSn_);
					
					String chargeType = "";
					
					if(radioChargeType.getVisibility() == View.GONE) {
						chargeType = "";
					}
                    else {
						if(radioCard.isChecked()) {
							chargeType = "wcard";
						}
						else if(radioBank.isChecked()) {
							chargeType = "vbank";
						}
				    }
				

					intent.putExtra("CHARGE_TYPE", chargeType);
					
					context.startActivity(intent);
					
					PopupDialogs.dialog.dismiss();
				}
                else {
                    try {
                        Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);

                        String feeName = "";
                        if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            feeName = "gper_using_fee";
                        }
                        else if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                            feeName = "gper_provision_fee";
                        }


                        ServerResponse response = ServerApi.getIsSubscription(context, gperBleSn, feeName);

                        //구독 확인을 한다.
                        if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            if(response.Message.equals("C")) {
                                Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
                                return;
                            }

                            int response_ = ownedItems.getInt("RESPONSE_CODE");
                            if (response_ == 0) {
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                                for(int i = 0 ; i < ownedSkus.size() ; i ++) {
                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(i));
                                    pendingNames.add(jsonObject.getString("purchaseToken"));
                                }

                                if(ownedSkus.size() > 0) {
                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(0));

                                    boolean isKeepProductId = false;
                                    for(int i = 0 ; i < AppConfig.usingFeeKeys.length; i ++) {
                                        lastPayload = AppConfig.usingFeeKeys[i];

                                        isKeepProductId = false;

                                        for (int k = 0; k < ownedSkus.size(); k ++) {
                                            JSONObject jsonObject_ = new JSONObject(ownedSkus.get(k));

                                            if(jsonObject_.getString("productId").equals(AppConfig.usingFeeKeys[i])) {
                                                isKeepProductId = true;
                                            }
                                        }

                                        if(!isKeepProductId) {
                                            break;
                                        }
                                    }
                                }
                                else {
                                    lastPayload = AppConfig.usingFeeKeys[0];
                                }
                            }
                        }
                        else if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {

                            if(response.Message.equals("C")) {
                                Toast.makeText(context, context.getString(R.string.famy_string_0565), Toast.LENGTH_LONG).show();
                                return;
                            }

                            int response_ = ownedItems.getInt("RESPONSE_CODE");
                            if (response_ == 0) {
                                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                                for (int i = 0; i < ownedSkus.size(); i ++) {

                                    JSONObject jsonObject = new JSONObject(ownedSkus.get(i));
                                    pendingNames.add(jsonObject.getString("purchaseToken"));
                                }

                                if (ownedSkus.size() > 0) {
                                    boolean isKeepProductId = false;
                                    for(int i = 0 ; i < AppConfig.provisionFeeKeys.length; i ++) {
                                        lastPayload = AppConfig.provisionFeeKeys[i];
                                        isKeepProductId = false;

                                        for (int k = 0; k < ownedSkus.size(); k ++) {
                                            JSONObject jsonObject_ = new JSONObject(ownedSkus.get(k));

                                            if(jsonObject_.getString("productId").equals(AppConfig.provisionFeeKeys[i])) {
                                                isKeepProductId = true;
                                            }
                                        }

                                        if(!isKeepProductId) {
                                            break;
                                        }
                                    }
                                }
                                else {
                                    lastPayload = AppConfig.provisionFeeKeys[0];
                                }
                            }
                        }
                    } catch (Exception e) {
                        FamyCommonUtil.setLog("Exception e : " + e.getMessage());
                    }

                    if (serviceConnection != null) {
                        try {
                            context.unbindService(serviceConnection);
                        }
                        catch (Exception e) {}
                    }

                    if(checkRebuy.isChecked()) {
                        if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_365 || goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_TICKET_30 || goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_30 || goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_365) {


                            String feeName = "";
                            if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                                feeName = "gper_using_fee";
                            }
                            else if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {
                                feeName = "gper_provision_fee";
                            }

                            ServerResponse response = ServerApi.getIsSubscription(context, gperBleSn, feeName);

                            if(response.Message.equals("C")) {
                                new AlertDialog.Builder(context).setTitle(context.getString((R.string.Common_Alert))).setMessage(context.getString(R.string.famy_string_0495)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PopupDialogs.dialog.dismiss();
                                    }
                                }).show();

                                return;
                            }

                        }
                    }


                    if(goodsSn_ != AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION && goodsSn_ != AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION && UserSession.getBalance(context) < (price * quantity)
                            && !"WEB_STORE".equals("WEB_STORE") && !"WEB_STORE".equals("ONE_STORE")) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_58)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setHeartCharge(context, (price * quantity));
                                PopupDialogs.dialog.dismiss();
                            }
                        }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PopupDialogs.dialog.dismiss();
                            }
                        });


                        alert.show();
                    }
                    else if(memberUsn_ <= 0) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);

                        alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.item_shop_101)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alert.show();
                    }
                    else {
                        String rebuy = checkRebuy.isChecked() ? "Y" : "N";

                        String message = context.getString(R.string.famy_string_0408);

                        PurchaseRequest request = new PurchaseRequest();
                        request.context = context;
                        request.goodsSn = goodsSn_;
                        request.mode = buyType;
                        request.extraCount = catchLocCount;
                        request.quantity = quantity;
                        request.autoRebuy = rebuy;
                        request.title = title;
                        request.groupSn = groupSn_;
                        request.memberUsn = memberUsn_;
                        request.message = message;


                        if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) {
                            if ("WEB_STORE".equals("ONE_STORE")) {

								if(ServerApi.getSubscriptionStatus(context)) {
									com.skplanet.dodo.a_2 plugin = com.skplanet.dodo.a_2.getPlugin(context, "release");

									FamyCommonUtil.setLog("!!!!!!!!!!!!!!!!!!!!!!");

									plugin.sendPaymentRequest("YOUR_ONE_STORE_APP_ID", "0910099664", "gper_using_fee", "", "", "", true, new com.skplanet.dodo.a_2.a_3() {
										@Override
										protected void a(com.skplanet.dodo.pdu.b_2 response) {
											if (response.result.code.equals("0000")) {

												ShopItem2 shop = new ShopItem2();
												shop.itemCode = "gper_using_fee";
												shop.heartCount = 1;
												shop.priceText = "50$";
												shop.priceKrw = 50;

												PurchaseRequest request = new PurchaseRequest();
												request.goodsSn = goodsSn_;
												request.groupSn = groupSn_;
												request.memberUsn = memberUsn_;


												ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_CONSUME_LOG", response.toString());

												ServerApi.setBuyGperSubscriptionItem(context, response.result.product.get(0).name, response.result.txid, "", response.result.receipt, shop, request, "ONE_PURCHASE", "" + response.result.code);


											} else {
												ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_CONSUME_LOG", response.toString());
											}
										}

										@Override
										public void onError(String code, String msg, String url) {
										}
									});
								}

								dialog.dismiss();
                            } else if ("WEB_STORE".equals("PLAY_STORE")) {
                            	billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
									@Override
									public void onBillingClientSetupFinished() {
									}


									@Override
									public void onConsumeFinished(String token, int result) {

										boolean isFailedProcess = true;
                                        for(int i = 0 ; i < pendingNames.size(); i ++) {
                                            if(pendingNames.get(i).equals(token)) {
                                                isFailedProcess = false;
                                                break;
											}
										}



										if(!isFailedProcess) {
											return;
										}





										String orderId = null;
										if(result == 0 || result == 5) {
											JSONObject consume_log = new JSONObject();
											String title_;
											try {
												String sku = preferences.getString("SKU", billingClient.getSku());
												orderId = preferences.getString("ORDER_ID",billingClient.getOrderId());

                                                consume_log.put("version", "" +UserSession.getVersionCode(context));
                                                consume_log.put("code", result);
                                                consume_log.put("sku", sku);
                                                consume_log.put("getOrderId", orderId);
                                                consume_log.put("purchaseToken", token);
												title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
											}
                                            catch (JSONException e) {
                                                e.printStackTrace();
                                                title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
                                            }
                                            catch (Exception e) {
                                                try {
                                                    consume_log.put("exception", token);
                                                    title_ = "ITEM_PURCHASE_SUB_CONSUME_LOG";
                                                } catch (JSONException e1) {
                                                    e.printStackTrace();
                                                    title_ = "ITEM_PURCHASE_SUB_CONSUME_ERROR";
                                                }
                                            }

                                            ServerApi.setReportServer(context, UserSession.getUsn(context), title_, consume_log.toString());

											ShopItem2 shop = new ShopItem2();
											shop.itemCode = lastPayload;
											shop.heartCount = 1;
											shop.priceText = "50$";
											shop.priceKrw = 50;

											PurchaseRequest request = new PurchaseRequest();
											request.goodsSn = goodsSn_;
											request.groupSn = groupSn_;
											request.memberUsn = memberUsn_;

											ServerApi.setBuyGperSubscriptionItem(context, lastPayload, orderId, goodsTitle, token, shop, request, "GOOGLE_PURCHASE", "" + result);
										}
                                        else {
											JSONObject consume_fail = new JSONObject();
                                            try {
                                                String sku = preferences.getString("SKU", billingClient.getSku());
                                                String failedOrderId = preferences.getString("ORDER_ID",billingClient.getOrderId());
                                                consume_fail.put("version", ""  + UserSession.getVersionCode(context));
                                                consume_fail.put("error_code", result);
                                                consume_fail.put("sku", sku);
                                                consume_fail.put("getOrderId", failedOrderId);
                                                consume_fail.put("purchaseToken", token);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            catch (NullPointerException e) {
                                                try {
                                                    consume_fail.put("Exception", e.getMessage());
                                                }
                                                catch (JSONException e1) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_SUB_CONSUME_FAIL", consume_fail.toString());


											ShopItem2 shop = new ShopItem2();
											shop.itemCode = lastPayload;
											shop.heartCount = 1;
											shop.priceText = "50$";
											shop.priceKrw = 50;

											PurchaseRequest request = new PurchaseRequest();
											request.goodsSn = goodsSn_;
											request.groupSn = groupSn_;
											request.memberUsn = memberUsn_;

										}

										ArrayList<MessageRecord> messages = ServerApi.setAddDescItemInfo(context, UserSession.getInventoryInfo(context));
										for (int i = 0; i < messages.size(); i ++) {
                                            if (messages.get(i).attachName.equals(context.getString(R.string.famy_string_0449))) {
                                                if(messages.get(i).type == memberUsn_) {
                                                    if (messages.get(i).isDeleted) {
                                                        ServerApi.setModifyItemRebuy(context, messages.get(i).groupSn, "N");
                                                    }
                                                }
                                            }

                                        }

										PlaceInfo info = new PlaceInfo();
										info.index = 40001;
										FamyCommonUtil.sendMessageInfo(context, info);

									}

									@Override
									public void onPurchasesUpdated(List<Purchase> purchases) {
										for (Purchase purchase : purchases) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            switch (purchase.getSku()) {
                                                case "gper_using_fee":
                                                case "gper_using_fee1":
                                                case "gper_using_fee2":
                                                case "gper_using_fee3":
                                                case "gper_using_fee4":
                                                case "gper_using_fee5":
                                                    billingClient = purchase;
                                                    billingHelper.consumeAsync(purchase.getPurchaseToken());
                                                    editor.putString("SKU", purchase.getSku());
                                                    editor.putString("ORDER_ID", purchase.getOrderId());
                                                    editor.commit();
                                                    break;
                                                case "gper_provision_fee1":
                                                case "gper_provision_fee2":
                                                case "gper_provision_fee3":
                                                case "gper_provision_fee4":
                                                case "gper_provision_fee5":
                                                    billingClient = purchase;
                                                    billingHelper.consumeAsync(purchase.getPurchaseToken());
                                                    editor.putString("SKU", purchase.getSku());
                                                    editor.putString("ORDER_ID", purchase.getOrderId());
                                                    editor.commit();
                                                    break;
											}
										}

									}
								});

								billingHelper.initiatePurchaseFlow(lastPayload, null, "subs");


                                dialog.dismiss();
                            }
                        }
                        else if(goodsSn_ == AppConfig.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) {


                        	billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
								@Override
								public void onBillingClientSetupFinished() {
								}


								@Override
								public void onConsumeFinished(String token, int result) {

									boolean isFailedProcess = true;
									for(int i = 0 ; i < pendingNames.size(); i ++) {
										if(pendingNames.get(i).equals(token)) {
											isFailedProcess = false;
											break;
										}
									}

									if(!isFailedProcess) {
										return;
									}


									String orderId = null;
									if(result == 0 || result == 5) {
										JSONObject consume_log = new JSONObject();
										String title_;
										try {
											String sku = preferences.getString("SKU", billingClient.getSku());
											orderId = preferences.getString("ORDER_ID",billingClient.getOrderId());

                                            consume_log.put("version", "" + UserSession.getVersionCode(context));
                                            consume_log.put("code", result);
                                            consume_log.put("sku", sku);
                                            consume_log.put("getOrderId", orderId);
                                            consume_log.put("purchaseToken", token);
                                            title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";

										}
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                            title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";
                                        }
                                        catch (Exception e) {
                                            try {
                                                consume_log.put("exception", token);
                                                title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_LOG";
                                            } catch (JSONException e1) {
                                                e.printStackTrace();
                                                title_ = "ITEM_PURCHASE_PROVISION_SUB_CONSUME_ERROR";
                                            }

										}

										ServerApi.setReportServer(context, UserSession.getUsn(context), title_, consume_log.toString());


										ShopItem2 shop = new ShopItem2();
										shop.itemCode = lastPayload;
										shop.heartCount = 1;
										shop.priceText = pendingCode;
										shop.priceKrw = 50;

										PurchaseRequest request = new PurchaseRequest();
										request.goodsSn = goodsSn_;
										request.groupSn = groupSn_;
										request.memberUsn = memberUsn_;


										ServerApi.setBuyProvisionSubscriptionItem(context, lastPayload, orderId, goodsTitle, token, shop, request, "GOOGLE_PURCHASE", "" + result);
									}
                                    else {
                                        JSONObject consume_fail = new JSONObject();
                                        try {
                                            String sku = preferences.getString("SKU", billingClient.getSku());
                                            String failedOrderId = preferences.getString("ORDER_ID",billingClient.getOrderId());
                                            consume_fail.put("version", ""  + UserSession.getVersionCode(context));
                                            consume_fail.put("error_code", result);
                                            consume_fail.put("sku", sku);
                                            consume_fail.put("getOrderId", failedOrderId);
                                            consume_fail.put("purchaseToken", token);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        catch (NullPointerException e) {
                                            try {
                                                consume_fail.put("Exception", e.getMessage());
                                            }
                                            catch (JSONException e1) {
                                                e.printStackTrace();
                                            }
                                        }

                                        ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_PROVISION_SUB_CONSUME_FAIL", consume_fail.toString());



                                        ShopItem2 shop = new ShopItem2();
                                        shop.itemCode = lastPayload;
                                        shop.heartCount = 1;
                                        shop.priceText = pendingCode;
                                        shop.priceKrw = 50;

                                        PurchaseRequest request = new PurchaseRequest();
                                        request.goodsSn = goodsSn_;
                                        request.groupSn = groupSn_;
                                        request.memberUsn = memberUsn_;

									}

									ArrayList<MessageRecord> messages = ServerApi.setAddDescItemInfo(context, UserSession.getInventoryInfo(context));

									for (int i = 0; i < messages.size(); i ++) {
										if (messages.get(i).attachName.equals(context.getString(R.string.famy_string_0449))) {
											if(messages.get(i).type == memberUsn_) {
												if (messages.get(i).isDeleted) {
													ServerApi.setModifyItemRebuy(context, messages.get(i).groupSn, "N");
												}
											}
										}

									}

									PlaceInfo info = new PlaceInfo();
									info.index = 40001;
									FamyCommonUtil.sendMessageInfo(context, info);

								}

								@Override
								public void onPurchasesUpdated(List<Purchase> purchases) {
									for (Purchase purchase : purchases) {
										SharedPreferences.Editor editor = preferences.edit();
										switch (purchase.getSku()) {
											case "gper_using_fee":
											case "gper_using_fee1":
											case "gper_using_fee2":
											case "gper_using_fee3":
											case "gper_using_fee4":
											case "gper_using_fee5":
												billingClient = purchase;
												billingHelper.consumeAsync(purchase.getPurchaseToken());
												editor.putString("SKU", purchase.getSku());
												editor.putString("ORDER_ID", purchase.getOrderId());
												editor.commit();
												break;
											case "gper_provision_fee1":
											case "gper_provision_fee2":
											case "gper_provision_fee3":
											case "gper_provision_fee4":
											case "gper_provision_fee5":
												billingClient = purchase;
												billingHelper.consumeAsync(purchase.getPurchaseToken());
												editor.putString("SKU", purchase.getSku());
												editor.putString("ORDER_ID", purchase.getOrderId());
												editor.commit();
												break;
										}
									}

								}
							});



                            ArrayList<String> list = new ArrayList<>();
                            list.add("gper_provision_fee1");
							billingHelper.querySkuDetailsAsync("subs", list, new SkuDetailsResponseListener() {
								@Override
								public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult skuResult) {
									for(int i = 0 ; i < skuResult.getSkuDetailsList().size() ; i ++) {
										if(((SkuDetails) skuResult.getSkuDetailsList().get(i)).getSku().equals("gper_provision_fee1")) {
											pendingCode = ((SkuDetails) skuResult.getSkuDetailsList().get(i)).getPrice();
										}
									}
								}
							});

                            billingHelper.initiatePurchaseFlow(lastPayload, null, "subs");
                            dialog.dismiss();

                        }
                        else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);

                            alert.setTitle((R.string.Common_Alert)).setMessage(context.getString(R.string.famy_string_0407)).setPositiveButton(context.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog = ProgressDialog.show(context, context.getString((R.string.Common_Alert)), context.getString(R.string.item_shop_67, title));
                                    progressDialog.setCancelable(true);

                                    final PurchaseRequest request_ = request;

                                    new GperTicketBuyAltTask().execute(request_);
                                }
                            }).setNegativeButton(context.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alert.show();
                        }
                    }
                }

			}
			

		});

	}
}
