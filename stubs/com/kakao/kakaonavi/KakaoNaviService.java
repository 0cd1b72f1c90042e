// Stand-in for the Kakao SDK's com.kakao.kakaonavi.KakaoNaviService (kakao-navi): hands a
// destination to the KakaoNavi app. navigate() sends a VIEW intent
//   kakaonavi-sdk://navigate?name=..&x=<lng>&y=<lat>&coord_type=WGS84&vehicle_type=FIRST&rp_option=SHORTEST
// to an app of this machine that takes it; with none (KakaoNavi is not installed here), it only
// logs that, and nothing leaves the machine.
package com.kakao.kakaonavi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class KakaoNaviService {

	private KakaoNaviService() {
	}

	public static void navigate(Activity activity, KakaoNaviParams params) {
		Uri uri = new Uri.Builder().scheme("kakaonavi-sdk").authority("navigate")
				.appendQueryParameter("name", params.destination.name)
				.appendQueryParameter("x", String.valueOf(params.destination.x))
				.appendQueryParameter("y", String.valueOf(params.destination.y))
				.appendQueryParameter("coord_type", params.naviOptions.coordType.name())
				.appendQueryParameter("vehicle_type", params.naviOptions.vehicleType.name())
				.appendQueryParameter("rp_option", params.naviOptions.rpOption.name())
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(activity.getPackageManager()) != null)
			activity.startActivity(intent);
		else
			Log.w("KakaoNavi", "KakaoNavi is not installed on this machine; no route to " + params.destination.name);
	}
}
