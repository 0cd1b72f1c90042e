/*
 * Starts a LikeTask once the like confirmation is accepted. The task reaches the row through
 * likeClickListener and shows no wait dialog of its own.
 */
package com.vellario.android.famy.international;

import android.content.DialogInterface;

/**
 * Click Listener when user confirms liking a social list
 */
class LikeConfirmListener implements DialogInterface.OnClickListener {
    final LikeClickListener likeClickListener;
    
    LikeConfirmListener(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    } 

    public void onClick(DialogInterface dialog, int which) {
        new LikeTask(this).execute();       
    }    
}
