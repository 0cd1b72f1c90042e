package com.vellario.android.famy.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 안심존 설정: edits one safe zone of a member (GEOFENCE_SN; 0 makes a new one) and saves it with
 * set_geofence_setting. The list screen is told to reload with message 50023.
 */
public class GeofenceSettingActivity extends Activity {

	/**
	 * 0 means a new safe zone, and it is passed unchanged to setGeofenceSetting.
	 */
	int geofenceSn;
	int groupUsn;
	int groupSn;
	GeofenceInfo geofence;

	EditText nameInput;
	EditText latitudeInput;
	EditText longitudeInput;
	Spinner radiusSpinner;
	CheckBox checkIn;
	CheckBox checkOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FamyCommonUtil.setStrictMode();
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geofence_setting);

		Intent intent = getIntent();
		geofenceSn = intent.getIntExtra("GEOFENCE_SN", 0);
		groupUsn = intent.getIntExtra("GROUP_USN", 0);
		groupSn = intent.getIntExtra("GROUP_SN", 0);

		nameInput = (EditText) findViewById(R.id.geofence_setting_name);
		latitudeInput = (EditText) findViewById(R.id.geofence_setting_latitude);
		longitudeInput = (EditText) findViewById(R.id.geofence_setting_longitude);
		radiusSpinner = (Spinner) findViewById(R.id.geofence_setting_radius);
		checkIn = (CheckBox) findViewById(R.id.geofence_setting_check_in);
		checkOut = (CheckBox) findViewById(R.id.geofence_setting_check_out);

		// 수정할 안심존 (목록 화면에서 읽어 둔 목록)
		geofence = new GeofenceInfo();
		// If the sn is not in the list, the blank GeofenceInfo stays, and the screen shows its
		// defaults.
		if (geofenceSn > 0) {
			ArrayList<GeofenceInfo> geofences = ServerApi.getGeofenceList(this, UserSession.getUsn(this), false);
			for (int i = 0; geofences != null && i < geofences.size(); i++) {
				if (geofences.get(i).sn == geofenceSn) {
					geofence = geofences.get(i);
					break;
				}
			}
		} else {
			// A new safe zone starts at the current position.
			Location location = LocationHelper.getCurrentLocation(this);
			// Without a location fix the position keeps the GeofenceInfo defaults. A position of
			// 0,0 is refused on save.
			if (location != null) {
				geofence.latitude = location.getLatitude();
				geofence.longitude = location.getLongitude();
			}
		}

		int[] radiusList = AppConfig2.SERVER_SETTINGS.GEOFENCE_RADIUS;
		String[] radiusTexts = new String[radiusList.length];
		// A radius that is not in GEOFENCE_RADIUS selects the first entry.
		int radiusIndex = 0;
		for (int i = 0; i < radiusList.length; i++) {
			// For example, 100 is shown as "100m".
			radiusTexts[i] = radiusList[i] + "m";
			if (radiusList[i] == geofence.radius) radiusIndex = i;
		}
		ArrayAdapter<String> radiusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, radiusTexts);
		radiusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		radiusSpinner.setAdapter(radiusAdapter);
		radiusSpinner.setSelection(radiusIndex);

		nameInput.setText(geofence.name);
		latitudeInput.setText("" + geofence.latitude);
		longitudeInput.setText("" + geofence.longitude);
		// checkIn shows enabled and checkOut shows alarmEnabled. They are sent back as isIn and
		// isOut.
		checkIn.setChecked(geofence.enabled);
		checkOut.setChecked(geofence.alarmEnabled);

		TextView currentButton = (TextView) findViewById(R.id.btn_geofence_setting_current);
		currentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Location location = LocationHelper.getCurrentLocation(GeofenceSettingActivity.this);
				if (location != null) {
					latitudeInput.setText("" + location.getLatitude());
					longitudeInput.setText("" + location.getLongitude());
				}
			}
		});

		LinearLayout closeButton = (LinearLayout) findViewById(R.id.btn_geofence_setting_close);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView saveButton = (TextView) findViewById(R.id.btn_geofence_setting_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveGeofence();
			}
		});
	}

	private void showAlert(String message) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.Common_Alert)).setMessage(message)
				.setPositiveButton(getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void saveGeofence() {
		final String name = nameInput.getText().toString().trim();
		final double latitude;
		final double longitude;
		try {
			// An empty or non-numeric field fails here, before the name is checked.
			latitude = Double.parseDouble(latitudeInput.getText().toString());
			longitude = Double.parseDouble(longitudeInput.getText().toString());
		} catch (NumberFormatException e) {
			showAlert(getString(R.string.geofence_setting_invalid_position));
			return;
		}
		if (name.equals("")) {
			showAlert(getString(R.string.geofence_setting_no_name));
			return;
		}
		// 0,0 is treated as no position.
		if (latitude == 0 && longitude == 0) {
			showAlert(getString(R.string.geofence_setting_invalid_position));
			return;
		}

		// Spinner positions match GEOFENCE_RADIUS indices because the adapter was built from that
		// array in the same order.
		final int radius = AppConfig2.SERVER_SETTINGS.GEOFENCE_RADIUS[radiusSpinner.getSelectedItemPosition()];
		final boolean isIn = checkIn.isChecked();
		final boolean isOut = checkOut.isChecked();
		// The inputs are captured as finals before the task starts, so edits made while it runs
		// are not sent.
		final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.Common_Alert), getString(R.string.Common_Wait));

		new AsyncTask<Void, Void, ServerResponse>() {
			@Override
			protected ServerResponse doInBackground(Void... params) {
				return ServerApi.setGeofenceSetting(GeofenceSettingActivity.this, geofenceSn, groupSn, groupUsn, name, radius, isIn, isOut, latitude, longitude);
			}

			@Override
			protected void onPostExecute(ServerResponse result) {
				// The progress dialog is closed on both success and failure.
				if (dialog != null) dialog.dismiss();

				if (result.IsOk) {
					// 지오펜스 목록 갱신 알림
					PlaceInfo info = new PlaceInfo();
					// A PlaceInfo with only index set is enough for 50023 listeners to reload the
					// list.
					info.index = 50023;
					FamyCommonUtil.sendMessageInfo(GeofenceSettingActivity.this, info);
					FamyCommonUtil.setToastMessage(GeofenceSettingActivity.this, getString(R.string.famy_string_0127));
					finish();
				} else {
					// A non-empty server message is shown; otherwise the generic error is shown.
					showAlert(result.Message == null || result.Message.equals("") ? getString(R.string.Common_Error_1) : result.Message);
				}
			}
		}.execute();
	}
}
