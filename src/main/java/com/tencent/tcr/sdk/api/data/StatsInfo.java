/*
 * Carries one sample of real-time session statistics as public fields set by a single
 * all-arguments constructor. The sample covers load, frame rate, round-trip time, bitrates per
 * direction and media, packet and frame counters, freeze data and decoder name. Nothing is
 * validated or derived, so each field keeps exactly the value passed in, with units given in the
 * field docs.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 实时数据统计信息，请参阅字段说明获取具体含义
 */
public class StatsInfo {

    /**
     * cpu占用率（%）
     */
    public String cpu;

    /**
     * gpu占用率（%）
     */
    public String gpu;

    /**
     * 帧率（fps）
     */
    public long fps;

    /**
     * rtt（ms）
     */
    public long rtt;

    /**
     * 码率（bps）
     */
    public long bitrate;

    /**
     * 接收到的音频码率（bits/second）
     */
    public long audioRecvBitrate;

    /**
     * 接收到的视频码率（bits/second）
     */
    public long videoRecvBitrate;

    /**
     * 发送出的音频码率（bits/second）
     */
    public long audioSentBitrate;

    /**
     * 发送出的视频码率（bits/second）
     */
    public long videoSentBitrate;

    /**
     * 丢包数
     */
    public int packetLost;

    /**
     * 卡顿次数（次）
     */
    public long videoFreezeCount;

    /**
     * 卡顿时长（秒）
     */
    public double videoFreezeDuration;

    /**
     * 上一帧解码耗时（毫秒）
     */
    public int lastDecodeMs;

    /**
     * 收到RTP包的个数
     */
    public long packetReceived;

    /**
     * 解码的帧个数
     */
    public long framesDecoded;

    /**
     * 丢的帧个数
     */
    public long framesDropped;

    /**
     * 收到的帧个数
     */
    public long framesReceived;


    /**
     * 发送nack的个数
     */
    public long nackCount;

    /**
     * 解码器名称
     */
    public String codecName;

    /**
     * Most parameters are long and sit side by side, so swapping two of them still compiles.
     * Callers must follow this exact order, which matches field declaration order. packetLost and
     * lastDecodeMs are the only int parameters and videoFreezeDuration the only double.
     */
    public StatsInfo(String cpu, String gpu, long fps, long rtt, long bitrate, long audioRecvBitrate, long videoRecvBitrate, long audioSentBitrate, long videoSentBitrate, int packetLost, long videoFreezeCount, double videoFreezeDuration, int lastDecodeMs, long packetReceived, long framesDecoded, long framesDropped, long framesReceived, long nackCount, String codecName) {
        this.cpu = cpu;
        this.gpu = gpu;
        this.fps = fps;
        this.rtt = rtt;
        this.bitrate = bitrate;
        this.audioRecvBitrate = audioRecvBitrate;
        this.videoRecvBitrate = videoRecvBitrate;
        this.audioSentBitrate = audioSentBitrate;
        this.videoSentBitrate = videoSentBitrate;
        this.packetLost = packetLost;
        this.videoFreezeCount = videoFreezeCount;
        this.videoFreezeDuration = videoFreezeDuration;
        this.lastDecodeMs = lastDecodeMs;
        this.packetReceived = packetReceived;
        this.framesDecoded = framesDecoded;
        this.framesDropped = framesDropped;
        this.framesReceived = framesReceived;
        this.nackCount = nackCount;
        this.codecName = codecName;
    }
}
