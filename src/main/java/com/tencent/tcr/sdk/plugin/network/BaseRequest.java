package com.tencent.tcr.sdk.plugin.network;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * String request to one of the SDK's services; subclasses give the body.
 */
public class BaseRequest extends StringRequest {

    /**
     * Volley calls at most one of the two listeners, on the main thread by default.
     */
    public BaseRequest(RequestQueue queue, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
