// Stand-in for the Kakao SDK's com.kakao.auth.ApprovalType (kakao-auth): how the app's logins are
// approved.
package com.kakao.auth;

public enum ApprovalType {
	INDIVIDUAL
}
