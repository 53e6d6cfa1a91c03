/*
 * One category group of the expandable list: its code, the display name shown in the group row,
 * its yearly histories and an allSelect flag. MedicalDataAdapter keeps allSelect in step with the
 * month check flags, setting it when every month in the group is checked.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

public class MedicalInfoData implements Serializable {
    private String oCtgy;
    private String oCtgyName;
    private List<MedicalDataHistory> oDataHistory;

    /**
     * Boxed and null until set; the adapter reads it in conditions as a plain boolean.
     */
    private Boolean allSelect;

    public String getoCtgy() {
        return oCtgy;
    }

    public void setoCtgy(String oCtgy) {
        this.oCtgy = oCtgy;
    }

    public String getoCtgyName() {
        return oCtgyName;
    }

    public void setoCtgyName(String oCtgyName) {
        this.oCtgyName = oCtgyName;
    }

    public List<MedicalDataHistory> getoDataHistory() {
        return oDataHistory;
    }

    public void setoDataHistory(List<MedicalDataHistory> oDataHistory) {
        this.oDataHistory = oDataHistory;
    }

    public Boolean isAllSelect() {
        return allSelect;
    }

    public void setAllSelect(Boolean allSelect) {
        this.allSelect = allSelect;
    }
}
