/*
 * Shows one pushed message as a popup that can appear over the lock screen, and routes the user
 * when they tap Go or Cancel. onCreate reads the message text, notify text and status from the
 * launching intent, parses the text with ServerApi.getMessageInfo into a PlaceInfo, and calls
 * showMessage, which styles the layout according to the message's index. A receiver registered in
 * onCreate overwrites the same static fields whenever a newer push arrives and redraws in place,
 * so both buttons act on whatever message was drawn last. Go opens a link, a chat, a social post
 * or an agreement request, or hands the message back to IntroActivity. Cancel sends a refusal or
 * closes the popup, and onDestroy unregisters the receiver.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup activity that shows a single received message.
 */

public class MessagePopupActivity extends Activity {
	/**
	 * Raw message string from the intent or from a broadcast. It is passed unchanged to
	 * IntroActivity and to setCatchLocMemberRequest; being static, it is shared by every instance
	 * of this activity in the process.
	 */
	static String messageText;
	static String notifyText;
	static String messageStatus;
	/**
	 * Parsed form of messageText, read unchecked by showMessage, both click listeners and
	 * onDestroy, so it must be set before any of them run.
	 */
	static PlaceInfo currentMessage;

	/********************************
	 *Intent
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		// Runs on the main thread for each broadcast that passes the filter and permission given
		// at registration.
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key here is lowercase "message", unlike the uppercase "MESSAGE" read from
			// the launching intent.
			String text = intent.getExtras().getString("message");
			PlaceInfo message = ServerApi.getMessageInfo(MessagePopupActivity.this, text);

			// These two indexes return before any static field changes, so the popup keeps showing
			// and acting on the previous message.
			if (message.index == 50002 || message.index == 50018)
				return;

			messageText = text;
			currentMessage = message;
			// The text and status of a received push, as GCMIntentService gives them to a new popup.
			notifyText = (message.image == null || message.image.equals("")) ? message.title : message.image;
			// A broadcast always sets the status to "R", whatever status the launching intent
			// carried.
			messageStatus = "R";

			// Redraws this same activity instead of starting a new one.
			showMessage();
		}
	};

	/********************************
	 * Method
	 */
	private void showMessage() {
		// Each call first resets the SOS panel, the text gravity and both button labels, so a
		// redraw does not carry over the centred text, SOS panel or Agree/Deny labels of the
		// previous message.
		final LinearLayout sosRescueMessage = (LinearLayout) this.findViewById(R.id.layout_sos_rescue);
		final LinearLayout messageBox = (LinearLayout) this.findViewById(R.id.message_box);
		final TextView goButton = (TextView) this.findViewById(R.id.btn_go);
		final TextView cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
		final TextView messageView = (TextView) this.findViewById(R.id.message);
		final TextView messageDate = (TextView) this.findViewById(R.id.message_date);

		sosRescueMessage.setVisibility(View.GONE);

		messageView.setGravity(Gravity.LEFT);

		goButton.setText(getString(R.string.Common_Go));
		cancelButton.setText(getString(R.string.Common_Cancel));

		// Only this index gets the orange-red centred text, and only here can the SOS panel
		// appear, when score is 1.
		if (currentMessage.index == 18002) {
			goButton.setText(getString(R.string.Common_Go));
			messageBox.setBackgroundResource(R.drawable.popup_noti_box);
			messageDate.setTextColor(Color.DKGRAY);
			messageView.setTextColor(Color.parseColor("#e9573e"));

			messageView.setText(currentMessage.image);
			messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			// The formatted date is wrapped in brackets, giving "[" + date + "]".
			messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");

			//SOS rescue mode
			if (currentMessage.score == 1) {
				sosRescueMessage.setVisibility(View.VISIBLE);
			}
		}
		else if (currentMessage.index != 10001 && currentMessage.index != 18001) {
			// Reached by every index except the two chat indexes and 18002. An index matching none
			// of the cases below keeps the default labels and whatever text the layout or the
			// previous message left.
			if (currentMessage.index == 30001) {
				// An empty unit keeps the default Go label; otherwise unit itself becomes the
				// button text. unit must not be null here.
				if (currentMessage.unit.equals("")) {
					goButton.setText(getString(R.string.Common_Go));
				}
				else {
					goButton.setText(currentMessage.unit);
				}
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				messageView.setText(currentMessage.image);
			}
			else if (currentMessage.index == 50004) {
				goButton.setText(getString(R.string.Common_Go));
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				messageView.setText(currentMessage.image);
			}
			else if (currentMessage.index == 50014) {
				//Geofence
				goButton.setText(getString(R.string.Common_Go));
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				messageView.setText(currentMessage.image);
			}
			else if (currentMessage.index == 51001) {
				goButton.setText(getString(R.string.Common_Go));
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				// 51001 and 51002 show fixed strings because their title holds JSON, which the Go
				// listener parses.
				messageView.setText(getString(R.string.famy_string_0298));
			}
			else if (currentMessage.index == 51002) {
				goButton.setText(getString(R.string.Common_Go));
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				messageView.setText(getString(R.string.famy_string_0299));
			}
			else if (currentMessage.index == 50006) {
				goButton.setText(getString(R.string.Common_Go));
				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				// notifyText is either the launching intent's extra or, after a broadcast, the
				// image text, falling back to title when image is empty.
				messageView.setText(notifyText);
			}
			else if (currentMessage.index == 60003) {
				//Catch Location
				goButton.setText(getString(R.string.Common_Agree));
				cancelButton.setText(getString(R.string.Common_Deny));

				messageBox.setBackgroundResource(R.drawable.popup_noti_box);
				messageDate.setTextColor(Color.DKGRAY);
				messageView.setTextColor(Color.DKGRAY);

				messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				messageView.setText(notifyText);

				// The request is recorded while drawing, so it happens again each time a broadcast
				// redraws this index. Go and Cancel then answer it with "Y" or "N".
				FamyCommonUtil.setCatchLocMemberRequest(this, messageText);
			}
			else if (currentMessage.index == 11001 ||
					currentMessage.index == 12001 ||
					currentMessage.index == 14001) {

				//12001 : mode change
				if (!currentMessage.image.equals("")) {
					// When image is empty, none of these lines run and the previous text stays.
					goButton.setText(getString(R.string.Common_Go));
					messageBox.setBackgroundResource(R.drawable.popup_noti_box);
					messageDate.setTextColor(Color.DKGRAY);
					messageView.setTextColor(Color.DKGRAY);

					messageView.setText(currentMessage.image);
					messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
				}
			}
			//	Chat messages: member (10001), group (18001)
		}
		else {
			// Chat messages, which the Go listener opens in ChattingActivity.
			goButton.setText(getString(R.string.Common_Go));
			messageBox.setBackgroundResource(R.drawable.popup_noti_box);
			messageDate.setTextColor(Color.DKGRAY);
			messageView.setTextColor(Color.DKGRAY);

			// An empty title gives a formatted string built from label. Otherwise label "Dad" and
			// title "Hi" display as "Dad : Hi".
			if (currentMessage.title.equals("")) {
				messageView.setText(getString(R.string.MessagePopupActivity_0, currentMessage.label));
			}
			else {
				messageView.setText(currentMessage.label + " : " + currentMessage.title);
			}

			messageDate.setText("[" + FamyCommonUtil.setDateToDisp(this, currentMessage.timeMillis, 5) + "]");
		}
	}

	/********************************
	 * Activity Lifecycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FamyCommonUtil.setStrictMode();

		KeyguardManager manager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);

		// The theme is switched only while the keyguard restricts input, and it must be set before
		// setContentView to take effect.
		if (manager.inKeyguardRestrictedInputMode()) {
			setTheme(android.R.style.Theme_Black);
		}

		try {
			// Class.forName initialises AsyncTask's static state. If the class is missing, the
			// exception is only logged and startup continues.
			@SuppressWarnings("unused")
			Class<?> asyncTask = Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Window window;
		window = getWindow();
		// requestFeature must precede setContentView, or the window throws. The three flags let
		// the popup show over the lock screen, dismiss the keyguard and turn the screen on.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		FamyCommonUtil.setLog("MessagePopupActivity");

		setContentView(R.layout.message_popup);

		// Only senders holding this package's C2D_MESSAGE permission can reach the receiver.
		this.registerReceiver(messageReceiver, new IntentFilter("com.vellario.android.famy.international.DISPLAY_MESSAGE"), getPackageName() + ".permission.C2D_MESSAGE", null);

		Intent intent = getIntent();
		// These are the same three keys the Go listener passes to IntroActivity, so IntroActivity
		// receives the message exactly as it came in.
		messageText = intent.getStringExtra("MESSAGE");
		notifyText = intent.getStringExtra("MESSAGE_NOTIFY");
		messageStatus = intent.getStringExtra("MESSAGE_STATUS");
		currentMessage = ServerApi.getMessageInfo(this, messageText);
		showMessage();

		final TextView goButton = (TextView) this.findViewById(R.id.btn_go);
		goButton.setClickable(true);

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty region is parsed as a URI and opened by any app that handles
				// ACTION_VIEW. Otherwise routing happens inside the app.
				if (currentMessage.region.equals("")) {
					// An unverified user is sent to IntroActivity with the message. CLEAR_TOP with
					// SINGLE_TOP reuses an IntroActivity already on the stack instead of stacking
					// another one.
					if (!UserSession.getIsVerify(MessagePopupActivity.this)) {
						Intent intent = new Intent(MessagePopupActivity.this, IntroActivity.class);
						intent.putExtra("MESSAGE", messageText);
						intent.putExtra("MESSAGE_NOTIFY", notifyText);
						intent.putExtra("MESSAGE_STATUS", messageStatus);
						intent.putExtra("TYPE", "MESSAGE_POPUP");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MessagePopupActivity.this.startActivity(intent);
					}
					else if (!UserSession.getIsVerify(MessagePopupActivity.this)) {
						Intent intent = new Intent(MessagePopupActivity.this, IntroActivity.class);
						intent.putExtra("MESSAGE", messageText);
						intent.putExtra("MESSAGE_NOTIFY", notifyText);
						intent.putExtra("MESSAGE_STATUS", messageStatus);
						intent.putExtra("TYPE", "SOS_RESCUE");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						MessagePopupActivity.this.startActivity(intent);
					}
					else {
						if (currentMessage.index == 10001) {
							Intent intent = new Intent(MessagePopupActivity.this, ChattingActivity.class);
							// count travels as GROUP_SN and level as USN, and TYPE selects member
							// or group chat.
							intent.putExtra("GROUP_SN", currentMessage.count);
							intent.putExtra("USN", currentMessage.level);
							intent.putExtra("TYPE", "MEMBER");
							startActivityForResult(intent, 2004);
						}
						else if (currentMessage.index == 18001) {
							Intent intent = new Intent(MessagePopupActivity.this, ChattingActivity.class);
							intent.putExtra("GROUP_SN", currentMessage.count);
							intent.putExtra("USN", currentMessage.level);
							intent.putExtra("TYPE", "GROUP");
							startActivityForResult(intent, 2004);
						}
						else if (currentMessage.index == 51001 || currentMessage.index == 51002) {
							try {
								// For example, title {"social_sn":42} opens post 42. Invalid JSON
								// or a missing key is only logged, nothing opens, and the popup
								// still closes below.
								JSONObject mJsonObject = new JSONObject(currentMessage.title);
								int postSn = mJsonObject.getInt("social_sn");

								Intent intent = new Intent(MessagePopupActivity.this, SocialViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("SOCIAL_SN", postSn);
								intent.putExtra("TYPE", "VIEW");
								intent.putExtra("POSITION", 0);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else if (currentMessage.index == 60003) {
							// Success shows a toast naming label. On failure the error toast is
							// shown, but the finish below still closes the popup.
							ServerResponse result = ServerApi.setCatchLocMemberAgree(MessagePopupActivity.this, currentMessage.count, UserSession.getUsn(MessagePopupActivity.this), "Y");
							if (result.IsOk) {
								FamyCommonUtil.setToastMessage(MessagePopupActivity.this, getString(R.string.famy_string_0364, currentMessage.label));
								finish();
							}
							else {
								FamyCommonUtil.setToastMessage(MessagePopupActivity.this, getString(R.string.Common_Error_1));
							}
						}
						else {
							Intent intent = new Intent(MessagePopupActivity.this, IntroActivity.class);
							intent.putExtra("MESSAGE", messageText);
							intent.putExtra("MESSAGE_NOTIFY", notifyText);
							intent.putExtra("MESSAGE_STATUS", messageStatus);
							intent.putExtra("TYPE", "MESSAGE_POPUP");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							MessagePopupActivity.this.startActivity(intent);
						}
					}
				}
				else {
					Uri uri = Uri.parse(currentMessage.region);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

				// Every Go path ends here, so the popup closes even after an error toast.
				finish();
			}
		});

		final TextView cancelButton = (TextView) this.findViewById(R.id.btn_cancel);
		cancelButton.setClickable(true);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike Go, Cancel keeps the popup open when the refusal fails, so the user can
				// tap again.
				if (currentMessage.index == 60003) {
					//agree = N
					ServerResponse result = ServerApi.setCatchLocMemberAgree(MessagePopupActivity.this, currentMessage.count, UserSession.getUsn(MessagePopupActivity.this), "N");
					if (result.IsOk) {
						FamyCommonUtil.setToastMessage(MessagePopupActivity.this, getString(R.string.famy_string_0365, currentMessage.label));
						finish();
					}
					else {
						FamyCommonUtil.setToastMessage(MessagePopupActivity.this, getString(R.string.Common_Error_1));
					}
				}
				else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(messageReceiver);

		//Stop the geofence alert sound
		if (currentMessage.index == 50014) {
			// The shared player is stopped only when the message shown last has index 50014.
			if (FamyCommonUtil.mGeofenceOutMediaPlayer != null) {
				FamyCommonUtil.mGeofenceOutMediaPlayer.stop();
			}
		}
	}

}
