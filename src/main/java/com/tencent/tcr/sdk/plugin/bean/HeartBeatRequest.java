/*
 * Gson-serialized heartbeat that mixes numeric and string-typed stats; the caller fills the fields
 * after construction, and with default Gson settings, as in JsonUtils, fields left null are
 * omitted from the JSON.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Heartbeat with the current stats; the server echoes timestamp in HeartBeatResponse.
 */
public class HeartBeatRequest {
    /**
     * HeartBeatResponse.isValid accepts only a positive echo, so a zero timestamp here makes the
     * reply count as invalid.
     */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("fps")
    public String fps;
    @SerializedName("rtt")
    public long rtt;
    @SerializedName("delay")
    public String delay;
    @SerializedName("cpu")
    public String cpu;
    @SerializedName("connect_time")
    public long connectTime;
    @SerializedName("bitrate")
    public String bitrate;
    @SerializedName("packet_lost")
    public String packetLost;
    @SerializedName("packet_received")
    public String packetReceived;
    @SerializedName("nack")
    public String nack;
    @SerializedName("gpu")
    public String gpu;
    @SerializedName("input_delay")
    public long inputDelay;
    @SerializedName("rtt_detect")
    public RttDetection rttDetect;
}
