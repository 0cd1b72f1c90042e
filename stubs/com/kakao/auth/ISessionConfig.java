// Stand-in for the Kakao SDK's com.kakao.auth.ISessionConfig (kakao-auth): how a Kakao login runs.
package com.kakao.auth;

public interface ISessionConfig {
	AuthType[] getAuthTypes();

	boolean isUsingWebviewTimer();

	boolean isSecureMode();

	ApprovalType getApprovalType();

	boolean isSaveFormData();
}
