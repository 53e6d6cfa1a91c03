/*
 * Handles the confirm button. When an adapter with data exists and checkSelection reports that
 * something is selected, it passes the all-selected flag and the data list in a Bundle to the
 * detail screen, whose result the owner receives under detailRequestCode. With nothing selected it
 * shows a dialog asking the user to choose again. The Bundle keys come from decodeText.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvazo.mhbsdk.crypto.CharBlockCipher;

import java.io.Serializable;

final class MakeSureClickListener implements View.OnClickListener {
    private static int[] keyTable = new int[0];
    private BaseRequest owner;

    MakeSureClickListener(BaseRequest owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        // The click does nothing before the adapter exists, that is, until data has loaded.
        if (this.owner.adapter != null && this.owner.adapter.getDataList() != null) {
            if (!BaseRequest.checkSelection(this.owner.adapter.getDataList())) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(decodeText(new int[0], 26).intern(), this.owner.adapter.isAllSelected());
                // The list is stored as a Serializable, so its runtime implementation must be
                // serializable.
                bundle.putSerializable(decodeText(new int[0], 22).intern(), (Serializable) this.owner.adapter.getDataList());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(this.owner.activity, DataProductionDetailActivity.class);
                this.owner.activity.startActivityForResult(intent, BaseRequest.detailRequestCode);
            } else {
                this.owner.showMessageDialog(this.owner.getString(R.string.nhisdk_data_production_not_select_data), this.owner.getString(R.string.nhisdk_data_production_re_choice));
            }
        }
    }

    // Decodes an obfuscated string constant
    private static String decodeText(int[] encoded, int length) {
        // The input is read in pairs of ints. Each int splits into two 16-bit chars, high half
        // first, giving four chars per CharBlockCipher call, which are written back in order. An
        // input with an odd length would read past its end. The result is cut to length chars.
        if (encoded.length == 0) return "";
        char[] block = new char[4];
        char[] decoded = new char[(encoded.length << 1)];
        int index = 0;
        // The cipher works on a copy, so the static keyTable is left as it is between calls.
        int[] keyCopy = keyTable.clone();
        while (index < encoded.length) {
            block[0] = (char) (encoded[index] >> 16);
            block[1] = (char) encoded[index];
            block[2] = (char) (encoded[index + 1] >> 16);
            block[3] = (char) encoded[index + 1];
            CharBlockCipher.crypt(block, keyCopy, false);
            decoded[index << 1] = block[0];
            decoded[(index << 1) + 1] = block[1];
            decoded[(index << 1) + 2] = block[2];
            decoded[(index << 1) + 3] = block[3];
            index += 2;
        }
        return new String(decoded, 0, length);
    }
}
