/*
 * Popup that confirms a heart purchase through Google Play in-app billing. onCreate binds the Play
 * billing service, whose connection callback fills billingService, and copies the item code, heart
 * count and prices from the starting intent into billingItem. The buy button swaps the buttons for
 * a wait message and a progress bar, then asks the server for a purchase token; if that fails, an
 * alert closes the popup. AlreadyPurchaseItems uses the bound service to consume each owned in-app
 * item. onDestroy unbinds only while the service is connected.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillingGoogleActivity extends Activity {
	IInAppBillingService billingService;
	ShopItem2 billingItem;
	String purchaseCode;
	
	public void AlreadyPurchaseItems() {
		try {
			// API version 3, type "inapp" and a null continuation token ask for the first page of
			// owned items. The call needs billingService to be connected.
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // 0 is the billing API's OK code. Each purchase record is JSON, and its purchaseToken
            // is passed to consumePurchase.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                String[] purchaseDataList = new String[ownedSkus.size()];
                
                for (int i = 0; i < ownedSkus.size(); ++i) {
                    String purchaseData = ownedSkus.get(i);
                    JSONObject o = new JSONObject(purchaseData);
                    purchaseDataList[i] = o.getString("purchaseToken");
                    billingService.consumePurchase(3, getPackageName(), purchaseDataList[i]);
                }
            }
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
	// 구글 비디니스 시작
    public void onBuyHeartButtonClicked() {
    	try {
	    	// Requests a server token under the "IAB_HEART_CHARGE" key. A response that is not OK
	    	// and a thrown exception both show the same alert, and pressing its OK closes the
	    	// popup.
	    	ServerResponse purchaseToken = ServerApi.getServerToken(BillingGoogleActivity.this, "IAB_HEART_CHARGE", "");
			if(!purchaseToken.IsOk){
				AlertDialog.Builder dialog_list = new AlertDialog.Builder(BillingGoogleActivity.this);
				dialog_list.setTitle(getString(R.string.Common_Alert));
				dialog_list.setMessage(getString(R.string.item_shop_71));
				dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog_list.show();
			}
			else {
				// The token's code is stored in purchaseCode and logged together with the item
				// code.
				purchaseCode = purchaseToken.Code;
	    		FamyCommonUtil.setLog("onBuyHeartButtonClicked : " + billingItem.itemCode + "/" + purchaseCode);
			}
    	} catch (Exception e) {
    		AlertDialog.Builder dialog_list = new AlertDialog.Builder(BillingGoogleActivity.this);
			dialog_list.setTitle(getString(R.string.Common_Alert));
			dialog_list.setMessage(getString(R.string.item_shop_71));
			dialog_list.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog_list.show();
			
			e.printStackTrace();
    	}
    }
    
    /**
     * billingService holds the service only between connect and disconnect, so code that uses it
     * has to expect null outside that window.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();
        
        setContentView(R.layout.popup_buy_heart);
        
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        
        Intent intent = getIntent();
        billingItem = new ShopItem2();
        billingItem.itemCode = intent.getStringExtra("BILLING_ID");
        // Missing AMOUNT or DISPLAY_PRICE extras default to 0. The message shows heartCount and
        // the price text.
        billingItem.heartCount = intent.getIntExtra("AMOUNT", 0);
        billingItem.priceText = intent.getStringExtra("PRICE");
        billingItem.priceKrw = intent.getIntExtra("DISPLAY_PRICE", 0);
        
        TextView message = (TextView)findViewById(R.id.message);
        message.setText(getString(R.string.item_shop_70, billingItem.heartCount, billingItem.priceText));
        // 취소
        TextView cancelButton = (TextView)findViewById(R.id.menu_cancel);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // 확인
        TextView buyButton = (TextView)findViewById(R.id.menu_buy);
        buyButton.setClickable(true);
        buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressBar progress = (ProgressBar)findViewById(R.id.icon_progress);
				// Both buttons are hidden and a wait message with a progress bar is shown before
				// the server request, so neither button can be pressed again while it runs.
				cancelButton.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
		    	message.setText(getString(R.string.Common_Wait));
		    	progress.setVisibility(View.VISIBLE);
		    	onBuyHeartButtonClicked();
			}
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // billingService is null before the connection comes up and after it drops, so
        // unbindService runs only while connected.
        if (billingService != null) {
        	unbindService(serviceConnection);
        }
    }
}
