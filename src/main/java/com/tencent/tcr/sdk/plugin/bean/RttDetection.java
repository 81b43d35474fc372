package com.tencent.tcr.sdk.plugin.bean;

/**
 * Empty object of a heartbeat that the server echoes.
 */
public class RttDetection {
}
