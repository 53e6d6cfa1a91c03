package com.calvazo.mhbsdk.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    static {
        new SimpleDateFormat("");
    }

    // 檢查兩個日期的時間差是否大於一天
    public static boolean isOverDay(long before, long current) {
        boolean isDayBefore = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowD = new Date(current);
        Date preD = new Date(before);
        String nowD_time = sdf.format(nowD);
        String preD_time = sdf.format(preD);
        long diff_TIME = nowD.getTime() - preD.getTime();
        double hour = diff_TIME / (1000.0 * 60 * 60);
        if (hour > 24) {
            isDayBefore = true;
        }
        return isDayBefore;
    }

    // Checks whether the two times are more than a minute apart
    public static boolean isOverMinute(long before, long current) {
        boolean isDayBefore = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowD = new Date(current);
        Date preD = new Date(before);
        String nowD_time = sdf.format(nowD);
        String preD_time = sdf.format(preD);
        long diff_TIME = nowD.getTime() - preD.getTime();
        double second = (diff_TIME / 1000.0);
        if (second > 60) {
            isDayBefore = true;
        }
        return isDayBefore;
    }

}
