/*
 * Tracks whether one chosen activity is in the foreground through application lifecycle callbacks
 * and publishes changes as an Observable. Only start and stop callbacks for the activity held in
 * monitoredActivity have an effect: they update foreground, set the changed flag, notify observers
 * and record a foreground_chg metric. Every other callback only logs. The activity is held weakly,
 * so while none is set or after it has been collected, no callback matches. A shared instance
 * lives in InstanceHolder.INSTANCE.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.component.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class ActivityMonitor extends Observable {
    public static final int FOREGROUND_EVENT = 0;
    /**
     * Held weakly so the monitor does not keep a finished activity alive; a cleared reference
     * reads as null.
     */
    public volatile WeakReference<Activity> monitoredActivity;
    public volatile Application application;
    // Observers receive 0 when the monitored activity starts and 1 when it stops.
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtils.d("ActivityMonitor", "onActivityCreated:" + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.d("ActivityMonitor", "onActivityDestroyed:" + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.d("ActivityMonitor", "onActivityPaused:" + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.d("ActivityMonitor", "onActivityResumed:" + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            LogUtils.d("ActivityMonitor", "onActivitySaveInstanceState:" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Activity currentActivity;
            if (ActivityMonitor.this.monitoredActivity == null) {
                currentActivity = null;
            } else {
                currentActivity = ActivityMonitor.this.monitoredActivity.get();
            }
            LogUtils.d("ActivityMonitor", "onActivityStarted() monitoredActivity=" + currentActivity + " activity=" + activity);
            // Compared by reference, so only the exact monitored instance matches; a null
            // currentActivity never equals the activity the framework passes in.
            if (currentActivity == activity) {
                LogUtils.i("ActivityMonitor", "mIsForeground=true");
                ActivityMonitor.this.foreground = true;
                // setChanged must come first, because Observable.notifyObservers does nothing
                // unless the changed flag is set, and it clears the flag when done.
                ActivityMonitor.setChangedOnStart(ActivityMonitor.this);
                // Observers are called synchronously on the thread that delivers this lifecycle
                // callback.
                ActivityMonitor.this.notifyObservers(FOREGROUND_EVENT);
                // Metric value 0 marks foreground, the same code sent to observers as
                // FOREGROUND_EVENT.
                MetricsReporter.EventReporter.INSTANCE.recordEvent("foreground_chg", 0L);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Activity currentActivity;
            if (ActivityMonitor.this.monitoredActivity == null) {
                currentActivity = null;
            } else {
                currentActivity = ActivityMonitor.this.monitoredActivity.get();
            }
            LogUtils.d("ActivityMonitor", "onActivityStopped() monitoredActivity=" + currentActivity + " activity=" + activity);
            if (currentActivity == activity) {
                LogUtils.i("ActivityMonitor", "mIsForeground=false");
                ActivityMonitor.this.foreground = false;
                ActivityMonitor.setChangedOnStop(ActivityMonitor.this);
                // 1 signals background; unlike 0, it has no named constant.
                ActivityMonitor.this.notifyObservers(1);
                MetricsReporter.EventReporter.INSTANCE.recordEvent("foreground_chg", 1L);
            }
        }
    };
    /**
     * Starts true, so the monitor reports foreground until the first matching stop callback.
     */
    public volatile boolean foreground = true;

    /**
     * Both static helpers do the same thing: they set Observable's protected changed flag on the
     * given monitor.
     */
    public static void setChangedOnStart(ActivityMonitor activityMonitor) {
        activityMonitor.setChanged();
    }

    public static void setChangedOnStop(ActivityMonitor activityMonitor) {
        activityMonitor.setChanged();
    }

    public static final class InstanceHolder {
        public static final ActivityMonitor INSTANCE = new ActivityMonitor();
    }
}
