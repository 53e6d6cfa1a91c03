/*
 * Passes a successful POST body to the owning BaseRequest's callback, which is read at delivery
 * time; if no callback is set, the body is dropped.
 */
package com.calvazo.mhbsdk.api;

import com.android.volley.Response;

final class PostResponseListener implements Response.Listener<String> {

    private BaseRequest client;

    PostResponseListener(BaseRequest client) {
        this.client = client;
    }

    @Override
    public final void onResponse(String response) {
        if (client.callback != null) {
            client.callback.onSuccess(response);
        }
    }

}
