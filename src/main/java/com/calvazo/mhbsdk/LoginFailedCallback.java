package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class LoginFailedCallback implements DialogUtils.DialogCallback {
    private DataProductionDetailActivity outer;

    LoginFailedCallback(DataProductionDetailActivity outer)
    {
        this.outer = outer;
    }

    @Override
    public void goLoginPage() {
        outer.finish();
    }
}
