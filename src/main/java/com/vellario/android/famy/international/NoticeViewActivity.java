/*
 * Shows a web page under a title bar, with a close button that finishes the screen. The TITLE, URL
 * and WEB_PAYMENT intent extras drive it. When WEB_PAYMENT is set, a bundled asset page is loaded
 * instead of URL and no progress tracking is attached. Otherwise the URL is loaded and a chrome
 * client drives the progress bar. The lifecycle overrides only call through to the superclass.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class NoticeViewActivity extends Activity {

    private WebSettings mWebSettings;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();
        // requestFeature must run before setContentView, or the platform throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_view);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        String url = intent.getStringExtra("URL");
        // The flag defaults to false when the extra is absent, so the URL branch is taken.
        boolean isWebPayment = intent.getBooleanExtra("WEB_PAYMENT", false);

        TextView titleView = (TextView) findViewById(R.id.text_title);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.notice_view);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        titleView.setText(title);
        
        // In the payment case the URL extra is ignored and no WebChromeClient is set, so this code
        // never updates or hides the progress bar.
        if (isWebPayment) {
        	mWebView.getSettings().setJavaScriptEnabled(true);
        	mWebView.loadUrl("file:///android_asset/sample.html");
        } else {
        	mWebView.loadUrl(url);
        	mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100. A value of 40 shows the bar at 40, and 100
                    // hides it, so the bar disappears once loading completes.
                    if (progress < 100) {
                    	mProgressBar.setVisibility(View.VISIBLE);
                    } else if (progress == 100) {
                    	mProgressBar.setVisibility(View.GONE);
                    }
                    mProgressBar.setProgress(progress);
                }
            });	
        }

        LinearLayout btnClose = ((LinearLayout)findViewById(R.id.btn_close));
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * This and the following lifecycle overrides only delegate to Activity.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
