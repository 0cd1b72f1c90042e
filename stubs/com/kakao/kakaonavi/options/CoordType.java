// Stand-in for the Kakao SDK's com.kakao.kakaonavi.options.CoordType (kakao-navi): the coordinate
// system of a KakaoNavi destination.
package com.kakao.kakaonavi.options;

public enum CoordType {
	WGS84
}
