// Stand-in for the legacy GCM client's com.google.android.gcm.GCMBaseIntentService (gcm.jar): the
// base of the app's GCMIntentService. It takes the intents GCMBroadcastReceiver hands on and calls
// the app: REGISTRATION with "registration_id" -> onRegistered, with "unregistered" ->
// onUnregistered, with "error" -> onError; RECEIVE -> onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				String oldRegistrationId = intent.getStringExtra(GCMRegistrar.EXTRA_OLD_REGISTRATION_ID);
				String current = GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegistrationId != null ? oldRegistrationId : current);
			} else if (error != null) {
				// Every error goes straight to onError here; gcm.jar first retries
				// SERVICE_NOT_AVAILABLE through onRecoverableError.
				onError(context, error);
			}
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(context, intent);
		}
	}
}
