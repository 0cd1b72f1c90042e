/*
 * Lets a user log in with Facebook and share a fixed app link through the SDK's share dialog.
 * onCreate shows the confirm button only when a current access token exists; otherwise it asks the
 * user to log in, and the login button's success callback fetches the profile, greets the user by
 * name and reveals confirm. The login button and the share dialog both report through one
 * CallbackManager, which onActivityResult feeds, so it must exist before any of those results
 * arrive. Cancel just finishes the activity.
 */
package com.vellario.android.famy.international;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookShare extends FragmentActivity {

	private TextView greeting;
	private Button confirmButton;
	private Button cancelButton;
	private Button inviteFamilyButton;

	private LoginButton loginButton;
	private CallbackManager callbackManager;
	private LoginResult loginResult;

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}
	private final String pendingActionKey = "com.vellario.android.famy.international:PendingAction";
	private PendingAction pendingAction = PendingAction.NONE;
	private com.facebook.internal.af pendingCall = null;
	private String pendingMessage = null;

	private Bundle savedState = null;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to callbackManager, which routes it to the login and share
		// callbacks registered on it.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		FamyCommonUtil.setStrictMode();
		
		setContentView(R.layout.facebook_share);

		confirmButton = (Button) findViewById(R.id.confirmButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		inviteFamilyButton = (Button) findViewById(R.id.inviteFamilyButton);
		greeting = (TextView) findViewById(R.id.greeting);

		// The token decides the first screen: without one only cancel shows; the invite button is
		// hidden in both cases.
		if (AccessToken.getCurrentAccessToken() == null) {

			greeting.setText("please log in");
			confirmButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			inviteFamilyButton.setVisibility(View.GONE);

		} else {

			greeting.setText("Hello");
			confirmButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			inviteFamilyButton.setVisibility(View.GONE);
		}

		confirmButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// share feed on facebook
				LoginManager.getInstance().logInWithPublishPermissions(FacebookShare.this, Arrays.asList("publish_actions"));

				ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse("http://api.sharelink.example/app_recommend.php?utm_medium=recommend&utm_source=facebook&utm_campaign=apps")).build();
				ShareDialog shareDialog = new ShareDialog(FacebookShare.this);
				// callbackManager is read at click time, and it is set later in onCreate, before
				// any click can happen; all three callbacks are empty, so the share outcome is
				// ignored.
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}

					@Override
					public void onSuccess(Sharer.Result result) {
					}
				});

				shareDialog.show(shareContent);
			}
		});

		cancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Has to be created before the registerCallback call below, which passes it in.
		callbackManager = CallbackManager.Factory.create();

		loginButton = (LoginButton) findViewById(R.id.login_button);
		// The login button asks only for public_profile read permission.
		loginButton.setReadPermissions(Arrays.asList("public_profile"));

		// Register a Callback
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
			}

			@Override
			public void onSuccess(LoginResult result) {

				loginResult = result;

				// fetch the user's profile to greet them
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {

						// Only an error-free response updates the screen; on error the greeting
						// and hidden confirm button stay as they were.
						if (response.getError() == null) {

							greeting.setText("Hello " + user.optString("name"));
							confirmButton.setVisibility(View.VISIBLE);
						}
					}
				});
				request.executeAsync();
			}
		});
	}
}
