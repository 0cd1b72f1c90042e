/*
 * Runs the request that adds a BLE device to the current family group off the UI thread, then
 * reports the outcome on it. doInBackground hands off to addInBackground, which stores the server
 * reply in the result field and returns null. onPostExecute hands off to handleResult, which reads
 * that field rather than its argument. The progress dialog created by DeviceInviteClickListener is
 * dismissed here. On success the invite screen is finished.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

class AddDeviceTask extends AsyncTask<Void, Void, String[]> {

	private final DeviceInviteClickListener listener;
	final ProgressDialog progressDialog;

	/**
	 * Set in the constructor so it is non-null before the request runs. Written on the worker
	 * thread and read on the UI thread in handleResult.
	 */
	ServerResponse result;

	AddDeviceTask(DeviceInviteClickListener listener, ProgressDialog progressDialog) {
		this.listener = listener;
		this.progressDialog = progressDialog;

		result = new ServerResponse();
	}

	protected String[] addInBackground(Void... params) {
		String password = "";

		// An empty new password is sent as the empty string; only a non-empty one is encrypted
		// first.
		if (!listener.newPassword.equals("")) {
			password = Crypto.encrypt("tmvkzhtkeoqkr", listener.newPassword);
		}

		result = ServerApi.requestFamilyAddBle(listener.invite,
				BleDeviceInvite.passwordState,
				BleDeviceInvite.sortType,
				BleDeviceInvite.currentGroup.usn,
				BleDeviceInvite.currentGroup.name,
				UserSession.getUsn(listener.invite),
				UserSession.getName(listener.invite),
				listener.invite.beaconType,
				listener.invite.beaconSn,
				listener.deviceName, password,
				listener.invite.profileUploader.savedImageFile,
				listener.invite.profileUploader.savedOriginFile);

		// The returned array carries nothing; the outcome reaches handleResult only through
		// result.
		return null;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		return addInBackground(params);
	}

	protected void handleResult(String s[]) {
		super.onPostExecute(s);

		// A null dialog is allowed; only a real one is dismissed.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

        if (result.IsOk) {
            SharedPreferences.Editor editor = listener.invite.getSharedPreferences("mypref", 0).edit();

            // Only when the Bluetooth option reads 0 is SETTING_BLUETOOTH_TIME set to 10 in
            // "mypref"; commit writes synchronously.
            if (FamyCommonUtil.getSettingBluetoothOption(listener.invite) == 0) {
                editor.putInt("SETTING_BLUETOOTH_TIME", 10);
                editor.commit();
            }

            FamyCommonUtil.setToastMessage(listener.invite,
                listener.invite.getString(R.string.famy_string_0118,
                listener.deviceName, BleDeviceInvite.currentGroup.name));

            listener.invite.finish();
        } else {
            // Each known server code is mapped to its own localized message, and any other code
            // falls to the generic error. This overwrites whatever Message the server sent.
            if (result.Code.equals("ALREADY_GROUP_MEMBER")) {
                result.Message = listener.invite.getString(R.string.famy_string_0117);
            } else if (result.Code.equals("EXCEED_MAX_MEMBER_COUNT")) {
    			result.Message = listener.invite.getString(R.string.famy_string_0079);
    		} else if (result.Code.equals("INVALID_PASSWORD")) {
    			result.Message = listener.invite.getString(R.string.famy_string_0269);
    		} else if (result.Code.equals("DUPLICATED_GROUP_MEMBER")) {
    			result.Message = listener.invite.getString(R.string.famy_string_0273);
    		} else {
    			result.Message = listener.invite.getString(R.string.Common_Error_1);
    		}

    		// The user sees the mapped message, and the screen stays open so they can retry.
    		new AlertDialog.Builder(listener.invite)
    		.setTitle(listener.invite.getString(R.string.Common_Alert))
    		.setMessage(result.Message)
    		.setNegativeButton(listener.invite.getString(R.string.Common_OK),
    			new AddDeviceErrorClickListener(this)).show();
        }
	}

	@Override
	protected void onPostExecute(String s[]) {
		handleResult(s);
	}
}
