/*
 * Themes the window, then in onCreate sets up a message handler, a side display mode, event-bus
 * registration and the status and navigation bar colors, and in onDestroy undoes the bus
 * registration and the handler. Runnables from postRunnable and messages sent to the handler run
 * on the handler's thread, and messages are passed to onMessage, which subclasses override as they
 * do onEvent. The handler exists only between a completed onCreate and onDestroy; outside that
 * span getHandler returns null and postRunnable returns false.
 */
package com.huawei.fijilite.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThemeHelper;
import com.huawei.fijilite.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Classic base activity
 */
public abstract class FijiLiteBaseCompatActivity extends BaseActivity {
    private static String TAG = "FijiLiteBaseCompatActivity";

    /**
     * Null before onCreate's setup, when resources are missing, and after onDestroy.
     */
    private Handler handler = null;

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; once the
     * activity has been collected, its messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<FijiLiteBaseCompatActivity> activityRef;

        ActivityHandler(FijiLiteBaseCompatActivity activity) {
            activityRef = new WeakReference<FijiLiteBaseCompatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().onMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.getInstance().applyTheme(this);
        // The superclass always receives null, not the saved bundle.
        super.onCreate(null);
        Resources resources = getResources();
        // With no resources the rest of setup is skipped, which leaves the handler null so
        // postRunnable returns false.
        if (resources == null) {
            return;
        }
        handler = new ActivityHandler(this);
        initDisplayMode();
        EventBus.getInstance().register(this);
        setStatusBarColor(ContextCompat.getColor(this, R.color.emui_color_subbg));

        // Navigation bar: black on qualified devices, white otherwise.
        if (CommonUtils.isQualifiedDevice()) {
            // Both branches act only from Lollipop on; older versions get neither the dark-mode
            // call nor a navigation bar color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(0xFF000000);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.accessory_colorWhite));
            }
        }
    }

    /**
     * Wraps the window's layout parameters in a platform extension class found by reflection and
     * calls its setDisplaySideMode with 1; where that class or method is absent, the failure is
     * logged and swallowed so onCreate carries on.
     */
    private void initDisplayMode() {
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            Class<?> classType = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor<?> constructor = classType.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsEx = constructor.newInstance(params);

            Method method = classType.getMethod("setDisplaySideMode", int.class);
            method.invoke(layoutParamsEx, 1);
        } catch (ClassNotFoundException classNotFoundException) {
            LogUtils.logError(TAG, "initDisplayMode invalid class");
        } catch (NoSuchMethodException noSuchMethodException) {
            LogUtils.logError(TAG, "initDisplayMode invalid method");
        } catch (SecurityException securityException) {
            LogUtils.logError(TAG, "initDisplayMode SecurityException");
        } catch (IllegalArgumentException illegalArgumentException) {
            LogUtils.logError(TAG, "initDisplayMode invalid argument");
        } catch (InstantiationException instantiationException) {
            LogUtils.logError(TAG, "initDisplayMode InstantiationException");
        } catch (IllegalAccessException illegalAccessException) {
            LogUtils.logError(TAG, "initDisplayMode IllegalAccessException");
        } catch (InvocationTargetException invocationTargetException) {
            LogUtils.logError(TAG, "initDisplayMode InvocationTargetException");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching the activity during
        // teardown.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        // Removing every queued callback and message keeps posted runnables from running after
        // destruction, and nulling the field makes later postRunnable calls return false.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty default; the activity is registered on the bus in onCreate, so subclasses override
     * this to react to events.
     */
    @Override
    public void onEvent(EventMessage message) {
        /* do nothing, sub class should override this function */
    }

    /**
     * Takes a resolved color value. Below API 19 only the action-bar overlay feature is requested;
     * on API 19 to 23 the status bar is made translucent and the color is unused; from API 24 the
     * color is applied directly.
     */
    @Override
    public void setStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT < 19) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorId);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Post a {@link Runnable}, which will be executed by the thread associated with the {@link Handler}.
     *
     * @param runnable The Runnable that will be executed.
     * @return The Runnable will be added to the message queue.
     */
    public final boolean postRunnable(Runnable runnable) {
        // Returns false instead of posting when no handler exists.
        Handler curHandler = getHandler();
        if (curHandler == null) {
            return false;
        }
        return curHandler.post(runnable);
    }

    /**
     * Gets the handler.
     *
     * @return the handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * The Message that will be processed.
     *
     * @param msg The Message that will be processed.
     */
    protected void onMessage(Message msg) {
        // do nothing
    }
}
