/*
 * Passes a successful GET body to the owning BaseRequest's callback, which is read at delivery
 * time; if no callback is set, the body is dropped.
 */
package com.calvazo.mhbsdk.api;

import com.android.volley.Response;

final class GetResponseListener implements Response.Listener<String> {

    private BaseRequest client;

    GetResponseListener(BaseRequest client) {
        this.client = client;
    }

    @Override
    public final void onResponse(String response) {
        if (client.callback != null) {
            client.callback.onSuccess(response);
        }
    }

}
