/*
 * Volley request that carries a fixed string body; the constructor hands queue, method, URL and
 * both listeners to BaseRequest and keeps the string for getBody.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.tencent.tcr.sdk.plugin.network.BaseRequest;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;

public class BodyRequest extends BaseRequest {

    public final String body;

    public BodyRequest(TcrSessionImpl session, RequestQueue queue, int method, String url,
           Response.Listener listener, Response.ErrorListener errorListener,
           String body) {
        super(queue, method, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        // Re-encodes the stored string on every call, using the shared charset constant.
        return this.body.getBytes(CharsetUtils.CHARSET);
    }
}
