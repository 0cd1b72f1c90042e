package com.vellario.android.famy.international;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 지도 선택: the user picks the Google or the Daum map. The choice is kept as the map system
 * (MapDispatcher) and announced with message 50016, on which the open map screens switch.
 */
public class MapSelectActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_select);

		String current = MapDispatcher.getMapSystem(this);
		ImageView googleCheck = (ImageView) findViewById(R.id.map_select_google_check);
		ImageView daumCheck = (ImageView) findViewById(R.id.map_select_daum_check);
		// Only the exact values "GOOGLE" and "DAUM" tick a box. Any other value leaves both
		// unticked.
		googleCheck.setImageResource(current.equals("GOOGLE") ? R.drawable.check_btn_on : R.drawable.check_btn_off);
		daumCheck.setImageResource(current.equals("DAUM") ? R.drawable.check_btn_on : R.drawable.check_btn_off);

		LinearLayout googleLayout = (LinearLayout) findViewById(R.id.layout_map_select_google);
		googleLayout.setClickable(true);
		googleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMap("GOOGLE");
			}
		});

		// The Daum map is offered only while the server enables it.
		LinearLayout daumLayout = (LinearLayout) findViewById(R.id.layout_map_select_daum);
		// GONE also removes the row's space from the layout.
		daumLayout.setVisibility(AppConfig2.SERVER_SETTINGS.DAUM_MAP_ENABLE ? View.VISIBLE : View.GONE);
		daumLayout.setClickable(true);
		daumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMap("DAUM");
			}
		});

		LinearLayout closeButton = (LinearLayout) findViewById(R.id.btn_map_select_close);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void selectMap(String mapSystem) {
		// The choice is stored before the message is sent, so screens reading the map system on
		// 50016 get the new value.
		MapDispatcher.setMapSystem(this, mapSystem);

		PlaceInfo info = new PlaceInfo();
		info.index = 50016;
		// title carries the map system name to the receivers.
		info.title = mapSystem;
		FamyCommonUtil.sendMessageInfo(this, info);

		finish();
	}
}
