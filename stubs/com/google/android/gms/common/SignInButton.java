// Stand-in for Google Play services' com.google.android.gms.common.SignInButton (play-services-base):
// the "Sign in with Google" button of a layout. As with the real one, a click only reaches the
// app's own OnClickListener, which starts the sign-in.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

/**
 * The real SignInButton extends FrameLayout, not Button.
 */
public final class SignInButton extends Button {

	private Scope[] scopes = new Scope[0];

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText() == null || getText().length() == 0)
			setText("Sign in with Google");
	}

	public void setScopes(Scope[] scopes) {
		this.scopes = scopes;
	}
}
