package uni.dcloud.io.uniplugin_richalert.Info;

/**
 * Device information that LogUtils.getUniGameEventContent serializes with Gson; the JSON keys
 * follow the field order.
 */
public class AndroidInfo {
    public String packageName;
    public String deviceid;
    public String deviceinfo;
    public String network;
    public String resolution;
    /**
     * An int, 1 or 0, not a boolean; readers of the JSON expect a number.
     */
    public int isjailbreak;
    public String device;
    public String operators;
    public String system;
}
