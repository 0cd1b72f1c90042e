// Stand-in for the Kakao SDK's com.kakao.network.callback.ResponseCallback (kakao-network): the
// outcome of a Kakao request.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<RESULT> {

	public abstract void onFailure(ErrorResult errorResult);

	public abstract void onSuccess(RESULT result);
}
