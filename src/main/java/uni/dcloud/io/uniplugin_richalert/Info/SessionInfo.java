/*
 * Plain holder for a session's id, name, JSON phone list and serverSession.
 */
package uni.dcloud.io.uniplugin_richalert.Info;

import com.alibaba.fastjson.JSONArray;

public class SessionInfo {
    public String id;
    public String name;
    public JSONArray phoneList;
    public String serverSession;
}
