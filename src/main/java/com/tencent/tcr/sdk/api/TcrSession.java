package com.tencent.tcr.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tcr.sdk.api.data.MultiUser;

import java.nio.ByteBuffer;

/**
 * 云端游戏 会话 以及各事件回调处理
 */
public interface TcrSession {

    /**
     * 事件类型
     */
    enum Event {
        /**
         * Observer.onEvent passes the message as Object. Its type depends on the event, as noted
         * on each constant, so cast only after checking the event.
         */
        STATE_INITED,                   // 初始化成功, 之后可以调用start, release方法
        STATE_CONNECTED,                // 连接成功
        /**
         * Reconnecting does not end the session. Only STATE_CLOSED does, and after it start must
         * be called again.
         */
        STATE_RECONNECTING,             // 重新连接
        // 连接关闭，本次会话彻底结束，需要自己重新start，message为CloseInfo
        STATE_CLOSED,                   // 会话结束
        /**
         * 客户端状态
         * message 为 ClientStats
         */
        CLIENT_STATS,
        CLIENT_IDLE,                    // 会话空闲
        CLIENT_LOW_FPS,                 // 低帧率
        /**
         * 游戏开始完成
         * message为json 格式的 ClientInfo，字段如下：
         * osVendor 如 android/ios/amazon/web/windows
         * osType 如 phone/pad
         * model 如 vivo/oppo
         * disablePip 是否允许画中画
         */
        GAME_START_COMPLETE,
        GAME_PROCESS_STOPPED,           // 游戏进程被杀死
        ARCHIVE_LOAD_STATUS,            // 存档读取结果
        ARCHIVE_SAVE_STATUS,            // 游戏存档结果
        // 键鼠输入回复包，message为json格式的 InputStatusData
        INPUT_STATUS_CHANGED,
        REMOTE_DESKTOP_INFO,            // 桌面级应用信息
        SCREEN_CONFIG_CHANGE,           // 云端当前分辨率垂直同步更新
        /**
         * 码流结构设置完成事件
         * message 为每种码流的准备状态
         * Map<Integer, Boolean> VideoStreamType -> Ready
         */
        VIDEO_STREAM_CONFIG_CHANGED,
        /**
         * 云端当前鼠标信息, 用于外接本地鼠标的场景
         * message 为 MouseCursorInfo
         */
        CURSOR_IMAGE_INFO,
        /**
         * 云端光标状态信息变化, 用于控制鼠标icon是否被触控事件隐藏
         * message 为 MouseCursorState
         */
        CURSOR_STATE_CHANGE,
        /**
         * 多用户 STAGER 座位信息
         * message 为 MultiUserSeatInfo
         */
        MULTI_USER_SEAT_INFO,
        MULTI_USER_ROLE_APPLY,          // 多用户角色申请
        /**
         * 客户端输入通道关闭/恢复
         * message 为Boolean, true表示关闭，false表示恢复，可根据自己需求初始化和销毁新的输入处理器
         */
        INPUT_STATE_CHANGE,
        START_AUTO_LOGIN,               // 云端自动登录
        OPEN_URL,                       // 云端请求打开URL
    }

    /**
     * 事件观察者
     */
    interface Observer {
        /**
         * 事件回调
         * @param event 事件类型
         * @param message 根据事件类型定义做解析
         */
        void onEvent(Event event, Object message);
    }

    /**
     * 启动会话
     * @param serverSession 服务端生成session
     */
    boolean start(String serverSession);

    /**
     * 释放会话资源
     */
    void release();

    /**
     * 设置云端桌面分辨率
     * @param width 宽
     * @param height 高
     */
    void setRemoteDesktopResolution(int width, int height);

    /**
     * 设置音量
     */
    void setRemoteAudioPlayProfile(float volume);

    void setEnableLocalVideo(boolean enable);

    void setEnableLocalAudio(boolean enable);

    void setEnableAudioPlaying(boolean enable);

    /**
     * 请求云端重启应用， 该重启不一定成功
     */
    void restartCloudApp();

    /**
     * 暂停接收音视频
     */
    void pauseStreaming();

    /**
     * 恢复接收音视频
     */
    void resumeStreaming();

    void syncRoomInfo();

    /**
     * 获取手柄操作句柄
     */
    @Nullable
    Gamepad getGamepad();

    /**
     * 获取触控操作句柄
     */
    @Nullable
    TouchScreen getTouchScreen();

    /**
     * 获取鼠标操作句柄
     */
    @Nullable
    Mouse getMouse();

    /**
     * 获取键盘操作句柄
     */
    @Nullable
    Keyboard getKeyboard();

    /**
     * 获取登录辅助操作句柄
     */
    @Nullable
    LoginHelper getLoginHelper();

    /**
     * 创建自定义收发数据通道
     */
    @Nullable
    CustomDataChannel createCustomDataChannel(int channelId, CustomDataChannel.Observer observer);

    /**
     * 获取当前会话 ID
     */
    @NonNull
    String getRequestId();

    /**
     * 粘贴文本到云端
     * @param clipText 剪切板内容
     */
    void pasteText(@NonNull String clipText);

    /**
     * 改变当前用户座位
     * @param userId     目标用户，一般为自己的用户 ID
     * @param role   新座位主/副
     * @param seatIndex 新座位编号
     * @param callback 操作结果回调
     */
    void changeSeat(@NonNull String userId, @NonNull MultiUser.Role role, int seatIndex, @NonNull AsyncCallback<Void> callback);


    /** @brief 申请多用户身份
    *
    *   申请后会触发MULTI_USER_SEAT_INFO 回调, 通知最新主机信息
    *
    * @param userId         目标用户，一般为自己的用户 ID
    * @param role           目标角色
    * @param seat           目标座位号
    * @param callback       操作结果回调
    */
    void requestChangeSeat(@NonNull String userId, @NonNull MultiUser.Role role, int seat, @NonNull AsyncCallback<Void> callback);

    /**
     * 设置麦克风状态
     * @param userId 目标用户
     * @param state 麦克风状态
     * @param callback 操作结果回调
     */
    void setMicMute(@NonNull String userId, int state, @NonNull AsyncCallback<Void> callback);

    /**
     * 设置接收码流
     * @param width 修改码流宽
     * @param height 修改码流高
     * @param maxBandwidthMbps 修改码流最大码率(Mbps)
     * @param callback 设置接口成功时回调接收到的分辨率
     */
    @Deprecated
    void setRemoteVideoProfile(int width, int height, int maxBandwidthMbps, AsyncCallback<String> callback);

    /**
     * 设置本地上传码流
     * @param width 宽
     * @param height 高
     * @param frameRate 帧率
     * @param maxBandwidthMbps  最大码率(Mbps)
     * @param minBandwidthMbps  最小码率(Mbps)
     * @param adaptEnable 是否支持自适应
     */
    void setLocalVideoProfile(int width, int height, int frameRate, int maxBandwidthMbps, int minBandwidthMbps, boolean adaptEnable);

    /**
     * 注入一帧音频数据
     * @param data 音频数据
     * @param timeStampMs 音频数据时间戳
     */
    void sendCustomAudioData(ByteBuffer data, long timeStampMs);

    /**
     * @param disableCloudInput 禁用云端输入
     */
    void setDisableCloudInput(boolean disableCloudInput);

    void setVideoSink(VideoSink videoSink);

    void setAudioSink(AudioSink audioSink);
}
