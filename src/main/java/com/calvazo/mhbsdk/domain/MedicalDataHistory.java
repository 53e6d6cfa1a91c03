/*
 * One year of a category's data: the year string, a list of month strings and the DataYearMonth
 * cells whose check flags the adapters toggle. An entry whose year is null or the empty string
 * gets no year block in the list's child row.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

public class MedicalDataHistory implements Serializable {
    private String oYear;
    private List<String> oMonth;

    private List<DataYearMonth> dataYearMonthList;

    public String getoYear() {
        return oYear;
    }

    public void setoYear(String oYear) {
        this.oYear = oYear;
    }

    public List<String> getoMonth() {
        return oMonth;
    }

    public void setoMonth(List<String> oMonth) {
        this.oMonth = oMonth;
    }

    public List<DataYearMonth> getDataYearMonthList() {
        return dataYearMonthList;
    }

    public void setDataYearMonthList(List<DataYearMonth> dataYearMonthList) {
        this.dataYearMonthList = dataYearMonthList;
    }
}
