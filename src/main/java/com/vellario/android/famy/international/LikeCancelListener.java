package com.vellario.android.famy.international;

import android.content.DialogInterface;

/**
 * Click Listener when user cancels liking a social list
 */
class LikeCancelListener implements DialogInterface.OnClickListener {
    final LikeClickListener likeClickListener;
    
    LikeCancelListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    } 

    /**
     * Does nothing; cancelling only closes the dialog and no like is sent.
     */
    public void onClick(DialogInterface dialog, int which) {
        
    }    
}
