package com.vellario.android.keyco.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellario.android.famy.international.IntroActivity;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If this activity is the root activity of the task, the app is not running
		if (isTaskRoot()) {
			// Start the app before finishing
			final Intent intent = new Intent(this, IntroActivity.class);
			// NEW_TASK is required on the first intent so that startActivities can build a fresh
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			final Intent intent2 = new Intent(this, DfuActivity.class);
			// Passes the notification's extras on to the DFU screen so it can resume the same
			// operation.
			intent2.putExtras(getIntent().getExtras());
			
			startActivities(new Intent[] { intent, intent2 });
		}

		// Now finish, which will drop the user in to the activity that was at the top of the task stack
		finish();
	}
}
