/*
 * Sends Volley GET and POST requests and reports the outcome through one optional ResultCallback.
 * A success reaches onSuccess through GetResponseListener or PostResponseListener, and any Volley
 * error reaches onError. The callback field is read only when the response arrives, so setCallback
 * can still take effect after a request is queued.
 */
package com.calvazo.mhbsdk.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class BaseRequest {

    /**
     * Shared by every BaseRequest and built lazily from the first Context passed in, so the
     * contexts of later calls are not used for it.
     */
    private static RequestQueue requestQueue;
    ResultCallback callback;

    public interface ResultCallback {
        void onSuccess(String response);

        void onError();
    }

    public final BaseRequest setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public final void postRequest(Context context, String url, Map<String, String> params) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        PostRequest stringRequest = new PostRequest(this, url, new PostResponseListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError();
                }
            }

        }, params);
        // Responses are not kept in Volley's cache, so each call reaches the server.
        stringRequest.setShouldCache(false);
        // A 3000 ms timeout, one retry and a backoff multiplier of 1 mean the retry waits 3000 +
        // 3000 × 1 = 6000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.f));
        requestQueue.add(stringRequest);
    }

    public final void getRequest(Context context, String url) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest stringRequest = new StringRequest(url, new GetResponseListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError();
                }
            }

        });
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.f));
        requestQueue.add(stringRequest);
    }

}
