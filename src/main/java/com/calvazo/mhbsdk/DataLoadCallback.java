/*
 * Handles each reply to a BaseRequest screen's record load. The reply is parsed to a map and
 * checked in order: unparseable, a "sub" record list, a non-empty "rMsg", then empty. An empty
 * reply restarts the owner's timer until loadCounter reaches LOAD_LIMIT. The error branches
 * dismiss the progress dialog before showing their own dialog.
 */
package com.calvazo.mhbsdk;

import android.text.TextUtils;

import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.ui.MaskingTransformationMethod;

import java.util.HashMap;

final class DataLoadCallback implements ApiRequest.ResponseListener {
    /**
     * How many times a reply that is still being produced is asked again before the server-busy
     * dialog.
     */
    static final int LOAD_LIMIT = 10;
    final BaseRequest owner;

    DataLoadCallback(BaseRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String result) {
        HashMap<String, String> resultMap = MaskingTransformationMethod.MaskedCharSequence.parseJsonObject(result);
        if (resultMap == null) {
            this.owner.progressDialog.dismiss();
            this.owner.showRetryDialog(this.owner.getString(R.string.nhisdk_error_code_095));
        } else if (resultMap.get("sub") != null) {
            // Checked before "rMsg", so a reply holding both is taken as records.
            this.owner.medicalInfoList = this.owner.gson.fromJson(resultMap.get("sub"), new MedicalInfoListToken(this).getType());
            new Thread(new DataLoadRunnable(this)).start();
        } else if (!TextUtils.isEmpty(resultMap.get("rMsg"))) {
            this.owner.progressDialog.dismiss();
            this.owner.showRetryDialog(resultMap.get("rMsg"));
        } else if (++this.owner.loadCounter < LOAD_LIMIT) {
            // 資料產製中, 稍後再查詢
            this.owner.timer.start();
        } else {
            // loadCounter starts at 0 in the tests, so the tenth empty reply makes it 10, which
            // fails the limit test.
            this.owner.progressDialog.dismiss();
            this.owner.showServerBusyDialog();
        }
    }

    @Override
    public final void onFailure() {
        this.owner.progressDialog.dismiss();
        this.owner.showRetryDialog(this.owner.getString(R.string.nhisdk_error_code_099));
    }
}
