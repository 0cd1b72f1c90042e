/*
 * Handles the OK button of the delete confirmation dialog. It shows a blocking wait dialog and
 * starts a DeleteSocialTask. The task gets this listener, and through its touchListener it reaches
 * the adapter and the row position to delete.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Delegate an event handler to receive click event at the confirmation of a delete
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteTouchListener touchListener;
    
    DeleteConfirmListener(DeleteTouchListener touchListener) {
        this.touchListener = touchListener;
    } 

    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = ProgressDialog.show(
                touchListener.adapter.context,
                touchListener.adapter.context.getString(R.string.Common_Alert),
                touchListener.adapter.context.getString(R.string.Common_Wait));
        
        // The task dismisses progressDialog in its result step, so the wait dialog stays up for
        // the whole server call.
        new DeleteSocialTask(this, progressDialog).execute(); 
    }    
}
