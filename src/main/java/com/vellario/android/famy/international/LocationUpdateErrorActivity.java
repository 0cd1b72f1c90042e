/*
 * Shows one alert saying that location updating failed, on a window without a title bar, and
 * closes the activity when OK is pressed.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

// 위치 업데이트 오류 알림 표시
@SuppressLint("NewApi")
public class LocationUpdateErrorActivity extends Activity {
	static SharedPreferences prefs;

	// Activity가 시작된 후 최초로 한번만 호출
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();
		(this).getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Opens the private "mypref" preference file and keeps it in a static field shared by
		// every instance.
		prefs = getSharedPreferences("mypref", Activity.MODE_PRIVATE);

		new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert))
				.setMessage(getString(R.string.LocationUpdateErrorActivity_0))
				.setPositiveButton(getString(R.string.Common_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).show();
	}

	// 액티비티가 완전히 종료되기전 호출되는 함수
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
