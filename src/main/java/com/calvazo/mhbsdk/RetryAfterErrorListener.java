/*
 * Retry action after a load error: it dismisses the dialog, resets loadCounter to 0 and reloads,
 * without re-showing the progress dialog.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class RetryAfterErrorListener implements DialogInterface.OnClickListener {
    private BaseRequest owner;

    RetryAfterErrorListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.loadCounter = 0;
        this.owner.loadData();
    }
}
