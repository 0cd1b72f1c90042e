package com.vellario.android.famy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop, from the family screen and the quick menu: the goods list shows, a purchase
 * without hearts is refused by the server, hearts pay for an item, and buying hearts opens the
 * web store's payment.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends Famy {

	/** The goods show; buying one with no hearts is refused by the server and the app says so. */
	@Test
	public void goodsShowAndPurchaseWithoutHeartsIsRefused() {
		ShopActivity shop = openShop(join("shop1@example.com"), R.id.layout_go_shop);
		assertTrue(goodsTitles().contains("Remove ads"));
		assertTrue(goodsTitles().contains("Safe zones (30 days)"));

		buy(shop, "Remove ads");

		waitFor(() -> shop.getString(R.string.item_shop_60).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.getHearts(UserSession.getUsn(shop)));
	}

	/** With hearts on the account the same purchase goes through and costs the item's price. */
	@Test
	public void heartsPayForAnItem() {
		ShopActivity shop = openShop(join("shop2@example.com"), R.id.layout_go_shop);
		int usn = UserSession.getUsn(shop);
		server.grantHearts(usn, 100);

		buy(shop, "Remove ads (30 days)");

		waitFor(() -> shop.getString(R.string.item_shop_59, "Remove ads (30 days)").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50, server.getHearts(usn));
	}

	/**
	 * From the quick menu, the heart packages tab's charge control and the popup's Buy open the web
	 * store's payment page for the package; no heart is added before it is paid.
	 */
	@Test
	public void heartPackageBuyOpensTheWebPayment() {
		MyFamyActivity family = join("shop3@example.com");
		family.findViewById(R.id.btn_more).performClick();
		ShopActivity shop = openShop(next(family), R.id.quick_shop);

		shop.findViewById(R.id.btn_charge_list).performClick();
		listShown(shop);
		shop.findViewById(R.id.btn_charge).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_buy).performClick();

		Activity payment = next(shop);
		assertTrue(payment instanceof WebPaymentActivity);
		assertEquals(AppConfig2.SERVER_SETTINGS.SHOP_HEART_100, payment.getIntent().getIntExtra("GOODS_SN", 0));
		assertEquals(0, server.getHearts(UserSession.getUsn(shop)));
	}

	/** Taps the screen's shop control. */
	private static ShopActivity openShop(Activity from, int control) {
		from.findViewById(control).performClick();
		ShopActivity shop = (ShopActivity) next(from);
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
