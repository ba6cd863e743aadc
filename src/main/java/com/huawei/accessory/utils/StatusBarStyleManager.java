/*
 * Sets the status bar text to dark or light for an activity, choosing a strategy by ROM type. The
 * single shared instance is created lazily with double-checked locking. setStatusBarDark first
 * calls getWindow, which rejects a null activity or window and versions below Lollipop, and which
 * triggers detectRomType once to cache a ROM tag in mSystem. The tag then selects a reflective
 * path for "sys_miui", a path that edits the existing visibility for "sys_oppo", or a general
 * path. The general path rebuilds the visibility from computeSystemUiFlags and then adds or
 * removes the text-color bit.
 */
package com.huawei.accessory.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Control status bar style management. Full screen, dark font, light font
 *
 */
public class StatusBarStyleManager {
    /**
     * This is volatile so that, under the double-checked lock, another thread never sees a partly
     * built instance.
     */
    private static volatile StatusBarStyleManager sInstance;
    private static final Object LOCK = new Object();
    /**
     * The ROM tag is null until detection runs. detectRomType sets it to one of sys_miui,
     * sys_oppo, sys_not_miui or sys_not_sure, and its early return means the tag is never
     * re-detected.
     */
    private String mSystem;

    private StatusBarStyleManager() {
    }

    /**
     * Get singleton instance
     *
     * @return {@link StatusBarStyleManager} object
     */
    public static StatusBarStyleManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new StatusBarStyleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Set whether the status bar font color is dark
     *
     * @param activity {@link Activity} object
     * @param isDark true is Black, false is White
     */
    public void setStatusBarDark(Activity activity, boolean isDark) {
        Window window = getWindow(activity);
        if (window == null) {
            return;
        }
        if (TextUtils.equals(mSystem, "sys_miui")) {
            setMiuiStatusBarDark(isDark, window);
        } else if (TextUtils.equals(mSystem, "sys_oppo")) {
            setOppoStatusBarDark(isDark, activity);
        } else {
            // Tags other than the two special ones, including sys_not_sure, take this path. The
            // "#00fcfcfc" color has zero alpha, so both branches leave the status bar background
            // transparent.
            int systemUiFlags = computeSystemUiFlags(window, isDark);
            if (isDark) {
                systemUiFlags |= 0x00002000;
                window.setStatusBarColor(Color.parseColor("#00fcfcfc"));
            } else {
                // Clears a flag on the system ui visibility of this Window
                systemUiFlags &= ~0x00002000;
                window.setStatusBarColor(0);
            }
            window.getDecorView().setSystemUiVisibility(systemUiFlags);
            // The window must draw system bar backgrounds for the status bar color set above to
            // take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    private void setMiuiStatusBarDark(boolean isDark, Window window) {
        if (window == null) {
            return;
        }
        Class<?> objectClass = window.getClass();
        try {
            // The MIUI class, field and method are found by reflection. Any failure is only
            // logged, and control falls through to the version check below.
            Class<?> miuiWindowManagerLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int extraFlag = miuiWindowManagerLayoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiWindowManagerLayoutParams);
            Method extraFlagField = objectClass.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is a mask, so passing extraFlag as both value and mask sets or
            // clears only that flag.
            extraFlagField.invoke(window, isDark ? extraFlag : 0, extraFlag);
        } catch (ClassNotFoundException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows NoSuchMethodException");
        } catch (IllegalArgumentException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows IllegalArgumentException");
        } catch (IllegalAccessException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows InvocationTargetException");
        } catch (SecurityException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows SecurityException");
        } catch (NoSuchFieldException e) {
            LogUtils.logError("ActivityThemeManager", "setTranslucentWindows NoSuchFieldException");
        }
        // This runs also where the MIUI flag is missing. On M and above the visibility is
        // overwritten, not combined, so any other visibility flags are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Nullable
    private Window getWindow(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        // Returning null here makes setStatusBarDark do nothing on versions below Lollipop, and
        // ROM detection is skipped there as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (TextUtils.isEmpty(mSystem)) {
            detectRomType();
        }
        return window;
    }

    @TargetApi(28)
    private int computeSystemUiFlags(Window window, boolean isDark) {
        // These layout flags let content draw beneath the status bar and navigation bar.
        int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Tinting applies only when the device check in NavigationUtils passes and either the
        // system property is enabled or the SDK is above 28. Translucent navigation is then
        // cleared, and in dark mode the light navigation bar flag is added so the navigation icons
        // darken too.
        boolean shouldTintStatus = SystemPropertyUtils.isHwTintEnabled() || Build.VERSION.SDK_INT > 28;
        if (NavigationUtils.getInstance().isHuaweiDevice() && shouldTintStatus) {
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            systemUiFlags = isDark ? systemUiFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : systemUiFlags;
        }
        return systemUiFlags;
    }

    /**
     * Set the status bar text color on an OPPO system mobile phone
     *
     * @param isDark true is Black, false is White
     * @param activity {@link Activity}
     */
    private void setOppoStatusBarDark(boolean isDark, Activity activity) {
        LogUtils.logDebug("ActivityThemeManager", "---->>>>setOPPOStatusTextColor == ");
        // No null check is made here because setStatusBarDark has already obtained a non-null
        // window from this activity. Unlike the general path, this one keeps the existing
        // visibility bits.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiFlags = window.getDecorView().getSystemUiVisibility();
        // M and above toggle one bit, while Lollipop up to M toggles a different one. Dark mode
        // paints the bar white, and light mode makes it transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                systemUiFlags |= 0x00002000;
                window.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.white));
            } else {
                systemUiFlags &= ~0x00002000;
                window.setStatusBarColor(0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isDark) {
                systemUiFlags |= 0x00000010;
                window.setStatusBarColor(ContextCompat.getColor(activity, android.R.color.white));
            } else {
                systemUiFlags &= ~0x00000010;
                window.setStatusBarColor(0);
            }
        } else {
            LogUtils.logDebug("ActivityThemeManager", "setOPPOStatusTextColor other");
        }
        window.getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * Detect a ROM type
     */
    public void detectRomType() {
        // The early return makes detection a one-time step for the shared instance.
        if (!TextUtils.isEmpty(mSystem)) {
            return;
        }
        Properties pro = new Properties();
        FileInputStream fis = null;
        try {
            // The properties are read from build.prop under the system root directory.
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            pro.load(fis);

            boolean isMIUI =
                    pro.getProperty("ro.miui.ui.version.code", null) != null || pro.getProperty("ro.miui.ui.version.name", null) != null;
            // Any of the three properties being present selects sys_miui. Otherwise the
            // manufacturer string is compared to "OPPO" ignoring case.
            if (isMIUI || pro.getProperty("ro.miui.internal.storage", null) != null) {
                mSystem = "sys_miui";
            } else {
                if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                    mSystem = "sys_oppo";
                } else {
                    mSystem = "sys_not_miui";
                }
            }
        } catch (IOException e) {
            // A read failure stores a non-empty tag, so detection is not retried and later calls
            // use the general path.
            mSystem = "sys_not_sure";
            LogUtils.logError("ActivityThemeManager", "getSystem IOException");
        } finally {
            // The stream is closed in finally on both success and failure, and a close error is
            // only logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LogUtils.logError("ActivityThemeManager", "getSystem close error");
                }
            }
        }
    }
}
