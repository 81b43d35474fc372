/*
 * Keeps a single static PlatformFloatWindow shared by all callers and runs every operation on the
 * given activity's UI thread. The show methods create the window on first use and then show it.
 * hideFloatWindow hides it and then drops it, so the next show builds a new window.
 * destoryFloatWindow only drops the reference without hiding anything. A null activity makes each
 * method return at once; the show methods also log this case.
 */
package floatwindow;

import android.app.Activity;

import uni.dcloud.io.uniplugin_richalert.RichAlertModule;

/**
 * @describe 悬浮窗管理类
 */
@SuppressWarnings("unused")
public class PlatformFloatWindowsManger {

    // 悬浮窗对象
    private static PlatformFloatWindow myPDFloatWindows = null;
    private static Activity mActivity = null;

    public static void showFloatWindow(final Activity activity,final int offset) {
        if (activity == null) {
            RichAlertModule.PrintLog("platform showFloatWindow activity is null,please check");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The offset is used only when the window is created; later calls reuse the
                // existing instance and ignore a different offset.
                if (myPDFloatWindows == null) {
                    myPDFloatWindows = new PlatformFloatWindow(activity,offset);
                    mActivity = activity;
                }
                myPDFloatWindows.showFloatWindows(activity);
            }
        });
    }

    public static void showFloatWindow(final Activity activity) {
        if (activity == null) {
            RichAlertModule.PrintLog("platform showFloatWindow activity is null,please check");
            return;
        }
        try {
            // runOnUiThread runs the runnable inline when already on the UI thread and otherwise
            // posts it, so this catch only sees exceptions thrown in the inline case.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myPDFloatWindows == null) {
                        myPDFloatWindows = new PlatformFloatWindow(activity);
                        mActivity = activity;
                    }
                    myPDFloatWindows.showFloatWindows(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void hideFloatWindow(final Activity activity) {
        if (activity == null)
            return;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no current instance, one is built here so that hideFloatWindow still
                    // has something to call on.
                    if (myPDFloatWindows == null) {
                        myPDFloatWindows = new PlatformFloatWindow(activity);
                    }
                    myPDFloatWindows.hideFloatWindow(activity);
                    // Dropping the instance after hiding means the next show call constructs a
                    // fresh window with that call's activity and offset.
                    myPDFloatWindows = null;
                }
            });
        } catch (Exception e) {
            RichAlertModule.PrintLog(e.toString());
        }

    }

    public static void destoryFloatWindow(final Activity activity) {
        if (activity == null)
            return;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myPDFloatWindows != null) {
                        // Only the reference is cleared; the window is neither hidden nor removed
                        // here.
                        myPDFloatWindows = null;
                    }
                }
            });
        } catch (Exception e) {
            RichAlertModule.PrintLog(e.toString());
        }
    }
}
