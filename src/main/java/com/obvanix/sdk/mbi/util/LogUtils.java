/*
 * Builds the delimited text records that the BI layer reports and writes some of them to log
 * files. Each event type has a header builder (the *FirstLine methods) that names the columns and
 * a content builder that fills one record in the same column order. Most content builders start
 * with a formatted time and then append getCommonContent, which collects device, channel,
 * app-version, operator, system, model, resolution, network and root data. Fields are joined by
 * the 0x01 SEPARATOR, and the operator and resolution fields use the 0x02 and 0x03 characters as
 * inner delimiters. printLogLine and printLogContent write finished text under
 * MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, and content is only written once a line has created
 * the file.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

import uni.dcloud.io.uniplugin_richalert.Info.AndroidInfo;

/**
 * 日志工具类
 */
public class LogUtils {
    /**
     * Separates top-level columns in every record and header built here; it is a control
     * character, so plain field text is unlikely to contain it.
     */
    private final static char SEPARATOR = (char) 0x01;
    /**
     * Inner delimiter inside a single column: it splits country from the second part of the
     * operator field, and the resolution from the CPU ABI in getCommonContent.
     */
    private final static char COUNTRY_SEPARATOR = (char) 0x02;
    /**
     * Second inner delimiter of the operator field, placed before the carrier name, so a reader
     * can split that one column into three parts.
     */
    private final static char AOP_SEPARATOR = (char) 0x03;
    /**
     * Shared logger used by the file writers and getCommonContent for debug and error output.
     */
    private static MBILog log = MBILog.getInstance();

    /**
     * Writes a line to the internal-storage log directory and creates the file if it is missing;
     * returns false when the memory root is empty or the write fails.
     */
    public static boolean printLogLine(Context context, String fileName, String line) {
        return printLogLineToME(context, fileName, line);
    }

    /**
     * Writes content to the internal-storage log file only if that file already exists, so it
     * returns false until printLogLine has created the file.
     */
    public static boolean printLogContent(Context context, String fileName, String line) {
        return printLogContentToME(context, fileName, line);
    }

    /**
     * Older external-storage variant of printLogLine; it fails fast with false when
     * MBIConstant.DIR.SDCARD_DIR is null or empty, otherwise it calls createMemory when the SD log
     * directory is missing and then writes through writeLogLine.
     */
    @Deprecated
    private static boolean printLogLineToSD(Context context, String fileName, String line) {
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            return false;
        }

        if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
            return writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, fileName, line);
        } else {
            FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
            return writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, fileName, line);
        }
    }

    /**
     * External-storage counterpart of printLogContentToME; it has the same empty-root check and
     * the same directory step, and it delegates to writeLogContent, which writes only to an
     * existing file.
     */
    @Deprecated
    private static boolean printLogContentToSD(Context context, String fileName, String content) {
        if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
            log.e("SDCARD_AbsolutePath is null");
            return false;
        }

        if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
            return writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, fileName, content);
        } else {
            FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
            return writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, fileName, content);
        }

    }


    /**
     * Returns false without touching the disk when the memory root path is null or empty, because
     * TextUtils.isEmpty treats both the same.
     */
    private static boolean printLogLineToME(Context context, String fileName, String line) {
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            return false;
        }

        // When the directory is missing, createMemory is called first so that writeLogLine can
        // create the file inside it; the result of createMemory is not checked, and the write
        // result alone decides the return value.
        if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
            return writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, fileName, line);
        } else {
            FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
            return writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, fileName, line);
        }
    }

    /**
     * Same directory handling as printLogLineToME, but the final write goes through
     * writeLogContent, which never creates a file.
     */
    private static boolean printLogContentToME(Context context, String fileName, String content) {
        if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
            log.e("MEMORY_AbsolutePath is null");
            return false;
        }

        if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
            return writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, fileName, content);
        } else {
            FileUtils.createMemory(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR);
            return writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, fileName, content);
        }

    }

    /**
     * 写入日志文件，文件不存在时先创建
     */
    private static boolean writeLogLine(String filePath, String fileName, String line) {
        // Stays false unless FileUtils.write returns without throwing, so any exception from
        // createNewFile or from the write yields false.
        boolean writeSuccess = false;
        try {
            File file = new File(filePath + File.separator + fileName);
            boolean created;
            // createNewFile returns false if the file could not be made; the failure branch below
            // then logs and returns false.
            if (!file.exists()) {
                created = file.createNewFile();
            } else {
                log.d("printGameEventLog :" + line);
                created = true;
            }
            if (created) {
                FileUtils.write(file, line);
                log.d("write line success:" + line);
                writeSuccess = true;
            } else {
                log.d("write line failure:" + line);
            }
        } catch (Exception e) {
            log.e(e);
        }
        return writeSuccess;
    }

    /**
     * 仅在日志文件已存在时写入
     */
    private static boolean writeLogContent(String filePath, String fileName, String line) {
        // Unlike writeLogLine there is no create step: a missing file returns false silently,
        // without a failure log.
        boolean writeSuccess = false;
        try {
            File file = new File(filePath + File.separator + fileName);
            if (file.exists()) {
                FileUtils.write(file, line);
                log.d("write content success:" + line);
                writeSuccess = true;
            }
        } catch (Exception e) {
            log.e(e);
        }
        return writeSuccess;
    }

    /**
     * 日志头文件
     */
    private static String getCommonFirstLine() {

        // Header columns for the shared part of every record, in the same order getCommonContent
        // fills them: time, then nine fields, all joined by SEPARATOR.
        StringBuffer strb = new StringBuffer();
        strb.append("time").append(SEPARATOR)
                .append("deviceid").append(SEPARATOR)
                .append("gamechannel").append(SEPARATOR)
                .append("gameverion").append(SEPARATOR)
                .append("operators").append(SEPARATOR)
                .append("system").append(SEPARATOR)//版本
                .append("device").append(SEPARATOR)//机型
                .append("resolution").append(SEPARATOR)
                .append("network").append(SEPARATOR)
                .append("isjailbreak");//手机是否root
        return strb.toString();
    }

    /**
     * 上报公共内容
     */
    private static String getCommonContent(Context context) {
        // The result starts with SEPARATOR rather than a value, because callers append it right
        // after their own time string.
        StringBuffer strb = new StringBuffer();

        PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        // Each value below is replaced with "0" when it is empty, so a missing value still takes
        // up its column and the column count stays the same.
        String deviceId = SystemUtils.getDeviceId(context);

        String cmbiChannelId = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");

        String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");


        if (TextUtils.isEmpty(cmbiChannelId) || cmbiChannelId == null) {
            cmbiChannelId = "0";
        }

        String appVersion = SystemUtils.getAppVersionName(context);
        if (TextUtils.isEmpty(appVersion) || appVersion == null) {
            appVersion = "0";
        }

        String operator = NetWorkUtils.getOperator(context);

        // Combines country, the name from getGooglePCName and the carrier into one column, for
        // example "_" + country + 0x02 + name + 0x03 + carrier, with "0" used when the carrier is
        // empty.
        operator = "_" + SystemUtils.getSystemCountry() + COUNTRY_SEPARATOR + SystemUtils.getGooglePCName(context) + AOP_SEPARATOR + ((TextUtils.isEmpty(operator) || operator == null) ? "0" : operator);

        // Only for this exact channel value and a non-empty ecid property is ecid put in front of
        // the operator string; every other channel keeps the plain form.
        if ("1000000002".equals(cmbiChannelId) && !TextUtils.isEmpty(ecid)) {
            operator = ecid + operator;
        }

        // The operator string is handed to SPUtils.setOpSP only while SPUtils.getOpSP returns
        // empty, so later calls do not replace the first value stored.
        if (TextUtils.isEmpty(SPUtils.getOpSP(context))) {
            log.d(" bi write opreator");
            SPUtils.setOpSP(context, operator);
        }
        String system = SystemUtils.getSystemVersion();
        if (TextUtils.isEmpty(system) || system == null) {
            system = "0";
        }

        // Joins product and model with a space, so the string is never empty and the fallback
        // below never applies.
        String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(device) || device == null) {
            device = "0";
        }

        int cheight = SystemUtils.getScreenHeightSize(context);
        int cwidth = SystemUtils.getScreenWidthSize(context);

        // Puts the shorter side first so the value does not depend on orientation: a 1920 wide by
        // 1080 high screen gives "1080*1920".
        if (cwidth > cheight) {
            int temp = cwidth;
            cwidth = cheight;
            cheight = temp;
        }
        String resolution = cwidth + "*" + cheight;

        // Uses the first entry of SUPPORTED_ABIS on API 21 and above, and the older single CPU_ABI
        // field below that.
        String cpuAbi = "unknow";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        } else {
            cpuAbi = Build.CPU_ABI;
        }
        if (TextUtils.isEmpty(resolution) || resolution == null) {
            resolution = "0";
        }

        // Adds the ABI to the resolution column after the 0x02 delimiter, for example "1080*1920"
        // then 0x02 then "arm64-v8a".
        resolution += COUNTRY_SEPARATOR + cpuAbi;

        String networktype = NetWorkUtils.getNetType(context);

        if (TextUtils.isEmpty(networktype) || networktype == null) {
            networktype = "0";
        }

        // The column order here must match getCommonFirstLine; the root flag is written as 1 or 0
        // and is the only field without a trailing separator.
        strb.append(SEPARATOR)
                .append(deviceId).append(SEPARATOR)
                .append(cmbiChannelId).append(SEPARATOR)
                .append(appVersion).append(SEPARATOR)
                .append(operator).append(SEPARATOR)
                .append(system).append(SEPARATOR)
                .append(device).append(SEPARATOR)
                .append(resolution).append(SEPARATOR)
                .append(networktype).append(SEPARATOR)
                .append(SystemUtils.getRootAhth() ? 1 : 0);

        return strb.toString();
    }

    // ********************************
    //			激活日志
    // ********************************

    public static String getActiveFirstLine() {

        // 将通用头部信息添加
        StringBuffer strb = new StringBuffer(getCommonFirstLine());

        // Adds the code and version columns after the common header; getActiveContent fills them
        // in this order.
        strb.append(SEPARATOR)
                .append("code").append(SEPARATOR)
                .append("version");

        return strb.toString();
    }

    /**
     * Builds a record of time, the common fields, the literal code "1001" and MBIConstant.SDK_VER,
     * which lines up with getActiveFirstLine.
     */
    public static String getActiveContent(Context context) {

        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            // Uses "0" when the formatter returns an empty string, so the time column is never
            // blank.
            time = "0";
        }

        // 上报公共部分
        strb.append(time).append(LogUtils.getCommonContent(context));

        // 客户端具体上报内容
        strb.append(SEPARATOR).append("1001")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }


    /**
     * 广告消息
     *
     * @param context
     * @param code
     */
    public static String getAdActiveContent(Context context, String code) {
        // Unlike the common-content records, this starts with the caller's code, puts the time
        // second and uses a different field order.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }

        // None of these values gets an empty check; a null String is appended as the text "null"
        // by StringBuffer, and width and height are written as reported, without the orientation
        // swap.
        strb.append(code).append(SEPARATOR)
                .append(time).append(SEPARATOR)
                .append(PropertiesUtil.getString(context, "common.properties", "app_key")).append(SEPARATOR)
                .append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
                .append(context.getPackageName()).append(SEPARATOR)
                .append(SystemUtils.getModel()).append(SEPARATOR)//机型
                .append(SystemUtils.getSystemVersion()).append(SEPARATOR)//版本
                .append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context), SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);

        // If the root check throws, "0" is written so the column is still present and the record
        // keeps its shape.
        try {
            strb.append(String.format("%d",  SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            strb.append("0").append(SEPARATOR);
        }


        // Every field, the last one included, is followed by SEPARATOR, so the record ends with a
        // trailing delimiter.
        strb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
                .append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
                .append(NetWorkUtils.getOperator(context)).append(SEPARATOR);

        return strb.toString();
    }

    /**
     * cps推广通路专用上报内容
     * @param context
     */
    public static String getAdCPSContent(Context context) {
        // Builds a record that starts with the literal "cps_android" and is shaped like
        // getAdActiveContent, with channel, pd_cps_id and a digest placed after the device ID.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }

        // The digest is MD5Utils.getMD5String over the upper-cased device ID, the pd_cps_id
        // property and the same time string written in the second column, in that order.
        strb
                .append("cps_android").append(SEPARATOR)
                .append(time).append(SEPARATOR)
                .append(PropertiesUtil.getString(context, "common.properties", "app_key")).append(SEPARATOR)
                .append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
                .append(PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id")).append(SEPARATOR)
                .append(PropertiesUtil.getString(context, "common.properties", "pd_cps_id")).append(SEPARATOR)
                .append(MD5Utils.getMD5String(SystemUtils.getDeviceId(context).toUpperCase() + PropertiesUtil.getString(context, "common.properties", "pd_cps_id") + time)).append(SEPARATOR)
                .append(SystemUtils.getModel()).append(SEPARATOR)
                .append(SystemUtils.getSystemVersion()).append(SEPARATOR)//版本
                .append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context), SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);

        // As in getAdActiveContent, an exception from the root check becomes "0" instead of
        // stopping the record.
        try {
            strb.append(String.format("%d",  SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            strb.append("0").append(SEPARATOR);
        }


        strb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
                .append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
                .append(NetWorkUtils.getOperator(context)).append(SEPARATOR);

        return strb.toString();
    }

    /***
     * 有效用户上报内容
     * @param context
     */
    public static String getValiduser(Context context) {
        // Builds a record with the same layout as getAdActiveContent, with the literal
        // "validuser_android" in place of a caller-given code.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }

        // Values are appended without empty checks, and the record ends with a trailing SEPARATOR
        // like the other ad-style records.
        strb.append("validuser_android").append(SEPARATOR)
                .append(time).append(SEPARATOR)
                .append(PropertiesUtil.getString(context, "common.properties", "app_key")).append(SEPARATOR)
                .append(SystemUtils.getDeviceId(context)).append(SEPARATOR)
                .append(context.getPackageName()).append(SEPARATOR)
                .append(SystemUtils.getModel()).append(SEPARATOR)//机型
                .append(SystemUtils.getSystemVersion()).append(SEPARATOR)//版本
                .append(String.format("%d*%d", SystemUtils.getScreenWidthSize(context), SystemUtils.getScreenHeightSize(context))).append(SEPARATOR)
                .append(NetWorkUtils.getLocalIpAddress(context)).append(SEPARATOR);

        try {
            strb.append(String.format("%d",  SystemUtils.getRootAhth() ? 1 : 0)).append(SEPARATOR);
        } catch (Exception e) {
            strb.append("0").append(SEPARATOR);
        }


        strb.append(SystemUtils.getAppVersionName(context)).append(SEPARATOR)
                .append(NetWorkUtils.getNetType(context)).append(SEPARATOR)
                .append(NetWorkUtils.getOperator(context)).append(SEPARATOR);

        return strb.toString();
    }

    // ********************************
    //			启动日志
    // ********************************
    public static String getStartFirstLine() {
        // Header built the same way as getActiveFirstLine; it differs only by the code written in
        // the matching content.
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR)
                .append("code").append(SEPARATOR)
                .append("version");
        return strb.toString();
    }

    /**
     * Same layout as getActiveContent, but the code column holds "1000".
     */
    public static String getStartContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuffer strb = new StringBuffer();
        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        // 上报公共部分
        strb.append(time).append(LogUtils.getCommonContent(context));
        // 客户端具体上报内容
        strb.append(SEPARATOR).append("1000")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    /**
     * Header with the same columns as getStartFirstLine, used with getSDKStartContent.
     */
    public static String getSDKStartFirstLine() {
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR)
                .append("code").append(SEPARATOR)
                .append("version");
        return strb.toString();
    }

    /**
     * Same layout as getStartContent, with "1003" in the code column.
     */
    public static String getSDKStartContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        StringBuffer strb = new StringBuffer();
        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        // 上报公共部分
        strb.append(time).append(LogUtils.getCommonContent(context));

        // 客户端具体上报内容
        strb.append(SEPARATOR).append("1003")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			登录日志
    // ********************************
    public static String getLoginFirstLine() {
        // Adds accountid, gamerealm, userid, code and version after the common columns, the order
        // getLoginContent fills.
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR).append("accountid")//玩家对应的渠道ID
                .append(SEPARATOR).append("gamerealm")
                .append(SEPARATOR).append("userid")
                .append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return strb.toString();
    }

    /**
     * Reads account fields only when account is non-null; a null account, or an empty field,
     * writes "0" in that column.
     */
    public static String getLoginContent(Context context, MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        String accountid = null;
        String gamerealm = null;
        String userid = null;
        if (account != null) {
            accountid = account.getAccountid();
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        if (TextUtils.isEmpty(accountid)) {
            accountid = "0";
        }
        if (TextUtils.isEmpty(gamerealm)) {
            gamerealm = "0";
        }
        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }

        // Appends the three account columns after the common part and then the literal "2060" and
        // the SDK version.
        strb.append(time).append(LogUtils.getCommonContent(context)).append(SEPARATOR).append(accountid)
                .append(SEPARATOR).append(gamerealm)
                .append(SEPARATOR).append(userid)
                .append(SEPARATOR).append("2060")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			买量日志
    // ********************************

    public static String getGabrielContent(Context context, MBIAccount account) {
        // Follows getLoginContent, but writes "9666" and then an extra column from
        // SystemUtils.getActivityInfo(userid) before the version.
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        String accountid = null;
        String gamerealm = null;
        String userid = null;
        if (account != null) {
            accountid = account.getAccountid();
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        if (TextUtils.isEmpty(accountid)) {
            accountid = "0";
        }
        if (TextUtils.isEmpty(gamerealm)) {
            gamerealm = "0";
        }
        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }

        // userid is passed to getActivityInfo after the "0" fallback, so an empty user ID is
        // passed as "0".
        strb.append(time).append(LogUtils.getCommonContent(context)).append(SEPARATOR).append(accountid)
                .append(SEPARATOR).append(gamerealm)
                .append(SEPARATOR).append(userid)
                .append(SEPARATOR).append("9666")//行为code 9666
                .append(SEPARATOR).append(SystemUtils.getActivityInfo(userid))
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			注册日志
    // ********************************

    public static String getRegisterFirstLine() {

        // 将通用头部信息添加
        StringBuffer strb = new StringBuffer(getCommonFirstLine());

        // Adds only userid, code and version after the common columns.
        strb.append(SEPARATOR).append("userid")
                .append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");

        return strb.toString();
    }

    /**
     * Takes only the user ID from the account; a null account or an empty ID gives "0".
     */
    public static String getRegisterContent(Context context, MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String userid = null;
        if (account != null) {
            userid = account.getUserid();
        }

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }

        // Writes userid, then "1045", then the SDK version, in the order getRegisterFirstLine
        // names them.
        strb.append(time).append(LogUtils.getCommonContent(context))
                .append(SEPARATOR).append(userid)
                .append(SEPARATOR).append("1045")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    /**
     * Header for online records: gamerealm, userid, code and version after the common columns.
     */
    public static String getOnlineFirstLine() {
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR).append("gamerealm")
                .append(SEPARATOR).append("userid")
                .append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return strb.toString();
    }

    /**
     * Collects CPU and memory figures before building the record; gamerealm, userid and device
     * fall back to "0", and the CPU and RAM values are appended as returned.
     */
    public static String getOnlineContent(Context context, MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        String device = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        String cur_cpu_usage = SystemUtils.getTotalCpuUsage();
        int cur_cpu_freq = SystemUtils.getCurCpuFreq();
        long totalRAM = SystemUtils.getMemoryTotalMB(context);
        long availRAM = SystemUtils.getMemoryUsageMB(context);

        String gamerealm = null;
        String userid = null;
        if (account != null) {
            gamerealm = account.getGamerealm();
            userid = account.getUserid();
        }

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        if (TextUtils.isEmpty(gamerealm)) {
            gamerealm = "0";
        }
        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }
        if (TextUtils.isEmpty(device)) {
            device = "0";
        }

        // After "9950" and the version, appends device, CPU usage, CPU frequency, total RAM and
        // the value from getMemoryUsageMB, in that order.
        strb.append(time).append(LogUtils.getCommonContent(context))
                .append(SEPARATOR).append(gamerealm)
                .append(SEPARATOR).append(userid)
                .append(SEPARATOR).append("9950")
                .append(SEPARATOR).append(MBIConstant.SDK_VER)
                .append(SEPARATOR).append(device)
                .append(SEPARATOR).append(cur_cpu_usage)
                .append(SEPARATOR).append(cur_cpu_freq)
                .append(SEPARATOR).append(totalRAM)
                .append(SEPARATOR).append(availRAM);

        return strb.toString();
    }

    // ********************************
    //			注册未完成日志
    // ********************************

    public static String getRegisterButFirstLine() {
        // Header with only code and version after the common columns.
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return strb.toString();
    }

    /**
     * Record made of time, the common fields, "1015" and the SDK version.
     */
    public static String getRegisterButContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }

        strb.append(time).append(LogUtils.getCommonContent(context))
                .append(SEPARATOR).append("1015")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			登录未完成日志
    // ********************************

    public static String getLoginButFirstLine() {
        // Header with the same columns as getRegisterButFirstLine.
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return strb.toString();
    }

    /**
     * Same layout as getRegisterButContent, with "2015" in the code column.
     */
    public static String getLoginButContent(Context context) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }

        strb.append(time).append(LogUtils.getCommonContent(context))
                .append(SEPARATOR).append("2015")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			充值未完成日志
    // ********************************

    public static String getRechargeButFirstLine() {
        // Adds gamerealm, level, userid, roleid, code and version after the common columns.
        StringBuffer strb = new StringBuffer(getCommonFirstLine());
        strb.append(SEPARATOR).append("gamerealm")
                .append(SEPARATOR).append("level")
                .append(SEPARATOR).append("userid")
                .append(SEPARATOR).append("roleid")
                .append(SEPARATOR).append("code")
                .append(SEPARATOR).append("version");
        return strb.toString();
    }

    /**
     * Reads the four account fields only when account is non-null, and writes "0" for each one
     * that ends up empty.
     */
    public static String getRechargeButContent(Context context, MBIAccount account) {
        String time = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        String gamerealm = null;
        String level = null;
        String userid = null;
        String roleid = null;
        if (account != null) {
            gamerealm = account.getGamerealm();
            level = account.getLevel();
            userid = account.getUserid();
            roleid = account.getRoleid();
        }

        StringBuffer strb = new StringBuffer();

        // report
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        if (TextUtils.isEmpty(gamerealm)) {
            gamerealm = "0";
        }
        if (TextUtils.isEmpty(level)) {
            level = "0";
        }
        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }
        if (TextUtils.isEmpty(roleid)) {
            roleid = "0";
        }

        // Column order matches getRechargeButFirstLine, with "5005" as the code.
        strb.append(time).append(LogUtils.getCommonContent(context))
                .append(SEPARATOR).append(gamerealm)
                .append(SEPARATOR).append(level)
                .append(SEPARATOR).append(userid)
                .append(SEPARATOR).append(roleid)
                .append(SEPARATOR).append("5005")
                .append(SEPARATOR).append(MBIConstant.SDK_VER);

        return strb.toString();
    }

    // ********************************
    //			游戏埋点日志
    // ********************************

	/*
     * #appid: 游戏id
	 *sdkver:Mobi SDK版本号
	 *os:android
	 *serverid:区服id
	 *channel:渠道id
	 *deviceid:设备ID
	 *userid:用户ID
	 *ver:用户的版本码
	 */

    public static String getGameEventFirstLine(Context context, String gameInfo) {

        // Builds a "#"-prefixed header of game ID, SDK version, os, server, channel, device, user
        // and version; it reads MBILogManager.mAccount directly.
        String gameAppid = PropertiesUtil.getString(context, "common.properties", "cmbi_app_key");// 游戏id
        String sdkver = MBIConstant.SDK_VER;// Mobi SDK版本号
        String os = "android"; // os:android
        String channel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id"); // 渠道id
        String macHard = SystemUtils.getDeviceId(context);// 设备ID
        String version = SystemUtils.getAppVersionName(context);// 用户的版本码

        // This server value stays in place if gameInfo cannot be parsed or has no "serverid",
        // because the catch below leaves it unchanged.
        String serverId = MBILogManager.mAccount.getGamerealm();// 区服id

        String userid = MBILogManager.mAccount.getUserid();

        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        // An empty gameInfo forces "0"; otherwise the "serverid" key is read, so {"serverid":"s3"}
        // gives "s3".
        if (TextUtils.isEmpty(gameInfo)) {
            serverId = "0";
        } else {
            try {
                JSONObject object = new JSONObject(gameInfo);
                serverId = object.getString("serverid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuffer strb = new StringBuffer();

        // The header begins with "#", and the version is written with a "V" in front, so "1.2.0"
        // becomes "V1.2.0" and an empty version becomes "V0".
        strb.append("#").append(gameAppid).append(SEPARATOR)//游戏ID
                .append(sdkver).append(SEPARATOR)//SDK版本
                .append(os).append(SEPARATOR)
                .append(serverId).append(SEPARATOR)//区服ID
                .append(channel).append(SEPARATOR)
                .append(macHard).append(SEPARATOR)//设备ID
                .append(userid).append(SEPARATOR)//用户ID
                .append("V" + version);//游戏版本号

        return strb.toString();

    }

    /**
     * @param context
     * @param eventLabel 事件大类
     * @param eventName  事件小类
     * @param gameInfo
     * @return
     */
    public static String getGameEventContent(Context context, String eventLabel, String eventName,
                                             String gameInfo) {

        // Builds one event line for the same game log as getGameEventFirstLine; the server and
        // user come from MBILogManager.mAccount and are written without "0" fallbacks.
        String gameAppid = PropertiesUtil.getString(context, "common.properties", "cmbi_app_key");// 游戏id
        String sdkver = MBIConstant.SDK_VER;// Mobi SDK版本号
        String os = "android"; // os:android

        // 区服id
        String serverId = MBILogManager.mAccount.getGamerealm();

        String channel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");// 渠道id
        String macHard = SystemUtils.getDeviceId(context);// 设备ID
        String customId = MBILogManager.mAccount.getUserid();
        String version = SystemUtils.getAppVersionName(context);// 用户的版本码
        // Compact fourteen-digit timestamp with no separators, unlike the dashed format used by
        // the BI records above.
        String curTime = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");

        // hard-type
        String hard = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(hard)) {
            hard = "0";
        }

        StringBuffer strb = new StringBuffer();

        // Only eventName is written from the two event parameters, and gameInfo is appended raw as
        // the last column with no trailing separator.
        strb.append(gameAppid).append(SEPARATOR)//游戏ID
                .append(sdkver).append(SEPARATOR)//SDK版本
                .append(os).append(SEPARATOR)
                .append(serverId).append(SEPARATOR)//区服ID
                .append(channel).append(SEPARATOR)
                .append(macHard).append(SEPARATOR)//设备ID
                .append(customId).append(SEPARATOR)//用户ID
                .append("V" + version).append(SEPARATOR)//游戏版本号
                .append(curTime).append(SEPARATOR)//时间戳
                .append(eventName).append(SEPARATOR)//事件小类名称
                .append(hard).append(SEPARATOR)//机器型号
                .append(gameInfo);

        return strb.toString();
    }

    /**
     * uni插件上报的设备信息（JSON）
     *
     * @param context
     * @return
     */
    public static String getUniGameEventContent(Context context) {
        // Fills an AndroidInfo object and returns it serialized as JSON by Gson, so the output is
        // a JSON string rather than a delimited record.
        Gson gson = new Gson();
        AndroidInfo info = new AndroidInfo();

        String deviceInfo = SystemUtils.getProduct() + " " + SystemUtils.getModel();

        if (TextUtils.isEmpty(deviceInfo)) {
            deviceInfo = "0";
        }
        String operators = NetWorkUtils.getOperator(context);

        // Same shorter-side-first resolution as getCommonContent, but without the ABI suffix.
        int cheight = SystemUtils.getScreenHeightSize(context);
        int cwidth = SystemUtils.getScreenWidthSize(context);

        if (cwidth > cheight) {
            int temp = cwidth;
            cwidth = cheight;
            cheight = temp;
        }
        String resolution = cwidth + "*" + cheight;

        String network = NetWorkUtils.getNetType(context);

        if (TextUtils.isEmpty(network) || network == null) {
            network = "0";
        }

        String system = SystemUtils.getSystemVersion();
        if (TextUtils.isEmpty(system) || system == null) {
            system = "0";
        }

        if (TextUtils.isEmpty(operators) || operators == null) {
            operators = "0";
        }

        // Takes the package name from getPackageInfo; deviceinfo is set to an empty string, while
        // the product and model text goes into the device field.
        info.packageName = SystemUtils.getPackageInfo(context).packageName;
        info.deviceid = SystemUtils.getDeviceId(context);
        info.deviceinfo = "";
        info.network = network;
        info.resolution = (TextUtils.isEmpty(resolution) || resolution == null) ? "0" : resolution;
        info.isjailbreak = SystemUtils.getRootAhth() ? 1 : 0;
        info.device = deviceInfo;
        info.operators = operators;
        info.system = system;

        return gson.toJson(info);
    }

    // ********************************
    //			新埋点日志
    // ********************************

	/*
     * #appid: 游戏id
	 *sdkver:Mobi SDK版本号
	 *os:android
	 *channel:渠道id
	 *deviceid:设备ID
	 *userid:用户ID
	 *cmbichannel:CMBI渠道id
	 *ver:用户的版本码
	 */

    public static String getEventFirstLine(Context context) {

        // Builds a "#"-prefixed header for the newer event log; it uses both the channel_id
        // property and the separate cmbi_channel_id property.
        String EventID = PropertiesUtil.getString(context, "common.properties", "cmbi_app_key");// 游戏id
        String sdkver = MBIConstant.SDK_VER;// Mobi SDK版本号
        String os = "android"; // os:android
        // channel_id is written in the fourth column, and cmbi_channel_id goes after the user ID.
        String channel = PropertiesUtil.getString(context, "common.properties", "channel_id"); // 渠道id
        String macHard = SystemUtils.getDeviceId(context);// 设备ID

        String cmbiChannel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        String version = SystemUtils.getAppVersionName(context);// 用户的版本码


        String userid = MBILogManager.mAccount.getUserid();

        if (TextUtils.isEmpty(userid)) {
            userid = "0";
        }
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }

        StringBuffer strb = new StringBuffer();

        // Order is game ID, SDK version, os, channel, device, user, CMBI channel, then "V" plus
        // the version; only the user and version get "0" fallbacks.
        strb.append("#").append(EventID).append(SEPARATOR)//游戏ID
                .append(sdkver).append(SEPARATOR)//SDK版本
                .append(os).append(SEPARATOR)
                .append(channel).append(SEPARATOR)//渠道ID
                .append(macHard).append(SEPARATOR)//设备ID
                .append(userid).append(SEPARATOR).append(cmbiChannel).append(SEPARATOR)
                .append("V" + version);//游戏版本号

        return strb.toString();

    }


    /**
     * Produces one four-column line: compact timestamp, event ID, key and value; the context
     * parameter is not read.
     */
    public static String getEventContent(Context context, String EventID, String key, String value) {

        String curTime = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");

        StringBuffer strb = new StringBuffer();

        // The value is the last column and has no trailing separator, so one line holds exactly
        // one key/value pair.
        strb.append(curTime).append(SEPARATOR)//时间戳
                .append(EventID).append(SEPARATOR)
                .append(key).append(SEPARATOR)
                .append(value);

        return strb.toString();
    }


    /**
     * Rebuilds the common columns inline instead of calling getCommonContent, then adds event
     * fields; the device ID, channel and version are written without empty checks.
     */
    public static String getAdEventContent(Context context, String EventID, String EventType) {
        String curTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        String deviceId = SystemUtils.getDeviceId(context);
        String channelId = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        String Version = SystemUtils.getAppVersionName(context);
        String operator_channel = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        String network_operator = NetWorkUtils.getOperator(context);
        String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");
        // Same operator format as getCommonContent, including the ecid prefix for that one channel
        // value, but the result is not stored through SPUtils.
        network_operator = "_" + SystemUtils.getSystemCountry() + COUNTRY_SEPARATOR + SystemUtils.getGooglePCName(context) + AOP_SEPARATOR + ((TextUtils.isEmpty(network_operator) || network_operator == null) ? "0" : network_operator);
        if ("1000000002".equals(operator_channel) && !TextUtils.isEmpty(ecid)) {
            network_operator = ecid + network_operator;
        }


        String system_version = SystemUtils.getSystemVersion();
        system_version = (TextUtils.isEmpty(system_version) || system_version == null) ? "0" : system_version;

        String device_model = SystemUtils.getProduct() + " " + SystemUtils.getModel();
        if (TextUtils.isEmpty(device_model)) {
            device_model = "0";
        }
        int cheight = SystemUtils.getScreenHeightSize(context);
        int cwidth = SystemUtils.getScreenWidthSize(context);

        if (cwidth > cheight) {
            int temp = cwidth;
            cwidth = cheight;
            cheight = temp;
        }
        String resolution = cwidth + "*" + cheight;
        // This resolution has no ABI suffix, unlike the resolution column built in
        // getCommonContent.
        resolution = (TextUtils.isEmpty(resolution) || resolution == null) ? "0" : resolution;


        String network = NetWorkUtils.getNetType(context);
        network = (TextUtils.isEmpty(network) || network == null) ? "0" : network;
        int isroot = SystemUtils.getRootAhth() ? 1 : 0;
        // The Google ID and the cps property default to an empty string rather than "0", so their
        // columns can be empty between two separators.
        String GoogleID = SPUtils.getGoogleIDSP(context);

        if (TextUtils.isEmpty(GoogleID)) {
            GoogleID = "";
        }

        String cps = PropertiesUtil.getString(context, "common.properties", "pd_cps_id");
        if (TextUtils.isEmpty(cps)) {
            cps = "";
        }

        // The code is fixed at "1000", and the two reserved columns are always empty strings.
        String eventcode = "1000";
        String sdkver = MBIConstant.SDK_VER;
        String reserved = "";
        String reserved1 = "";


        StringBuffer strb = new StringBuffer();

        // Writes 18 columns: the ten common ones, then code, SDK version, two reserved columns,
        // Google ID, cps, EventID and EventType, with no trailing separator.
        strb.append(curTime).append(SEPARATOR)//时间戳
                .append(deviceId).append(SEPARATOR)
                .append(channelId).append(SEPARATOR)
                .append(Version).append(SEPARATOR)
                .append(network_operator).append(SEPARATOR)
                .append(system_version).append(SEPARATOR)//系统版本
                .append(device_model).append(SEPARATOR).append(resolution).append(SEPARATOR)
                .append(network).append(SEPARATOR).append(isroot).append(SEPARATOR).append(eventcode).append(SEPARATOR)
                .append(sdkver).append(SEPARATOR).append(reserved).append(SEPARATOR)
                .append(reserved1).append(SEPARATOR).append(GoogleID).append(SEPARATOR).append(cps).append(SEPARATOR)
                .append(EventID).append(SEPARATOR)
                .append(EventType);

        return strb.toString();

    }
}
