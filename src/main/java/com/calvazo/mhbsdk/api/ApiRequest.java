/*
 * Static entry points send a parameter map over HTTP GET or POST through BaseRequest, optionally
 * show a ProgressDialog while the call runs, and pass the outcome to a ResponseListener. Each call
 * builds a fresh ApiRequest, sets its url, params and listener, then runs get or post. BaseRequest
 * answers through onSuccess or onError, which close the dialog before notifying the listener. The
 * static gson field is shared by all instances and replaced on every execute call.
 */
package com.calvazo.mhbsdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Each call builds its own instance, which receives its BaseRequest result through the callback
 * registered in the constructor.
 */
public final class ApiRequest extends BaseRequest implements BaseRequest.ResultCallback {
    private Context context;
    private ApiRequest.ResponseListener listener;
    private ProgressDialog dialog;
    private boolean progressEnabled;
    private String url;
    private HashMap<String, String> params;
    private static Gson gson;

    /**
     * 執行API連線
     *
     * @param context   上下文,傳this, 決定Dialog是否show出
     * @param url       API URL
     * @param params    JSON參數
     * @param callback  回傳結果的監聽器
     * @param method    連線方式
     * @param msgDialog 顯示訊息, "title" 為標題, "msg" 為訊息, 皆可選
     */
    public static void execute(Context context, String url, HashMap<String, Object> params,
            ApiRequest.ResponseListener callback, ApiRequest.HttpConnectType method,
            HashMap<String, String> msgDialog) {
        ApiRequest request = new ApiRequest(context);
        String title;
        // msgDialog must be non-null here, unlike in executeWithStringParams; a missing or empty
        // "title" or "msg" entry falls back to the default text.
        if (TextUtils.isEmpty(msgDialog.get("title"))) {
            title = "處理中";
        } else {
            title = msgDialog.get("title");
        }
        String msg;
        if (TextUtils.isEmpty(msgDialog.get("msg"))) {
            msg = "請稍後...";
        } else {
            msg = msgDialog.get("msg");
        }
        request.showProgress(title, msg);
        request.url = url;
        HashMap<String, String> jsonParams = new HashMap<>();
        gson = new Gson();
        try {
            // The whole map becomes one entry keyed "json", e.g. {a=1} is sent as {"json":
            // "{\"a\":1}"}.
            jsonParams.put("json", gson.toJson(params));
        } catch (Exception e) {
            /**
             * error while parsing params to json
             */
            e.printStackTrace();
            return;
        }
        request.params = jsonParams;
        request.listener = callback;
        /**
         * api 連線方式
         */
        if (method == HttpConnectType.HTTP_GET) {
            request.get();
        } else if (method == HttpConnectType.HTTP_POST) {
            request.post();
        }
    }

    /**
     * 執行API連線, 參數為字串; msgDialog 為 null 時不顯示Dialog,
     * 轉換JSON失敗時直接送出原參數
     */
    public static void executeWithStringParams(Context context, String url, HashMap<String, String> params,
            ApiRequest.ResponseListener callback, ApiRequest.HttpConnectType method,
            HashMap<String, String> msgDialog) {
        ApiRequest request = new ApiRequest(context);
        if (msgDialog != null) {
            String title;
            if (TextUtils.isEmpty(msgDialog.get("title"))) {
                title = "處理中";
            } else {
                title = msgDialog.get("title");
            }
            String msg;
            if (TextUtils.isEmpty(msgDialog.get("msg"))) {
                msg = "請稍後...";
            } else {
                msg = msgDialog.get("msg");
            }
            request.showProgress(title, msg);
        }
        request.url = url;
        HashMap<String, String> jsonParams = new HashMap<>();
        gson = new Gson();
        try {
            jsonParams.put("json", gson.toJson(params));
        } catch (Exception e) {
            // If serialization throws, the caller's string map is sent as it is, one entry per
            // key.
            jsonParams = params;
        }
        request.params = jsonParams;
        request.listener = callback;
        if (method == HttpConnectType.HTTP_GET) {
            request.get();
        } else if (method == HttpConnectType.HTTP_POST) {
            request.post();
        }
    }

    /**
     * in super class (on success)
     * request 回傳資訊
     */
    @Override
    public final void onSuccess(String result) {
        // The dialog is closed before the listener runs, so listener code sees no progress dialog
        // on screen.
        dismissDialog();
        listener.onSuccess(result);
    }

    /**
     * in super class
     * request failed
     */
    @Override
    public final void onError() {
        dismissDialog();
        listener.onFailure();
    }

    /**
     * Registering this instance with BaseRequest makes results arrive at its own onSuccess and
     * onError, which use the listener set in execute.
     */
    private ApiRequest(Context context) {
        setCallback(this);
        this.context = context;
    }

    private ApiRequest showProgress(String title, String msg) {
        // progressEnabled is set even for a non-Activity context, but dialog then stays null, so
        // showDialog and dismissDialog do nothing.
        progressEnabled = true;
        // the dialog can only be created for an Activity context
        if (context instanceof Activity) {
            if (TextUtils.isEmpty(title)) {
                title = "Processing";
            }
            if (TextUtils.isEmpty(msg)) {
                msg = "Please wait...";
            }
            dialog = ProgressDialog.show(context, title, msg, true);
        }
        return this;
    }

    private void showDialog() {
        if (dialog != null && progressEnabled && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        // The Activity cast is reached only when dialog is non-null, which requires an Activity
        // context, because && stops at the first false test.
        if (dialog != null && progressEnabled && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    private void post() {
        // A null or empty URL reports failure at once without sending a request.
        if (!TextUtils.isEmpty(url)) {
            showDialog();
            postRequest(context, url, params);
        } else {
            dismissDialog();
            listener.onFailure();
        }
    }

    private void get() {
        if (!TextUtils.isEmpty(url)) {
            showDialog();
            String target = url;
            // each parameter key in the URL is replaced by its value
            if (params != null && params.size() > 0) {
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Keys and values are taken literally. Example: url "a?q=json" with
                    // {"json": "{}"} becomes "a?q={}".
                    target = target.replace(key, params.get(key));
                }
            }
            getRequest(context, target);
        } else {
            dismissDialog();
            listener.onFailure();
        }
    }

    /**
     * onSuccess receives the raw response string from BaseRequest unparsed, and onFailure carries
     * no error detail.
     */
    public interface ResponseListener {
        void onSuccess(String data);

        void onFailure();
    }

    public enum HttpConnectType {
        HTTP_GET,
        HTTP_POST;
    }
}
