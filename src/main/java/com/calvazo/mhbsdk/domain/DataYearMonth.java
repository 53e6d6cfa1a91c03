/*
 * One selectable month cell: the label shown in a grid cell and a check flag that the adapters
 * read and toggle in place.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;

public class DataYearMonth implements Serializable {
    private String yearMonth;
    /**
     * Boxed, so it is null until setCheck is called.
     */
    private Boolean check;

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public Boolean getCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }
}
