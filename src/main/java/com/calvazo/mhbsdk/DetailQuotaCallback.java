/*
 * Dialog callback whose go-to-login action just finishes the DataProductionDetailActivity it was
 * given.
 */
package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class DetailQuotaCallback implements DialogUtils.DialogCallback {
    private DataProductionDetailActivity outer;

    DetailQuotaCallback(DataProductionDetailActivity outer)
    {
        this.outer = outer;
    }

    @Override
    public void goLoginPage() {
        outer.finish();
    }
}
