/*
 * Handles Cancel on the reissue confirmation dialog; onClick does nothing, so the dialog closes
 * and no reissue starts.
 */
package com.vellario.android.famy.international;

import android.content.DialogInterface;

class ReissueCancelListener implements DialogInterface.OnClickListener {

    final PinReissueClickListener clickListener;

    ReissueCancelListener(PinReissueClickListener pinReissueClickListener) {
        this.clickListener = pinReissueClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
