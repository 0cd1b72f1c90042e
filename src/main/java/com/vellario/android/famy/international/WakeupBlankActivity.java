/*
 * Wakes the screen and shows a blank window over the lock screen, then acts on the launching
 * intent's "TYPE" extra: it either starts the background service and closes at once, or refreshes
 * the user session and closes itself after three seconds.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class WakeupBlankActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FamyCommonUtil.setStrictMode();

        KeyguardManager km = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);

        // The black theme is applied only while the keyguard restricts input.
        if ( km.inKeyguardRestrictedInputMode() ) {
            this.setTheme(android.R.style.Theme_Black);
        }

        try {
            // Loads and initializes AsyncTask on this thread; a missing class is only logged.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Window window = WakeupBlankActivity.this.getWindow();
        // requestFeature must run before setContentView in the else branch, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Intent intent = getIntent();
        // A missing extra counts as "WAKEUP_OFF", so a bare launch takes the service path.
        String mode =   (intent.getStringExtra("TYPE") == null) ? "WAKEUP_OFF":intent.getStringExtra("TYPE");

        if ( mode.equals("WAKEUP_OFF") ) {
            FamyCommonUtil.startBackgroundService(WakeupBlankActivity.this);
            WakeupBlankActivity.this.finish();

        } else {
            setContentView(R.layout.wakeup_blank);
            UserSession.RefreshSession(WakeupBlankActivity.this,"UPDATE");

            // The handler posts to this thread's looper; 3000 ms later the activity finishes
            // itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WakeupBlankActivity.this.finish();
                }
            }, 3000);
        }

    }

}
