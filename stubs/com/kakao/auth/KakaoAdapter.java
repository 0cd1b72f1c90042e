// Stand-in for the Kakao SDK's com.kakao.auth.KakaoAdapter (kakao-auth): the app's settings for the
// SDK, given to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {

	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
