// Stand-in for the Kakao SDK's com.kakao.usermgmt.LoginButton (kakao-usermgmt): the "Login with
// Kakao" button of a layout. A click opens the current Session from the button's activity; the
// outcome reaches the session's callbacks (see Session).
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

public final class LoginButton extends FrameLayout {

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, getActivity());
			}
		});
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
