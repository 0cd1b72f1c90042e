/*
 * Cancel button of the add-member confirmation; pressing it does nothing beyond the dialog closing
 * itself.
 */
package com.vellario.android.famy.international;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final AddClickListener addListener;
	CancelClickListener( AddClickListener addListener)
	{
		this.addListener = addListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {

	}
}
