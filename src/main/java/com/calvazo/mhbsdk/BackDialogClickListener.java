/*
 * Dialog button handler that dismisses the dialog and then closes the owning data-selection
 * screen; it is the server-busy dialog's back action.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class BackDialogClickListener implements DialogInterface.OnClickListener {
    private BaseRequest owner;

    BackDialogClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.finish();
    }
}
