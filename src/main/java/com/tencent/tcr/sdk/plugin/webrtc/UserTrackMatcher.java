package com.tencent.tcr.sdk.plugin.webrtc;

import android.text.TextUtils;

import com.tencent.tcr.sdk.plugin.utils.TrackLookup;

/**
 * Accepts the remote audio track of one user: its id is the user id, as in the session's
 * per-user volume filter.
 */
public class UserTrackMatcher implements TrackLookup.Filter {
    public final PeerConnectionClient client;
    public final String userId;

    public UserTrackMatcher(PeerConnectionClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    public boolean accept(Object trackId) {
        // TextUtils.equals treats two nulls as equal; a key that is not a String throws
        // ClassCastException.
        return TextUtils.equals((String) trackId, userId);
    }
}
