/*
 * Abstract activity base that applies the theme, creates a Handler and registers with the
 * EventBus. It also asks for a side display mode through reflection and colours the status and
 * navigation bars. Messages sent to the handler reach onHandleMessage only while the activity can
 * still be reached. onDestroy unregisters, drops pending messages and nulls the handler.
 * postRunnable reports false whenever the handler is null, which happens before setup, after
 * destroy, or when onCreate exits early.
 */
package com.huawei.walrus.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.accessory.R;
import com.huawei.accessory.EventBus;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.base.EventMessage;
import com.huawei.accessory.utils.CommonUtils;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.ThemeHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base activity for walrus pages with a message handler and event registration.
 *
 */
public abstract class WalrusBaseCompatActivity extends BaseActivity {
    private static String logTag = "WalrusBaseCompatActivity";

    private Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with it.
        ThemeHelper.getInstance().applyTheme(this);
        // Passes null rather than savedInstanceState, so the base class gets no saved state to
        // restore.
        super.onCreate(null);
        // An early return here leaves the handler null and skips event registration. onDestroy
        // still unregisters, and the null handler is caught there.
        if (getResources() == null) {
            return;
        }
        handler = new ActivityHandler(this);
        initDisplayMode();
        EventBus.getInstance().register(this);
        setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.emui_color_subbg));
        // On Lollipop and above, qualified devices get dark mode and a black navigation bar; all
        // other devices get a white one.
        if (CommonUtils.isQualifiedDevice()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, true);
                getWindow().setNavigationBarColor(androidx.core.content.ContextCompat
                    .getColor(this, com.huawei.walrus.R.color.accessory_colorBlack));
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CommonUtils.setDarkMode(this, false);
                getWindow().setNavigationBarColor(androidx.core.content.ContextCompat
                    .getColor(this, com.huawei.walrus.R.color.accessory_colorWhite));
            }
        }

    }

    private void initDisplayMode() {
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window class is looked up by name. When it or its method is missing, the failure
            // is only logged and the activity goes on.
            Class<?> cls = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Constructor<?> constructor = cls.getConstructor(WindowManager.LayoutParams.class);
            Object object = constructor.newInstance(params);
            // Integer.TYPE matches an int parameter, and the boxed value in args is unboxed by
            // invoke.
            Method method = cls.getMethod("setDisplaySideMode", Integer.TYPE);
            Object[] args = new Object[1];
            args[0] = 1;
            method.invoke(object, args);
        } catch (ClassNotFoundException e) {
            LogUtils.logError(logTag, "initDisplayMode invalide class");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(logTag, "initDisplayMode invalide method");
        } catch (SecurityException e) {
            LogUtils.logError(logTag, "initDisplayMode SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError(logTag, "initDisplayMode invalide argument");
        } catch (InstantiationException e) {
            LogUtils.logError(logTag, "initDisplayMode InstantiationException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(logTag, "initDisplayMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(logTag, "initDisplayMode InvocationTargetException");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
        try {
            // A null token removes every pending callback and message, so none run after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (NullPointerException e) {
            LogUtils.logError(logTag, "onDestroy ,NullPointerException");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default ignores events; subclasses override it to react to them.
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
    }

    @Override
    public void setStatusBarColor(int color) {
        // Below KitKat the colour is ignored and only an overlay action bar is requested. That
        // call must come before content is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            Window window = getWindow();
            // Only N and above apply the colour. KitKat through M just make the status bar
            // translucent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    public final boolean postRunnable(Runnable r) {
        Handler handler = getHandler();

        // Returns false instead of throwing when no handler exists.
        return null == handler ? false : handler.post(r);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Hook for messages delivered through the handler; it does nothing by default.
     */
    protected void onHandleMessage(Message msg) {
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed activity
     * alive.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<WalrusBaseCompatActivity> activityRef;

        ActivityHandler(WalrusBaseCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is garbage-collected are dropped without
            // notice.
            if (null != this.activityRef.get()) {
                this.activityRef.get().onHandleMessage(msg);
            }
        }
    }
}
