/*
 * Confirm button of the add-member dialog: it shows a cancelable wait dialog and starts a
 * FamilyAddTask, which later dismisses that dialog and reports the result.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final AddClickListener addListener;
	ConfirmClickListener( AddClickListener addListener)
	{
		this.addListener = addListener;		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		final ProgressDialog dialog_this = ProgressDialog.show(addListener.adapter.context, addListener.adapter.context.getString(R.string.Common_Alert), addListener.adapter.context.getString(R.string.Common_Wait));
		dialog_this.setCancelable(true);
		
		FamilyAddTask task = new FamilyAddTask( this, dialog_this);
		
		// On Honeycomb and later, execute() runs tasks one at a time, so the thread-pool executor
		// lets this request run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			task.execute(new Void[0]);
		}		
	}
}
