/*
 * Password transformation that shows the first six characters of a field as typed and every later
 * character as '*'. getTransformation wraps the source in a MaskedCharSequence without copying it,
 * so each read reflects the field's current text. The nested class also carries two static JSON
 * helpers: one turns a JSON object string into a String-to-String map, the other turns a JSON
 * array of objects into a list of such maps. Neither helper touches any masking state.
 */
package com.calvazo.mhbsdk.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaskingTransformationMethod extends PasswordTransformationMethod {

    /**
     * 只顯示前六個字元，其餘以 '*' 遮蔽
     */
    public static final class MaskedCharSequence implements CharSequence {

        private CharSequence source;
        private MaskingTransformationMethod owner;

        public MaskedCharSequence(MaskingTransformationMethod owner, CharSequence source) {
            this.owner = owner;
            this.source = source;
        }

        @Override
        public final char charAt(int index) {
            // Indices 0 to 5 pass through, so "A123456789" displays as "A12345****".
            if (index > 5) {
                return '*';
            }
            return source.charAt(index);
        }

        @Override
        public final int length() {
            // The length matches the source, so the masked text has exactly one character per
            // typed character.
            return source.length();
        }

        @Override
        public final CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }

        /**
         * Leaves source null, so charAt and length throw NullPointerException on an instance built
         * this way.
         */
        public MaskedCharSequence() {
        }

        /**
         * 解析 JSON 物件字串為 key/value 對照表，解析失敗時回傳 null
         */
        public static HashMap<String, String> parseJsonObject(String jsonString) {
            Iterator<String> iterator;
            HashMap<String, String> objectMap;
            try {
                // Invalid JSON raises JSONException and yields null. Each value is stored via
                // toString(), so numbers become their text, nested objects and arrays become JSON
                // text, and a JSON null becomes "null".
                JSONObject jsonObject = new JSONObject(jsonString);
                iterator = jsonObject.keys();
                objectMap = new HashMap<String, String>();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    objectMap.put(key, jsonObject.get(key).toString());
                }
            } catch (JSONException e) {
                return null;
            }
            return objectMap;
        }

        /**
         * 解析 JSON 陣列字串，每個元素轉為 key/value 對照表
         */
        public static ArrayList<HashMap<String, String>> parseJsonArray(String jsonArray) {
            ArrayList<HashMap<String, String>> listData = null;

            // The catch covers any failure. If the array text does not parse, the result is null;
            // if a later element is not an object, the maps built so far are returned. For
            // example, [{"a":1},2] gives one map {a="1"}.
            try {
                JSONArray la_array = new JSONArray(jsonArray);
                HashMap<String, String> map = null;

                listData = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < la_array.length(); i++) {
                    JSONObject object = la_array.getJSONObject(i);
                    // Each element is re-serialized and parsed again, so its values follow the
                    // same toString rules as parseJsonObject.
                    map = parseJsonObject(object.toString());
                    listData.add(map);
                }
            } catch (Exception e) {
            }
            return listData;
        }
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // A new wrapper is made on each call.
        return new MaskedCharSequence(this, source);
    }

}
