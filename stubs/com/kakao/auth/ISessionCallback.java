// Stand-in for the Kakao SDK's com.kakao.auth.ISessionCallback (kakao-auth): told when a Kakao
// session opens or fails to.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
