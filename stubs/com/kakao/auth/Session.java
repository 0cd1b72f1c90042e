// Stand-in for the Kakao SDK's com.kakao.auth.Session (kakao-auth): the Kakao login session. A
// login (open) starts Kakao's login screen for a result, as the SDK does, but the intent targets
// nothing on this machine. The result the activity gets back (under Robolectric, fed through its
// shadow) reaches handleActivityResult: RESULT_OK with this machine's account (see KakaoSDK) opens
// the session and calls onSessionOpened; otherwise onSessionOpenFailed. The open session is kept
// in memory until close() (UserManagement.requestLogout).
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public final class Session {

	static final String ACTION_LOGIN = "com.kakao.auth.action.LOGIN";
	/** The request code of Kakao's login screen. */
	static final int REQUEST_CODE = 0x6b61;

	private static final Session currentSession = new Session();

	private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	/** {id, email, nickname} of the account the session is open for; null while closed. */
	private String[] openAccount;

	private Session() {
	}

	public static Session getCurrentSession() {
		return currentSession;
	}

	public synchronized void addCallback(ISessionCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public synchronized void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public synchronized boolean isOpened() {
		return openAccount != null;
	}

	/** For the user-management stand-in: {id, email, nickname} of the open session, or null. */
	public synchronized String[] getAccount() {
		return openAccount;
	}

	/** Opens a still open session again without the user: onSessionOpened follows on the main thread. */
	public boolean checkAndImplicitOpen() {
		if (!isOpened())
			return false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isOpened()) {
					for (ISessionCallback callback : callbacks())
						callback.onSessionOpened();
				}
			}
		});
		return true;
	}

	public void open(AuthType authType, Activity activity) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("auth_type", authType.name());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE)
			return false;
		String[] account = resultCode == Activity.RESULT_OK ? KakaoSDK.account() : null;
		synchronized (this) {
			openAccount = account;
		}
		if (account != null) {
			for (ISessionCallback callback : callbacks())
				callback.onSessionOpened();
		} else {
			KakaoException exception = new KakaoException(resultCode == Activity.RESULT_OK
					? "No Kakao account on this machine." : "The login was cancelled.");
			for (ISessionCallback callback : callbacks())
				callback.onSessionOpenFailed(exception);
		}
		return true;
	}

	public synchronized void close() {
		openAccount = null;
	}

	private synchronized List<ISessionCallback> callbacks() {
		return new ArrayList<ISessionCallback>(callbacks);
	}
}
