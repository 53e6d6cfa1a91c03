/*
 * Gson type token that captures List<MedicalInfoData>, so the generic element type survives
 * erasure when the response list is parsed.
 */
package com.calvazo.mhbsdk;

import com.google.gson.reflect.TypeToken;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.List;

final class MedicalInfoListToken extends TypeToken<List<MedicalInfoData>> {
    private DataLoadCallback owner;

    MedicalInfoListToken(DataLoadCallback callback) {
        this.owner = callback;
    }
}
