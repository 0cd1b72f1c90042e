/*
 * Handles a click on the PIN reissue control by reading the stored reissue count for the current
 * date key and choosing one of two alert dialogs: a limit notice, or a confirmation that passes
 * the key and count to ReissueConfirmListener.
 */
package com.vellario.android.famy.international;

import android.app.AlertDialog;
import android.view.View;

import java.util.Date;

class PinReissueClickListener implements View.OnClickListener {

    final ProfileUpdate activity;

    PinReissueClickListener(ProfileUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Date nowDate = new Date();
        String curDate = FamyCommonUtil.setDateToDisp(activity, nowDate.getTime());
        // Only the first eight characters of the formatted time become the key suffix, so clicks
        // sharing that prefix share one counter.
        curDate = curDate.substring(0, 8);

        int reissueCount = ProfileUpdate.prefs.getInt("REISSUE_COUNT_" + curDate, 0);
        // Counts 0 to 2 reach the confirm dialog; a stored 2 allows one more reissue, after which
        // 3 blocks further clicks.
        if (reissueCount >= 3) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.Common_Alert))
                    .setMessage(activity.getString(R.string.pin_invite_5))
                    .setPositiveButton(activity.getString(R.string.Common_OK), new ReissueLimitOkListener(this))
                    .show();
        } else {
            String cur_reissue_date = curDate;
            int reissueCount2 = reissueCount;
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.Common_Alert))
                    .setMessage(activity.getString(R.string.pin_invite_3))
                    .setPositiveButton(activity.getString(R.string.Common_OK),
                            new ReissueConfirmListener(this, cur_reissue_date, reissueCount2))
                    .setNegativeButton(activity.getString(R.string.Common_Cancel), new ReissueCancelListener(this))
                    .show();
        }
    }
}
