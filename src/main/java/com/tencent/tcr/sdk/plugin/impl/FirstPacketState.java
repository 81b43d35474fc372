/*
 * Holds volatile connection and first-packet flags plus a last-active time, so writes from one
 * thread are seen by others, with a shared instance in FirstPacketStateHolder.INSTANCE.
 */
package com.tencent.tcr.sdk.plugin.impl;

public class FirstPacketState {
    public volatile boolean answerReceived;
    public volatile boolean closed;
    public volatile boolean iceConnected;
    public volatile boolean offerSent;
    public volatile boolean firstAudioPacketReceived;
    public volatile boolean firstVideoPacketReceived;
    public volatile long lastActiveTime = 0L;

    public static class FirstPacketStateHolder {
        public static final FirstPacketState INSTANCE = new FirstPacketState();
    }
}
