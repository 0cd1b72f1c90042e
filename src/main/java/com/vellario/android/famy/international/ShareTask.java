package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Task on a background process to get the social information
 * from the server and share it as text<br />
 */
class ShareTask extends AsyncTask<Void, Void, String[]>
{
    final ShareClickListener shareClickListener;
    final ProgressDialog progressDialog;
    
    /**
     * doInBackground replaces this with getSocialInfo's result, which is checked for null before
     * use.
     */
    SocialInfo item = new SocialInfo();

    /**
     * Constructor for initialization<br />
     *
     * @param shareClickListener : Delegating data to task
     * @param progressDialog : Progress dialog
     */
    ShareTask(ShareClickListener shareClickListener, ProgressDialog progressDialog) {
       this.shareClickListener = shareClickListener;
       this.progressDialog = progressDialog;
    }
    
    /**
     * Remove a progress dialog and show the share chooser to the user<br />
     *
     * @param param : Result of the background work (unused)
     */
    protected void showShareChooser(String... param) {         
        // Dismissed first, even when nothing ends up being shared.
        progressDialog.dismiss();  
        
        // If no info came back, the chooser is skipped and the user sees no message.
        if (item != null) {
            String text = FamyCommonUtil.buildSosMessage(shareClickListener.adapter.context,
                item.socialSn, item.userName, item.regDate, item.address, item.content); 
            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
            // accepts shared text.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            shareClickListener.adapter.context.startActivity(Intent.createChooser(intent,
                    shareClickListener.adapter.context.getString(R.string.famy_string_0281)));
        }  
    }

    /**
     * Load the social information from the server
     * 
     * @param params : Not used
     * @return Always null
     */
    @Override
    protected String[] doInBackground(Void... params) {        
        
        // Uses the socialSn at the stored row position at the time the task runs.
        item = ServerApi.getSocialInfo(shareClickListener.adapter.context, 
                shareClickListener.adapter.items.get(shareClickListener.position).socialSn);
        return null;
    }
    
    /**
     * Launch the result on the screen for the confirmation<br />
     *
     * @param param : Result of the background work
     */
    protected void onPostExecute(String... param) {
        showShareChooser(param);
    }
}
