package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request that bridges the data channel label to the cloud application's port.
 */
public class UdpTrans extends EventBase {
    @SerializedName("port")
    public int port;
    @SerializedName("label")
    public String label;

    /**
     * port and label are sent as given; this class checks neither, nor the port range.
     */
    public UdpTrans(int port, String label) {
        super("udp_trans");
        this.port = port;
        this.label = label;
    }
}
