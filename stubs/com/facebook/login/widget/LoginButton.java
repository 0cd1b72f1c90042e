// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton (facebook-login): the
// "Log in with Facebook" button of a layout. A click starts the login of LoginManager with the
// read permissions set here; its result goes to the callback registered here.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public final class LoginButton extends Button {

	private List<String> readPermissions = new ArrayList<String>();

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText() == null || getText().length() == 0)
			setText("Log in with Facebook");
		// A click always logs in here; the SDK button offers log-out instead when a token is
		// current.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().logInWithReadPermissions(getActivity(), readPermissions);
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity)
				return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		throw new IllegalStateException("The LoginButton is not in an Activity.");
	}
}
