// Stand-in for the Kakao SDK's com.kakao.kakaonavi.options.RpOption (kakao-navi): the route
// KakaoNavi prefers.
package com.kakao.kakaonavi.options;

public enum RpOption {
	SHORTEST
}
