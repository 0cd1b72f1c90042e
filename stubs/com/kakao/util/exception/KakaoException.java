// Stand-in for the Kakao SDK's com.kakao.util.exception.KakaoException (kakao-util): a Kakao SDK
// error.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

	public KakaoException(String message) {
		super(message);
	}
}
