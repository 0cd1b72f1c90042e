/*
 * Shows an exit confirmation popup that may hold an ad and keeps its exit button disabled for a
 * while. The exit button appears at once when ads are removed or the locale starts with "es";
 * otherwise it appears three seconds after creation. exitEnabled records that it is shown, and
 * only then does an exit press send the location message and close the popup.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint({ "NewApi", "SimpleDateFormat", "ClickableViewAccessibility" })
public class ApplicationExitActivity extends Activity {
	// Set only by showExitButton; the exit click handler ignores presses until it is true.
	boolean exitEnabled = false;
	
	protected void showExitButton()
	{
		TextView exitButton = (TextView)findViewById(R.id.btn_exit);
		TextView exitButtonDisable = (TextView)findViewById(R.id.btn_exit_disable);
		// Swaps the disabled placeholder for the real exit button.
		exitButton.setVisibility(View.VISIBLE);
		exitButtonDisable.setVisibility(View.GONE);
		exitEnabled = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_application_exit);

		LinearLayout layoutAd = (LinearLayout)findViewById(R.id.layout_ad);
		TextView cancelButton = (TextView)findViewById(R.id.btn_cancel);
		TextView exitButton = (TextView)findViewById(R.id.btn_exit);

		/////////////////////////////// 광고 구현 ////////////////////////////////

		if(UserSession.getIsRemoveAd(ApplicationExitActivity.this) || FamyCommonUtil.getLocaleTag().substring(0, 2).equals("es"))
		{
			layoutAd.setVisibility(View.GONE);
			showExitButton();
		} else {
			layoutAd.setVisibility(View.VISIBLE);
		}

		final Handler exitButtonHandler = new Handler();
		// Runs on the main thread 3000 ms later. The check skips a second reveal when onCreate has
		// already shown the button.
		exitButtonHandler.postDelayed(new Runnable( ) {
			  public void run( ) {
					if (exitEnabled == false)
						showExitButton();
			  }
			}, 3000);
		
		cancelButton.setClickable(true);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		exitButton.setClickable(true);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(exitEnabled)
				{
					FamyCommonUtil.sendProtectLocationMessage(ApplicationExitActivity.this);
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
