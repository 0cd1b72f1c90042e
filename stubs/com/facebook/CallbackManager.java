// Stand-in for the Facebook SDK's com.facebook.CallbackManager (facebook-core): routes the activity
// results of Facebook's login and share screens to the callbacks registered for them.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	final class Factory {

		private Factory() {
		}

		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
