/*
 * Hosts a payment web page in a WebView and hands off any non-web link to an outside app. onCreate
 * builds a billing URL from intent extras, saved preferences and UserSession, then loads it.
 * PaymentWebViewClient lets http, https and javascript links load in place and starts the rest as
 * VIEW intents. When no app can take one of the known card or ISP schemes, it stores a key in the
 * static cardKey and opens a managed dialog that links to the store page. Managed dialog 0 is the
 * loading spinner, tied to page start and finish.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.Hashtable;

public class WebPaymentActivity extends Activity {
	SharedPreferences prefs;
	private WebView  webView ;
	private AlertDialog ispDialog;
	/**
	 * Set by shouldOverrideUrlLoading just before showDialog(3), so that onCreateDialog can pass
	 * it to createCardInstallDialog; being static, it is shared across instances.
	 */
	private static String cardKey = "";
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_payment);

		// Private preferences supply the email, installer package, SIM operator and advertising id
		// read below.
		prefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);

		webView = (WebView)findViewById(R.id.view_payment);

		webView.setWebChromeClient(new ProgressWebChromeClient());


		webView.setWebViewClient(new PaymentWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Missing int extras fall back to 0.
		int ble_sn = getIntent().getIntExtra("BLE_SN", 0);
		int goods_sn = getIntent().getIntExtra("GOODS_SN", 0);
		String charge_type = getIntent().getStringExtra("CHARGE_TYPE");
		String install_package = prefs.getString("INSTALL_PACKAGE", "UNKNOWN_INSTALLER");
		String sim_operator = prefs.getString("SIM_OPERATOR", "UNKNOWN_SIM_OPERATOR");
		String adid = prefs.getString("ADVERTISING_ID", "UNKNOWN_ADID");

		String url="";
		if ("WEB_STORE".equals("ONE_STORE")) {
		url = "https://billing.example/billing/mobile/pay_gw_app_onestore.php?" + 
					"usn=" + UserSession.getUsn(this) + "&email=" + prefs.getString("E_MAIL", "") + "&ble_sn=" + ble_sn + "&goods_sn=" + goods_sn + 
					"&charge_type=" + charge_type + "&system_type=ANDROID" + "&name=" + UserSession.getName(this) + 
					"&install_package=" + install_package + "&sim_operator=" + sim_operator + "&adid=" + adid + 
					"&ms_time=" + new Date().getTime();
		}
		else if ("WEB_STORE".equals("WEB_STORE")) {
		// Parameters are joined in as raw strings, and ms_time is the current epoch time in
		// milliseconds.
		url = "https://billing.example/billing/mobile/pay_gw_app.php?" + 
					"usn=" + UserSession.getUsn(this) + "&email=" + prefs.getString("E_MAIL", "") + "&ble_sn=" + ble_sn + "&goods_sn=" + goods_sn + 
					"&charge_type=" + charge_type + "&system_type=ANDROID" + "&name=" + UserSession.getName(this) + 
					"&ms_time=" + new Date().getTime();
		}
		
		// Registered before loadUrl so scripts on the first page can already reach the bridge
		// under this name.
		webView.addJavascriptInterface(new WebBridge(this, this, webView, url), "CatchLocJavascriptInterface");
		webView.loadUrl(url);

	}

	private class PaymentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean override = true;
			final String market_url = "market://search?q=";
			// Returning false lets the WebView load these URLs itself.
			if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")){
				return false;
			}

			Intent intent = null;

			try {
				// Parses intent: and other custom-scheme URLs; a malformed one is left to the
				// WebView by returning false.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
			} catch (URISyntaxException ex) {
				return false;
			}
			Uri uri = Uri.parse(intent.getDataString());

			// Only the data URI of the parsed intent is kept and relaunched as a plain VIEW
			// intent.
			intent = new Intent(Intent.ACTION_VIEW, uri);

			try {
				startActivity(intent);
				// After handing off to the ISP app the activity closes, since payment continues in
				// that app.
				if(url.startsWith("ispmobile://")){
					finish();
				}
			} catch (ActivityNotFoundException e) {
				Log.e("INIPAYMOBILE", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + url);
				Log.e("INIPAYMOBILE", "INIPAYMOBILE, uri.getScheme()"		  + intent.getDataString());

				// ISP 미설치
				if(url.startsWith("ispmobile://")){
					// Returning false with a blank page loaded keeps the unlaunchable URL off
					// screen while the install prompt shows.
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(2);

				} 

				// 현대앱카드 미설치
				else if(intent.getDataString().startsWith("hdcardappcardansimclick://")){

					cardKey = "HYUNDAE";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);
				} 

				// 신한앱카드 미설치
				else if(intent.getDataString().startsWith("shinhan-sr-ansimclick://")){

					cardKey = "SHINHAN";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 
				// 삼성앱카드 미설치
				else if(intent.getDataString().startsWith("mpocket.online.ansimclick://")){

					cardKey = "SAMSUNG";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 삼성카드앱설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 
				// 롯데모바일결제
				else if(intent.getDataString().startsWith("lottesmartpay://")){

					cardKey = "LOTTE";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데모바일결제 설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 
				// 롯데앱카드 미설치
				else if(intent.getDataString().startsWith("lotteappcard://")){

					cardKey = "LOTTEAPPCARD";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 롯데앱카드 설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 
				// KB국민앱카드설치
				else if(intent.getDataString().startsWith("kb-acp://")){

					cardKey = "KB";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, KB카드앱설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 
				// 하나 Sk안심클릭카드설치
				else if(intent.getDataString().startsWith("hanaansim://")){

					cardKey = "HANASK";
					Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");
					override = false;
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					showDialog(3);

				} 


				else if(intent.getDataString().startsWith("droidxantivirusweb")){
					Log.d("<INIPAYMOBILE>", "ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ");


					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse( market_url + "net.nshc.droidxantivirus" ));
					startActivity( intent );
				}
				else if(url.startsWith("intent://")){
					Log.d("<INIPAYMOBILE>", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
					String packageName = null;
					try{
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						packageName = intent.getPackage();

						Log.d("<INIPAYMOBILE>", "excepIntent getPackage : " + packageName);


						intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse( market_url + packageName));
						startActivity( intent );


					} catch (URISyntaxException ex) {
						Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + ex);
					}
				}
			}
			// True unless a not-installed branch above cleared it.
			return override;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			// Replaces the failed page with the error code and description, declared as UTF-8 so
			// the Korean text renders.
			String data = "<html>";
			data = data + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head>";
			data = data + "<body>요청실패 : (" + errorCode + ")" + description + "</body></html>";
			view.loadData(data, "text/html", "utf-8");
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Managed dialog 0 is created once by onCreateDialog and reused on each page load.
			showDialog(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Pairs with showDialog(0) in onPageStarted.
			dismissDialog(0);
		}
	}

	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Forwards WebView progress, scaled by 1000, to the activity's progress display.
			setProgress(progress * 1000);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog d;

		// Id 0 is the loading spinner, 2 the ISP install prompt and 3 the card install prompt; id
		// 1 and unknown ids fall through to the superclass.
		switch(id) {
		case 0:
			d = new ProgressDialog(this);
			d.setMessage("로딩중입니다. \n잠시만 기다려주세요.");
			d.setIndeterminate(true);
			d.setCancelable(true);
			return d;
		case 1:
			break;
		case 2:
			ispDialog = new AlertDialog.Builder(WebPaymentActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("알림")
			.setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
			.setPositiveButton("설치", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Loads the ISP download page, then finishes the activity.
					webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
					finish();
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText( WebPaymentActivity.this,"(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
					finish();
				}
			}).create();
			return ispDialog;
		case 3: 

			// Reads whatever key the last not-installed branch stored.
			return createCardInstallDialog(cardKey);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Builds an install prompt for one card key, using one table for its display name and another
	 * for its store details URI. Install opens that URI and shows a toast if nothing can handle
	 * it; Cancel shows a cancel toast and closes the activity.
	 */
	private AlertDialog createCardInstallDialog(final String key) {

		final Hashtable<String,String> names = new Hashtable<String,String>();

		names.put("HYUNDAE", "현대 앱카드");
		names.put("SAMSUNG", "삼성 앱카드");
		names.put("LOTTE", "롯데 앱카드");
		names.put("SHINHAN", "신한 앱카드");
		names.put("KB", "국민 앱카드");
		names.put("HANASK", "하나SK 통합안심클릭");

		// Keys must match the strings assigned to cardKey in shouldOverrideUrlLoading.
		final Hashtable<String,String> packages = new Hashtable<String,String>();
		packages.put("HYUNDAE", "market://details?id=com.hyundaicard.appcard");			
		packages.put("SAMSUNG", "market://details?id=kr.co.samsungcard.mpocket");
		packages.put("LOTTE", "market://details?id=com.lotte.lottesmartpay");
		packages.put("LOTTEAPPCARD", "market://details?id=com.lcacApp");
		packages.put("SHINHAN", "market://details?id=com.shcard.smartpay");
		packages.put("KB", "market://details?id=com.kbcard.cxh.appcard");
		packages.put("HANASK", "market://details?id=com.ilk.visa3d");

		return new AlertDialog.Builder(WebPaymentActivity.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("알림")
		.setMessage(names.get(key) + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
		.setPositiveButton("설치", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String url = packages.get(key);

				Uri uri = Uri.parse( url );

				// 카드사에 따른 처리	
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				Log.d("<INIPAYMOBILE>", "Call : " + uri.toString());

				try{
					startActivity( intent );
				} catch (ActivityNotFoundException e) {
					Toast.makeText( WebPaymentActivity.this, names.get(key) + "설치 url이 올바르지 않습니다", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText( WebPaymentActivity.this,"(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}).create();
	}

	/**
	 * Asks for confirmation before leaving so a back press doesn't drop an unfinished payment;
	 * Cancel only closes the dialog.
	 */
	@Override 
	public void onBackPressed() {
		new AlertDialog.Builder(WebPaymentActivity.this)
		.setTitle(getString(R.string.Common_Alert))
		.setMessage("결제를 종료하시겠습니까?")
		.setPositiveButton(getString(R.string.Common_Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		})
		.setNegativeButton(getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		})
		.show();
	}
}
