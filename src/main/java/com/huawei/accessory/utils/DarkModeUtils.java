/*
 * Reads the system night mode through UiModeManager, using the application context held by
 * DeviceInfoManager. Dark mode is reported only when that mode is MODE_NIGHT_YES on API level 29
 * or later.
 */
package com.huawei.accessory.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;

import com.huawei.accessory.DeviceInfoManager;

public class DarkModeUtils {

    public static int getUiNightMode() {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            return UiModeManager.MODE_NIGHT_NO;
        }
        Object view = context.getSystemService(Context.UI_MODE_SERVICE);
        if (view instanceof UiModeManager) {
            UiModeManager uiModeManager = (UiModeManager) view;
            return uiModeManager.getNightMode();
        }
        return UiModeManager.MODE_NIGHT_NO;
    }

    public static boolean isDarkMode() {
        // API 28 and below always count as light. A null context, a missing service, or
        // MODE_NIGHT_AUTO also count as light.
        if (Build.VERSION.SDK_INT <= 28) {
            return false;
        }
        return getUiNightMode() == UiModeManager.MODE_NIGHT_YES;
    }
}
