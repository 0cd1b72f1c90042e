/*
 * Click handler for the OK button of the alert shown when adding a device fails; it holds the task
 * that raised that alert.
 */
package com.vellario.android.famy.international;

import android.content.DialogInterface;

class AddDeviceErrorClickListener implements DialogInterface.OnClickListener {

	private final AddDeviceTask addDeviceTask;

	AddDeviceErrorClickListener(AddDeviceTask addDeviceTask) {
		this.addDeviceTask = addDeviceTask;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
