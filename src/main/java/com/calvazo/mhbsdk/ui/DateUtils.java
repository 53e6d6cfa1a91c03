/*
 * Compares two millisecond timestamps by converting their difference to hours or seconds. Both
 * checks are strict, and both return false when current is earlier than before.
 */
package com.calvazo.mhbsdk.ui;

public final class DateUtils {

    // 檢查兩個日期的時間差是否大於一天
    public static boolean isOverDay(long before, long current) {
        boolean isDayBefore = false;
        long diff_TIME = current - before;
        // For example, 90,000,000 ms / 3,600,000 = 25 h, which is over 24.
        double hour = diff_TIME / (1000.0 * 60 * 60);
        if (hour > 24) {
            isDayBefore = true;
        }
        return isDayBefore;
    }

    // Checks whether the two times are more than a minute apart
    public static boolean isOverMinute(long before, long current) {
        boolean isMinuteBefore = false;
        long diff_TIME = current - before;
        double second = (diff_TIME / 1000.0);
        if (second > 60) {
            isMinuteBefore = true;
        }
        return isMinuteBefore;
    }

}
