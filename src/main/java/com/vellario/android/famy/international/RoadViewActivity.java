/*
 * Opens a full-screen web page for the latitude and longitude passed in the launching intent, with
 * a banner ad below it. A close control ends the activity and a button hides an overlay text
 * panel. The lifecycle overrides only pass through to the superclass.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RoadViewActivity extends Activity{
	
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		FamyCommonUtil.setStrictMode();
		
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.road_view);
		
		Intent intent = getIntent();
		// A missing extra falls back to 0.0, so a launch without coordinates still loads the page,
		// at latitude 0 and longitude 0.
		double latitude = intent.getDoubleExtra("LATITUDE", 0.0);
		double longitude = intent.getDoubleExtra("LONGITUDE", 0.0);

		WebView roadViewWebView = (WebView)findViewById(R.id.web_road_view);
		roadViewWebView.getSettings().setJavaScriptEnabled(true);
		// The doubles are appended with Java's default formatting, so 37.5 becomes "37.5", but a
		// value below 0.001 in magnitude appears in exponent form, such as 1.0E-4.
		roadViewWebView.loadUrl("https://api.locator.example/daum_roadview.php?latitude=" + latitude + "&longitude=" + longitude);
		
		FamyCommonUtil.showBannerAd(this, this, (LinearLayout)findViewById(R.id.AdViewBanner), 3);
		
		LinearLayout cancelButton = (LinearLayout)findViewById(R.id.btn_close);
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.btn_road_view);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is looked up on each click, and nothing here makes it visible again,
				// so once GONE it stays hidden for the life of the activity.
				RelativeLayout layoutTextRoadView = (RelativeLayout)findViewById(R.id.layout_text_road_view);
				layoutTextRoadView.setVisibility(View.GONE);
			}
		});
	}
	
	protected void onDestroy(){
		super.onDestroy();
	}
	
	public void onPause(){
		super.onPause();
	}
	
	public void onResume(){
		super.onResume();
	}
	
	public void onStart(){
		super.onStart();
	}
	
	public void onStop(){
		super.onStop();
	}
}
