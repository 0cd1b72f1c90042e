// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (facebook-common). show()
// starts Facebook's share screen for a result, as the SDK does, with the link in the intent
// (extra "link"), but the intent targets nothing on this machine and nothing leaves it. The result
// the activity gets back (under Robolectric, fed through its shadow) goes through its
// CallbackManager to the registered callback: RESULT_OK with this machine's Facebook account (see
// FacebookSdk) is onSuccess, RESULT_OK without one onError, any other result onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog implements Sharer {

	static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
	static final String EXTRA_LINK = "link";

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode != Activity.RESULT_OK)
							callback.onCancel();
						else if (!FacebookSdk.hasAccount())
							callback.onError(new FacebookException("No Facebook account on this machine."));
						else
							callback.onSuccess(new Sharer.Result());
						return true;
					}
				});
	}

	public void show(ShareContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra(EXTRA_LINK, content.getContentUrl());
		activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
	}
}
