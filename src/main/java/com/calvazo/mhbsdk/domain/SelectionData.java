/*
 * Builds a selection from a CategoryResponse and offers two static navigation helpers. The
 * constructor keeps the all-category flag and, unless the flag is empty or "Y", copies every
 * response sub-category into a CategoryItem. startActivityClearTop reopens a target activity with
 * an isCloseApp extra, and openAppOrStore launches an installed app by package name or falls back
 * to its store page.
 */
package com.calvazo.mhbsdk.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectionData {

    private String sAllCtgy;
    private List<CategoryItem> sub;

    /**
     * A non-static inner class, so each CategoryItem is tied to the SelectionData that creates it.
     */
    final class CategoryItem {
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

    public SelectionData(CategoryResponse response) {
        this.sAllCtgy = response.getAllCategory();
        // A null or empty flag stops here, leaving sub null.
        if (TextUtils.isEmpty(this.sAllCtgy)) {
            return;
        }
        // The flag "Y" also ends with sub null; only other values build entries.
        if (this.sAllCtgy.equals("Y")) {
            this.sub = null;
            return;
        }

        this.sub = new ArrayList<>();
        for (int i = 0; i < response.getSubCategories().size(); i++) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setAllData(response.getSubCategories().get(i).getAllData());
            categoryItem.setCategory(response.getSubCategories().get(i).getCategory());
            // The year-month list is stored by reference, so the item and the response share one
            // list object.
            categoryItem.setDataYearMonths(response.getSubCategories().get(i).getDataYearMonths());

            sub.add(categoryItem);
        }
    }

    /**
     * Leaves both fields null.
     */
    public SelectionData() {
    }

    /**
     * 以 CLEAR_TOP 開啟目標頁，並帶入 isCloseApp
     * @param activity from context
     * @param targetClass target context
     */
    public static void startActivityClearTop(Activity activity, Class<?> targetClass) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The receiving activity finds isCloseApp set to true in its extras.
        bundle.putBoolean("isCloseApp",true);
        intent.putExtras(bundle);
        intent.setClass(activity, targetClass);
        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // finished and it is brought to the front instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * 打開app
     * @param activity from context
     * @param appPackage app 的 package 名稱
     */
    public static void openAppOrStore(Activity activity, String appPackage){
        // Any exception while resolving or starting either intent is caught and dropped, so the
        // method then does nothing visible.
        try {
            // Returns null when no installed app with that package has a launcher entry, which
            // selects the store branch.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
            if (launchIntent != null ) {
                // NEW_TASK starts the launched app in its own task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(launchIntent);//null pointer check in case package name was not found
            } else {//打開google play
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The market: URI opens the store page for the given package.
                intent.setData(Uri.parse("market://details?id=" + appPackage));
                activity.startActivity(intent);
            }

        }catch (Exception e){

        }
    }
}
