// Stand-in for the Kakao SDK's com.kakao.kakaonavi.options.VehicleType (kakao-navi): the vehicle
// KakaoNavi routes for.
package com.kakao.kakaonavi.options;

public enum VehicleType {
	FIRST
}
