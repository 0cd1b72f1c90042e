package com.vellario.android.famy.international;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Gives the push token: the GCM registration id. While there is none it asks GCM to register; the
 * id then reaches the server through GCMIntentService.onRegistered.
 */
class MyFirebaseInstanceIDService {

	String getFcmToken() {
		Context context = FamyApplication.getFamyApplicationContext();
		// Without an application context nothing is registered and "" is returned.
		if (context == null) return "";

		String regId = GCMRegistrar.getRegistrationId(context);
		// Registration runs asynchronously, so this call still returns "". Only a later call sees
		// the stored id.
		if (regId.equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		}
		return regId;
	}
}
