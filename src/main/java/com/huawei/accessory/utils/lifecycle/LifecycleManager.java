package com.huawei.accessory.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.accessory.utils.AccessoryActivityManager;
import com.huawei.accessory.utils.LogUtils;

/**
 * Puts every activity of the plug-in on the AccessoryActivityManager stack while it lives, so
 * finishAllActivities closes all open screens, not only those that add themselves.
 */
public class LifecycleManager {
    private static final String TAG = "LifecycleManager";

    private static Application application;

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    AccessoryActivityManager.getInstance().addActivity(activity);
                }

                // Only creation and destruction change the stack.
                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    AccessoryActivityManager.getInstance().removeActivity(activity);
                }
            };

    private LifecycleManager() {
    }

    /**
     * Registers the activity callbacks on the application. A second call is ignored.
     */
    public static synchronized void init(Application app) {
        if (app == null || application != null) {
            return;
        }
        application = app;
        application.registerActivityLifecycleCallbacks(CALLBACKS);
        LogUtils.logInfo(TAG, "init");
    }

    /**
     * Unregisters the callbacks; init may be called again afterwards.
     */
    public static synchronized void release() {
        if (application == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(CALLBACKS);
        application = null;
        LogUtils.logInfo(TAG, "release");
    }
}
