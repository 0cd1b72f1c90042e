// Stand-in for the Kakao SDK's com.kakao.kakaolink.v2.KakaoLinkResponse (kakao-link): the answer to
// a sent KakaoLink message.
package com.kakao.kakaolink.v2;

public final class KakaoLinkResponse {

	KakaoLinkResponse() {
	}
}
