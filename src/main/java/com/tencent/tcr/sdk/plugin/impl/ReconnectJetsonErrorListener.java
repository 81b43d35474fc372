/*
 * Handles a failed Volley reconnect request by logging the error and setting the session's state
 * to PENDING_RECONNECT, without calling onReconnectFailure as the success-path listeners do.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.component.utils.LogUtils;

public class ReconnectJetsonErrorListener implements Response.ErrorListener {
    public final TcrSessionImpl tcrSession;

    public ReconnectJetsonErrorListener(TcrSessionImpl tcrSessionImpl) {
        this.tcrSession = tcrSessionImpl;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        LogUtils.w("TcrSessionImpl", "requestReconnectJetson() onErrorResponse() error=" + volleyError);
        this.tcrSession.state = TcrSessionImpl.SessionState.PENDING_RECONNECT;
    }
}
