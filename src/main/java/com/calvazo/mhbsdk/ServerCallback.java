package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class ServerCallback implements DialogUtils.DialogCallback {
    private BaseRequest owner;

    ServerCallback(BaseRequest owner) {
        this.owner = owner;
    }

}
