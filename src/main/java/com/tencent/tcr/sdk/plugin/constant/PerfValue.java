/*
 * Holds one mutable set of streaming performance figures (video, audio and network) in public
 * fields that callers set directly. Each volatile field is published to other threads on its own,
 * but no lock ties fields together, so a reader may see some fields updated and others not. toMap
 * flattens the fields into a key/value map for reporting, and statsEnabled decides whether the
 * detailed video, audio and codec entries go in. toString gives a longer text dump for logs. Both
 * use getFps, so the frame rate they report follows the same rule.
 */
package com.tencent.tcr.sdk.plugin.constant;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PerfValue {

  public volatile String cpu = "";
  public volatile String gpu = "";
  public volatile long connectTime;
  public volatile long responseCost;
  public volatile int srFrameRateOutput;
  /**
   * When true, getFps reports srFrameRateOutput instead of renderFrameRate.
   */
  public volatile boolean srFrameRateEnabled = false;
  public volatile boolean hasVideoFrameCb = false;

  // video
  public volatile long bitrate;
  public volatile long videoBitrate;
  public volatile long videoPacketsSent;
  public volatile long videoBytesSent;
  public volatile long videoBitrateSent;
  public volatile long frameWidth;
  public volatile long frameHeight;
  public volatile long framesDecoded;
  public volatile long framesDropped;
  public volatile long framesReceived;
  public volatile int jitterBufferDelay;
  public volatile int renderFrameRate;
  public volatile int receiveFrameRate;
  public volatile int decodedFrameRate;
  public volatile long packetsReceived;
  public volatile int packetsLost;
  public volatile long rawRtt;
  public volatile long rtt;
  public volatile long freezeCount;
  /**
   * Printed with one decimal by the debug view, and put into the map as a Double.
   */
  public double freezeDuration;
  public double freezeDurationLast10s;

  public volatile String codecName;
  public volatile long nackCount;
  public volatile int targetDelay;
  public volatile int currentDelay;
  public volatile int interframeDelayMax;

  public volatile String codecImplName;
  public volatile long bytesReceived;
  public volatile int decodeMs;
  public volatile int maxDecodeMs;
  public volatile int firstFrameReceivedToDecodedMs;
  public volatile int renderDelayMs;
  public volatile int minPlayoutDelayMs;
  public volatile long firstFrameRenderDelay;

  // audio
  public volatile long firstAudioPacketReceived;
  public volatile long audioPacketsSent;
  public volatile long audioBytesSent;
  public volatile long audioBitrateSent;
  public volatile long audioPacketsReceived;
  public volatile int audioPacketsLost;
  public volatile long audioBitrate;

  // network stats
  public volatile long stunPingRequest;
  public volatile long stunPingResponse;
  public volatile long firstVideoPacketReceived;
  public volatile long playTime;
  public volatile long timestamp;
  /**
   * Defaults to true. When false, toMap keeps only the entries written before the statsEnabled
   * check: stun pings, first frame decode time, cpu, gpu, load and input costs, rtt and raw_rtt.
   */
  public volatile boolean statsEnabled = true;

  /**
   * Builds a new HashMap on each call, so callers may change the result freely. Numeric fields are
   * boxed as their declared type, Long for long fields and Integer for int fields, while bit_rate
   * is multiplied by 1.0 so it goes in as a Double; readers must cast to match. codecName and
   * codecImplName are put even when null, which HashMap allows.
   */
  public Map<String, Object> toMap() {
    HashMap<String, Object> params = new HashMap<>();
    params.put("stun_ping_req", stunPingRequest);
    params.put("stun_ping_resp", stunPingResponse);
    params.put("first_frame_to_decoded_ms", firstFrameReceivedToDecodedMs);
    // For example, cpu "12.5" becomes Float 12.5, while an empty or non-numeric string leaves the
    // cpu key out.
    putParamsIfValueIsFloat(params, "cpu", cpu);
    if (!TextUtils.isEmpty(gpu)) {
      params.put("gpu", gpu);
    }
    params.put("load_cost_time", connectTime);
    params.put("input_delay", responseCost);
    params.put("rtt", rtt);
    params.put("raw_rtt", rawRtt);
    if (statsEnabled) {
      // video part
      params.put("frame_resolution", String.format(Locale.ENGLISH, "%dx%d", frameWidth, frameHeight));
      params.put("freeze_duration", freezeDuration);
      params.put("freeze_count", freezeCount);
      params.put("freeze_duration_last_10seconds", freezeDurationLast10s);
      params.put("frame_decoded", framesDecoded);
      params.put("frame_dropped", framesDropped);
      params.put("frame_received", framesReceived);
      params.put("jitter_buffer", jitterBufferDelay);
      // Goes through getFps, so the fps entry may be the SR output rate, while render_frame_rate
      // below always carries renderFrameRate.
      params.put("fps", getFps());
      params.put("bit_rate", bitrate * 1.0);
      params.put("nack", nackCount);
      params.put("packet_received", packetsReceived);
      params.put("packet_lost", packetsLost);
      params.put("video_packet_sent", videoPacketsSent);
      params.put("bytes_received", bytesReceived);

      // audio part
      params.put("audio_packet_lost", audioPacketsLost);
      params.put("audio_packet_received", audioPacketsReceived);
      params.put("audio_packet_sent", audioPacketsSent);

      // other
      params.put("codec_name", codecName);
      params.put("codec_impl", codecImplName);
      params.put("interfame_delay_max_ms", interframeDelayMax);
      params.put("delay", currentDelay);

      params.put("render_frame_rate", renderFrameRate);
      params.put("receive_frame_rate", receiveFrameRate);
      params.put("decoded_frame_rate", decodedFrameRate);

      params.put("target_delay", targetDelay);
      params.put("decode_ms", decodeMs);
      params.put("max_decode_ms", maxDecodeMs);
      params.put("render_delay_ms", renderDelayMs);
      params.put("min_playout_delay_ms", minPlayoutDelayMs);
      params.put("has_video_frame_cb", hasVideoFrameCb);
    }
    return params;
  }

  // Puts the value as a float when it is non-empty; unparsable values are only logged.
  private static void putParamsIfValueIsFloat(Map<String, Object> params, String key, String value) {
    if (TextUtils.isEmpty(value)) {
      return;
    }
    try {
      // Float.parseFloat trims surrounding whitespace and accepts exponent forms, so " 12.5 " is
      // stored as 12.5.
      params.put(key, Float.parseFloat(value));
    } catch (NumberFormatException e) {
      LogUtils.e("PerfValue", "putParamsIfValueIsFloat error, key: " + key + ", value: " + value + " e:" + e);
    }
  }

  /**
   * For example, with srFrameRateEnabled true, srFrameRateOutput 60 and renderFrameRate 30, this
   * returns 60; with the flag false it returns 30. It reads two volatile fields separately, so it
   * can pair a new flag with an older rate.
   */
  public int getFps() {
    return srFrameRateEnabled ? srFrameRateOutput : renderFrameRate;
  }

  /**
   * Covers more fields than toMap, such as videoBitrate, audioBitrate and playTime, and prints fps
   * through getFps beside the raw srFrameRateOutput.
   */
  @Override
  public String toString() {
    return "PerfValue{" +
      ", firstFrameRenderDelay=" + firstFrameRenderDelay +
      ", firstAudioPacketReceived=" + firstAudioPacketReceived +
      ", firstVideoPacketReceived=" + firstVideoPacketReceived +
      ", connectTime=" + connectTime +
      ", cpu='" + cpu + '\'' +
      ", gpu='" + gpu + '\'' +
      ", responseCost=" + responseCost +
      ", srFrameRateOutput=" + srFrameRateOutput +
      ", fps=" + getFps() +
      ", bitrate=" + bitrate +
      ", videoBitrate=" + videoBitrate +
      ", videoPacketsSent=" + videoPacketsSent +
      ", videoBytesSent=" + videoBytesSent +
      ", framesDecoded=" + framesDecoded +
      ", framesDropped=" + framesDropped +
      ", framesReceived=" + framesReceived +
      ", packetsLost=" + packetsLost +
      ", packetsRecved=" + packetsReceived +
      ", frameWidth=" + frameWidth +
      ", frameHeight=" + frameHeight +
      ", rtt=" + rtt +
      ", nackCount=" + nackCount +
      ", audioPacketsLost=" + audioPacketsLost +
      ", audioPacketsReceived=" + audioPacketsReceived +
      ", audioPacketsSent=" + audioPacketsSent +
      ", audioBytesSent=" + audioBytesSent +
      ", audioBitrate=" + audioBitrate +
      ", bytesReceived=" + bytesReceived +
      ", playTime=" + playTime +
      ", freezeCount=" + freezeCount +
      ", totalFreezesDuration=" + freezeDuration +
      ", freezeDuringLast10s=" + freezeDurationLast10s +
      ", timestamp=" + timestamp +
      ", googTargetDelayMs='" + targetDelay + '\'' +
      ", googCurrentDelayMs='" + currentDelay + '\'' +
      ", googJitterBufferMs='" + jitterBufferDelay + '\'' +
      ", codecImplementationName='" + codecImplName + '\'' +
      ", googDecodeMs='" + decodeMs + '\'' +
      ", googFirstFrameReceivedToDecodedMs='" + firstFrameReceivedToDecodedMs + '\'' +
      ", googMaxDecodeMs='" + maxDecodeMs + '\'' +
      ", googRenderDelayMs='" + renderDelayMs + '\'' +
      ", googMinPlayoutDelayMs='" + minPlayoutDelayMs + '\'' +
      ", googInterframeDelayMax='" + interframeDelayMax + '\'' +
      ", googFrameRateOutput='" + renderFrameRate + '\'' +
      ", googFrameRateReceived='" + receiveFrameRate + '\'' +
      ", googFrameRateDecoded='" + decodedFrameRate + '\'' +
      ", stunPingRequest='" + stunPingRequest + '\'' +
      ", stunPingResponse='" + stunPingResponse + '\'' +
      '}';
  }
}
