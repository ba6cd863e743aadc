/*
 * Reports whether the system navigation bar is hidden and notifies listeners when a related global
 * setting changes. The single instance is built on the first getInstance call, and its constructor
 * registers a content observer on the navigationbar_is_min setting. Each change re-runs
 * isNavigationBarHidden and calls onNavigationBarHidden or onNavigationBarShown on each non-null
 * listener in observers. isNavigationBarHidden picks its test by API level and manufacturer.
 */
package com.huawei.accessory.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.huawei.accessory.DeviceInfoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NavigationUtils {
    /**
     * Captured once at class initialization. If DeviceInfoManager has no context then, this stays
     * null and isNavigationBarHidden returns false.
     */
    private static Context appContext = DeviceInfoManager.getInstance().getAppContext();

    private List<NavigationBarListener> observers = new ArrayList<>(10);

    /**
     * Receives changes of the navigation bar visibility
     */
    public interface NavigationBarListener {
        /**
         * The current system is displaying the navigation bar
         */
        void onNavigationBarShown();

        /**
         * Currently the navigation bar is not displayed in the system
         */
        void onNavigationBarHidden();
    }

    public static NavigationUtils getInstance() {
        return InstanceHolder.instance;
    }

    private NavigationUtils() {
        registerNavigationObserver();
    }

    private void registerNavigationObserver() {
        Uri uri = Settings.Global.getUriFor("navigationbar_is_min");
        ContentResolver resolver;
        // Registration is attempted only from the constructor, so a null app context at the first
        // getInstance call means no observer is registered.
        if (DeviceInfoManager.getInstance().getAppContext() != null) {
            resolver = DeviceInfoManager.getInstance().getAppContext().getContentResolver();
        } else {
            return;
        }
        ContentObserver navigationBarObserver = new ContentObserver((Handler) null) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.logDebug("NavigationUtils", "navigationBarObserver.");
                boolean isHidden = NavigationUtils.this.isNavigationBarHidden();
                Iterator<NavigationBarListener> iterator = NavigationUtils.this.observers.iterator();
                while (iterator.hasNext()) {
                    NavigationBarListener listener = iterator.next();
                    if (listener != null) {
                        if (isHidden) {
                            listener.onNavigationBarHidden();
                        } else {
                            listener.onNavigationBarShown();
                        }
                    }
                }
            }
        };

        // Registered through RePlugin's PluginProviderClient with the plugin context and
        // notifyForDescendants true, so changes under the URI also trigger onChange.
        com.qihoo360.replugin.loader.p.PluginProviderClient.registerContentObserver(com.qihoo360.replugin.RePlugin.getPluginContext(), uri, true, navigationBarObserver);
    }

    public boolean isHuaweiDevice() {
        LogUtils.logDebug("NavigationUtils", "MANUFACTURER ", Build.MANUFACTURER);
        return TextUtils.equals(Build.MANUFACTURER, "HUAWEI");
    }

    public boolean isXiaomiDevice() {
        LogUtils.logDebug("NavigationUtils", "MANUFACTURER ", Build.MANUFACTURER);
        return TextUtils.equals(Build.MANUFACTURER, "Xiaomi");
    }

    /**
     * Returns whether the navigation bar under the current system is hidden or not
     *
     * @return Return true if the navigation bar is hidden
     */
    public boolean isNavigationBarHidden() {
        boolean isHidden = false;
        if (appContext == null) {
            return false;
        }
        boolean hasMenuKey = ViewConfiguration.get(appContext).hasPermanentMenuKey();
        // Key code 4 is KEYCODE_BACK, so this is true when the device has a hardware back key.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(4);
        int realScreenHeight;
        // On API 28 and up a global setting decides, and nonzero means hidden. Xiaomi reads
        // force_fsg_nav_bar and other devices read navigationbar_is_min. A missing setting reads
        // as 0, meaning shown.
        if (Build.VERSION.SDK_INT >= 28) {
            String settingsParam = getNavigationBarSettingKey();
            if (Settings.Global.getInt(appContext.getContentResolver(), settingsParam, 0) != 0) {
                isHidden = true;
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            Object service = appContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager wm = null;
            if (service instanceof WindowManager) {
                wm = (WindowManager) service;
            }
            if (wm == null) {
                return false;
            } else {
                Display defaultDisplay = wm.getDefaultDisplay();
                DisplayMetrics realDisplayMetrics = new DisplayMetrics();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getRealMetrics(realDisplayMetrics);
                defaultDisplay.getMetrics(displayMetrics);
                Point smallestDisplay = new Point();
                Point largestDisplay = new Point();
                defaultDisplay.getCurrentSizeRange(smallestDisplay, largestDisplay);
                // On API 17 to 27, Xiaomi counts a hardware menu or back key as hidden. Otherwise
                // it treats a nonzero force_fsg_nav_bar as hidden.
                if (isXiaomiDevice()) {
                    isHidden = hasMenuKey || hasBackKey;
                    if (!isHidden) {
                        int forceFsgNavBar = 0x000;
                        int buttonHeight = Settings.Global.getInt(appContext.getContentResolver(), "force_fsg_nav_bar", forceFsgNavBar);
                        isHidden = buttonHeight != 0;
                    }
                } else {
                    // Other makers compare full and usable display height: 2340 and 2340 means no
                    // bar takes space, so hidden, while 2340 against 2208 means shown.
                    realScreenHeight = realDisplayMetrics.heightPixels;
                    int displayHeight = displayMetrics.heightPixels;
                    isHidden = realScreenHeight == displayHeight;
                    LogUtils.logDebug("NavigationUtils", "pixels ", realDisplayMetrics.heightPixels + " " + displayMetrics.heightPixels);
                }

            }
        } else {
            // Below API 17 only hardware keys decide: a permanent menu key or a back key means
            // hidden.
            isHidden = hasMenuKey || hasBackKey;
        }

        LogUtils.logDebug("NavigationUtils", "is navigation bar hide " + isHidden);
        return isHidden;
    }

    private String getNavigationBarSettingKey() {
        if (isHuaweiDevice()) {
            return "navigationbar_is_min";
        } else {
            return isXiaomiDevice() ? "force_fsg_nav_bar" : "navigationbar_is_min";
        }
    }

    /**
     * The holder class defers construction, and with it observer registration, until the first
     * getInstance call; the JVM runs it once.
     */
    private static class InstanceHolder {
        private static final NavigationUtils instance = new NavigationUtils();
    }
}
