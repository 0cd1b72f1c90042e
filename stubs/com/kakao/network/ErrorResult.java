// Stand-in for the Kakao SDK's com.kakao.network.ErrorResult (kakao-network): why a Kakao request
// failed.
package com.kakao.network;

public final class ErrorResult {

	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
	}
}
