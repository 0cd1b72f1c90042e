/*
 * Verifies a phone number by SMS. The send button asks the server for a code, while a receiver
 * reads incoming SMS and copies any code it finds into the code field. The OK button compares that
 * field with the server's code. On a match, the server is asked for an earlier account by phone
 * and then by the saved e-mail; a found account is shown in a popup. Otherwise the phone is saved
 * and AgreeActivity starts. The receiver is registered in onCreate when READ_SMS is already held
 * or the API level is below 23, and otherwise once the permission request returns.
 */
package com.vellario.android.famy.international;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SmsCertify extends Activity {

	Button btnSms;
	Button btnOk;

	EditText smsText;
	EditText phoneText;

	/**
	 * Last code parsed from an incoming SMS by the receiver.
	 */
	String verificationCode = "";
	/**
	 * Code returned by the server for the last send; while it is still empty, the OK check rejects
	 * every entry.
	 */
	String expectedCode = "";

	/**
	 * Static, so it is shared by all instances and reassigned on each onCreate.
	 */
	static SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sms_certify);

		preferences = getSharedPreferences("mypref", MODE_PRIVATE);

		btnSms = (Button)findViewById(R.id.btn_sms);
		btnOk = (Button)findViewById(R.id.btn_ok);
		smsText = (EditText)findViewById(R.id.text_sms);
		phoneText = (EditText)findViewById(R.id.text_phone);

		btnSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each press overwrites the expected code, so only the code from the latest
				// request can pass.
				expectedCode = ServerApi.certificationSMS(SmsCertify.this, phoneText.getText().toString());
				PopupDialogs.displaySendSMS(SmsCertify.this, phoneText.getText().toString());
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both sides are trimmed before comparing, and an empty expected code fails even
				// when the field is empty too.
				if(smsText.getText().toString().trim().equals(expectedCode.trim()) && !expectedCode.equals("")) {
					ServerResponse result = ServerApi.getLastAccount(SmsCertify.this, phoneText.getText().toString(), "PHONE");
					if(result.IsOk) {
						PopupDialogs.displayPopupLastAccount(SmsCertify.this, phoneText.getText().toString(), result.Message, result.Phone, result.Usn);
					} else {
						// Falls back to the stored e-mail, which is an empty string when none was
						// saved.
						String email = preferences.getString("E_MAIL", "");

						result = ServerApi.getLastAccount(SmsCertify.this, email, "EMAIL");
						if(result.IsOk) {
							PopupDialogs.displayPopupLastAccount(SmsCertify.this, phoneText.getText().toString(), result.Message, result.Phone, result.Usn);
						} else {
							// Written synchronously with commit, so the phone number is stored
							// before the next activity starts.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("PHONE", phoneText.getText().toString());
							editor.commit();

							SmsCertify.this.finish();

							Intent intent = new Intent(SmsCertify.this, AgreeActivity.class);
							startActivity(intent);

							// The activity is still alive here, because finish only schedules its
							// destruction after this handler returns.
							unregisterReceiver(smsReceiver);
						}
					}
				} else { Toast.makeText(SmsCertify.this, getString(R.string.famy_string_0571), Toast.LENGTH_LONG).show(); }
			}
		});

		if(Build.VERSION.SDK_INT >= 23) {
			if(ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = { Manifest.permission.READ_SMS };
				// This request code matches the case in onRequestPermissionsResult, where the
				// receiver is registered once the user answers.
				requestPermissions(permissions, 100005);
			} else {
				// Same filter as the branch for API levels below 23.
				IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
				intentFilter.setPriority(999);
				registerReceiver(smsReceiver, intentFilter);
			}
		} else {
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
			intentFilter.setPriority(999);
			registerReceiver(smsReceiver, intentFilter);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if(Build.VERSION.SDK_INT >= 23) {
			if(grantResults.length > 0) {
				switch(requestCode) {

					case 100005:
					{
						// The receiver is registered whether or not the permission was granted,
						// and only for the SMS action.
						if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							IntentFilter intentFilter1 = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
							registerReceiver(smsReceiver, intentFilter1);
						} else {
							IntentFilter intentFilter1 = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
							registerReceiver(smsReceiver, intentFilter1);
						}
						break;
					}
				}
			} else {
				// An empty result array, as when the request is interrupted, leads to asking again
				// if the permission is still missing.
				if(Build.VERSION.SDK_INT >= 23) {
					if(ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
						String[] permissions1 = { Manifest.permission.READ_SMS };
						requestPermissions(permissions1, 100005);
					}
				}
			}
		}
	}

	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(null != bundle) {
				// The pdus extra holds one raw PDU per message part, and each is turned into an
				// SmsMessage.
				Object[] pdu = (Object[])bundle.get("pdus");
				SmsMessage[] messages = new SmsMessage[pdu.length];

				for(int i = 0; i < messages.length; ++i) {
					messages[i] = SmsMessage.createFromPdu((byte[])pdu[i]);
					// only messages carrying the verification code are used
					String[] parts = messages[i].getMessageBody().toString().split("인증번호는 ");
					// The split yields more than one part only when the body contains the fixed
					// prefix text.
					if(parts.length > 1) {
						// The code is the text between the prefix and the fixed suffix. For
						// example, with the body prefix + "123456" + suffix, parts[1] starts with
						// 123456 and the second split keeps just "123456".
						verificationCode = parts[1].split("입니다")[0];
						// Fills the field the OK button reads; a later matching part in the same
						// broadcast overwrites it.
						smsText.setText(verificationCode);
					}
				}
			}
		}
	};
}
