/*
 * Waits in the foreground for an NFC tag and reads a car number, company number and company from
 * its NDEF data. It sends a message with those values, the user's name and the current street
 * address to the group from the launch intent. The screen shows one of three states: no NFC
 * hardware, NFC switched off with a button to the NFC settings, or waiting for a tag. A background
 * task started in onCreate looks up the address. Foreground dispatch is enabled in onResume and
 * disabled in onPause, so tag intents arrive in onNewIntent, and tagHandled limits processing to
 * one tag at a time.
 */
package com.vellario.android.famy.international;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

@SuppressLint("NewApi")
public class SafeTaxiActivity extends Activity {

	/**
	 * Null when the device has no NFC hardware; onCreate, onResume and onPause check for that
	 * before using it.
	 */
	NfcAdapter nfcAdapter;
	NfcReader ndefReader;
	TextView progressText;
	TextView descText;
	ProgressBar progressIcon;
	Button nfcButton;
	TextView cancelButton;
	TextView helpButton;
	
	int groupSn = 0;
	String groupName = "";
	/**
	 * Filled by the address task in onCreate. It stays empty when no location is available, or
	 * when a tag arrives before the lookup has finished.
	 */
	String geoAddress = "";
	
	/**
	 * Set once a tag is accepted, so later tag intents are ignored. Only a failed send clears it,
	 * so after a successful send every further tag is ignored.
	 */
	boolean tagHandled = false;
	
	/**
	 * Sends ACTION_TAG_DISCOVERED intents back to this activity. With SINGLE_TOP the running
	 * instance gets them in onNewIntent instead of a new instance starting, and dispatch must be
	 * enabled while the activity is resumed.
	 */
	protected void enableNfcDispatch() {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
		IntentFilter[] intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}
	
	protected void processTag(String carNumber, String companyNumber, String company) {
		tagHandled = true;
		// Uses whatever geoAddress holds at this moment, which may still be empty.
		final String message = getString(R.string.famy_string_0096, UserSession.getName(this), carNumber, companyNumber, company, geoAddress);	
		descText.setText(message);
		progressText.setText(R.string.famy_string_0101);
		AsyncTask<Void, Void, String[]> sendTask = new AsyncTask<Void, Void, String[]>() { 
			// Kept as a field of the task so that onPostExecute, on the main thread, can read what
			// doInBackground received.
			ServerResponse response;
			@Override 
			protected String[] doInBackground(Void... unused) {	
				response = ServerApi.sendMessage(SafeTaxiActivity.this, 18001, groupSn, groupName, 0, "", message, null);
				return null;
			}
			@Override 
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				// On success the cancel button becomes OK and the spinner and help link are
				// hidden. On failure tagHandled is cleared, so the next tap on a tag retries.
				if(response.IsOk) {
					progressText.setText(getString(R.string.famy_string_0102));
					cancelButton.setText(getString(R.string.Common_OK));
					progressIcon.setVisibility(View.GONE);
					helpButton.setVisibility(View.GONE);
				} else {
					tagHandled = false;
					progressText.setText(getString(R.string.famy_string_0103));
				}
			}
		};
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor.
		// The thread pool lets this send run while the address task is still busy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sendTask.execute();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 4004 matches the request that opened the NFC settings. The result code is ignored
		// because the adapter's enabled state is checked again directly, applying the same two
		// states as onCreate.
		if(requestCode == 4004) {
			if(nfcAdapter.isEnabled()) {
				descText.setText(R.string.famy_string_0093);
				progressText.setText(R.string.famy_string_0094);
				descText.setVisibility(View.VISIBLE);
				nfcButton.setVisibility(View.GONE);
				progressIcon.setVisibility(View.VISIBLE);
			} else {
				progressText.setText(R.string.famy_string_0097);
				descText.setVisibility(View.GONE);
				nfcButton.setVisibility(View.VISIBLE);
				progressIcon.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.safe_taxi);
		
		Intent intent = getIntent();
		groupSn = intent.getIntExtra("GROUP_SN", 0);
		// May be null if the extra is missing.
		groupName = intent.getStringExtra("GROUP_NAME");
		
		/* current address load */
		AsyncTask<Void, Void, String[]> addressTask = new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				// Runs off the main thread. geoAddress is written here and read later on the main
				// thread by processTag.
				Location curLocation = LocationHelper.getCurrentLocation(SafeTaxiActivity.this);
				if(curLocation != null) {
					geoAddress = MapDispatcher.getGeoCodeAddress(SafeTaxiActivity.this, curLocation.getLatitude(), curLocation.getLongitude(), false);
				}
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			addressTask.execute();
		}
		
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		ndefReader = new NfcReader(this);
		
		progressText = (TextView)findViewById(R.id.text_progress);
		descText = (TextView)findViewById(R.id.text_desc);
		progressIcon = (ProgressBar)findViewById(R.id.icon_progress);
		nfcButton = (Button)findViewById(R.id.btn_go_nfc);
		nfcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
	            // The user comes back through onActivityResult, which checks again whether NFC was
	            // turned on.
	            startActivityForResult(intent, 4004);
			}
		});
		cancelButton = (TextView)findViewById(R.id.btn_cancel);
		cancelButton.setClickable(true); 	 
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		helpButton = (TextView)findViewById(R.id.btn_help);
		helpButton.setClickable(true); 	 
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
	    		Intent noticeIntent = new Intent(SafeTaxiActivity.this, NoticeViewActivity.class); 
	    		noticeIntent.putExtra("TITLE", getString(R.string.famy_string_0091)); 
	    		noticeIntent.putExtra("URL", "http://help.example/220284240995"); 
	    		noticeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(noticeIntent);
			}
		});
				
		// No NFC hardware: only the message and an OK button remain, and onResume never enables
		// dispatch in this case.
		if(nfcAdapter == null) {
			progressText.setText(R.string.famy_string_0098);
			cancelButton.setText(getString(R.string.Common_OK));
			descText.setVisibility(View.GONE);
			progressText.setVisibility(View.VISIBLE);
			progressIcon.setVisibility(View.GONE);
			nfcButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.GONE);
		} else if(nfcAdapter.isEnabled()) {
			descText.setText(R.string.famy_string_0093);
			progressText.setText(R.string.famy_string_0094);
			descText.setVisibility(View.VISIBLE);
			nfcButton.setVisibility(View.GONE);
			progressIcon.setVisibility(View.VISIBLE);
		} else {
			progressText.setText(R.string.famy_string_0097);
			descText.setVisibility(View.GONE);
			nfcButton.setVisibility(View.VISIBLE);
			progressIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Tag intents that arrive while a send is running, or after a successful one, are dropped.
		if(!tagHandled) {
		try {
			progressText.setText(R.string.famy_string_0099);
			// A key missing from the map yields null, which still goes into the texts and the
			// message. A null map throws here and is handled by the catch below.
			HashMap<String, String> data = ndefReader.getNdefHashMap(intent);
			String carNumber = data.get("CarNumber");
			String companyNumber = data.get("CompanyNumber");
			String company = data.get("Company");
			// processTag sets both texts again right away, so this description is soon replaced.
			descText.setText(getString(R.string.famy_string_0102, carNumber, company));
			progressText.setText(R.string.famy_string_0101);
			processTag(carNumber, companyNumber, company);
		} catch(Exception e) { 
			// The failure is reported to the server with the exception message and the intent, and
			// an error text is shown. tagHandled is only set inside processTag, so a failure
			// before that call leaves another tap possible.
			ServerApi.sendCustomerReport(this, UserSession.getUsn(this), "NFCTaxi", "NFCTaxi Error", "onNewIntent Error : " + e.getMessage() + " / " + intent.toString());
			e.printStackTrace();
			progressText.setText(R.string.famy_string_0100);
		}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is turned off before the activity leaves the foreground; onResume turns it on
		// again.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			enableNfcDispatch();
		}
	}
	
}
