/*
 * Dialog callback that keeps its BaseRequest screen but overrides no DialogCallback method itself.
 */
package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class MessageDialogCallback implements DialogUtils.DialogCallback {
    private BaseRequest owner;

    MessageDialogCallback(BaseRequest owner) {
        this.owner = owner;
    }

}
