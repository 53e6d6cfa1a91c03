/*
 * Holds a category selection made of an all-category flag string and a list of CategorySelection
 * entries, with a setter for the flag and a getter and setter for the list.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

public final class CategoryContainer {
    private String sAllCtgy;
    private List<CategorySelection> sub;

    public final void setAllCategory(String allCategory) {
        this.sAllCtgy = allCategory;
    }

    public final List<CategorySelection> getSubCategories() {
        return sub;
    }

    public final void setSubCategories(List<CategorySelection> subCategories) {
        this.sub = subCategories;
    }
}
