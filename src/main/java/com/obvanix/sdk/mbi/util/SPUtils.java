/*
 * Stores and reads single string flags in private SharedPreferences files. Each setter wraps one
 * key in a map for saveSP, and each getter reads the whole file back through getSP. The keys
 * active, operators and create_dir share the mbi_sp file, while the Google ID is kept in its own
 * file, also named google_id. Every getter returns an empty string when the key is absent or
 * empty, so callers cannot tell an unset value from an empty one.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取和保存sp
 */
public class SPUtils {

    /**
     * 保存多数据到SP
     */
    private static boolean saveSP(Context context, String spName, Map<String, Object> infoMap) {
        // Only Integer, Float, Long, Boolean and String values are written; any other type, such
        // as a Double, is skipped without notice.
        SharedPreferences.Editor editor = context.getSharedPreferences(spName,
                Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes to disk synchronously and returns whether it succeeded; the setters below
        // ignore that result.
        return editor.commit();
    }

    /**
     * 从SP获取数据列表
     */
    private static Map<String, Object> getSP(Context ctx, String spName) {
        SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Returns every stored entry of the file; the cast is unchecked, so the value types are
        // whatever was saved.
        return (Map<String, Object>) sp.getAll();
    }

    public static void setActiveSP(Context context, String active) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("active", active);
        // Only the active key is put in the edit, so operators and create_dir in the same file are
        // kept.
        saveSP(context, "mbi_sp", infoMap);
    }

    public static String getActiveSP(Context context) {
        String active = "";
        Map<String, Object> map = getSP(context, "mbi_sp");
        if (null != map && null != map.get("active")) {
            if (!TextUtils.isEmpty((String) map.get("active"))) {
                active = (String) map.get("active");
            }
        }
        return active;
    }


    public static void setGoogleIDSP(Context context, String id) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("google_id", id);
        // Kept in a separate preferences file, so the reads and writes on mbi_sp never touch it.
        saveSP(context, "google_id", infoMap);
    }

    public static String getGoogleIDSP(Context context) {
        String id = "";
        Map<String, Object> map = getSP(context, "google_id");
        if (null != map && null != map.get("google_id")) {
            if (!TextUtils.isEmpty((String) map.get("google_id"))) {
                id = (String) map.get("google_id");
            }
        }
        return id;
    }

    public static void setOpSP(Context context, String operators) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("operators", operators);
        saveSP(context, "mbi_sp", infoMap);
    }

    public static String getOpSP(Context context) {
        String op = "";
        Map<String, Object> map = getSP(context, "mbi_sp");
        if (null != map && null != map.get("operators")) {
            if (!TextUtils.isEmpty((String) map.get("operators"))) {
                op = (String) map.get("operators");
            }
        }
        return op;
    }

    public static void setCreateDirSP(Context context, String dirPath) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("create_dir", dirPath);
        // Despite the parameter name, createMemory stores the state string "succeed" here, not a
        // path.
        saveSP(context, "mbi_sp", infoMap);
    }

    public static String getCreateDirSP(Context context) {
        String state = "";
        Map<String, Object> map = getSP(context, "mbi_sp");
        if (null != map && null != map.get("create_dir")) {
            if (!TextUtils.isEmpty((String) map.get("create_dir"))) {
                state = (String) map.get("create_dir");
            }
        }
        return state;
    }

}
