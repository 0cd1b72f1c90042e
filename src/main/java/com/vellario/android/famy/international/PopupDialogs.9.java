package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.billing.inapp.store.helper.BillingManager;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public final class PopupDialogs {
	static Context appContext;

	static ProgressDialog progressDialog;
	static Dialog dialog;

	static IInAppBillingService billingService = null;
	static ServiceConnection serviceConnection = null;
	static SharedPreferences preferences;
	static BillingManager billingHelper;
	static String goodsTitle;
	static ArrayList<String> pendingNames = new ArrayList<String>();
	static String lastPayload = "";
	static String pendingCode = "";

	private static Purchase billingClient;

	public static void setHeartCharge(final Context context, int amount)
	{
		// 구글 결재 하트 충전
		final ServerResponse response = ServerApi.getServerToken(context, "IAB_HEART_CHARGE", "");
		goodsTitle = "";
		if (response.IsOk == false) {
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_71))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
		}
		goodsTitle = response.Code;
		// 결제 초기화
		billingHelper = new BillingManager((Activity)context, new BillingManager.BillingListener() {
			@Override
			public void onBillingClientSetupFinished() {
			}
			/**
			 * 구글 결제에서 구매 완료되었을 때 호출
			 */
			@Override
			public void onPurchasesUpdated(List<Purchase> purchases) {

				SharedPreferences pref2 = context.getSharedPreferences("mypref", 0);
				SharedPreferences.Editor editor2 = pref2.edit();
				for (Purchase purchase : purchases){
					SharedPreferences.Editor editor = preferences.edit();
					switch (purchase.getSku()) {
						case "heart_100":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();

                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 100);
							editor.putString("PRICE", "₩10,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							// 구매 정보 저장 후 소비 요청
							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
						case "heart_500":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();
                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 500);
							editor.putString("PRICE", "₩45,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
						case "heart_1000":
							editor2.putString("ORDER_ID", purchase.getOrderId());
							editor2.putString("TOKEN", purchase.getPurchaseToken());
							editor2.commit();
                            billingClient = purchase;
							editor.putString("SKU", purchase.getSku());
							editor.putInt("AMOUNT", 1000);
							editor.putString("PRICE", "₩90,000");
							editor.putString("TOKEN", purchase.getPurchaseToken());
							editor.putString("ORDER_ID", purchase.getOrderId());
							editor.commit();

							// 구매 정보 저장 후 소비 요청
							billingHelper.consumeAsync(purchase.getPurchaseToken());
							break;
					}
				}
			}
			@Override
			public void onConsumeFinished(String token, int result) {
				/**
				 * 구글 결재 소비 결과를 서버로 전송하는 자리
				 */
				preferences = context.getSharedPreferences("mypref", 0);
				String order_id = preferences.getString("ORDER_ID", billingClient.getOrderId());
				String purchase_token = preferences.getString("TOKEN", billingClient.getPurchaseToken());
				if (result == 0)
				{ /* 소비 성공 */
					JSONObject jsonObject = new JSONObject();
					boolean hasError = false;
					try {
						jsonObject.put("version", UserSession.getVersionCode(context) + "");
						jsonObject.put("code", result);
						jsonObject.put("sku", billingClient.getSku());
						jsonObject.put("getOrderId", order_id);
						jsonObject.put("purchaseToken", purchase_token);
						jsonObject.put("amount", preferences.getInt("AMOUNT", 100));
						jsonObject.put("price", preferences.getString("PRICE", "₩10,000"));
					}
					catch (JSONException e) { e.printStackTrace(); }
					catch (Exception e) {
						hasError = true;
						try {
							jsonObject.put("Exception", e.getMessage());
						}
						catch (JSONException e2) { e.printStackTrace(); }
					}

					ServerResponse response = ServerApi.setBuyHeartAddItem(context,
							billingClient.getSku(), billingClient.getSku(), order_id, goodsTitle, purchase_token, preferences.getInt("AMOUNT", 100),
							preferences.getString("PRICE", "₩10,000"), "GOOGLE_PURCHASE", result+"");
					if (hasError) {
						ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_ERROR", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);
					}
					ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_LOG", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);

					PlaceInfo placeInfo = new PlaceInfo();
					placeInfo.index = 40002;
					FamyCommonUtil.sendMessageInfo(context, placeInfo);
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("version", UserSession.getVersionCode(context) + "");
						jsonObject.put("code", result);
						jsonObject.put("sku", billingClient.getSku());
						jsonObject.put("getOrderId", order_id);
						jsonObject.put("purchaseToken", purchase_token);
						jsonObject.put("amount", preferences.getInt("AMOUNT", 100));
						jsonObject.put("price", preferences.getString("PRICE", "₩10,000"));
					}
					catch (JSONException e) { e.printStackTrace(); }
					catch (Exception e) {
						try { jsonObject.put("Exception", e.getMessage()); }
						catch (JSONException e2) { }
					}

					ServerResponse response = ServerApi.setBuyHeartAddItem(context,
							billingClient.getSku(), billingClient.getSku(), order_id, goodsTitle, purchase_token, preferences.getInt("AMOUNT", 100),
							preferences.getString("PRICE", "₩10,000"), "GOOGLE_PURCHASE", result+"");
					ServerApi.setReportServer(context, UserSession.getUsn(context), "ITEM_PURCHASE_POP_CONSUME_FAIL", jsonObject.toString() + ", IsOk : " + response.IsOk  + ", Message : " + response.Message);
				}
			}
		});

		if (amount - UserSession.getBalance(context) > 500) {
			billingHelper.initiatePurchaseFlow("heart_1000", "inapp");
		}
		else if (amount - UserSession.getBalance(context) > 100 && amount - UserSession.getBalance(context) <= 500)
		{
			billingHelper.initiatePurchaseFlow("heart_500", "inapp");
		}
		else {
			billingHelper.initiatePurchaseFlow("heart_100", "inapp");
		}
	}


	public static void setHeartChargeWeb(final Context context, int amount, String payment)
	{
		int goods_sn = 0;
		if (amount == 100) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_100;
		if (amount == 500) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_500;
		if (amount == 1000) goods_sn = AppConfig2.SERVER_SETTINGS.SHOP_HEART_1000;

		Intent intent = new Intent(context, WebPaymentActivity.class);
		intent.putExtra("GOODS_SN", goods_sn);
		intent.putExtra("CHARGE_TYPE", payment);
		context.startActivity(intent);
	}


	static class GeofenceItemBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGeofenceItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn, this.params.startDate,
					this.params.endDate, this.params.extraInfo);
			ServerApi.resetMemberSettings(this.params.context, UserSession.getUsn(this.params.context));
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class GperTicketBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGperTicketItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn, this.params.startDate,
					this.params.endDate, this.params.extraInfo);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context, this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class GperTicketBuyAltTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyGperTicketItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn, this.params.startDate,
					this.params.endDate, this.params.extraInfo);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59, this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	// 지오펜스 가짜위치 체크
	static class LocationFakeDetectBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyLocationFakeDetectItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn, this.params.startDate,
					this.params.endDate);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class LocationSaveBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyLocationSaveItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn);
			if (result.IsOk) {
				// Shared 세션 정보입력
				UserSession.RefreshSession(this.params.context, "UPDATE");
			}
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")
					&& !"WEB_STORE".equals("ONE_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class ProvisionRefreshTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyRemoveAdItem(this.params.context,
					this.params.itemType, this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn);
			if (result.IsOk) {
				// Shared 세션 정보입력
				UserSession.RefreshSession(this.params.context, "UPDATE");
			}
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	//	분실폰 신고
	static class LostDeviceReportTask extends
			AsyncTask<Context, Void, String[]> {

		Context context;
		ServerResponse result;

		@Override
		protected String[] doInBackground(Context... paramsarray) {
			return reportLostDevice(paramsarray);
		}

		protected String[] reportLostDevice(Context... params) {
			this.context = params[0];

			//	분실폰 신고하기
			result = ServerApi.sendCustomerReport(
					this.context,
					UserSession.getUsn(this.context),
					"LOST_DEVICE",
					"[분실폰] 운영자 신고 접수",
					"[분실폰] 운영자 신고 접수<br>- " + UserSession.getName(this.context) + "(" + UserSession.getUsn(this.context) + ")" );
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_156))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PopupDialogs.dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	//	분실폰 신청
	static class LostDeviceRequestTask extends
			AsyncTask<Context, Void, String[]> {

		Context context;
		ServerResponse result;

		@Override
		protected String[] doInBackground(Context... paramsarray) {
			return requestLostDevice(paramsarray);
		}

		protected String[] requestLostDevice(Context... params) {
			this.context = params[0];

			//	분실폰 신청하기
			result = ServerApi.sendRequestLostDevice(
					this.context,
					this.context.getString(R.string.item_shop_158, UserSession.getName(this.context)));
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.Common_Alert))
					.setMessage(context.getString(R.string.item_shop_155))
					.setPositiveButton(context.getString(R.string.Common_OK),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PopupDialogs.dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class ProtectDeviceLostBuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setBuyProtectDeviceLostItem(this.params.context,
					this.params.goodsSn, this.params.itemSn,
					this.params.price, this.params.targetUsn, this.params.startDate,
					this.params.endDate, this.params.extraInfo);
			return null;
		}

		protected void showResult(String[] unused) {
			progressDialog.dismiss();

			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_59,
								this.params.itemName));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				dialog.dismiss();
			} else if (result.Code.equals("LOW_HEART")
					&& !"WEB_STORE".equals("WEB_STORE")) {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_58));
			} else {
				FamyCommonUtil.setToastMessage(this.params.context,
						this.params.context.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class ModifyLocationNotifyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setModifyLocationNotifyItem(this.params.context,
					this.params.itemSn, this.params.targetUsn,
					this.params.startDate, this.params.endDate,
					this.params.placeName, this.params.latitude,
					this.params.longitude, this.params.radius,
					this.params.notifyType);
			return null;
		}

		protected void showResult(String[] unused) {
			if (result.IsOk) {
				FamyCommonUtil.setToastMessage(
						this.params.context,
						this.params.context
								.getString(R.string.item_shop_105));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				progressDialog.dismiss();
				dialog.dismiss();
			} else {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_60));
				progressDialog.dismiss();
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}

	static class ModifyItemRebuyTask extends
			AsyncTask<PurchaseRequest, Void, String[]> {
		ServerResponse result;
		PurchaseRequest params;

		@Override
		protected String[] doInBackground(PurchaseRequest... paramsarray) {
			return runBuy(paramsarray);
		}

		protected String[] runBuy(PurchaseRequest... params) {
			this.params = params[0];

			result = ServerApi.setModifyItemRebuy(this.params.context,
					this.params.itemSn, this.params.targetUsn);
			return null;
		}

		protected void showResult(String[] unused) {
			try {
				progressDialog.dismiss();
			} catch (NullPointerException e) {
			}

			if (result.IsOk) {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_89));

				PlaceInfo placeInfo = new PlaceInfo();
				placeInfo.index = 40001;
				FamyCommonUtil.sendMessageInfo(this.params.context, placeInfo);
				try {
					dialog.dismiss();
				} catch (NullPointerException e) {
				}
			} else {
				FamyCommonUtil
						.setToastMessage(this.params.context,
								this.params.context
										.getString(R.string.item_shop_60));
			}
			super.onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String[] unused) {
			showResult(unused);
		}
	}
}
