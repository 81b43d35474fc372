/*
 * Volley error callback for a reconnect request: it logs the error and puts the session back into
 * PENDING_RECONNECT, the state ReconnectTask waits for before trying again.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.component.utils.LogUtils;

public class ReconnectErrorListener implements Response.ErrorListener {
    public final TcrSessionImpl session;

    public ReconnectErrorListener(TcrSessionImpl session) {
        this.session = session;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtils.w("TcrSessionImpl", "requestReconnect() onErrorResponse() error=" + error);
        session.state = TcrSessionImpl.SessionState.PENDING_RECONNECT;
    }
}
