// Stand-in for the Kakao SDK's com.kakao.usermgmt.callback.LogoutResponseCallback (kakao-usermgmt):
// told when a logout is done.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {

	public abstract void onCompleteLogout();
}
