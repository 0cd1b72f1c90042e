/*
 * Supplies the Kakao SDK with its session and application settings. Login is allowed through every
 * Kakao login type, with no webview timer, no secure mode, individual approval and saved form
 * data. The application context comes from FamyApplication.getFamyApplicationContext.
 */
package com.vellario.android.famy.international;

import android.content.Context;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;

public class KakaoAuthAdapter extends KakaoAdapter {
	@Override
    public ISessionConfig getSessionConfig() {
        // A new anonymous config is returned on each call, and every value in it is a fixed
        // constant.
        return new ISessionConfig() {
            @Override
            public AuthType[] getAuthTypes() {
                return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
            }

            @Override
            public boolean isUsingWebviewTimer() {
                return false;
            }

            @Override
            public boolean isSecureMode() {
                return false;
            }
            
            @Override
            public ApprovalType getApprovalType() {
                return ApprovalType.INDIVIDUAL;
            }

            @Override
            public boolean isSaveFormData() {
                return true;
            }
        };
    }

    @Override
    public IApplicationConfig getApplicationConfig() {
        // The SDK receives whatever FamyApplication.getFamyApplicationContext returns, not a
        // context passed in.
        return new IApplicationConfig() {
            @Override
            public Context getApplicationContext() {
                return FamyApplication.getFamyApplicationContext();
            }
        };
    }
}
