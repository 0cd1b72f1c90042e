package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.os.AsyncTask;

/**
 * Task on a background process to like a social in BBS<br />
 */
class LikeTask  extends AsyncTask<Void, Void, String[]> {
    final LikeConfirmListener confirmListener;
    
    /**
     * doInBackground replaces this with the server reply, and showLikeResult reads it only after
     * that.
     */
    ServerResponse result = new ServerResponse();

    /**
     * Constructor for initialization<br />
     *
     * @param confirmListener : Delegating data to task
     */
    LikeTask(LikeConfirmListener confirmListener) {
       this.confirmListener = confirmListener;
    }
    
    /**
     * Display the result on the screen to the user<br />
     *
     * @param param : Result of the background work (unused)
     */
    protected void showLikeResult(String... param) {  
        
        String msg = "";
        
        // There are three outcomes: success, the DUPLICATED_GOOD code with its own message, or any
        // other failure as a generic error. Code must be non-null whenever IsOk is false, because
        // equals is called on it.
        if (result.IsOk) {
            // The like is counted locally instead of reloading the list, then the list is redrawn
            // through SocialActivity.adapter.
            confirmListener.likeClickListener.adapter.items.get(
                    confirmListener.likeClickListener.position).goodCount++;
            
            SocialActivity.adapter.notifyDataSetChanged();            
            msg = confirmListener.likeClickListener.
                    adapter.context.getString(R.string.famy_string_0287);            
        }
        else if (result.Code.equals("DUPLICATED_GOOD"))
            msg = confirmListener.likeClickListener.
                    adapter.context.getString(R.string.famy_string_0285);
        else msg = confirmListener.likeClickListener.
                   adapter.context.getString(R.string.Common_Error_1);
                
        new AlertDialog.Builder(confirmListener.likeClickListener.adapter.context)
        .setTitle(confirmListener.likeClickListener.
                  adapter.context.getString(R.string.Common_Alert))
        .setMessage(msg)     
        .setPositiveButton(confirmListener.likeClickListener.
                adapter.context.getString(R.string.Common_OK),
                new LikeResultListener(this)).show();        
    }

    /**
     * Send a like comment to server
     * 
     * @param params : Not used
     * @return Always null
     */
    @Override
    protected String[] doInBackground(Void... params) { 
        // The like is sent as a reply of kind "GOOD" with empty text, on behalf of the session
        // user, for the row's socialSn.
        result = ServerApi.sendSocialReply(confirmListener.
                    likeClickListener.adapter.context, 
                    UserSession.getUsn(confirmListener.likeClickListener.adapter.context), 
                    confirmListener.likeClickListener.adapter.items.get(
                    confirmListener.likeClickListener.position).socialSn, 0,
                    "GOOD", "");
        
        return null;
    }
    
    /**
     * Launch the result on the screen for the confirmation<br />
     *
     * @param param : Result of the background work
     */
    protected void onPostExecute(String... param) { 
        // Runs back on the UI thread, so the result dialog can be shown here.
        showLikeResult(param);
    }
}
