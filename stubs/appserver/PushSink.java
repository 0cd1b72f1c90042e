/*
 * Part of the stand-in for the app's own backend server (see AppServer). Where the real server
 * would send a GCM message to a device, the replacement hands it to this sink; the GCM stand-in of
 * this machine implements it and delivers the message to the app's push service.
 */
package appserver;

import java.util.Map;

public interface PushSink {

	/**
	 * registrationId: the id the app posted with reg_gcm_regid for the receiving account.
	 * data: the GCM data payload; key "message" holds the message JSON that
	 * ServerApi.getMessageInfo(Context, String) parses, key "message_type" repeats its type.
	 */
	void push(String registrationId, Map<String, String> data);
}
