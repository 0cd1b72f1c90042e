/*
 * Sends a join-by-pincode request off the UI thread and reports the outcome on the UI thread.
 * doInBackground hands off to addFamilyMember, which stores the server reply in the result field
 * and returns null. onPostExecute hands off to handleResult, which reads that field, dismisses the
 * progress dialog and shows a toast. The target group comes from the static
 * PinInviteActivity.groupInfo, so that activity must load it first.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class AddFamilyMemberTask extends AsyncTask<Void, Void, String[]> {

    final PinInviteActivity activity;
    final String pincode;
    final ProgressDialog dialog;
    /**
     * Preset so the no-group path has an object to mark as failed.
     */
    ServerResponse result = new ServerResponse();

    AddFamilyMemberTask(PinInviteActivity activity, String pincode, ProgressDialog dlg) {
        this.activity = activity;
        this.pincode = pincode;
        this.dialog = dlg;
    }
    
    protected void handleResult(String[] result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (this.result.IsOk) {
            FamyCommonUtil.setToastMessage(activity, this.result.Message);
            activity.finish();
        } else {
            // A NO_DATA code gets a local message instead of the server's text; only success
            // closes the activity.
            if (this.result.Code.equals("NO_DATA")) {
                FamyCommonUtil.setToastMessage(activity, activity.getString(R.string.pin_invite_7));
            } else {
                FamyCommonUtil.setToastMessage(activity, this.result.Message);
            }
        }
    }    
    
    protected String[] addFamilyMember(Void... params) {
        
        if (PinInviteActivity.groupInfo == null) {
            result.IsOk = false;
        } else {
            result = ServerApi.requestFamilyAdd(activity, pincode, PinInviteActivity.groupInfo.usn, PinInviteActivity.groupInfo.name,
                    UserSession.getUsn(activity), UserSession.getName(activity), UserSession.getImgName(activity));
        }
        return null;
    }

    @Override
    protected String[] doInBackground(Void... arg0) {
        return addFamilyMember(arg0);
    }

    @Override
    protected void onPostExecute(String[] result) {
        handleResult(result);
    }
}
