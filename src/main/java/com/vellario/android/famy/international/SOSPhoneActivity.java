/*
 * Shows the caller's SOS phone number and a spinner of family group names, preselected at the
 * passed group index. Saving checks the typed number and stores it on the server from a background
 * task. It then saves the chosen group index in the "mypref" preferences and returns both values
 * to the caller. Cancelling returns the number the screen was started with. The number and the
 * group index sit in static fields that the click handler writes and the background task reads.
 */
package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SOSPhoneActivity extends Activity {

	/**
	 * Set from the launching intent and overwritten by a valid save; the background task reads it
	 * during the server call, so it must be assigned before the task starts.
	 */
	static String phoneNumber;
	/**
	 * Spinner position of the chosen group; it is 0 when the intent carries no "GROUP_INDEX".
	 */
	static int groupIndex;
	
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sos_phone);
		
		Intent intent = getIntent();
		// May be null if the caller left out the extra; it is passed to the formatter and back in
		// the result unchanged.
		phoneNumber = intent.getStringExtra("PHONE_NUMBER");
		groupIndex = intent.getIntExtra("GROUP_INDEX", 0);
		
		TextView tPhoneNumber = (TextView)findViewById(R.id.phone_number);
		tPhoneNumber.setText(FamyCommonUtil.setPhoneNumberFormat(phoneNumber));
		
		final Spinner spinner = (Spinner)findViewById(R.id.spinner_group);
		ArrayList<GroupInfo> familyGroups = ServerApi.getFamilyGroup(this);
		// The spinner gets an adapter only when at least one group exists.
		if(familyGroups.size() > 0) {
			final String[] listContentsFamilyGroup = new String[familyGroups.size()];
			for(int i=0; i<familyGroups.size(); i++) {
				listContentsFamilyGroup[i] = familyGroups.get(i).name;
			}
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listContentsFamilyGroup);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			// setSelection expects groupIndex to fall within 0 to size minus 1 of the group list.
			spinner.setSelection(groupIndex);
		}
		
		// A default OK result carrying the original number is set up front, so leaving by the back
		// key also reports a result.
		Intent senddata = new Intent();
		senddata.putExtra("PHONE_NUMBER", phoneNumber);
		setResult(Activity.RESULT_OK, senddata);
		
		TextView cancel = (TextView)findViewById(R.id.menu_cancel);
		cancel.setClickable(true);    	
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Cancel reports RESULT_OK with the current number but no "GROUP_INDEX" extra.
				Intent senddata = new Intent();
				senddata.putExtra("PHONE_NUMBER", phoneNumber);
				setResult(Activity.RESULT_OK, senddata);
				finish();
			}
		});
		
		TextView save = (TextView)findViewById(R.id.menu_save);
		save.setClickable(true);    	
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				EditText et = (EditText)findViewById(R.id.phone_number);
				// The typed text is normalized by setPhoneNumber before the check. This local
				// shadows the static field, so nothing is stored until the check passes.
				String phoneNumber = FamyCommonUtil.setPhoneNumber(et.getText().toString());
				if(FamyCommonUtil.isValidPhoneNumber(phoneNumber)) {
					// 키보드 숨기기
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
					
					// The normalized number and the spinner position go into the static fields,
					// which the task reads once it starts.
					SOSPhoneActivity.phoneNumber = FamyCommonUtil.setPhoneNumber(et.getText().toString());
					SOSPhoneActivity.groupIndex = spinner.getSelectedItemPosition();
					
					// The dialog stays up until onPostExecute dismisses it.
					progressDialog = ProgressDialog.show(SOSPhoneActivity.this, getString(R.string.Common_Alert), getString(R.string.famy_string_0004));
					new AsyncTask<Void, Void, String[]>() { 
						@Override 
						protected String[] doInBackground(Void... unused) {
							// The call's outcome is not checked, so the steps in onPostExecute run
							// whatever the server answers.
							ServerApi.setSOSPhoneNumber(SOSPhoneActivity.this, UserSession.getUsn(SOSPhoneActivity.this), SOSPhoneActivity.phoneNumber);
							return null;
						}
						@Override 
						protected void onPostExecute(String[] result) {
							super.onPostExecute(result);
							if(progressDialog != null) {
								progressDialog.dismiss();
							}
							
							// Persists the group index under "SETTING_SOS_GROUP_SELECT" with a
							// synchronous commit, before the result is sent back.
							SharedPreferences settings = getSharedPreferences("mypref", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("SETTING_SOS_GROUP_SELECT", SOSPhoneActivity.groupIndex);
			    			editor.commit();
							
							Intent senddata = new Intent();
							senddata.putExtra("PHONE_NUMBER", SOSPhoneActivity.phoneNumber);
							senddata.putExtra("GROUP_INDEX", SOSPhoneActivity.groupIndex);
							setResult(Activity.RESULT_OK, senddata);
							finish();
						}
					}.execute();
				} else {
					// For an invalid number only a toast is shown; the screen stays open and
					// nothing is saved.
					FamyCommonUtil.setToastMessage(SOSPhoneActivity.this, getString(R.string.famy_string_0075));
				}
			}
		});
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
}
