// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (facebook-common). A login starts
// Facebook's login screen for a result, as the SDK does, but the intent targets nothing on this
// machine. The result the activity gets back (under Robolectric, fed through its shadow) goes
// through its CallbackManager to the registered callback: RESULT_OK with this machine's account
// (see FacebookSdk) makes the current access token and calls onSuccess; RESULT_OK without an
// account calls onError; any other result calls onCancel. logOut() drops the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

	static final String ACTION_LOGIN = "com.facebook.platform.action.LOGIN";
	static final String EXTRA_PERMISSIONS = "permissions";

	private static LoginManager instance;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Unlike the SDK, which throws FacebookException when read and publish permissions are mixed,
	 * neither method checks them here.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode != Activity.RESULT_OK) {
							callback.onCancel();
							return true;
						}
						AccessToken accessToken = FacebookSdk.newAccessToken();
						if (accessToken == null) {
							callback.onError(new FacebookException("No Facebook account on this machine."));
							return true;
						}
						AccessToken.setCurrentAccessToken(accessToken);
						callback.onSuccess(new LoginResult(accessToken));
						return true;
					}
				});
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
	}
}
