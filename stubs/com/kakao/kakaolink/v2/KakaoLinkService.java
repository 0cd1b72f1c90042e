// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkService (kakao-link): sends a
// KakaoLink message through KakaoTalk. Neither KakaoTalk nor a Kakao server is on this machine and
// nothing leaves it: sendDefault reports onSuccess when this machine has a Kakao account (see
// KakaoSDK) and the message has its text and link, and onFailure otherwise, on the main thread.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.KakaoSDK;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public final class KakaoLinkService {

	private static final int ERROR_INVALID_TEMPLATE = -2;
	private static final int ERROR_NO_ACCOUNT = -777;

	private static KakaoLinkService instance;

	private KakaoLinkService() {
	}

	public static synchronized KakaoLinkService getInstance() {
		if (instance == null)
			instance = new KakaoLinkService();
		return instance;
	}

	public void sendDefault(Context context, final TextTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (template == null || !template.isComplete())
					callback.onFailure(new ErrorResult(ERROR_INVALID_TEMPLATE, "The message needs its text and a link."));
				else if (!KakaoSDK.hasAccount())
					callback.onFailure(new ErrorResult(ERROR_NO_ACCOUNT, "No KakaoTalk account on this machine."));
				else
					callback.onSuccess(new KakaoLinkResponse());
			}
		});
	}
}
