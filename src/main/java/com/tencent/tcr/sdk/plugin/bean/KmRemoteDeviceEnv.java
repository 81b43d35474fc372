/*
 * Gson-read description of the remote desktop: cpu and gpu strings, cursor visibility and a screen
 * rectangle. Value equality over all seven fields lets a caller compare a new message with the
 * last one, and hashCode hashes the same fields so the two stay consistent.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Remote desktop state sent on the km channel; equal values are skipped by the session.
 */
public class KmRemoteDeviceEnv {
    @SerializedName("cpu")
    public String cpu;
    @SerializedName("gpu")
    public String gpu;
    @SerializedName("cursor_showing")
    public boolean cursorShowing;
    @SerializedName("left")
    public int left;
    @SerializedName("top")
    public int top;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    /**
     * Only the size counts, while left and top may be zero or negative; for example, width 1920
     * with height 0 is invalid.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KmRemoteDeviceEnv that = (KmRemoteDeviceEnv) o;
        // Primitives compare directly; Objects.equals treats two null strings as equal.
        return cursorShowing == that.cursorShowing && left == that.left && top == that.top
                && width == that.width && height == that.height
                && Objects.equals(cpu, that.cpu) && Objects.equals(gpu, that.gpu);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cpu, gpu, cursorShowing, left, top, width, height);
    }
}
