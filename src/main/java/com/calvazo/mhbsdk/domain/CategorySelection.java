/*
 * One category entry for a CategoryContainer: its code, all-data flag and year-month strings, set
 * through three setters with no getters.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

public final class CategorySelection {
    private String sCtgy;
    private String sAllData;
    private List<String> sDataYM;

    public final void setCategory(String category) {
        this.sCtgy = category;
    }

    public final void setAllData(String allData) {
        this.sAllData = allData;
    }

    public final void setDataYearMonths(List<String> dataYearMonths) {
        this.sDataYM = dataYearMonths;
    }
}
