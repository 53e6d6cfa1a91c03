/*
 * Retry action for the server-busy dialog: it resets loadCounter and reloads. The existing
 * progress dialog is shown again only if it is hidden, so no second spinner is stacked, and none
 * appears if it was never created.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {
    private BaseRequest owner;

    RetryDialogClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.loadCounter = 0;
        if (this.owner.progressDialog != null && !this.owner.progressDialog.isShowing()) {
            this.owner.progressDialog.show();
        }
        this.owner.loadData();
    }
}
