/*
 * Read-only holder for a category answer: an all-category flag and a list of SubCategory entries,
 * each carrying a category code, an all-data flag and year-month strings. It has no setters;
 * SelectionData copies these values into its own items.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

public final class CategoryResponse {
    private String sAllCtgy;
    private List<SubCategory> sub;

    final class SubCategory {
        private String sCtgy;
        private String sAllData;
        private List<String> sDataYM;

        public final String getCategory() {
            return this.sCtgy;
        }

        public final String getAllData() {
            return this.sAllData;
        }

        public final List<String> getDataYearMonths() {
            return this.sDataYM;
        }
    }

    public final String getAllCategory() {
        return this.sAllCtgy;
    }

    public final List<SubCategory> getSubCategories() {
        return this.sub;
    }
}
