/*
 * Plain holder pairing a name string with an instanceId string.
 */
package uni.dcloud.io.uniplugin_richalert.Info;

public class PhoneInfo {
    public String name;
    public String instanceId;
}
