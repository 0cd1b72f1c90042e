package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Task on a background process to delete a social in BBS<br />
 */
class DeleteSocialTask  extends AsyncTask<Void, Void, String[]> {
    final DeleteConfirmListener confirmListener;
    final ProgressDialog progressDialog;
    
    /**
     * Starts as an empty response. doInBackground replaces it with the server reply, and
     * showDeleteResult reads it after that.
     */
    ServerResponse result = new ServerResponse();

    /**
     * Constructor for initialization<br />
     *
     * @param confirmListener : Delegating data to task
     * @param progressDialog : Progress dialog
     */
    DeleteSocialTask(DeleteConfirmListener confirmListener, ProgressDialog progressDialog) {
       this.confirmListener = confirmListener;
       this.progressDialog = progressDialog;
    }
    
    /**
     * Remove a progress dialog and display the result on the screen to the user<br />
     *
     * @param param : Result of the background work (unused)
     */
    protected void showDeleteResult(String... param) {  
        // Dismissed first, so the wait dialog never stays up behind the result alert.
        progressDialog.dismiss();
        String msg = "";
        if (result.IsOk) {        
            // Removes by object, not by index: the item at this row's stored position is removed
            // from the adapter held by SocialActivity.
            SocialActivity.adapter.remove(confirmListener.touchListener.
                    adapter.items.get(confirmListener.touchListener.position));
            SocialActivity.adapter.notifyDataSetChanged(); 
            
            msg = confirmListener.touchListener.
                  adapter.context.getString(R.string.famy_string_0288); 
        }
        else msg = confirmListener.touchListener.
                   adapter.context.getString(R.string.Common_Error_1);
                
        new AlertDialog.Builder(confirmListener.touchListener.adapter.context)
        .setTitle(confirmListener.touchListener.
                  adapter.context.getString(R.string.Common_Alert))
        .setMessage(msg)     
        .setPositiveButton(confirmListener.touchListener.
                adapter.context.getString(R.string.Common_OK),
                new DeleteResultListener(this)).show();        
    }

    /**
     * Request the server to remove the social item
     * 
     * @param params : Not used
     * @return Always null
     */
    @Override
    protected String[] doInBackground(Void... params) { 
        // Runs off the UI thread. The row's socialSn is read at the stored position at the time
        // the task runs.
        result = ServerApi.removeSocial(confirmListener.touchListener.adapter.context, 
                         confirmListener.touchListener.adapter.items.get(
                         confirmListener.touchListener.position).socialSn);    
        
        return null;
    }
    
    /**
     * Launch the result on the screen for the confirmation<br />
     *
     * @param param : Result of the background work
     */
    protected void onPostExecute(String... param) { 
        // Runs back on the UI thread, so showing dialogs and changing the list are allowed here.
        showDeleteResult(param);
    }
}
