// Stand-in for the Kakao SDK's com.kakao.auth.AuthType (kakao-auth): which Kakao login methods are
// offered.
package com.kakao.auth;

public enum AuthType {
	KAKAO_LOGIN_ALL
}
