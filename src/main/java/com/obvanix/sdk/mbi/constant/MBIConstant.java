package com.obvanix.sdk.mbi.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SDPathUtils;

import java.io.File;

/**
 * MBI常量.
 */
public class MBIConstant {

    /**
     * SDK版本号, replaced by MBIServiceManager.setSdkVersion.
     */
    public static String SDK_VER = "1.0";

    /**
     * 上报地址.
     */
    public static class TARGETURL {

        /**
         * Setting that holds the upload URL: a Java system property of this name wins over the
         * key of the same name in assets/common.properties.
         */
        public static final String UPLOAD_URL_KEY = "cmbi_upload_url";

        /**
         * Read on every call, so a property set at runtime applies to the next upload.
         */
        public static String getHttpUploadDomain() {
            String url = System.getProperty(UPLOAD_URL_KEY);
            // An empty property counts as unset and falls through to the assets file.
            if (TextUtils.isEmpty(url)) {
                url = PropertiesUtil.getString(MBIServiceManager.getContext(), "common.properties",
                        UPLOAD_URL_KEY);
            }
            return url;
        }
    }

    /**
     * 日志目录, computed once from the context and log directory name given to
     * MBIServiceManager.init; MEMORY_DIR stays empty without a context.
     */
    public static class DIR {
        /**
         * Static fields initialise in the order they are written, so both base directories must
         * stay above the log directories built from them.
         */
        public static String SDCARD_DIR = SDPathUtils.isAvailable()
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
        /**
         * Fixed when DIR first loads; if that happens before init provides a context, the value
         * stays "" for the life of the process.
         */
        public static String MEMORY_DIR = getMemoryDir(MBIServiceManager.getContext());
        public static String SDCARD_CMBI_GAME_LOG_DIR =
                SDCARD_DIR + File.separator + MBIServiceManager.getLogDirName();
        public static String MEMORY_CMBI_GAME_LOG_DIR =
                MEMORY_DIR + File.separator + MBIServiceManager.getLogDirName();

        private static String getMemoryDir(Context context) {
            return context == null ? "" : context.getFilesDir().getAbsolutePath();
        }
    }
}
