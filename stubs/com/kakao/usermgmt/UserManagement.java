// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement (kakao-usermgmt). No Kakao server
// is reached from this machine: requestMe answers with the account of the open session (see
// Session), or onSessionClosed when none is open; requestLogout closes the session. Both call back
// on the main thread, as the SDK does.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public final class UserManagement {

	private static final int ERROR_SESSION_CLOSED = -401;

	private UserManagement() {
	}

	public static void requestMe(final MeResponseCallback callback) {
		final String[] account = Session.getCurrentSession().getAccount();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// onFailure and onNotSignedUp never come here; the SDK sends them for a failed
				// request or a user not signed up.
				if (account == null)
					callback.onSessionClosed(new ErrorResult(ERROR_SESSION_CLOSED, "The Kakao session is closed."));
				else
					callback.onSuccess(new UserProfile(account[0], account[1], account[2]));
			}
		});
	}

	public static void requestLogout(final LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleteLogout();
			}
		});
	}
}
