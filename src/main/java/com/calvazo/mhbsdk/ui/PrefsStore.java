/*
 * Wraps one app-private SharedPreferences file, named after the package, behind a process-wide
 * instance. init must create that instance before getInstance returns anything but null. Absent
 * string keys read as an empty string, and writes use apply, so they persist asynchronously. Byte
 * arrays are stored as uppercase hex text through bytesToHex and read back through hexToBytes.
 */
package com.calvazo.mhbsdk.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsStore {

    private static String firstEnterKey = "FIRST_ENTER_SDK_LOGIN_PAGE";
    private SharedPreferences preferences;
    private static PrefsStore instance;
    private static String bytesKey = "";

    /**
     * Each call replaces the shared instance and its preferences.
     */
    public static void init(Context context) {
        instance = new PrefsStore();
        instance.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    public final Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public final void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public final String getFirstEnter() {
        return preferences.getString(firstEnterKey, "");
    }

    public final void setFirstEnter(String flag) {
        preferences.edit().putString(firstEnterKey, flag).apply();
    }

    public final String getDeviceUuid() {
        return preferences.getString("HEALTH_DEVICE_UUID", "");
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final String getString(String key) {
        return preferences.getString(key, "");
    }

    public final byte[] getBytes() {
        String hex = preferences.getString(bytesKey, "");
        return hexToBytes(hex);
    }

    /**
     * The bytes are stored as hex text because SharedPreferences has no byte-array type.
     */
    public final void putBytes(byte[] value) {
        preferences.edit().putString(bytesKey, bytesToHex(value)).apply();
    }

    /**
     * Reads two hex digits per byte, high nibble first, so "0AFF" gives {0x0A, (byte) 0xFF}. The
     * input must have an even length, or charAt(i + 1) throws.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for(int i = 0; i < len; i += 2){
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }

    private static char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Masks each byte to 0..255 and writes its high nibble, then its low nibble, so (byte) -1
     * becomes "FF".
     */
    public static String bytesToHex(byte[] bytes){
        char[] hexChars = new char[bytes.length << 1];
        for(int j = 0; j < bytes.length; j++){
            int v = bytes[j] & 0xFF;
            hexChars[j << 1] = hexArray[v >>> 4];
            hexChars[(j << 1) + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
