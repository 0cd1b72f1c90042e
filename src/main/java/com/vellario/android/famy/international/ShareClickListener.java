/*
 * Starts sharing a row's post. It shows a wait dialog and hands it, with this listener, to a
 * ShareTask. The task fetches the post by socialSn, dismisses the dialog and opens a plain-text
 * share chooser.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Click Listener when user shares a social list
 */
class ShareClickListener implements View.OnClickListener {
    final SocialListAdapter adapter;
    final int position;
    
    ShareClickListener(SocialListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ProgressDialog progressDialog = ProgressDialog.show(
                adapter.context,
                adapter.context.getString(R.string.Common_Alert),
                adapter.context.getString(R.string.Common_Wait));
        
        new ShareTask(this, progressDialog).execute();        
    }    
}
