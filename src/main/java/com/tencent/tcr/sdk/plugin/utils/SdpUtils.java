package com.tencent.tcr.sdk.plugin.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.tcr.sdk.api.TcrSessionConfig;

import java.util.List;
import java.util.Locale;

import org.sylevan.SessionDescription;

/**
 * SDP text for the wire (the client session JSON) and for logs.
 */
public class SdpUtils {
    private static final int LOG_LENGTH = 512;

    /**
     * What the session asks of the stream besides the SDP itself, taken from its config.
     */
    public static class Options {
        public final List<TcrSessionConfig.VideoCodecType> preferredCodecList;
        public final String remoteDesktopResolution;

        public Options(List<TcrSessionConfig.VideoCodecType> preferredCodecList, String remoteDesktopResolution) {
            this.preferredCodecList = preferredCodecList;
            this.remoteDesktopResolution = remoteDesktopResolution;
        }
    }

    /**
     * {"type":"offer","sdp":...}, plus the options that are set.
     */
    public static String toJson(SessionDescription description, Options options) {
        JsonObject json = new JsonObject();
        // A fixed locale keeps the lower-cased name the same on every device, e.g. OFFER becomes
        // offer.
        json.addProperty("type", description.type.name().toLowerCase(Locale.ENGLISH));
        json.addProperty("sdp", description.description);
        // A null or empty list leaves the key out.
        if (options != null && options.preferredCodecList != null && !options.preferredCodecList.isEmpty()) {
            JsonArray codecs = new JsonArray();
            for (TcrSessionConfig.VideoCodecType codec : options.preferredCodecList) {
                // Codecs are written by their enum names.
                codecs.add(codec.name());
            }
            json.add("preferred_codec_list", codecs);
        }
        // Only null leaves the key out; an empty string is still sent.
        if (options != null && options.remoteDesktopResolution != null) {
            json.addProperty("remote_desktop_resolution", options.remoteDesktopResolution);
        }
        // The shared Gson writes the tree without HTML escaping, so SDP characters stay as they
        // are.
        return JsonUtils.gson.toJson(json);
    }

    /**
     * One line, at most LOG_LENGTH characters of the SDP, null-safe.
     */
    public static String formatForLog(String sdp) {
        if (sdp == null) {
            return "null";
        }
        // CRLF is replaced first; otherwise its \n would be replaced alone and leave a stray \r.
        String line = sdp.replace("\r\n", "\\n").replace("\n", "\\n");
        // E.g. a 600-character line gives its first 512 characters, then ...(600).
        return line.length() <= LOG_LENGTH ? line : line.substring(0, LOG_LENGTH) + "...(" + line.length() + ")";
    }
}
