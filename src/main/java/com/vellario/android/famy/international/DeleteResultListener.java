package com.vellario.android.famy.international;

import android.content.DialogInterface;

/**
 * Delegate an event handler to receive click event at the result of a delete
 */
class DeleteResultListener implements DialogInterface.OnClickListener {
    final DeleteSocialTask deleteTask;
    
    DeleteResultListener(DeleteSocialTask deleteTask) {
        this.deleteTask = deleteTask;
    } 

    /**
     * Does nothing; pressing OK only closes the result dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        
    }    
}
