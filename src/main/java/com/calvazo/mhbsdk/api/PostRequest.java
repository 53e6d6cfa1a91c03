/*
 * A Volley POST string request whose body comes from the supplied parameter map, which Volley
 * reads through getParams and form-encodes.
 */
package com.calvazo.mhbsdk.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

final class PostRequest extends StringRequest {

    private BaseRequest client;
    private Map<String, String> params;

    PostRequest(BaseRequest client, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, listener, errorListener);
        this.client = client;
        this.params = params;
    }

    /**
     * The map is returned as given; a null or empty map sends no body.
     */
    @Override
    protected final Map<String, String> getParams() {
        return params;
    }

}
