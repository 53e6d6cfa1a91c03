/*
 * Handles the download button on the detail screen. After a quota check through MHB.hasQuota, it
 * turns the outer activity's selections into a CategoryContainer and stores it as Gson JSON in a
 * bundle extra. It then starts DataDownloadStatementActivity for a result with the shared request
 * code, so the outcome arrives in the detail activity's onActivityResult. With allSelected set, no
 * sub-categories are sent. Otherwise each category adds a CategorySelection holding either null
 * months (fully selected) or its checked year-months.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvazo.mhbsdk.domain.CategoryContainer;
import com.calvazo.mhbsdk.domain.CategorySelection;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.ui.DialogUtils;

import java.util.ArrayList;
import java.util.List;

final class DownloadClickListener implements View.OnClickListener {
    /**
     * Subtracted after the offset is added, so the net shift is offset − 27; offset 128 gives
     * +101, wrapping modulo 65536 through the char cast.
     */
    private static int charShift = 27;

    private DataProductionDetailActivity outer;

    DownloadClickListener(DataProductionDetailActivity outer)
    {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        // Without quota, only the dialog is shown and nothing is started.
        if(!MHB.hasQuota()) {
            DialogUtils.showMessageDialog(outer.activity, outer.getString(R.string.nhisdk_over_produce_number), outer.getString(R.string.nhisdk_login_failed_check), new DetailQuotaCallback(outer));
            return;
        }
        if(outer.dataList != null){
            if(outer.dataList.size() > 0){
                CategoryContainer container = new CategoryContainer();
                // When everything is selected, subCategories is set to null and the per-category
                // loop is skipped.
                if(outer.allSelected){
                    container.setAllCategory("");
                    container.setSubCategories(null);
                }else{
                    container.setAllCategory("");
                    for(MedicalInfoData data : outer.dataList){
                        CategorySelection categorySelection = new CategorySelection();
                        categorySelection.setCategory(data.getoCtgy());
                        // A fully selected category sends null months; otherwise its checked
                        // year-months are collected.
                        if(data.isAllSelect()){
                            categorySelection.setAllData("");
                            categorySelection.setDataYearMonths(null);
                        }else{
                            categorySelection.setAllData("");
                            // A category with no histories leaves its month list unset on the
                            // selection.
                            if(data.getoDataHistory() != null && data.getoDataHistory().size() > 0){
                                List<String> yearMonthList = new ArrayList<>();
                                for(MedicalDataHistory history : data.getoDataHistory()){
                                    for(DataYearMonth month : history.getDataYearMonthList()){
                                        if(month.getCheck()){
                                            yearMonthList.add(month.getYearMonth());
                                        }
                                    }
                                }
                                categorySelection.setDataYearMonths(yearMonthList);
                            }
                        }
                        // A null or empty list is replaced by a new one holding this selection;
                        // otherwise the selection is appended, keeping dataList order.
                        List<CategorySelection> subList = container.getSubCategories();
                        if(subList != null && subList.size() != 0){
                            subList.add(categorySelection);
                            container.setSubCategories(subList);
                        }else{
                            List<CategorySelection> newSubList = new ArrayList<>();
                            newSubList.add(categorySelection);
                            container.setSubCategories(newSubList);
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString(decodeString(128, true, 16, "", 26).intern(), outer.gson.toJson(container));

				Activity activity = outer.activity;
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(activity, DataDownloadStatementActivity.class);
				// Started from the activity rather than this listener, so the result comes back to
				// DataProductionDetailActivity.onActivityResult under code 5005.
				activity.startActivityForResult(intent, DataProductionDetailActivity.requestCode);
            }
        }

    }

    // shifts each char, rotates the result and optionally reverses it
    private static String decodeString(int offset, boolean reverse, int rotation, String encoded, int length) {
        // Needs encoded to hold at least length chars and 0 ≤ rotation ≤ length. The rotation
        // moves the first rotation chars to the end: with length 5 and rotation 2, ABCDE becomes
        // CDEAB, and reversal then gives BAEDC.
        if (encoded.isEmpty()) return "";
        char[] source = encoded.toCharArray();
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (offset + source[i]);
            result[i] -= charShift;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = result[length - i - 1];
            }
            result = reversed;
        }
        return new String(result);
    }
}
