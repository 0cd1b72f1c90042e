/*
 * Runs the in-app shop screen. A single ListView has its adapter swapped between the goods list,
 * the heart charge products, the inventory, the purchase log and the charge log, chosen by the
 * menu string held in the static field menu. showMenu resets the tab views and calls a show or
 * setup method, which starts a LoadListTask. The task fetches through ServerApi in the background,
 * publishes itself in loadedTask, and its onPostExecute calls the matching load method to fill an
 * adapter. Google Play heart purchases run through PurchaseTask, BillingManager and
 * PurchaseListener, and a registered broadcast receiver refreshes the balance and the current menu
 * and shows payment result dialogs.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.play.store.manager.BillingManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClickableViewAccessibility is suppressed because the sub-tab touch listeners in onCreate handle
 * ACTION_UP themselves and never call performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ShopActivity extends Activity
{
		/**
		 * Opened in onCreate under the name "mypref". onPurchasesUpdated writes the SKU, AMOUNT,
		 * PRICE, TOKEN and ORDER_ID keys here, and onConsumeFinished reads them back.
		 */
		static SharedPreferences					prefs				= null;
		/**
		 * Each adapter below belongs to one menu: shopAdapter to SHOP_LIST, chargeDoAdapter to
		 * CHARGE_DO, inventoryAdapter to INVENTORY_LIST, buyListAdapter to BUY_LIST and
		 * chargeListAdapter to CHARGE_LIST. Only the one last set on listView is shown.
		 */
		static ShopItemAdapter2						shopAdapter;
		static ShopItemAdapter3						chargeDoAdapter;
		static ShopItemAdapter						inventoryAdapter;
		static HeartItemAdapter						buyListAdapter;
		static PurchaseHistoryAdapter				chargeListAdapter;
		/**
		 * The single ListView shared by every menu; its adapter and footer are replaced on each
		 * switch.
		 */
		static ListView								listView;
		static TextView								heartText;
		/**
		 * Current menu key, one of SHOP_LIST, CHARGE_DO, INVENTORY_LIST, BUY_LIST or CHARGE_LIST.
		 * LoadListTask compares its own copy with this value to drop results for a menu that is no
		 * longer shown.
		 */
		static String								menu;
		/**
		 * Last state reported to onScrollStateChanged. Paging only starts while this is not
		 * SCROLL_STATE_IDLE, so a list that merely fits on screen after layout does not fetch more
		 * pages on its own.
		 */
		static int									scrollState;
		/**
		 * Offset sent with the next BUY_LIST or CHARGE_LIST fetch. It is 0 for the first page and
		 * then the adapter's row count, so after 30 rows are shown the next task asks from offset
		 * 30.
		 */
		static int									listOffset;
		/**
		 * The more_list footer inflated in onCreate, holding the more_list_progress spinner and
		 * the more_list_text label. resetMoreList and the load methods attach, relabel or remove
		 * it.
		 */
		static LinearLayout							footerView;
		/**
		 * Dismissed by loadChargeDoList and PurchaseTask when it is non-null.
		 */
		static ProgressDialog						progressDialog;
		/**
		 * Filled in and cleared by serviceConnection as the Play billing service binds and
		 * disconnects.
		 */
		static	IInAppBillingService					billingService 		= null;
		static	ServiceConnection						serviceConnection 	= null;
		/**
		 * True once a fetch returns 30 rows or fewer, or an empty log is shown. While it is true,
		 * the scroll listeners stop asking for another page.
		 */
		static boolean								listEnded			= false;
		/**
		 * True while a page request is in flight. It starts true and is cleared by loadBuyList and
		 * loadChargeList, so a scroll listener never starts a second request before the first one
		 * is shown.
		 */
		static boolean								loading				= true;

		/**
		 * Position of the first shop item whose itemType equals goodsSn, found in loadShopList and
		 * used for the initial scroll.
		 */
		int selectedPosition = 0;
		/**
		 * GOODS_SN extra from the launching intent, matched against itemType in loadShopList.
		 */
		int goodsSn = 0;
		int groupSn = 0;
		/**
		 * USN extra from the launching intent, handed to shopAdapter as its selectedIndex.
		 */
		int usn = 0;
		/**
		 * The most recently finished LoadListTask. The load methods read their result lists from
		 * it, so they may only run from its onPostExecute, after this field has been set.
		 */
		private LoadListTask loadedTask = null;

	    /**
	     * Handles DISPLAY_MESSAGE broadcasts registered in onCreate. The message extra is parsed
	     * into a PlaceInfo. Indices 40001, 40002 and 30011 refresh the balance and the menu, and
	     * 52002 carries a JSON payment result in info.title that is shown in a dialog. Every
	     * message, whatever its index, ends with a server balance reset, a balance text refresh, a
	     * menu reload and the progress icon hidden.
	     */
	    private final BroadcastReceiver 			messageReceiver = new BroadcastReceiver() 
						        {
						            @Override
						            public void onReceive(Context context, Intent intent) 
						            {
						                String newMessage = intent.getExtras().getString("message");
						                
						                PlaceInfo info = ServerApi.getMessageInfo(ShopActivity.this, newMessage);
	
						                // For these indices showMenu runs here and again at the
						                // end of onReceive, so the current list is requested
						                // twice.
						                if( (info.index == 40001) ||
						                	(info.index == 40002) ||
						                	(info.index == 30011) )
						                {
						    				heartText.setText(getString(R.string.item_shop_7,UserSession.getBalance(context)));
						                	showMenu(menu);
						                }
						                else
						                if(info.index == 52002) //웹상점 , VBank
						                {
						        			try {
						        				// A parse failure, or a missing payType, tid,
						        				// sub_reqMsg or sub_actMsg key below, jumps to the
						        				// catch. The catch shows the famy_string_0587 alert.
						        				JSONObject json = new JSONObject(info.title);
						        			
												// An info.image value of "00" selects the success
												// dialogs; any other value selects the failure
												// dialogs further down.
												if(info.image.equals("00"))
												{
													// A payType of VBank shows famy_string_0586 with an
													// extra button that forwards the result. Any other
													// pay type shows famy_string_0585 with only an OK
													// button.
													if (json.getString("payType").equals("VBank")) //입금대기
													{
														// With the ONE market code the dialog uses a custom
														// two-line view, so the tid can sit in smaller grey
														// text under the message. Other market codes get a
														// plain message dialog without the tid.
														if (WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_ONE)) 
														{
															// density converts dp to pixels, so the 10 dp
															// padding becomes 20 px on a screen with a density
															// of 2.0.
															final float scale = context.getResources().getDisplayMetrics().density;
															final TextView txtAlterReason = new TextView(context);
															final TextView txtAlterTid = new TextView(context);
										
															final LinearLayout alterDialog = new LinearLayout(context);
															alterDialog.setOrientation(LinearLayout.VERTICAL);
															alterDialog.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
															
															alterDialog.addView(txtAlterReason);
															alterDialog.addView(txtAlterTid);
															
															txtAlterReason.setText(getString(R.string.famy_string_0586));
															txtAlterTid.setText(getString(R.string.famy_string_0598)+json.getString("tid"));
										
															txtAlterReason.setTextSize(20);
															txtAlterTid.setTextColor(Color.parseColor("#8C8C8C"));
															
										                    new AlertDialog.Builder(ShopActivity.this)
										                    .setTitle(getString(R.string.Common_Alert))
										                    .setView(alterDialog)
										                    .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
											        		public void onClick(DialogInterface dialog, int which){
										        				
										        			}
										        			})
										        			.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
												        		public void onClick(DialogInterface dialog, int which){
												        			// The negative button, not OK, is the one that acts:
												        			// it passes the raw JSON in info.title to
												        			// sendAccountInfoMessage.
												        			FamyCommonUtil.sendAccountInfoMessage(ShopActivity.this, info.title);
												        		}
												        		})
											                .show();
														}
														else
														{
								                    		new AlertDialog.Builder(ShopActivity.this)
								                    		.setTitle(getString(R.string.Common_Alert))
								                    		.setMessage(getString(R.string.famy_string_0586))
								                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which){
								                    					
								                    			}
								                    			})
								                    			.setNegativeButton(getString(R.string.famy_string_0592), new DialogInterface.OnClickListener() {
														        		public void onClick(DialogInterface dialog, int which){
														        			FamyCommonUtil.sendAccountInfoMessage(ShopActivity.this, info.title);
														        		}
														        		})
									                		.show();
														}
					
													}
													else //결제완료
													{
														if (WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_ONE)) 
														{
															final float scale = context.getResources().getDisplayMetrics().density;
															final TextView txtAlterReason = new TextView(context);
															final TextView txtAlterTid = new TextView(context);
										
															final LinearLayout alterDialog = new LinearLayout(context);
															alterDialog.setOrientation(LinearLayout.VERTICAL);
															alterDialog.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
															
															alterDialog.addView(txtAlterReason);
															alterDialog.addView(txtAlterTid);
															
															txtAlterReason.setText(getString(R.string.famy_string_0585));
															txtAlterTid.setText(getString(R.string.famy_string_0598)+json.getString("tid"));
										
															txtAlterReason.setTextSize(20);
															txtAlterTid.setTextColor(Color.parseColor("#8C8C8C"));
															
										                    new AlertDialog.Builder(ShopActivity.this)
										                    .setTitle(getString(R.string.Common_Alert))
										                    .setView(alterDialog)
										                    .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
											        		public void onClick(DialogInterface dialog, int which){
										        				
										        			}
										        			})
											                .show();
														}
														else
														{
								                    		new AlertDialog.Builder(ShopActivity.this)
								                    		.setTitle(getString(R.string.Common_Alert))
								                    		.setMessage(getString(R.string.famy_string_0585))
								                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which){
								                    					
								                    			}
								                    			})
									                		.show();
														}
													}
												}
												else //결제실패
												{
													// A server message is appended only when it starts
													// with "[". sub_reqMsg is checked first, then
													// sub_actMsg, and if neither qualifies
													// famy_string_0587 is shown alone.
													if (json.getString("sub_reqMsg").startsWith("[")) 
													{
						                    		new AlertDialog.Builder(ShopActivity.this)
						                    		.setTitle(getString(R.string.Common_Alert))
						                    		.setMessage(getString(R.string.famy_string_0588) + "\n" + json.getString("sub_reqMsg"))
						                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which){
						                    					
						                    			}
						                    			})
						                    		.show();
													}
													else
													if (json.getString("sub_actMsg").startsWith("[")) 
													{
						                    		new AlertDialog.Builder(ShopActivity.this)
						                    		.setTitle(getString(R.string.Common_Alert))
						                    		.setMessage(getString(R.string.famy_string_0588) + "\n" + json.getString("sub_actMsg"))
						                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which){
						                    					
						                    			}
						                    			})
						                    		.show();
													}
													else
													{
						                    		new AlertDialog.Builder(ShopActivity.this)
						                    		.setTitle(getString(R.string.Common_Alert))
						                    		.setMessage(getString(R.string.famy_string_0587))
						                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which){
						                    					
						                    			}
						                    			})
						                    		.show();
													}
												}
							        		}
						        			catch(Exception e)
						        			{

					                    		new AlertDialog.Builder(ShopActivity.this)
					                    		.setTitle(getString(R.string.Common_Alert))
					                    		.setMessage(getString(R.string.famy_string_0587))
					                    		.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which){
					                    					
					                    			}
					                    			})
					                    		.show();
						        			}
						                }
						    			
		    					        // This tail runs for every broadcast, including indices
		    					        // that neither branch handles. The balance is reset from
		    					        // the server for the session usn, then the heart text and
		    					        // current menu are refreshed, and the icon shown by
		    					        // onPurchasesUpdated is hidden.
		    					        ServerApi.resetMemberBalance(context, UserSession.getUsn(context));
		    					    	heartText.setText(getString(R.string.item_shop_7,UserSession.getBalance(context)));
		    					    	
			                    		showMenu(menu);
			    				        setProgressIcon(false);
						                
						            }
						        };

	/**
	 * Fills buyListAdapter from the page fetched by the last LoadListTask. The page is sorted
	 * newest first by regDate, at most 30 rows are appended, and listEnded is set when the page
	 * had 30 rows or fewer. For example, a 45-row page adds 30 rows and leaves paging open, while
	 * a 12-row page adds all 12 and ends paging.
	 */
	private void loadBuyList()
	{
		ArrayList<MessageRecord> list = loadedTask.recordItems;
		
		for(int j=0;j<list.size();j++)
		{
			// Each outer pass swaps adjacent pairs so that a larger regDate moves forward, and n
			// passes over n rows leave the page in descending order. The sort covers only this
			// page, not rows already in the adapter.
			for(int k=0;k<list.size()-1;k++)
			{
				if(list.get(k).regDate < list.get(k+1).regDate)
				{
					MessageRecord myItem = list.get(k);
					MessageRecord myItemNext = list.get(k+1);
					
					list.set(k, myItemNext);
					list.set(k+1, myItem);
				}
			}
		}
		
		// Rows past the 30th are not added here. The next page is requested from the adapter's
		// count.
		int maxItem = 30;
		
		if(list.size() <= maxItem)
		{
			listEnded = true;
			
			maxItem = list.size();
		}
		else
		{
			listEnded = false;
		}
		
		for (int i = 0; i < maxItem; i++)
		{
			MessageRecord item = new MessageRecord();
			item = list.get(i);
            buyListAdapter.add(item);
		}
		
		// An empty log keeps the footer but turns it into a static label. item_shop_33 replaces
		// the loading text, the spinner is hidden, and listEnded stops further paging.
		if(buyListAdapter.getCount() == 0)
		{
			listEnded = true;
			
			ProgressBar footerProgress = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView footerText = (TextView)findViewById(R.id.more_list_text);
			
			footerText.setText(getString(R.string.item_shop_33));
			footerProgress.setVisibility(View.GONE);
		}
		else
		{
			// Both branches remove the footer, so once rows exist the spinner stays gone until the
			// scroll listener adds it back for the next page.
			if(listEnded == true)
			{
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
			}
			else
			{
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
			}
		}
		
		// Clearing loading here re-enables the scroll listener for the next page.
		loading = false;
	}
	
	/**
	 * Pages the charge log the same way loadBuyList pages the buy log, but without sorting. Rows
	 * keep the server's order, at most 30 per fetch.
	 */
	private void loadChargeList()
	{
		ArrayList<ShopItem2> list = loadedTask.chargeItems;
		
		int maxItem = 30;
		
		if(list.size() <= maxItem)
		{
			listEnded = true;
			
			maxItem = list.size();
		}
		else
		{
			listEnded = false;
		}
		
		for (int i = 0; i < maxItem; i++)
		{
			ShopItem2 item = new ShopItem2();
			item = list.get(i);
            chargeListAdapter.add(item);
		}
		
		if(chargeListAdapter.getCount() == 0)
		{
			listEnded = true;
			
			ProgressBar footerProgress = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView footerText = (TextView)findViewById(R.id.more_list_text);
			
			footerText.setText(getString(R.string.item_shop_33));
			footerProgress.setVisibility(View.GONE);
		}
		else
		{
			if(listEnded == true)
			{
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
			}
			else
			{
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
			}
		}
		
		loading = false;
	}

	/**
	 * Starts the BUY_LIST view with an empty HeartItemAdapter and fetches the first page from
	 * offset 0. It then installs a scroll listener that requests the next page when the last row
	 * becomes visible.
	 */
	private void setupBuyList()
	{
		ArrayList<MessageRecord> list = new ArrayList<MessageRecord>();

		buyListAdapter = new HeartItemAdapter(ShopActivity.this, R.layout.shop_buy_list, list);
		listEnded = false;
		listView.setAdapter(buyListAdapter);
		
		listOffset = 0;

		// The task copies menu and listOffset when it is constructed, so listOffset must be reset
		// before this call.
		new LoadListTask().execute();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True when the last row, footer included, is on screen. For example, a first
                // visible row of 20 with 10 visible rows reaches the end of a 30-row total.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                
                // All four conditions must hold: the end is reached, more rows are expected, no
                // request is pending, and the user is scrolling.
                if(loadMore && listEnded == false && loading == false && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
					// The load method removed the footer, so it is added back to show the spinner
					// while the next page loads.
					if(listView.getFooterViewsCount() == 0)
					{
						listView.addFooterView(footerView);
					}
					
					loading = true;
					
					// The next page starts after the rows already shown, for example at offset 30
					// after the first page.
					listOffset = buyListAdapter.getCount();
					
					new LoadListTask().execute();
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int sstate)
            {
            	scrollState = sstate;
            }
        });
	}
	
	/**
	 * Works like setupBuyList for CHARGE_LIST. It first removes any attached footer and adds it
	 * back, so the list starts with the footer showing.
	 */
	private void setupChargeList()
	{
		ArrayList<ShopItem2> list = new ArrayList<ShopItem2>();

		chargeListAdapter = new PurchaseHistoryAdapter(ShopActivity.this, R.layout.shop_charge_list, list);
		listEnded = false;
		listView.setAdapter(chargeListAdapter);
		
		if(listView.getFooterViewsCount() > 0)
		{
			listView.removeFooterView(footerView);
		}
		
		if(listView.getFooterViewsCount() == 0)
		{
			listView.addFooterView(footerView);
		}
		
		listOffset = 0;

		new LoadListTask().execute();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                
                if(loadMore && listEnded == false && loading == false && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if(listView.getFooterViewsCount() == 0)
					{
						listView.addFooterView(footerView);
					}
					
					loading = true;
					
					listOffset = chargeListAdapter.getCount();
					
					new LoadListTask().execute();
				}
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int sstate)
            {
            	scrollState = sstate;
            }
        });
	}
	
	/**
	 * Shows the spinner footer and clears the old adapter so stale rows vanish. It then starts a
	 * fetch whose result reaches loadShopList.
	 */
	protected void showShopList()
	{
		resetMoreList();
		listView.setAdapter(null);
		
		new LoadListTask().execute();
	}
	
	/**
	 * Switches the screen to the given menu. It records the key in menu, hides every title section
	 * and greys every tab, then highlights the chosen tab and starts its list. Only CHARGE_DO
	 * creates a BillingManager; the other menus set mBillingManager to null. An unknown key leaves
	 * everything hidden and loads nothing.
	 */
	protected void showMenu(String event)
	{
		menu = event;

		LinearLayout chargeDoTitle = (LinearLayout)findViewById(R.id.charge_do_title);
		LinearLayout chargeButton = (LinearLayout)findViewById(R.id.charge_button);
		
		LinearLayout buyTab = (LinearLayout)findViewById(R.id.buy_tab);
		LinearLayout inventoryTitle = (LinearLayout)findViewById(R.id.inventory_title);
		LinearLayout buyTitle = (LinearLayout)findViewById(R.id.buy_title);
		LinearLayout chargeTitle = (LinearLayout)findViewById(R.id.charge_title);
		
		TextView textShopMain = (TextView)findViewById(R.id.text_shop_main);
		TextView textChargeList = (TextView)findViewById(R.id.text_charge_list);
		TextView textBuyList = (TextView)findViewById(R.id.text_buy_list);
		LinearLayout btnShopMainUnderbar = (LinearLayout)findViewById(R.id.btn_shop_main_underbar);
		LinearLayout btnChargeListUnderbar = (LinearLayout)findViewById(R.id.btn_charge_list_underbar);
		LinearLayout btnBuyListUnderbar = (LinearLayout)findViewById(R.id.btn_buy_list_underbar);
		
		RelativeLayout buyTab1 = (RelativeLayout)findViewById(R.id.btn_buy_tab_1);
		RelativeLayout buyTab2 = (RelativeLayout)findViewById(R.id.btn_buy_tab_2);
		RelativeLayout buyTab3 = (RelativeLayout)findViewById(R.id.btn_buy_tab_3);
		
		// Everything is reset first, so each branch below only has to turn on its own sections.
		inventoryTitle.setVisibility(View.GONE);
		chargeDoTitle.setVisibility(View.GONE);
		chargeButton.setVisibility(View.GONE);
		
		buyTab.setVisibility(View.GONE);
		buyTitle.setVisibility(View.GONE);
		chargeTitle.setVisibility(View.GONE);
		
		textShopMain.setTextColor(Color.parseColor("#a0a0a0"));
		textChargeList.setTextColor(Color.parseColor("#a0a0a0"));
		textBuyList.setTextColor(Color.parseColor("#a0a0a0"));
		btnShopMainUnderbar.setBackgroundColor(Color.parseColor("#f5f5f5"));
		btnChargeListUnderbar.setBackgroundColor(Color.parseColor("#f5f5f5"));
		btnBuyListUnderbar.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		buyTab1.setBackgroundColor(Color.parseColor("#c5c5c5"));
		buyTab2.setBackgroundColor(Color.parseColor("#c5c5c5"));
		buyTab3.setBackgroundColor(Color.parseColor("#c5c5c5"));

		
		if (menu.equals("SHOP_LIST"))
		{
			mBillingManager = null;
			
			textShopMain.setTextColor(Color.parseColor("#36bc9b"));
			btnShopMainUnderbar.setBackgroundColor(Color.parseColor("#36bc9b"));
		
			showShopList();
		}
		else
		if (menu.equals("CHARGE_DO"))
		{
			// Built with mUpdateListener, which onCreate creates before the first showMenu call.
			// loadChargeDoList later queries SKU details through this manager.
			mBillingManager = new BillingManager(this, mUpdateListener);
			
			textChargeList.setTextColor(Color.parseColor("#36bc9b"));
			btnChargeListUnderbar.setBackgroundColor(Color.parseColor("#36bc9b"));
			
			chargeDoTitle.setVisibility(View.VISIBLE);
			chargeButton.setVisibility(View.VISIBLE);
			
			showChargeDoList();
		}
		else
		if (menu.equals("INVENTORY_LIST"))
		{
			mBillingManager = null;
			
			// INVENTORY_LIST, BUY_LIST and CHARGE_LIST share the third top tab. They differ only
			// in which of the three sub-tabs and titles is highlighted.
			textBuyList.setTextColor(Color.parseColor("#36bc9b"));
			btnBuyListUnderbar.setBackgroundColor(Color.parseColor("#36bc9b"));
			
			buyTab1.setBackgroundColor(Color.parseColor("#36bc9b"));
			buyTab.setVisibility(View.VISIBLE);
			inventoryTitle.setVisibility(View.VISIBLE);
			
			showInventoryList();
		}
		else
		if (menu.equals("BUY_LIST"))
		{
			mBillingManager = null;
			
			textBuyList.setTextColor(Color.parseColor("#36bc9b"));
			btnBuyListUnderbar.setBackgroundColor(Color.parseColor("#36bc9b"));
			
			buyTab2.setBackgroundColor(Color.parseColor("#36bc9b"));
			buyTab.setVisibility(View.VISIBLE);
			buyTitle.setVisibility(View.VISIBLE);
			
			showBuyList();
		}
		else
		if (menu.equals("CHARGE_LIST"))
		{
			mBillingManager = null;
			
			textBuyList.setTextColor(Color.parseColor("#36bc9b"));
			btnBuyListUnderbar.setBackgroundColor(Color.parseColor("#36bc9b"));
			
			buyTab3.setBackgroundColor(Color.parseColor("#36bc9b"));
			buyTab.setVisibility(View.VISIBLE);
			chargeTitle.setVisibility(View.VISIBLE);
			
			showChargeList();
		}
	}
	
	 /**
	  * Fetches the data for one menu on a background thread. menu and listOffset are copied into
	  * final fields when the task is created on the UI thread, so a later menu switch does not
	  * change what this task asks for. Results stay in the task's own fields until onPostExecute
	  * publishes the task through loadedTask.
	  */
	 private class LoadListTask extends AsyncTask<Void, Void, String[]>
	 {
		 private final String taskMenu = menu;
		 private final int taskOffset = listOffset;
		 private ArrayList<ShopItem> shopItems;
		 private ArrayList<ShopItem2> chargeItems;
		 private ArrayList<MessageRecord> recordItems;
		 private ArrayList<MessageRecord> haveItems;
		 private ArrayList<MessageRecord> haveSubsItems;

		 @Override
		 protected String[] doInBackground(Void... voids)
		 {
			 if (taskMenu.equals("SHOP_LIST"))
			 {
				 // Only getGoodsList's result is stored. It uses the "WEB" source for the web and
				 // ONE market codes and "SHOP" for the others.
				 ServerApi.getGoodsListFromCatchloc(ShopActivity.this, 0, "WEB");
				 if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_WEB) ||
						 WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_ONE))
				 {
					 shopItems = ServerApi.getGoodsList(ShopActivity.this, 0, "WEB");
				 }
				 else
				 {
					 shopItems = ServerApi.getGoodsList(ShopActivity.this, 0, "SHOP");
				 }
			 }
			 else
			 if (taskMenu.equals("CHARGE_DO"))
			 {
				 chargeItems = ServerApi.getChargeProductList(ShopActivity.this, "GOOGLE");
			 }
			 else
			 if (taskMenu.equals("INVENTORY_LIST"))
			 {
				 // The inventory comes from three sources that loadInventoryList merges. These are
				 // the session inventory with descriptions added, plus the HAVE and HAVE_SUBS
				 // lists fetched for the user's usn.
				 recordItems = ServerApi.setAddDescItemInfo(ShopActivity.this, UserSession.getInventoryInfo(ShopActivity.this));
				 haveItems = ServerApi.getMyItemListFromCatchloc(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "HAVE", 0);
				 haveSubsItems = ServerApi.getMyItemListFromCatchloc(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "HAVE_SUBS", 0);
			 }
			 else
			 if (taskMenu.equals("BUY_LIST"))
			 {
				 // Paged fetches use taskOffset, which is the listOffset captured at construction.
				 recordItems = ServerApi.getMyItemList(ShopActivity.this, "BUY_LOG", UserSession.getUsn(ShopActivity.this), taskOffset);
			 }
			 else
			 if (taskMenu.equals("CHARGE_LIST"))
			 {
				 chargeItems = ServerApi.getChargeList(ShopActivity.this, "CHARGE", taskOffset);
			 }
			 return null;
		 }
		 
		 @Override
		 protected void onPostExecute(String[] result)
		 {
			 // Set before the menu check, so the load methods always read the newest task. A
			 // result that is then discarded still replaces loadedTask.
			 loadedTask = this;
			 // A list fetched for another menu is not shown.
			 if (!taskMenu.equals(menu))
			 {
				 return;
			 }

			 if (menu.equals("SHOP_LIST"))
			 {
				 loadShopList();
			 }
			 else
			 if (menu.equals("CHARGE_DO"))
			 {
				 loadChargeDoList();
			 }
			 else
			 if (menu.equals("INVENTORY_LIST"))
			 {
				 loadInventoryList();
			 }
			 else
			 if (menu.equals("BUY_LIST"))
			 {
				 loadBuyList();
			 }
			 else
			 if (menu.equals("CHARGE_LIST"))
			 {
				 loadChargeList();
			 }
			 
			 super.onPostExecute(result);
		 }
	}
	
	/**
	 * Builds the goods list. With the Play market code, items of types 21, 22, 32 and 33 are
	 * removed. shopAdapter is then installed, and if the GOODS_SN item sits below the first row
	 * the list scrolls to it.
	 */
	protected void loadShopList()
	{
		ArrayList<ShopItem> list = new ArrayList<ShopItem>();
		ArrayList<Long> member = new ArrayList<Long>();
		
		list = loadedTask.shopItems;

		// these goods are not offered in the Play store build
		for(int i=0;i<list.size();)
		{
			if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_PLAY))
			{
				if(list.get(i).itemType == 21
						|| list.get(i).itemType == 22
						|| list.get(i).itemType == 32
						|| list.get(i).itemType == 33)
				{
					list.remove(i);
					// After each removal the scan restarts at index 0. For types [5, 21, 22], the
					// 21 at index 1 is removed, the scan restarts, and the 22 now at index 1 is
					// removed next, leaving [5].
					i=0;
				}
				else
				{
					i++;
				}
			}
			else
			{
				i++;
			}
		}
		
		for(int i=0;i<list.size();i++)
		{
			FamyCommonUtil.setLog("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + list.get(i).itemType);
		}

		shopAdapter = new ShopItemAdapter2(ShopActivity.this, R.layout.shop_list, list);
		shopAdapter.selectedIndex = usn;
		listView.setAdapter(shopAdapter);
		
		// The first item whose itemType equals goodsSn wins. When none matches, selectedPosition
		// keeps its earlier value.
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).itemType == goodsSn)
			{
				selectedPosition = i;
				break;
			}
		}
		
		if(selectedPosition != 0)
		{
			// Posted to the UI thread's queue, so the scroll runs after the new adapter has been
			// set. Position 0 is skipped because the list already starts there.
			new Handler().post(new Runnable() {
	            @Override
	            public void run() 
	            {
	            	listView.smoothScrollToPositionFromTop(selectedPosition, 0,0);
	            }
	        });
		}
		
		if(listView.getFooterViewsCount() > 0)
		{
			listView.removeFooterView(footerView);
		}
	}
	
	protected void showChargeDoList()
	{
		resetMoreList();
		listView.setAdapter(null);
		
		new LoadListTask().execute();
	}

	/**
	 * Shows the heart products. A null list leaves the footer and any progress dialog as they are.
	 * With the Play market code, the adapter is installed at once with the server prices and
	 * rebuilt when Play returns SKU details. Other market codes use the server list as it is.
	 */
	protected void loadChargeDoList()
	{
		final ArrayList<ShopItem2> list = loadedTask.chargeItems;
		
		if(list != null)
		{
			if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_PLAY))
			{
				// SKU ids are collected in list order, so index i in skuList2 names the product at
				// list index i. The callback relies on this to copy each price back.
				ArrayList skuList = new ArrayList();
				
				for(int i=0;i<list.size();i++)
				{
					skuList.add(list.get(i).itemCode);
				}
				
	            final ArrayList skuList2 = skuList;
				
				mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult results) 
					{
						for(int i=0;i<results.getSkuDetailsList().size();i++)
						{
						}
						
		                for (SkuDetails skuDetails : results.getSkuDetailsList())
		                {
		                	for(int i=0;i<skuList2.size();i++)
		                	{
		                		String sku = (String)skuList2.get(i);
		                		
		                		if(skuDetails.getSku().equals(sku))
		                		{
		                			// Writes Play's formatted price into the matching product.
		                			// Products that Play does not return keep the priceText from
		                			// the server list.
		                			list.get(i).priceText = skuDetails.getPrice();
		                		}
		                	}
		                }

		    			// A new adapter is built so the updated prices are drawn.
		    			chargeDoAdapter = new ShopItemAdapter3(ShopActivity.this, R.layout.shop_charge_do_list, list);
		    			listView.setAdapter(chargeDoAdapter);
		    			
		    			if(listView.getFooterViewsCount() > 0)
		    			{
		    				listView.removeFooterView(footerView);
		    			}
		    			
		    			if(progressDialog != null)
		    			{
		    				progressDialog.dismiss();
		    			}
					}
				});

				// Runs before the SKU query answers, so the list appears immediately and is
				// replaced when the callback above runs.
				chargeDoAdapter = new ShopItemAdapter3(ShopActivity.this, R.layout.shop_charge_do_list, list);
				listView.setAdapter(chargeDoAdapter);
				
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
				
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
	        }
			else
			{
				chargeDoAdapter = new ShopItemAdapter3(ShopActivity.this, R.layout.shop_charge_do_list, list);
				listView.setAdapter(chargeDoAdapter);
				
				if(listView.getFooterViewsCount() > 0)
				{
					listView.removeFooterView(footerView);
				}
				
				if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
		}
	}
	
	protected void showInventoryList()
	{
		resetMoreList();
		listView.setAdapter(null);
		
		new LoadListTask().execute();
	}

	/**
	 * Merges the three inventory sources into the finished task's recordItems list, which is
	 * changed in place. It sorts them oldest first by logDate and shows the result. An empty
	 * result turns the footer into the item_shop_33 label instead of removing it.
	 */
	protected void loadInventoryList()
	{
		ArrayList<MessageRecord> list = loadedTask.recordItems;
		
		ArrayList<MessageRecord> tempList1 = loadedTask.haveItems;
		
		for(int i=0;i<tempList1.size();i++)
		{
			MessageRecord item = tempList1.get(i);
			list.add(item);
		}
		
		ArrayList<MessageRecord> tempList2 = loadedTask.haveSubsItems;
		
		for(int i=0;i<tempList2.size();i++)
		{
			MessageRecord item = tempList2.get(i);
			list.add(item);
		}

		// Adjacent swaps move a larger logDate later, giving ascending order. This is the opposite
		// of the buy log's newest-first order.
		for(int j=0;j<list.size();j++)
		{
			for(int k=0;k<list.size()-1;k++)
			{
				if(list.get(k).logDate > list.get(k+1).logDate)
				{
					MessageRecord myItem = list.get(k);
					MessageRecord myItemNext = list.get(k+1);
					
					list.set(k, myItemNext);
					list.set(k+1, myItem);
				}
			}
		}

		inventoryAdapter = new ShopItemAdapter(ShopActivity.this, R.layout.shop_inventory_list, list);
		listView.setAdapter(inventoryAdapter);
		
		if(inventoryAdapter.getCount() == 0)
		{
			ProgressBar footerProgress = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView footerText = (TextView)findViewById(R.id.more_list_text);
			
			footerText.setText(getString(R.string.item_shop_33));
			footerProgress.setVisibility(View.GONE);
		}
		else
		{
			if(listView.getFooterViewsCount() > 0)
			{
				listView.removeFooterView(footerView);
			}
		}
	}
	
	/**
	 * resetMoreList attaches the footer before setupBuyList installs the adapter and starts the
	 * first fetch.
	 */
	protected void showBuyList()
	{
		resetMoreList();
		
		setupBuyList();
	}
	
	protected void showChargeList()
	{
		resetMoreList();
		
		setupChargeList();
	}

	    /**
	     * Sets up the window, the billing binding, the session, the views, the receiver and the
	     * click handlers, then opens the menu named by the MENU extra, or SHOP_LIST when it is
	     * absent. mUpdateListener, goodsSn, usn, footerView and listView are all set before
	     * showMenu, because showMenu and the methods it starts read them.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	    	super.onCreate(savedInstanceState);
	    	
	    	// requestFeature has to come before setContentView; Android throws if it is requested
	    	// after content is added.
	    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    	
	    	// The policy detects disk reads, disk writes and network use on this thread and only
	    	// logs them, so nothing in onCreate is stopped by it.
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
	    	StrictMode.setThreadPolicy(policy);
	        
	        setContentView(R.layout.shop);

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

			// Binds the Play Store billing service through an explicit package. BIND_AUTO_CREATE
			// starts the service if needed, and serviceConnection fills in billingService later.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	    	
	        // A usn of 0 or below means no session is loaded, so the session is refreshed before
	        // anything below reads it.
	        if (UserSession.getUsn(ShopActivity.this) <= 0 )
	        {
	        	UserSession.RefreshSession(ShopActivity.this, "UPDATE");
	        }
	        
	        if (ServerApi.getFamilyGroup(ShopActivity.this) == null) 
	        {
	        	ServerApi.setMyFamilyGroup(ShopActivity.this, null, null);
	        }
	        
	        Intent intent = getIntent();
	        // May be null; the SHOP_LIST default is applied further down, before showMenu.
	        menu = intent.getStringExtra("MENU");
	        
	        // Must exist before showMenu, because the CHARGE_DO branch passes it to the
	        // BillingManager constructor.
	        mUpdateListener = new PurchaseListener();
	        
	        goodsSn = getIntent().getIntExtra("GOODS_SN", 0);
	    	groupSn = getIntent().getIntExtra("GROUP_SN", 0);
	    	usn = getIntent().getIntExtra("USN", 0);
	    	
	    	ServerApi.resetMemberBalance(ShopActivity.this, UserSession.getUsn(ShopActivity.this));
	    	
	    	prefs = getSharedPreferences("mypref", MODE_PRIVATE);
	    	
	    	heartText = (TextView)findViewById(R.id.txt_my_heart);
	    	
	    	// Inflated without a parent, so it can be attached to and detached from listView as a
	    	// footer.
	    	footerView = (LinearLayout)View.inflate(ShopActivity.this, R.layout.more_list, null);
	    	
			listView = (ListView)findViewById(R.id.shop_list);
			listView.setDivider(null);
			
			heartText.setText(getString(R.string.item_shop_7,UserSession.getBalance(ShopActivity.this)));
			
			ArrayList<NoticeItem> itemList = new ArrayList<NoticeItem>();
			// Only the subject of the first SHOP_EVENT notice is shown. When there is none, the
			// notice strip is hidden.
			itemList = ServerApi.getNoticeList(ShopActivity.this, "SHOP_EVENT", 0, UserSession.getVersionCode(ShopActivity.this));
			
			LinearLayout eventNoticeLayout = (LinearLayout)findViewById(R.id.shop_event_notice);
			
			if(itemList.size() > 0)
			{
				eventNoticeLayout.setVisibility(View.VISIBLE);
				
				TextView txtEvent = (TextView)findViewById(R.id.txt_event);
				txtEvent.setText(itemList.get(0).subject);
			}
			else
			{
				eventNoticeLayout.setVisibility(View.GONE);
			}
			
			if(menu == null)
			{
				menu = "SHOP_LIST";
			}
	        
	        // The permission argument limits delivery to senders that hold this package's
	        // C2D_MESSAGE permission. The receiver is unregistered in onDestroy.
	        registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);
			
			showMenu(menu);
			
			LinearLayout btnClose = (LinearLayout)findViewById(R.id.btn_close);
			btnClose.setClickable(true);
			btnClose.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					// The close button returns ACTION FINISH, replacing the ACTION NONE result set
					// at the end of onCreate.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("ACTION", "FINISH");
		    		setResult(RESULT_OK, resultIntent);
					
					finish();
				}
			});

			LinearLayout btnShopMain = (LinearLayout)findViewById(R.id.btn_shop_main);
			btnShopMain.setClickable(true);
			btnShopMain.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					showMenu("SHOP_LIST");
				}
			});
			
			LinearLayout btnChargeList = (LinearLayout)findViewById(R.id.btn_charge_list);
			btnChargeList.setClickable(true);
			btnChargeList.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					showMenu("CHARGE_DO"); //구글 결제
				}
			});
			
			LinearLayout btnBuyList = (LinearLayout)findViewById(R.id.btn_buy_list);
			btnBuyList.setClickable(true);
			btnBuyList.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					showMenu("INVENTORY_LIST");
				}
			});
			
			if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_WEB))
			{
				LinearLayout layoutHeart = (LinearLayout)findViewById(R.id.layout_my_heart);
			}
			
			RelativeLayout buyTab1 = (RelativeLayout)findViewById(R.id.btn_buy_tab_1);
			// These touch listeners give press feedback: ACTION_DOWN darkens the sub-tab, and
			// ACTION_UP restores it and switches the menu. Returning true consumes every event, so
			// no click handling runs on these views.
			buyTab1.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
				    if(event.getAction()==MotionEvent.ACTION_DOWN)
				    {
				    	buyTab1.setBackgroundColor(Color.parseColor("#ababab"));
				    }
				    else
					if(event.getAction()==MotionEvent.ACTION_UP)
				    {
				    	buyTab1.setBackgroundColor(Color.parseColor("#c5c5c5"));

				    	showMenu("INVENTORY_LIST");
				    }

				    return true;
				}
			 } ); 

			RelativeLayout buyTab2 = (RelativeLayout)findViewById(R.id.btn_buy_tab_2);
			buyTab2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
				    if(event.getAction()==MotionEvent.ACTION_DOWN)
				    {
				    	buyTab2.setBackgroundColor(Color.parseColor("#ababab"));
				    }
				    else
					if(event.getAction()==MotionEvent.ACTION_UP)
				    {
				    	buyTab2.setBackgroundColor(Color.parseColor("#c5c5c5"));

				    	showMenu("BUY_LIST");
				    }

				    return true;
				}
			 } ); 

			RelativeLayout buyTab3 = (RelativeLayout)findViewById(R.id.btn_buy_tab_3);
			buyTab3.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
				    if(event.getAction()==MotionEvent.ACTION_DOWN)
				    {
				    	buyTab3.setBackgroundColor(Color.parseColor("#ababab"));
				    }
				    else
					if(event.getAction()==MotionEvent.ACTION_UP)
				    {
				    	buyTab3.setBackgroundColor(Color.parseColor("#c5c5c5"));

				    	showMenu("CHARGE_LIST");
				    }

				    return true;
				}
			 } ); 
			
			TextView btnCharge = (TextView)findViewById(R.id.btn_charge);
			btnCharge.setClickable(true);
			btnCharge.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					// Builds the confirmation dialog for the product at selectedIndex in
					// chargeDoAdapter. The heart count includes any bonus, so 500 hearts with a
					// bonus of 50 are shown as 550.
					DecimalFormat df = new DecimalFormat("###,###");
					
					int heartCount2;
					
					if(chargeDoAdapter.getItem(selectedIndex).bonusAmount == 0)
					{
						heartCount2 = chargeDoAdapter.getItem(selectedIndex).heartCount;
					}
					else
					{
						heartCount2 = chargeDoAdapter.getItem(selectedIndex).heartCount + chargeDoAdapter.getItem(selectedIndex).bonusAmount;
					}

					final int heartCount = heartCount2;
									
					String priceString = "";
					
					// For the kr country code the price is formatted locally from priceKrw with
					// grouping, so 45000 becomes a won sign followed by 45,000. Other countries
					// use priceText, which loadChargeDoList may have replaced with the Play price.
					if(UserSession.getCountryCode(ShopActivity.this).equals("kr"))
					{
						priceString = "\u20a9" + df.format(chargeDoAdapter.getItem(selectedIndex).priceKrw);
					}
					else
					{
						priceString = chargeDoAdapter.getItem(selectedIndex).priceText;
					}
										
					final String price = priceString;

					final Dialog dialog = new Dialog(ShopActivity.this, R.style.FullDialog);
					
					dialog.setContentView(R.layout.popup_buy_heart);
					dialog.setCanceledOnTouchOutside(false);

					TextView popupMessage = (TextView)dialog.findViewById(R.id.message);
					popupMessage.setText(getString(R.string.item_shop_70,heartCount,price));

					LinearLayout chargeTypeLayout = (LinearLayout)dialog.findViewById(R.id.layout_charge_type);
					
					final RadioButton RadioCard = (RadioButton)dialog.findViewById(R.id.radio_card);
					final RadioButton RadioBank = (RadioButton)dialog.findViewById(R.id.radio_bank);
					
					// The card or bank choice is only revealed for the web and ONE market codes;
					// otherwise the layout's own visibility applies.
					if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_WEB) ||
							WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_ONE))
					{
						chargeTypeLayout.setVisibility(View.VISIBLE);
					}
					
					TextView cancelBtn = (TextView)dialog.findViewById(R.id.menu_cancel);
					cancelBtn.setClickable(true);
					cancelBtn.setOnClickListener(new View.OnClickListener() {
					
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					TextView buyBtn = (TextView)dialog.findViewById(R.id.menu_buy);
					buyBtn.setClickable(true);
					buyBtn.setOnClickListener(new View.OnClickListener() {
					
						public void onClick(View v) {
							if( selectedProduct != null )
							{
								selectedProduct = null;
							}

							// selectedProduct is static. PurchaseTask reads it later, and
							// onConsumeFinished uses it as a fallback, so it must be set before
							// the purchase starts.
							selectedProduct = chargeDoAdapter.getItem(selectedIndex);
							
							if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_WEB) ||
									WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_ONE))
							{
									// Card is the default. If the bank radio is checked, it wins
									// because it is tested last.
									String paymethod = "wcard"; //신용카드
									
									if(RadioCard.isChecked())
									{
										paymethod = "wcard"; //신용카드
									}
									
									if(RadioBank.isChecked())
									{
										paymethod = "vbank"; //가상계좌
									}
									
									
									// Only the three heart item codes start a web charge; any
									// other code does nothing with these market codes.
									if(selectedProduct.itemCode.equals("heart_100"))
									{
										PopupDialogs.setHeartChargeWeb(ShopActivity.this, 100,paymethod);
									}
									
									if(selectedProduct.itemCode.equals("heart_500"))
									{
										PopupDialogs.setHeartChargeWeb(ShopActivity.this, 500,paymethod);
									}
									
									if(selectedProduct.itemCode.equals("heart_1000"))
									{
										PopupDialogs.setHeartChargeWeb(ShopActivity.this, 1010,paymethod);
									}
							}
							else if(WEBMARKET_VERSION.MARKETCODE.equals(WEBMARKET_VERSION.CODE_MARKET_PLAY))
							{
								// With the Play market code, only the three heart item codes go
								// through PurchaseTask. Any other code shows item_shop_71 and
								// closes the shop when OK is pressed.
								if( (selectedProduct.itemCode.equals("heart_100")) ||
										(selectedProduct.itemCode.equals("heart_500")) ||
										(selectedProduct.itemCode.equals("heart_1000")) )
								{
									new PurchaseTask().execute();
								}
								else
								{
		    						new AlertDialog.Builder(ShopActivity.this)
			        				.setTitle(getString(R.string.Common_Alert))
			        				.setMessage(getString(R.string.item_shop_71))
			        				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
			        				{
			        					@Override
			        					public void onClick(DialogInterface dialog, int which) 
			        					{
			        						ShopActivity.this.finish();
			        					}
			        				} )
			        				.show();		
								}
							}
							
							// The dialog closes after either path, while PurchaseTask carries on
							// by itself.
							dialog.dismiss();
						}
					});
					
					dialog.show();
				}
			});
			
			// Item clicks act only on the SHOP_LIST menu. Each itemType opens its purchase popup
			// with the ADD action, and several types have empty branches and do nothing. The BLE
			// and GPER device types open infoUrl or buyUrl with ACTION_VIEW when the URL is not
			// empty.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
					if (menu.equals("SHOP_LIST"))
					{
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_ADD_ITEM)
						{
						}
						else 
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_FAMY_MEMBER_ADD_ITEM)
						{
						}
						else 
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_NOTIFY_LOCATION_ITEM)
						{
						}
						else 
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PROTECT_DEVICE_LOST_ITEM)
						{
							PopupDialogs.displayPopupBuyProtectDeviceLostItemConfirm(ShopActivity.this, "ADD", 0, 0, 0);
						}
						else 
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_EXPAND_LOCATION_HISTORY_ITEM)
						{
						}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REALTIME_LOCATION_ITEM)
						{
						}
						else 
						if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_PACKAGE_ITEM)
				    	{
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_BLE_DEVICE)
				    	{
				    		if(shopAdapter.getItem(position).infoUrl.equals(""))
				    		{
				    		}
				    		else
				    		{
								Uri uri = Uri.parse(shopAdapter.getItem(position).infoUrl);
								Intent buyIntent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(buyIntent);
				    		}
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD)
				    	{
							PopupDialogs.displayPopupBuyRemoveAdItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD, "ADD",0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30)
				    	{
							PopupDialogs.displayPopupBuyRemoveAdItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_REMOVE_AD_30, "ADD",0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE)
				    	{
							PopupDialogs.displayPopupBuyLocationSaveItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE, "ADD",0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30)
				    	{
							PopupDialogs.displayPopupBuyLocationSaveItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_SAVE_30, "ADD",0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT)
				    	{
							PopupDialogs.displayPopupBuyLocationFakeDetectItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT, "ADD",0,0,0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30)
				    	{
							PopupDialogs.displayPopupBuyLocationFakeDetectItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_LOCATION_FAKE_DETECT_30, "ADD",0,0,0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30)
				    	{
							PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_30, "ADD",0,0,0,null);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365)
				    	{
							PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GPER_TICKET_365, "ADD",0,0,0,null);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION) //결제 이용료
				    	{
							PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GPER_SUBSCRIPTION, "ADD",0,0,0,null);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GPER_DEVICE)
				    	{
				    		if(shopAdapter.getItem(position).buyUrl.equals(""))
				    		{
				    		}
				    		else
				    		{
								Uri uri = Uri.parse(shopAdapter.getItem(position).buyUrl);
								Intent buyIntent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(buyIntent);
				    		}
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30)
				    	{
	                		PopupDialogs.displayPopupBuyGeofenceItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_30, "ADD", 0, 0, 0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365)
				    	{
				    		PopupDialogs.displayPopupBuyGeofenceItem(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_GEOFENCE_365, "ADD", 0, 0, 0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30)
				    	{
	                		PopupDialogs.displayPopupBuyGperRetain(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_30, "ADD", 0, 0, 0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365)
				    	{
	                		PopupDialogs.displayPopupBuyGperRetain(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_365, "ADD", 0, 0, 0);
				    	}
						else if (shopAdapter.getItem(position).itemType == AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION) //이용료
				    	{
	                		PopupDialogs.displayPopupBuyGperTicket(ShopActivity.this, AppConfig2.SERVER_SETTINGS.SHOP_RETAIN_SUBSCRIPTION, "ADD",0,0,0,null);
				    	}
					}
				}
			});

			// The default result is ACTION NONE; only the close button replaces it with FINISH.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("ACTION", "NONE");
    		setResult(RESULT_OK, resultIntent);

    		ServerApi.getMyItemListFromCatchloc(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "HAVE", 0);
	    }

	    /**
	     * Releases the BillingManager if the current menu created one, then unregisters the
	     * receiver registered in onCreate.
	     */
	    @Override
	    protected void onDestroy() 
	    {
			if (mBillingManager != null)
			{
				mBillingManager.destroy();
			}
			
			super.onDestroy();
	    	
	    	unregisterReceiver(messageReceiver); // 메시지 종료
	    }

	    /**
	     * Index into chargeDoAdapter of the product that the charge button offers.
	     */
	    static int selectedIndex = 0;
	    
	    /**
	     * Product chosen in the buy dialog. It is static so PurchaseTask and the billing listener
	     * can read it after the dialog closes.
	     */
	    private static ShopItem2 selectedProduct = null;
	    
	    /**
	     * Most recent Play purchase seen by onPurchasesUpdated. onConsumeFinished uses its SKU and
	     * order id as fallbacks when the preferences lack them.
	     */
	    private static Purchase lastPurchase;
	    
	    /**
	     * Non-null only while the CHARGE_DO menu is shown. onResume and onDestroy check it for
	     * null before using it.
	     */
	    public BillingManager mBillingManager;
	    public PurchaseListener mUpdateListener;
	    
	    /**
	     * Token from ServerApi.getServerToken, set by PurchaseTask. onConsumeFinished sends it
	     * with the purchase record.
	     */
	    private String serverToken;

	    /**
	     * Receives BillingManager callbacks. A purchase first lands in onPurchasesUpdated, which
	     * saves its details to prefs and asks for consumption. onConsumeFinished then reads those
	     * details back, reports them, and records the heart purchase on the server whatever the
	     * response code.
	     */
	    private class PurchaseListener implements BillingManager.BillingListener
	    {
	        @Override
	        public void onBillingClientSetupFinished()
	        {
	        }
	        
	        @Override
	        public void onConsumeFinished(String token, int responseCode)
	        {
	        	String signId = null;
	        	String productCode = null;
	        	String orderId  = null;
	        	String purchaseToken  = null;
	        	int heartCount = 0;
	        	String priceText = null;
	        	
	        	if(responseCode == BillingClient.BillingResponse.OK)
            	{
	        		JSONObject debugJson = new JSONObject();
            		
            		boolean bError = false;
            		
                    try
                    {
                    	// Saved preferences take priority over the in-memory purchase. Each
                    	// default argument is evaluated before its lookup, so a null lastPurchase
                    	// or selectedProduct throws here even when the key exists. The generic
                    	// catch then stores the exception message in debugJson, and the fields not
                    	// yet read stay null or 0.
                    	productCode = prefs.getString("SKU", lastPurchase.getSku());
                    	orderId = prefs.getString("ORDER_ID", lastPurchase.getOrderId());
                    	purchaseToken = prefs.getString("TOKEN", token);
                    	heartCount = prefs.getInt("AMOUNT", selectedProduct.heartCount);
                    	priceText = prefs.getString("PRICE", selectedProduct.priceText);
                    	signId = productCode;
                    	
        	    		debugJson.put("version",""+UserSession.getVersionCode(ShopActivity.this));
        	    		debugJson.put("code",responseCode);
        	    		debugJson.put("sku",productCode);
        	    		debugJson.put("getOrderId",orderId);
        	    		debugJson.put("purchaseToken",purchaseToken);
        	    		debugJson.put("amount","" + heartCount);
        	    		debugJson.put("price",priceText);
                    }
                    catch(JSONException e)
                    {
                    	e.printStackTrace();
                    }
                    catch(Exception e) 
                    {
						try 
						{
    	            		debugJson.put("Exception", e.getMessage());
						}
						catch (Exception ec) 
						{
							e.printStackTrace();
							// bError is only set when even recording the exception fails. That
							// switches the report type to ITEM_PURCHASE_CONSUME_ERROR.
							bError = true;
						}
                    }
                    
                	if(bError == true)
                	{
                		ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_ERROR", debugJson.toString());
                	}
                	else
                	{
                		ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_LOG", debugJson.toString());
                	}

                	PlaceInfo placeinfo = new PlaceInfo();
                	// 40002 is one of the indices that messageReceiver answers by refreshing the
                	// balance and reloading the menu.
                	placeinfo.index = 40002;
                	FamyCommonUtil.sendMessageInfo(ShopActivity.this, placeinfo);
            	}
	        	else
	        	{
	        		JSONObject debugJson = new JSONObject();
            		
                    try
                    {
                    	productCode = prefs.getString("SKU", lastPurchase.getSku());
                    	orderId = prefs.getString("ORDER_ID", lastPurchase.getOrderId());
                    	purchaseToken = prefs.getString("TOKEN", token);
                    	heartCount = prefs.getInt("AMOUNT", selectedProduct.heartCount);
                    	priceText = prefs.getString("PRICE", selectedProduct.priceText);
                    	signId = productCode;
                    	
        	    		debugJson.put("version",""+UserSession.getVersionCode(ShopActivity.this));
        	    		debugJson.put("code",responseCode);
        	    		debugJson.put("sku",productCode);
        	    		debugJson.put("getOrderId",orderId);
        	    		debugJson.put("purchaseToken",purchaseToken);
        	    		debugJson.put("amount","" + heartCount);
        	    		debugJson.put("price",priceText);
                    }
                    catch(JSONException e)
                    {
                    	e.printStackTrace();
                    }
                    catch(Exception e) 
                    {
						try 
						{
    	            		debugJson.put("Exception", e.getMessage());
						}
						catch (Exception ec) 
						{
							e.printStackTrace();
						}
                    }
                    
                	// A consume response other than OK is still reported, under the type
                	// ITEM_PURCHASE_CONSUME_FAIL.
                	ServerApi.setReportServer(ShopActivity.this, UserSession.getUsn(ShopActivity.this), "ITEM_PURCHASE_CONSUME_FAIL", debugJson.toString());

                	PlaceInfo placeinfo = new PlaceInfo();
                	placeinfo.index = 40002;
                	FamyCommonUtil.sendMessageInfo(ShopActivity.this, placeinfo);
	        	}

	        	// Runs after both branches with whatever fields were read, and sends the response
	        	// code as its decimal text.
	        	ServerApi.setBuyHeartAddItem(ShopActivity.this, signId, productCode, orderId, serverToken, purchaseToken, heartCount, priceText, "GOOGLE_PURCHASE", "" + responseCode);
	        }
	        
	        @Override
	        public void onPurchasesUpdated(List<Purchase> purchases)
	        {
	        	// Only the heart_100, heart_500 and heart_1000 SKUs are handled; other SKUs are
	        	// ignored, and an empty list does nothing.
	        	if(purchases.size() > 0)
	        	{
		            SharedPreferences.Editor editor = prefs.edit();

	        		for (Purchase purchase : purchases)
		            {
		            	switch (purchase.getSku()) 
		            	{
						case "heart_100":
	
							lastPurchase = purchase;
							
							// The details are committed synchronously before consumeAsync, so
							// onConsumeFinished can read them back from prefs. AMOUNT and PRICE
							// come from this switch, not from the product list.
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 100);
			    			editor.putString("PRICE", "\u20a910,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							
							editor.commit();
							
		            		// The progress icon stays visible until messageReceiver hides it at
		            		// the end of its handling.
		            		setProgressIcon(true);

							mBillingManager.consumeAsync(purchase.getPurchaseToken());						
							
							break;

						case "heart_500":

							lastPurchase = purchase;
							
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 500);
			    			editor.putString("PRICE", "\u20a945,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							
							editor.commit();
							
		            		setProgressIcon(true);

							mBillingManager.consumeAsync(purchase.getPurchaseToken());						
							
							break;

						case "heart_1000":

							lastPurchase = purchase;
							
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 1000);
			    			editor.putString("PRICE", "\u20a990,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							
							editor.commit();
							
		            		setProgressIcon(true);

							mBillingManager.consumeAsync(purchase.getPurchaseToken());						
							
							break;
						}
		            }
	        	}
	        }

	        /**
	         * Any setup result other than OK shows Common_Error_1 and closes the shop when OK is
	         * pressed.
	         */
	        public void onServiceConnected(int resultCode)
	        {
	        	if (resultCode != BillingClient.BillingResponse.OK)
	        	{
            		new AlertDialog.Builder(ShopActivity.this)
    				.setTitle(getString(R.string.Common_Alert))
    				.setMessage(getString(R.string.Common_Error_1))
    				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
    				{
    					@Override
    					public void onClick(DialogInterface dialog, int which) 
    					{
    						ShopActivity.this.finish();
    					}
    				} )
    				.show();
	        	}
	        }
	    }
	    
	    /**
	     * Requests a server token for the selected product, then starts the Play purchase flow.
	     * doInBackground builds a JSON object with billingID, price and amount from
	     * selectedProduct and keeps the returned Code in serverToken. onPostExecute runs back on
	     * the UI thread: it dismisses the progress dialog and then either starts the flow or shows
	     * item_shop_71 and finishes the activity.
	     */
	    private class PurchaseTask extends AsyncTask<Void, Void, String[]>
	    {
			@Override
			protected String[] doInBackground(Void... params) {
				FamyCommonUtil.setLog( "PurchaseAsyncTask.doInBackground");
				
				// Cleared first, so a failed request leaves the empty value that onPostExecute
				// treats as a failure.
				serverToken = "";
				
				JSONObject json = new JSONObject();
				
				try 
				{
					json.put("billingID", selectedProduct.itemCode);
					json.put("price", selectedProduct.priceText);
					json.put("amount", selectedProduct.heartCount);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				ServerResponse serverResponse = ServerApi.getServerToken(ShopActivity.this, "IAB_HEART_CHARGE", json.toString());
				
		        if(!serverResponse.IsOk)
                {
	        		new AlertDialog.Builder(ShopActivity.this)
	                .setTitle(getString(R.string.Common_Alert))
	                .setMessage(getString(R.string.item_shop_71))
	                .setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
	                {
	    				@Override
	                	public void onClick(DialogInterface dialog, int which) 
	                	{
	                	}
	                })
	                .show();
                }
		        else
		        {
		        	serverToken = serverResponse.Code;
		        }
				
				return null;
			}
			
			@Override
	    	protected void onPostExecute(String[] result)
	    	{
	    		FamyCommonUtil.setLog( "PurchaseAsyncTask.onPostExecute" );

	    		if( progressDialog != null )
	    		{
	    			progressDialog.dismiss();
	    		}
	    		
	    		super.onPostExecute(result);
	    		
				// Only a token obtained in doInBackground lets the Play purchase flow start for
				// selectedProduct's item code.
				if(serverToken != "")
				{
					mBillingManager.initiatePurchaseFlow(selectedProduct.itemCode, BillingClient.SkuType.INAPP);
				}
				else
				{
		    		new AlertDialog.Builder(ShopActivity.this)
					.setTitle(getString(R.string.Common_Alert))
					.setMessage(getString(R.string.item_shop_71))
					.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							ShopActivity.this.finish();
						}
					} )
					.show();					
				}
	    	}
	    }
		
		/**
		 * Removes the footer if it is attached and adds it back, so the footer ends up attached.
		 * It then resets the footer to its loading state, with the NoticeActivity_3 text and the
		 * spinner visible.
		 */
		public void resetMoreList()
		{
			int headerCount = listView.getFooterViewsCount();
			
			if(headerCount > 0)
			{
				listView.removeFooterView(footerView);
			}
			
			headerCount = listView.getFooterViewsCount();
			
			if(headerCount == 0)
			{
				listView.addFooterView(footerView);
			}

			ProgressBar footerProgress = (ProgressBar)findViewById(R.id.more_list_progress);
			TextView footerText = (TextView)findViewById(R.id.more_list_text);
			
			footerText.setText(getString(R.string.NoticeActivity_3));
			footerProgress.setVisibility(View.VISIBLE);
		}
	    /**
	     * When CHARGE_DO is shown and the billing client reports OK, this asks BillingManager to
	     * query purchases again. It then redraws the balance text.
	     */
	    @Override
	    protected void onResume() 
	    {
	        super.onResume();
	        
			if (mBillingManager != null && mBillingManager.getBillingClientResponseCode()
					== BillingClient.BillingResponse.OK) {
				mBillingManager.queryPurchases();
			}
			
	        heartText.setText(getString(R.string.item_shop_7,UserSession.getBalance(ShopActivity.this)));
	    }
	    
	    /**
	     * Shows or hides the icon_progress spinner. onPurchasesUpdated shows it, and
	     * messageReceiver hides it.
	     */
	    public void setProgressIcon(boolean show) 
		{
	    	ProgressBar progress = (ProgressBar)findViewById(R.id.icon_progress);
			
			if(show)
			{
				progress.setVisibility(View.VISIBLE);
			}
			else
			{
				progress.setVisibility(View.GONE);
			}
			
			progress.invalidate();
		}
}
