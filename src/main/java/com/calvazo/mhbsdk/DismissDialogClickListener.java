/*
 * Dialog button handler that only dismisses the dialog and leaves the data screen open; used for
 * the no-data confirmation.
 */
package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    private BaseRequest owner;

    DismissDialogClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
