package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 10, the shop: the goods list shows, a purchase without hearts is refused by the server, a
 * Play purchase through the billing stand-in stays unpaid, and hearts pay for an item.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends Famy {

	/** The goods show; buying one with no hearts is refused by the server and the app says so. */
	@Test
	public void goodsShowAndPurchaseWithoutHeartsIsRefused() {
		ShopActivity shop = openShop("shop1@example.com");
		assertTrue(goodsTitles().contains("Remove ads"));
		assertTrue(goodsTitles().contains("Safe zones (30 days)"));

		buy(shop, "Remove ads");

		waitFor(() -> shop.getString(R.string.item_shop_60).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.getHearts(UserSession.getUsn(shop)));
	}

	/** With hearts on the account the same purchase goes through and costs the item's price. */
	@Test
	public void heartsPayForAnItem() {
		ShopActivity shop = openShop("shop2@example.com");
		int usn = UserSession.getUsn(shop);
		server.grantHearts(usn, 100);

		buy(shop, "Remove ads (30 days)");

		waitFor(() -> shop.getString(R.string.item_shop_59, "Remove ads (30 days)").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, server.getHearts(usn));
	}

	/**
	 * The heart packages tab connects the app's BillingManager to the Play billing stand-in; a Play
	 * purchase of a package ends cancelled and adds no heart. This build sells hearts through the
	 * web store, so its buy button never starts the Play flow; the flow is started here as the
	 * Play build's PurchaseTask does.
	 */
	@Test
	public void playPurchaseStaysUnpaid() {
		ShopActivity shop = openShop("shop3@example.com");
		int usn = UserSession.getUsn(shop);

		shop.findViewById(R.id.btn_charge_list).performClick();
		listShown(shop);
		assertEquals(3, ShopActivity.chargeDoAdapter.getCount());
		assertEquals(BillingClient.BillingResponse.OK, shop.mBillingManager.getBillingClientResponseCode());

		shop.mBillingManager.initiatePurchaseFlow("heart_100", BillingClient.SkuType.INAPP);
		idle();

		assertEquals(0, server.getHearts(usn));
	}

	private static ShopActivity openShop(String account) {
		MyFamyActivity family = join(account);
		family.findViewById(R.id.layout_go_shop).performClick();
		ShopActivity shop = (ShopActivity) next(family);
		listShown(shop);
		return shop;
	}

	/** Waits until the list of the shop's current tab has come back from its background task. */
	private static void listShown(ShopActivity shop) {
		ListView list = (ListView) shop.findViewById(R.id.shop_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
	}

	private static java.util.List<String> goodsTitles() {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < ShopActivity.shopAdapter.getCount(); i++) {
			titles.add(ShopActivity.shopAdapter.getItem(i).title);
		}
		return titles;
	}

	/** Taps the goods item and then Buy in the popup it opens. */
	private static void buy(ShopActivity shop, String title) {
		ListView list = (ListView) shop.findViewById(R.id.shop_list);
		int position = goodsTitles().indexOf(title);
		list.performItemClick(null, position, position);
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.menu_buy).performClick();
		idle();
	}
}
