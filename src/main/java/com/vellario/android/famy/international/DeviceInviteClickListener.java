/*
 * Handles confirmation of the device add. A click shows a wait dialog and starts an AddDeviceTask,
 * which reads the invite screen, password and device name from this listener's fields.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class DeviceInviteClickListener implements DialogInterface.OnClickListener {

	final BleDeviceInvite invite;

	final String newPassword;
	final String deviceName;

	DeviceInviteClickListener(BleDeviceInvite invite, String newPassword, String deviceName) {
		this.invite = invite;

		this.newPassword = newPassword;
		this.deviceName = deviceName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progressDialog = ProgressDialog.show(invite,
				invite.getString(R.string.Common_Alert),
				invite.getString(R.string.Common_Wait));

		// Cancelling only closes the dialog; the running task is not cancelled.
		progressDialog.setCancelable(true);

		AddDeviceTask addDeviceTask = new AddDeviceTask(this, progressDialog);

		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
		// this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			addDeviceTask.execute();
		}
	}
}
