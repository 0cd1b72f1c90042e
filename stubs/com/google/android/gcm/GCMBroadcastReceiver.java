// Stand-in for the legacy GCM client's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar): takes
// the REGISTRATION and RECEIVE intents (here sent by GCMRegistrar) and hands them to the app's
// GCMIntentService (<package>.GCMIntentService), as the GCM client does.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		// No wake lock is held, unlike gcm.jar.
		context.startService(serviceIntent);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
