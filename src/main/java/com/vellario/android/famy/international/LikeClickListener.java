/*
 * Asks the user to confirm a like on the row at a fixed position. On OK, a LikeConfirmListener
 * starts the background like request. The Cancel listener does nothing, so the dialog just closes.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.view.View;

/**
 * Click Listener when user likes a social list
 */
class LikeClickListener implements View.OnClickListener {
    final SocialListAdapter adapter;
    final int position;
    
    LikeClickListener(SocialListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Both button listeners keep a reference to this object. That is how the later LikeTask
        // finds the adapter, the context and the position.
        new AlertDialog.Builder(adapter.context)
        .setTitle(adapter.context.getString(R.string.Common_Alert))
        .setMessage(adapter.context.getString(R.string.famy_string_0284))            
        .setPositiveButton(adapter.context.getString(R.string.Common_OK),
                new LikeConfirmListener(this))
        .setNegativeButton(adapter.context.getString(R.string.Common_Cancel),
                new LikeCancelListener(this)).show();        
    }    
}
