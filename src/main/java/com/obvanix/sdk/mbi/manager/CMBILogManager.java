/*
 * Static helpers that report page views and button taps as "event" logs. Each helper calls
 * printEventLog with page type "0", an action code and, for a few of them, caller-supplied action
 * data. printEventLog drops the call when the context is null. Otherwise it builds the text with
 * LogUtils.getEventContent and posts it through MBILogManager.sendHttpLog. Some action codes are
 * shared by different buttons, so the receiver sees those buttons as the same code.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.LogUtils;

public class CMBILogManager {
    /**
     * Shared logger instance, used here only to report a null context.
     */
    private static MBILog log = MBILog.getInstance();

    /**
     * Returns false and logs an error when the context is null; every report in this class goes
     * through this gate.
     */
    private static boolean check(Context context) {
        if (context == null) {
            log.e("printLog context is null");
            return false;
        }
        return true;
    }

    /**
     * The three strings go to LogUtils unchanged, with no null or empty checks. Each call sends
     * its own request, so repeated taps produce repeated reports.
     */
    public static void printEventLog(Context context, String page_type, String action_code, String action_data){
        if (check(context)) {
            MBILogManager.sendHttpLog(context, "event", LogUtils.getEventContent(context, page_type, action_code, action_data));
        }
    }

    /**
     * 功能描述：登录界面浏览
     * @param context
     */
    public static void page_A_Login(Context context){
        // Page-view reports send an empty action code and empty data, the same three arguments as
        // every other page-view method here.
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：注册界面浏览
     * @param context
     */
    public static void page_A_Register(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：支付界面浏览
     * @param context
     */
    public static void page_A_Goods(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：客服界面浏览
     * @param context
     */
    public static void page_A_Server(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：支付方式1界面浏览
     * @param context
     */
    public static void page_B_Payway1(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：支付方式2界面浏览
     * @param context
     */
    public static void page_B_Payway2(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：话费充值界面浏览
     * @param context
     */
    public static void page_B_PhoneCard(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：游戏点卡界面浏览
     * @param context
     */
    public static void page_B_GameCard(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：充值记录界面浏览
     * @param context
     */
    public static void page_B_RechargeRecord(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：反馈查询界面浏览
     * @param context
     */
    public static void page_B_FeedbackQuery(Context context){
        printEventLog(context, "0", "", "");
    }

    /**
     * 功能描述：登录页面登录按钮
     * @param context
     */
    public static void action_A_Login_Login(Context context){
        // "MDL" is also sent by action_A_Register_Login, so both taps arrive with the same code.
        printEventLog(context, "0", "MDL", "");
    }

    /**
     * 功能描述：登录页面一键注册按钮
     * @param context
     */
    public static void action_A_Login_OneKeyRegister(Context context){
        // Every action in this class uses page type "0"; only the action code and data differ.
        printEventLog(context, "0", "MKS", "");
    }

    /**
     * 功能描述：登录页面新浪按钮
     * @param context
     */
    public static void action_A_Login_SINA(Context context){
        printEventLog(context, "0", "MWB", "");
    }

    /**
     * 功能描述：登录页面QQ登录按钮
     * @param context
     */
    public static void action_A_Login_QQ(Context context){
        printEventLog(context, "0", "MQQ", "");
    }

    /**
     * 功能描述：登录页面忘记密码按钮
     * @param context
     */
    public static void action_A_Login_ForgetPswd(Context context){
        printEventLog(context, "0", "MWJ", "");
    }

    /**
     * 功能描述：登录页面关闭按钮
     * @param context
     */
    public static void action_A_Login_Close(Context context){
        printEventLog(context, "0", "MGB", "");
    }

    /**
     * 功能描述：注册页面用户注册按钮
     * @param context
     */
    public static void action_A_Register_UserRegister(Context context){
        // Each register-page action has its own code except the shared ones noted below.
        printEventLog(context, "0", "MYH", "");
    }

    /**
     * 功能描述：注册页面手机注册注册按钮
     * @param context
     */
    public static void action_A_Register_PhoneRegister(Context context){
        // "MSJ" is also sent by action_B_Payway2_PhoneCard.
        printEventLog(context, "0", "MSJ", "");
    }

    /**
     * 功能描述：注册页面短信认证按钮
     * @param context
     */
    public static void action_A_Register_AuthCode(Context context){
        printEventLog(context, "0", "MYZ", "");
    }

    /**
     * 功能描述：注册页面进入游戏按钮
     * @param context
     */
    public static void action_A_Register_IntoGame(Context context){
        // "MJR" is also sent by action_B_OneKeyRegister_Login. The second enter-game button below
        // sends "MZC" instead.
        printEventLog(context, "0", "MJR", "");
    }

    /**
     * 功能描述：注册页面进入游戏按钮
     * @param context
     */
    public static void action_A_Register_IntoGame_2(Context context){
        printEventLog(context, "0", "MZC", "");
    }

    /**
     * 功能描述：注册页面某个输入框被点击,允许同一个按钮多次上报
     * @param context
     */
    public static void action_A_Register_UserEditText(Context context){
        // Nothing here removes duplicates, so each click of the field sends one more report, as
        // the Javadoc allows.
        printEventLog(context, "0", "MZH", "");
    }

    /**
     * 功能描述：注册页面点击返回按钮
     * @param context
     */
    public static void action_A_Register_Back(Context context){
        // "MFH" is also sent by action_B_OneKeyRegister_Back.
        printEventLog(context, "0", "MFH", "");
    }

    /**
     * 功能描述：注册页面直接进入登录页面
     * @param context
     */
    public static void action_A_Register_Login(Context context){
        printEventLog(context, "0", "MDL", "");
    }

    /**
     * 功能描述：支付页面商品购买按钮
     * @param context
     */
    public static void action_A_Goods_Buy(Context context, String action_data){
        // The caller's action_data is the only variable field and is forwarded unchanged,
        // including null.
        printEventLog(context, "0", "MGM", action_data);
    }

    /**
     * 功能描述：支付页面充值记录按钮
     * @param context
     */
    public static void action_A_Goods_RechargeRecord(Context context){
        printEventLog(context, "0", "MJL", "");
    }

    /**
     * 功能描述：客服页面问题查询按钮
     * @param context
     */
    public static void action_A_Server_Question(Context context, String action_data){
        // As with the purchase report, action_data passes straight through to the event content.
        printEventLog(context, "0", "MWT", action_data);
    }

    /**
     * 功能描述：客服页面反馈查询
     * @param context
     */
    public static void action_A_Server_Feedback(Context context){
        printEventLog(context, "0", "MFK", "");
    }

    /**
     * 功能描述：客服页面聊天客服
     * @param context
     */
    public static void action_A_Server_IM(Context context){
        printEventLog(context, "0", "MIM", "");
    }

    /**
     * 功能描述：客服页面电话客服
     * @param context
     */
    public static void action_A_Server_TEL(Context context){
        printEventLog(context, "0", "MDH", "");
    }

    /**
     * 功能描述：客服页面论坛
     * @param context
     */
    public static void action_A_Server_BBS(Context context){
        printEventLog(context, "0", "MLT", "");
    }

    /**
     * 功能描述：手机快捷注册成功进入游戏按钮
     * @param context
     */
    public static void action_B_OneKeyRegister_Login(Context context){
        // Same code as action_A_Register_IntoGame, "MJR".
        printEventLog(context, "0", "MJR", "");
    }

    /**
     * 功能描述：手机快捷注册页面返回按钮
     * @param context
     */
    public static void action_B_OneKeyRegister_Back(Context context){
        printEventLog(context, "0", "MFH", "");
    }

    /**
     * 功能描述：支付方式1渠道mdo按钮
     * @param context
     */
    public static void action_B_Payway1_MDO(Context context){
        // Each payment-channel button in way 1 has its own three-letter code.
        printEventLog(context, "0", "MDX", "");
    }

    /**
     * 功能描述：支付方式1渠道阿里手Pay按钮
     * @param context
     */
    public static void action_B_Payway1_AlipayWap(Context context){
        printEventLog(context, "0", "MWY", "");
    }

    /**
     * 功能描述：支付方式1渠道阿里移动Pay按钮
     * @param context
     */
    public static void action_B_Payway1_AlipaySY(Context context){
        printEventLog(context, "0", "MSY", "");
    }

    /**
     * 功能描述：支付方式1银联支付按钮
     * @param context
     */
    public static void action_B_Payway1_UPPay(Context context){
        printEventLog(context, "0", "MYL", "");
    }

    /**
     * 功能描述：支付方式1财付通Pay按钮
     * @param context
     */
    public static void action_B_Payway1_CFTPay(Context context){
        printEventLog(context, "0", "MCF", "");
    }

    /**
     * 功能描述：支付方式1移动计费按钮
     * @param context
     */
    public static void action_B_Payway1_MO9(Context context){
        printEventLog(context, "0", "MMO", "");
    }

    /**
     * 功能描述：支付方式2话费充值按钮
     * @param context
     */
    public static void action_B_Payway2_PhoneCard(Context context){
        // Reuses "MSJ", the code of the phone-register button.
        printEventLog(context, "0", "MSJ", "");
    }

    /**
     * 功能描述：支付方式2游戏点卡充值按钮
     * @param context
     */
    public static void action_B_Payway2_GameCard(Context context){
        printEventLog(context, "0", "MYX", "");
    }

    /**
     * 功能描述：话费充值点击电信联通移动的按钮
     * @param context
     */
    public static void action_B_PhoneCard_Select(Context context, String action_data){
        // "MLX" is shared with action_B_GameCard_Select, so only action_data tells the two
        // selection reports apart.
        printEventLog(context, "0", "MLX", action_data);
    }

    /**
     * 功能描述：话费充值点击支付按钮
     * @param context
     */
    public static void action_B_PhoneCard_Pay(Context context){
        // "MZF" is shared with action_B_GameCard_Pay.
        printEventLog(context, "0", "MZF", "");
    }

    /**
     * 功能描述：游戏点卡点击电信联通骏网的按钮
     * @param context
     */
    public static void action_B_GameCard_Select(Context context, String action_data){
        printEventLog(context, "0", "MLX", action_data);
    }

    /**
     * 功能描述：游戏点卡点击支付按钮
     * @param context
     */
    public static void action_B_GameCard_Pay(Context context){
        // Same code as action_B_PhoneCard_Pay, "MZF".
        printEventLog(context, "0", "MZF", "");
    }

    /**
     * 功能描述：登录切换按钮
     * @param context
     */
    public static void action_B_Login_Change(Context context){
        // Reports the login-switch tap with code "MQH" and no data.
        printEventLog(context, "0", "MQH", "");
    }

}
