package com.vellario.android.famy.international;

import android.content.DialogInterface;

/**
 * Click Listener when user cancels the delete of a social list
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteTouchListener touchListener;
    
    DeleteCancelListener(DeleteTouchListener touchListener) {
        this.touchListener = touchListener;
    } 

    /**
     * Does nothing, so cancelling only closes the dialog and the row stays in the list.
     */
    public void onClick(DialogInterface dialog, int which) {
        
    }    
}
