package com.vellario.android.famy.international;

import android.content.DialogInterface;

/**
 * Click Listener when user likes a social list at the result of a like
 */
class LikeResultListener implements DialogInterface.OnClickListener {
    final LikeTask likeTask;
    
    LikeResultListener(LikeTask likeTask) {
        this.likeTask = likeTask;
    } 

    /**
     * Does nothing; pressing OK only closes the result dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        
    }    
}
