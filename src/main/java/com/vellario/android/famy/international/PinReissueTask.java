/*
 * Runs the PIN reissue server call off the main thread, then updates the screen. The background
 * step calls the server and, on success, raises the stored counter and refreshes the session. The
 * post-execute step dismisses the activity's progress dialog and shows either the new PIN with a
 * success toast or an error toast.
 */
package com.vellario.android.famy.international;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

class PinReissueTask extends AsyncTask<Void, Void, String[]> {

    /**
     * Set in the background step and read in onReissueResult; the outcome crosses threads here
     * because the returned array is always null.
     */
    ServerResponse pinResult;

    final ReissueConfirmListener confirmListener;

    PinReissueTask(ReissueConfirmListener reissueConfirmListener) {
        this.confirmListener = reissueConfirmListener;
    }

    protected String[] reissuePinInBackground(Void... unused) {

        pinResult = ServerApi.setReissuePinCode(confirmListener.clickListener.activity, UserSession.getUsn(confirmListener.clickListener.activity));
        if (pinResult.IsOk) {

            SharedPreferences.Editor pEdit = ProfileUpdate.prefs.edit();
            // Writes the count captured at confirm time plus one, so a stored 2 becomes 3, without
            // re-reading the preference.
            pEdit.putInt("REISSUE_COUNT_" + confirmListener.reissueDate, confirmListener.reissueCount + 1);
            pEdit.commit();

            // The session is refreshed before onReissueResult reads the PIN from it for display.
            UserSession.RefreshSession(confirmListener.clickListener.activity, "UPDATE");
        }

        return null;
    }

    protected void onReissueResult(String[] routeResult) {
        super.onPostExecute(routeResult);
        if (confirmListener.clickListener.activity.progressDialog != null) {
            confirmListener.clickListener.activity.progressDialog.dismiss();
        }

        if (pinResult.IsOk) {

            TextView txt_pin = (TextView) confirmListener.clickListener.activity.findViewById(R.id.text_pin_code);
            txt_pin.setText("PIN : " + UserSession.getPinCode());
            FamyCommonUtil.setToastMessage(confirmListener.clickListener.activity, confirmListener.clickListener.activity.getString(R.string.pin_invite_4));
        } else {
            FamyCommonUtil.setToastMessage(confirmListener.clickListener.activity, confirmListener.clickListener.activity.getString(R.string.Common_Error_1));
        }
    }

    @Override
    protected String[] doInBackground(Void... unused) {
        return reissuePinInBackground(unused);
    }

    @Override
    protected void onPostExecute(String[] result) {
        onReissueResult(result);
    }
}
