/*
 * Reads the status bar and navigation bar heights in pixels from dimension resources named in
 * com.android.internal.R$dimen, found through reflection. Both methods turn the field value into a
 * resource ID and resolve it to a pixel size. They return 0 when a caught reflection or parsing
 * exception occurs.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.huawei.accessory.DeviceInfoManager;

import java.lang.reflect.Field;

public final class ScreenUtils {
    /** Returns the status bar height in pixels, or 0 if it cannot be read */
    public static int getStatusBarHeight(Activity act) {
        Class<?> dimenClass = null;
        Object dimenObject = null;
        Field field = null;
        int resourceId = 0, sbar = 0;
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimenObject = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            // The field value is turned into a string and parsed to get the int resource ID. The
            // activity's resources then convert that ID into pixels.
            resourceId = Integer.parseInt(field.get(dimenObject).toString());
            sbar = act.getResources().getDimensionPixelSize(resourceId);
        } catch (IllegalAccessException | InstantiationException | NoSuchFieldException
        | ClassNotFoundException e) {
            LogUtils.logInfo("ScreenUtils", e.getMessage());
        }
        LogUtils.logInfo("ScreenUtils", "statusBarHeight = " + sbar);
        return sbar;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        Class<?> c = null;
        Object obj = null;
        Object field = null;
        try {
            // Each ReflectionUtils helper returns null on a missing class, instance or field. A
            // failure early in the chain therefore leaves field null and the result 0.
            c = ReflectionUtils.classForName("com.android.internal.R$dimen");
            obj = ReflectionUtils.newInstanceOf(c);
            field = ReflectionUtils.getFieldValue(c, "navigation_bar_height", obj);

            // Unlike getStatusBarHeight, this resolves the resource against the application
            // context from DeviceInfoManager, not an Activity.
            Context context = DeviceInfoManager.getInstance().getAppContext();
            if (field != null && context != null) {
                Resources resources = context.getResources();
                if (resources == null) {
                    return 0;
                }
                result = resources.getDimensionPixelSize(Integer.parseInt(field.toString()));
            }
            return result;
        } catch (NumberFormatException e) {
            LogUtils.logError("ScreenUtils", "get navibar height NumberFormatException");
            return result;
        } catch (InstantiationException e) {
            LogUtils.logError("ScreenUtils", "get navibar height InstantiationException");
            return result;
        } catch (IllegalAccessException e) {
            LogUtils.logError("ScreenUtils", "get navibar height IllegalAccessException");
            return result;
        }
    }
}
