package com.tencent.tcr.sdk.plugin.manager;

/**
 * Whether the first video frame has been rendered; RendererEventHandler sets both flags together
 * under this object's lock.
 */
public class FirstFrameMonitor {
    /**
     * Not volatile; read both under this object's lock to see them consistently.
     */
    public boolean rendered;
    public boolean waiting;

    public static class Holder {
        public static final FirstFrameMonitor INSTANCE = new FirstFrameMonitor();
    }
}
