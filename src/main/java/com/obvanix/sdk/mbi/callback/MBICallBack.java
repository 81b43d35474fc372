package com.obvanix.sdk.mbi.callback;

/**
 * MBI初始化完成回调, fired once on the main thread after MBIServiceManager.init.
 */
public interface MBICallBack {

    /**
     * Takes no arguments, so it reports neither success nor failure.
     */
    void onFinished();
}
