/*
 * Prepares loaded data for display once the load callback has filled medicalInfoList. An empty or
 * null list shows a no-data dialog. Otherwise each history's month strings are wrapped as
 * unchecked DataYearMonth entries, and then an adapter is built over the list. All view work is
 * posted with runOnUiThread, while the model rebuild runs on whatever thread calls run.
 */
package com.calvazo.mhbsdk;

import android.view.View;

import com.calvazo.mhbsdk.adapter.MedicalDataAdapter;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.ui.DialogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class DataLoadRunnable implements Runnable {
    final DataLoadCallback owner;

    DataLoadRunnable(DataLoadCallback callback) {
        this.owner = callback;
    }

    public final void run() {
        // Null and empty lists are treated alike here: the user gets a confirm dialog, and
        // dismissing it leaves the screen open.
        if (this.owner.owner.medicalInfoList == null || this.owner.owner.medicalInfoList.size() <= 0) {
            this.owner.owner.runOnUiThread(new Runnable() {
                public final void run() {
                    DialogUtils.showConfirmDialog(owner.owner.activity,
                            owner.owner.getString(R.string.nhisdk_data_production_dialog_no_data),
                            owner.owner.getString(R.string.nhisdk_data_production_dialog_ok),
                            new DismissDialogClickListener(owner.owner));
                }
            });
        } else {
            this.owner.owner.runOnUiThread(new Runnable() {
                public final void run() {
                    owner.owner.allCheckButton.setVisibility(View.VISIBLE);
                }
            });
            Iterator<MedicalInfoData> iterator = this.owner.owner.medicalInfoList.iterator();
            while (iterator.hasNext()) {
                MedicalInfoData dataYearGroup = iterator.next();
                // Groups without history are left as they are, so their allSelect flag is not
                // reset.
                if (dataYearGroup.getoDataHistory() != null && dataYearGroup.getoDataHistory().size() > 0) {
                    for (MedicalDataHistory medicalDataHistory : dataYearGroup.getoDataHistory()) {
                        // Every history gets a fresh list, and an empty one when it has no months,
                        // so checkSelection and the adapter never meet an old or null list. For
                        // example, months ["A", "B"] become two entries, both unchecked.
                        List<DataYearMonth> dataYearMonthList = new ArrayList<>();
                        if (medicalDataHistory.getoMonth() != null && medicalDataHistory.getoMonth().size() > 0) {
                            for (String medicalYearMonth : medicalDataHistory.getoMonth()) {
                                DataYearMonth dataYearMonth = new DataYearMonth();
                                dataYearMonth.setYearMonth(medicalYearMonth);
                                dataYearMonth.setCheck(false);
                                dataYearMonthList.add(dataYearMonth);
                            }
                        }
                        medicalDataHistory.setDataYearMonthList(dataYearMonthList);
                    }
                    dataYearGroup.setAllSelect(false);
                }
            }
            // The adapter is built only after the model loop has finished, so it sees fully
            // prepared DataYearMonth lists.
            this.owner.owner.runOnUiThread(new Runnable() {
                public final void run() {
                    owner.owner.adapter = new MedicalDataAdapter(owner.owner.activity, owner.owner.medicalInfoList, owner.owner.allCheckText);
                    owner.owner.expandableListView.setAdapter(owner.owner.adapter);
                    // The all-check label uses the same active and inactive styles as
                    // updateButtonState, chosen by the adapter's own all-selected answer.
                    if (owner.owner.adapter.isAllSelected()) {
                        owner.owner.allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
                        owner.owner.allCheckText.setTextColor(owner.owner.activity.getResources().getColor(android.R.color.white));
                    } else {
                        owner.owner.allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
                        owner.owner.allCheckText.setTextColor(owner.owner.activity.getResources().getColor(android.R.color.darker_gray));
                    }
                }
            });
        }
        this.owner.owner.progressDialog.dismiss();
    }
}
