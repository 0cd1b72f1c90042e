/*
 * Edits four notification switches (push, sound, vibrate, popup) stored as booleans in the
 * "mypref" shared preferences. onCreate copies the saved values into the four m*Enabled fields and
 * the matching on/off images. Touch handlers then change the fields and images together, in memory
 * only. Save writes all four fields back and returns ACTION=UPDATE to the caller, while leaving by
 * close or back keeps the ACTION=NONE result set at the end of onCreate. Push works as a master
 * switch: turning it off clears the other three, and turning any other switch on also turns push
 * on.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotifyActivity extends Activity {
	/**
	 * This is static, so it is shared by every instance. It is assigned in onCreate before the
	 * save handler that reads it can run.
	 */
	static SharedPreferences preferences;

	/**
	 * These initial values are overwritten in onCreate before any handler runs. Each field must
	 * stay in step with its switch image, because the save button writes the fields, not the
	 * images.
	 */
	boolean mPushEnabled = true;
	boolean mSoundEnabled = true;
	boolean mVibrateEnabled = true;
	boolean mPopupEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify);

		preferences = getSharedPreferences("mypref", 0);
		boolean pushFlag = preferences.getBoolean("SETTING_NOTIFY_PUSH", true);
		boolean soundFlag = preferences.getBoolean("SETTING_NOTIFY_SOUND", true);
		boolean vibrateFlag = preferences.getBoolean("SETTING_NOTIFY_VIBRATE", true);
		// Popup defaults to off when never saved, while the other three default to on.
		boolean popupFlag = preferences.getBoolean("SETTING_NOTIFY_POPUP", false);

		final ImageView notify_push_imageview = (ImageView) findViewById(R.id.notify_push);
		final ImageView notify_sound_imageview = (ImageView) findViewById(R.id.notify_sound);
		final ImageView notify_vibrate_imageview = (ImageView) findViewById(R.id.notify_vibrate);
		final ImageView notify_popup_imageview = (ImageView) findViewById(R.id.notify_popup);

		// Everything is first reset to off, then each switch saved as true is turned on. This
		// leaves field and image agreeing for all four.
		mPushEnabled = false;
		mSoundEnabled = false;
		mVibrateEnabled = false;
		mPopupEnabled = false;

		notify_push_imageview.setImageResource(R.drawable.btn_off);
		notify_sound_imageview.setImageResource(R.drawable.btn_off);
		notify_vibrate_imageview.setImageResource(R.drawable.btn_off);
		notify_popup_imageview.setImageResource(R.drawable.btn_off);

		if (pushFlag) {
			notify_push_imageview.setImageResource(R.drawable.btn_on);
			mPushEnabled = true;
		}

		if (soundFlag) {
			notify_sound_imageview.setImageResource(R.drawable.btn_on);
			mSoundEnabled = true;
		}

		if (vibrateFlag) {
			notify_vibrate_imageview.setImageResource(R.drawable.btn_on);
			mVibrateEnabled = true;
		}

		if (popupFlag) {
			notify_popup_imageview.setImageResource(R.drawable.btn_on);
			mPopupEnabled = true;
		}
		
		LinearLayout btnClose = ((LinearLayout) findViewById(R.id.btn_close));
		btnClose.setClickable(true);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		notify_push_imageview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every event consumes the whole gesture, so ACTION_UP arrives
				// and the toggle happens on release. The tint applied on press is cleared at that
				// point.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Turning push off clears all four switches, but turning it back on restores
					// only push. For example, with all on, two taps on push leave only push on.
					if (mPushEnabled) {
						mPushEnabled = false;
						mSoundEnabled = false;
						mVibrateEnabled = false;
						mPopupEnabled = false;
						notify_push_imageview.setImageResource(R.drawable.btn_off);
						notify_sound_imageview.setImageResource(R.drawable.btn_off);
						notify_vibrate_imageview.setImageResource(R.drawable.btn_off);
						notify_popup_imageview.setImageResource(R.drawable.btn_off);
					} else {
						mPushEnabled = true;
						notify_push_imageview.setImageResource(R.drawable.btn_on);
					}
				}
				return true;
			}
		});

		notify_sound_imageview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Enabling sound also enables push, so this toggle never leaves sound on with
					// push off. Disabling it touches nothing else.
					if (mSoundEnabled) {
						mSoundEnabled = false;
						notify_sound_imageview.setImageResource(R.drawable.btn_off);
					} else {
						mPushEnabled = true;
						mSoundEnabled = true;
						notify_push_imageview.setImageResource(R.drawable.btn_on);
						notify_sound_imageview.setImageResource(R.drawable.btn_on);
					}
				}
				return true;
			}
		});

		notify_vibrate_imageview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Vibrate follows the same rule as sound: turning it on forces push on.
					if (mVibrateEnabled) {
						mVibrateEnabled = false;
						notify_vibrate_imageview.setImageResource(R.drawable.btn_off);
					} else {
						mPushEnabled = true;
						mVibrateEnabled = true;
						notify_push_imageview.setImageResource(R.drawable.btn_on);
						notify_vibrate_imageview.setImageResource(R.drawable.btn_on);
					}
				}
				return true;
			}
		});

		notify_popup_imageview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageView) v).setColorFilter(Color.parseColor("#30000000"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageView) v).setColorFilter(Color.parseColor("#00000000"));
					// Popup follows the same rule as sound: turning it on forces push on.
					if (mPopupEnabled) {
						mPopupEnabled = false;
						notify_popup_imageview.setImageResource(R.drawable.btn_off);
					} else {
						mPushEnabled = true;
						mPopupEnabled = true;
						notify_push_imageview.setImageResource(R.drawable.btn_on);
						notify_popup_imageview.setImageResource(R.drawable.btn_on);

					}
				}
				return true;
			}
		});
		
		TextView btnSave = (TextView) findViewById(R.id.btn_save);
        btnSave.setClickable(true);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putBoolean("SETTING_NOTIFY_PUSH", mPushEnabled);
            	editor.putBoolean("SETTING_NOTIFY_SOUND", mSoundEnabled);
            	editor.putBoolean("SETTING_NOTIFY_VIBRATE", mVibrateEnabled);
            	editor.putBoolean("SETTING_NOTIFY_POPUP", mPopupEnabled);
            	// commit writes synchronously, so the values are stored before the result is set
            	// and the screen finishes.
            	editor.commit();
            	
            	Intent intent = new Intent();
            	intent.putExtra("ACTION", "UPDATE");
        		// This replaces the default NONE result, telling the caller the settings were
        		// saved.
        		setResult(Activity.RESULT_OK, intent);
        		finish();
            }
        });

		// This default result is what the caller receives when the screen is closed without
		// saving.
		Intent intent = new Intent();
		intent.putExtra("ACTION", "NONE");
		setResult(Activity.RESULT_OK, intent);
	}

	

	/**
	 * This only delegates to Activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
