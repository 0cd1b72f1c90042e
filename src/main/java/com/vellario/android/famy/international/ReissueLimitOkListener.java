/*
 * Handles OK on the reissue limit notice; onClick does nothing, so pressing it only closes the
 * dialog.
 */
package com.vellario.android.famy.international;

import android.content.DialogInterface;

class ReissueLimitOkListener implements DialogInterface.OnClickListener {

    final PinReissueClickListener clickListener;

    ReissueLimitOkListener(PinReissueClickListener pinReissueClickListener) {
        this.clickListener = pinReissueClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
