package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;

import com.calvazo.mhbsdk.ui.DateUtils;
import com.calvazo.mhbsdk.ui.PrefsStore;
import com.calvazo.mhbsdk.ui.SecureStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's shared state and its start. The host app fills baseParams, messages and serviceStatus,
 * then calls start.
 */
public final class MHB {
    /**
     * 每日可申請下載的次數, as nhisdk_over_produce_number tells.
     */
    static final int DAILY_LIMIT = 3;

    /**
     * Parameters that the host app sends with every request.
     */
    public static HashMap<String, String> baseParams = new HashMap<>();
    /**
     * Messages that the screens show, each with "oType" and "oMsg".
     */
    public static ArrayList<HashMap<String, String>> messages = new ArrayList<>();
    public static String serviceStatus = "";
    static String loginId = "";
    static String loginToken = "";

    public static void start(Activity host) {
        PrefsStore.init(host);
        try {
            new SecureStore();
        } catch (Exception e) {
            // no key store on this device: the saved card number is not kept
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(host, ServiceDescriptionActivity.class);
        host.startActivity(intent);
    }

    // 一天內的下載申請是否未達上限, 並移除超過一天的紀錄
    static boolean hasQuota() {
        PrefsStore prefs = PrefsStore.getInstance();
        long now = System.currentTimeMillis();
        int count = 0;
        for (String key : prefs.getAll().keySet()) {
            if (!key.startsWith("File_Ticket_")) {
                continue;
            }
            if (DateUtils.isOverDay(Long.parseLong(key.substring("File_Ticket_".length())), now)) {
                prefs.remove(key);
            } else {
                count++;
            }
        }
        return count < DAILY_LIMIT;
    }
}
