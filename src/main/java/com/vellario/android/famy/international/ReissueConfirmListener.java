/*
 * Handles OK on the reissue confirmation dialog by showing a progress dialog on the activity and
 * starting a PinReissueTask that carries this listener's date key and count.
 */
package com.vellario.android.famy.international;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

class ReissueConfirmListener implements DialogInterface.OnClickListener {

    final PinReissueClickListener clickListener;

    final String reissueDate;

    final int reissueCount;

    ReissueConfirmListener(PinReissueClickListener pinReissueClickListener, String str, int i) {
        this.clickListener = pinReissueClickListener;
        this.reissueDate = str;
        this.reissueCount = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Kept on the activity so the task can dismiss it when the result arrives.
        clickListener.activity.progressDialog = ProgressDialog.show(
                clickListener.activity,
                clickListener.activity.getString(R.string.Common_Alert),
                clickListener.activity.getString(R.string.Common_Wait)
        );
        clickListener.activity.progressDialog.setCancelable(true);

        PinReissueTask reissueTaskObj = new PinReissueTask(this);

        // From Honeycomb on, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            reissueTaskObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            reissueTaskObj.execute();
    }
}
