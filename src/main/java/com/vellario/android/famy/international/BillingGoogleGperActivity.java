/*
 * Shows a purchase popup for one fixed in-app item, binds to Google Play's in-app billing service,
 * and on Buy fetches a server token that is passed as the developer payload when launching the
 * Play purchase flow. The billing service reference is written by the connection callbacks and
 * read by both billing methods, so they work only after the bind has connected. Every failure in
 * the buy path shows the same alert, whose OK closes the activity. A second method lists owned
 * in-app purchases and consumes each one by its token.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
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

public class BillingGoogleGperActivity extends Activity
{
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; onDestroy uses it to
	 * decide whether to unbind.
	 */
	IInAppBillingService billingService;
	ShopItem2 item;
	PurchaseRequest subscription;
	/**
	 * Token from the server call, sent to Play as the developer payload of the purchase.
	 */
	String serverCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        FamyCommonUtil.setStrictMode();

        setContentView(R.layout.popup_buy_gper_subscription);

        // Binding is asynchronous, so billingService stays null until onServiceConnected runs.
        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), serviceConnection, BIND_AUTO_CREATE);
        
        item = new ShopItem2();
        
        // Only itemCode reaches the billing call; the other fields are set but not read in this
        // class.
        item.itemCode = "gper_using_fee";
        item.heartCount = 1;
        item.priceText = "50$";
        item.priceKrw = 50;

        Intent intent = getIntent();
        subscription = new PurchaseRequest();

        // Each extra falls back to 0 when the intent lacks it.
        subscription.goodsSn = intent.getIntExtra("GOODS_SN", 0);
        subscription.groupSn = intent.getIntExtra("GROUP_SN", 0);
        subscription.groupUsn = intent.getIntExtra("GROUP_USN", 0);

        final TextView messageText = (TextView)findViewById(R.id.message);
        messageText.setText(getString(R.string.famy_string_0407));

        final TextView cancel = (TextView)findViewById(R.id.menu_cancel);
        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

        final TextView buy = (TextView)findViewById(R.id.menu_buy);
        buy.setClickable(true);
        buy.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Both buttons are hidden before the purchase starts, so Buy cannot be pressed
				// again while the request runs.
				ProgressBar process = (ProgressBar)findViewById(R.id.icon_progress);
				cancel.setVisibility(View.GONE);
				buy.setVisibility(View.GONE);
		        messageText.setText(getString(R.string.Common_Wait));
		        process.setVisibility(View.VISIBLE);

				onBuyHeartButtonClicked();
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(billingService != null)
			unbindService(serviceConnection);
	}
	
	ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}
	};
	
	public void onBuyHeartButtonClicked() 
	{
		try
		{
			// If the token request fails, the alert is shown and the method returns before any
			// billing call.
			ServerResponse result = ServerApi.getServerToken(this, "IAB_HEART_CHARGE", "");
			if(!result.IsOk)
			{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.Common_Alert))
				.setMessage(getString(R.string.item_shop_71))
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();					
					}
				})
				.show();
				
				return ;
			}
			else
				serverCode = result.Code;
			
			// Uses billing API version 3 and item type "inapp", with serverCode as the payload.
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), item.itemCode, "inapp", serverCode);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			// The outcome arrives in onActivityResult under request code 3001; the three zeros are
			// the flag mask, flag values and extra flags.
			if(pendingIntent != null)
			    startIntentSenderForResult(pendingIntent.getIntentSender(), 3001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)); 
			else
			{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.Common_Alert))
				.setMessage(getString(R.string.item_shop_71))
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();					
					}
				})
				.show();
			}
		}
		catch(Exception e)
		{
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.Common_Alert))
			.setMessage(getString(R.string.item_shop_71))
			.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();					
				}
			})
			.show();

			e.printStackTrace();
		}
	}
	
	public void AlreadyPurchaseItems()
	{
		try
		{
			// A null continuation token requests the first page of owned purchases.
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			
			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			// A nonzero response ends the method without consuming anything.
			if(responseCode != 0)
				return;
			
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			String[] purchaseTloken = new String[ownedSkus.size()];
			
			for(int i=0; i < ownedSkus.size(); ++i)
			{
				String purchaseData = ownedSkus.get(i);
				
				JSONObject jo = new JSONObject(purchaseData);
				purchaseTloken[i] = jo.getString("purchaseToken");
				
				// Consuming by token releases the purchase so the same item can be bought again.
				billingService.consumePurchase(3, getPackageName(), purchaseTloken[i]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
