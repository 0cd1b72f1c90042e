// Stand-in for the Kakao SDK's com.kakao.util.helper.log.Logger (kakao-util): the SDK's log.
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {

	private static final String TAG = "KakaoSDK";

	private Logger() {
	}

	public static int e(String message) {
		return Log.e(TAG, String.valueOf(message));
	}
}
