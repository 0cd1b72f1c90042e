// Stand-in for the Kakao SDK's com.kakao.auth.IApplicationConfig (kakao-auth): the application the
// SDK serves.
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
	Context getApplicationContext();
}
