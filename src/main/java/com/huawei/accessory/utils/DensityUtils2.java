/*
 * Converts between dp and px, classifies the device as large screen or pad, sizes dialog windows,
 * and temporarily rescales an activity's display density. Several helpers use the application
 * context from DeviceInfoManager instead of a passed-in context. Pad checks run from
 * isLandscapePad and applyDialogLayout through isPadLayout to judgePadDevice, whose result is
 * cached in two static flags for the life of the process. adaptDensity and restoreDensity share
 * the captured initial densities, so adaptDensity must run first; both edit the activity's
 * DisplayMetrics in place.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.accessory.DeviceInfoManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 大屏幕工具类
 */
public class DensityUtils2
{
    /**
     * Density and scaled density as they were before adaptDensity first changed them; 0 means not
     * yet captured, and restoreDensity writes these back exactly as they stand.
     */
    private static float initialDensity;
    private static float initialScaledDensity;

    /**
     * dpToPx
     *
     * @param dpVal dpValue
     * @return pxValue
     */
    public static int dpToPx(float dpVal) {
        // Uses the application context from DeviceInfoManager; when it is null the context
        // overload returns dpVal truncated, so 10.7 gives 10.
        return dpToPx(DeviceInfoManager.getInstance().getAppContext(), dpVal);
    }

    /**
     * pxToDp
     *
     * @param pxVal pxValue
     * @return dpValue
     */
    public static int pxToDp(float pxVal) {
        // With no application context or resources, pxVal is only truncated, so callers get pixels
        // back unchanged instead of an error.
        if (null == DeviceInfoManager.getInstance().getAppContext()
                || null == DeviceInfoManager.getInstance().getAppContext().getResources()) {
            return (int) pxVal;
        }
        final float scale =
                DeviceInfoManager.getInstance().getAppContext().getResources().getDisplayMetrics().density;
        // The quotient keeps 3 decimal places before 0.5 is added. For example, 101px at density
        // 3.0 gives 33.667, and 34.167 then gives 34. A density of 0 makes divide throw
        // ArithmeticException.
        return (new BigDecimal(pxVal).divide(new BigDecimal(scale), 3, RoundingMode.HALF_UP))
                .add(new BigDecimal(0.5)).intValue();
    }

    /**
     * @param context context
     * @param dpVal   the Value need to be converted
     * @return pxValue
     */
    public static int dpToPx(Context context, float dpVal) {
        if (context == null) {
            return (int) dpVal;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return (int) dpVal;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            return (int) dpVal;
        }
        // Adding 0.5 before the cast rounds positive results: 10dp at density 2.75 is 27.5, plus
        // 0.5 gives 28. The cast truncates toward zero, so negative input does not round the same
        // way.
        return (int) (dpVal * displayMetrics.density + 0.5f);
    }

    /**
     * get current screen is pad or not
     *
     * @param context context
     * @return currentScreenIsPad
     */
    public static boolean isLargeScreen(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            return false;
        }
        // Only SIZE_LARGE exactly passes this equality test, so XLARGE gives false here, unlike
        // judgePadDevice which uses >=. A large layout still reports false when isNarrowWindow
        // matches.
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (isNarrowWindow(context)) {
                LogUtils.d("DensityUtils", "is pad device page");
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isNarrowWindow(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            return false;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return false;
        }
        // The narrowed width is 9/16 of the display height plus one pixel, for example 2560*9/16+1
        // = 1441. Only an exact match with the window's layout width on a pad counts, and
        // non-Activity contexts never qualify.
        int minWidth = getWindowMetrics(window).heightPixels * 9 / 16 + 1;
        if (isPadLayout() && layoutParams.width == minWidth) {
            return true;
        }
        return false;
    }

    /**
     * getWindowMetrics
     *
     * @param window window
     * @return currentWindowMetrics
     */
    public static DisplayMetrics getWindowMetrics(Window window) {
        // On any missing link the metrics come back unfilled, with widthPixels and heightPixels at
        // 0, and callers compute from those zeros.
        DisplayMetrics metrics = new DisplayMetrics();
        if (window == null) {
            return metrics;
        }
        WindowManager windowManager = window.getWindowManager();
        if (windowManager == null) {
            return metrics;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return metrics;
        }
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * getDisplayMetrics
     *
     * @param context context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // Same fallback as getWindowMetrics, but the WindowManager comes from the context's system
        // service instead of a window.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wmg = null;
        Display display = null;
        if (context != null) {
            wmg = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (wmg != null) {
            display = wmg.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(metrics);
        }
        return metrics;
    }

    /**
     * @param win     The dialog to be adapted
     * @param context context
     */
    public static void applyDialogLayout(Window win, Context context) {
        if (win == null || context == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        if (layoutParams == null) {
            return;
        }
        // Large screens get a fixed 448dp centered dialog; otherwise the dialog spans the display
        // width minus 24dp and sits 12dp above the bottom. At density 3.0 and 1080px width that is
        // 1080-72 = 1008px wide with y = 36px.
        if (isPadLayout() || isLargeScreen(context)) {
            // case large screen
            layoutParams.width = dpToPx(context, 448F);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            // case small screen
            layoutParams.width = getWindowMetrics(win).widthPixels - dpToPx(context, 24F);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = dpToPx(context, 12F);
        }
        win.setAttributes(layoutParams);
    }

    /**
     * Width in pixels from the context's resources, or 0 when context, resources or metrics are
     * missing.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        if (context.getResources() == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return 0;
        }
        return displayMetrics.widthPixels;
    }

    /**
     * current software Whether you can operate the screen
     *
     * @return true:it's a pad
     */
    public static boolean isPadLayout() {
        // isFoldScreen and isNoteTenPhone are each evaluated twice, once to log and once to test.
        // Either check forces false before the cached pad test runs.
        LogUtils.i("DensityUtils", "isMateX: " + isFoldScreen());
        LogUtils.i("DensityUtils", "isNoteTenPhone: " + isNoteTenPhone());
        if (isFoldScreen() || isNoteTenPhone()) {
            return false;
        }
        return judgePadDevice();
    }

    /**
     * current software Whether you can operate the landscape screen
     *
     * @param context context
     * @return true:device is landscape
     */
    public static boolean isLandscapePad(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        int currentOrientation = configuration.orientation;
        LogUtils.i("DensityUtils", "orientation: " + currentOrientation);
        // Orientation is read fresh on each call, while the pad part comes from the cached
        // judgePadDevice result.
        return isPadLayout() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * device is MateX or not
     *
     * @return true is MateX device
     */
    public static boolean isFoldScreen() {
        final String productWithFoldScreen = "ro.config.hw_fold_disp";
        String foldDisplay = SystemPropertyUtils.getProperty(productWithFoldScreen, "unknown");
        // Any property value other than the "unknown" default marks a fold screen; an unset
        // property returns that default and gives false.
        return !TextUtils.equals(foldDisplay, "unknown");
    }

    /**
     * buffer judge pad result
     */
    private static boolean judged = false;

    /**
     * buffer judge pad result
     */
    private static boolean padResult = false;

    /**
     * judge screen layout is pad or not
     *
     * @return true is pad
     */
    public static boolean judgePadDevice() {
        LogUtils.i("DensityUtils", "sIsJudgePad: " + judged);
        // After the first complete run the stored result is returned without reading the display
        // again, even after configuration changes. The early returns below leave judged false, so
        // the check runs again on the next call.
        if (judged) {
            return padResult;
        }
        final Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null || context.getResources() == null) {
            return false;
        }
        // get Metrics info
        if (context.getResources().getDisplayMetrics() == null
                || context.getResources().getConfiguration() == null) {
            return false;
        }
        WindowManager wm = CommonUtils.getWindowManager();
        if (wm == null || wm.getDefaultDisplay() == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        DisplayMetrics displayMetricStandard = context.getResources().getDisplayMetrics();
        LogUtils.i("DensityUtils", "Pixels: " + displayMetricStandard.widthPixels,
                "x" + displayMetricStandard.heightPixels + " dpi: " + displayMetricStandard.xdpi +
                        "x" + displayMetricStandard.ydpi + " point: " + point.x + "x" + point.y);

        // The diagonal in inches uses the real display size and the smaller dpi. Example:
        // 1600x2560 at 320 dpi is 5 by 8 inches, sqrt(25+64) ≈ 9.43, which meets the 8.45 minimum.
        float realDpi = Math.min(displayMetricStandard.xdpi, displayMetricStandard.ydpi);
        double widthInches = FloatUtils.divide(point.x, realDpi);
        double heightInches = FloatUtils.divide(point.y, realDpi);
        double screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        final float minPadInches = 8.45F;
        boolean isPadInchesMode = screenInches >= minPadInches;
        LogUtils.i("DensityUtils", "screenInches: " + screenInches, " isPadInchesMode: " + isPadInchesMode);

        int sLayout = context.getResources().getConfiguration().screenLayout;
        boolean isPadGoogleMode = (sLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        LogUtils.i("DensityUtils", "screenLayout: " + sLayout, " isPadGoogleMode: " + isPadGoogleMode);
        judged = true;
        // Both conditions must hold: a layout below LARGE gives false whatever the size, and a
        // LARGE or larger layout gives the inch result.
        if (!isPadGoogleMode) {
            padResult = isPadGoogleMode;
        } else {
            padResult = isPadInchesMode;
        }
        return padResult;
    }

    /**
     * @return whether the magic window is enabled for the host app
     */
    public static boolean getMagicWinEnabled() {
        try {
            // The class and method are found by reflection, so where the class is absent the
            // ClassNotFoundException branch leads to false. invoke(null) passes no receiver, as
            // for a static method.
            Class clazz = Class.forName("com.huawei.android.magicwin.HwMagicWindowManagerEx");
            Method method = clazz.getMethod("getHwMagicWinEnabledApps");
            Object object = method.invoke(null);
            if (object instanceof Map) {
                Map<String, Boolean> mapObject = (Map) object;
                // Returns true only when the map has an entry for the host package whose value is
                // a Boolean true; a missing key, a non-Boolean value or a non-Map result all fall
                // through to false.
                if (mapObject.containsKey(CommonUtils.getHostPackageName())) {
                    LogUtils.i("DensityUtils", " getMagicWinEnable is true");
                    Object objectValue = mapObject.get(CommonUtils.getHostPackageName());
                    if (objectValue instanceof Boolean) {
                        LogUtils.i("DensityUtils", "objectValue: " + objectValue);
                        return (boolean) objectValue;
                    }
                }
            } else {
                LogUtils.i("DensityUtils", "object unInstanceOf Map");
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable invalide class");
        } catch (NoSuchMethodException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable invalide method");
        } catch (SecurityException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable invalide argument");
        } catch (IllegalAccessException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.e("DensityUtils", "getMagicWinowEnable InvocationTargetException");
        }
        return false;
    }

    private static boolean isNoteTenPhone() {
        String prodCode = Build.MODEL;
        if (TextUtils.isEmpty(prodCode)) {
            return false;
        }
        // A substring match, so any model string containing this code counts.
        if (prodCode.contains("RVL-AL09")) {
            return true;
        }
        return false;
    }

    /**
     * dip convert to px
     *
     * @param context context
     * @param dp      size with dp to convert
     * @return size with px
     */
    public static int dpToPx(Context context, int dp) {
        // applyDimension's result is cast without adding 0.5, so 10dp at density 2.75 gives 27
        // here but 28 from dpToPx(Context, float). Java picks this overload for int arguments, so
        // dpToPx(context, 10) and dpToPx(context, 10F) can differ by one pixel. context must be
        // non-null.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Set margins of a view, given in dp
     *
     * @param v      View
     * @param left   left Margin
     * @param top    top Margin
     * @param right  right Margin
     * @param bottom bottom Margin
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        // The int margins widen to the one-argument float dpToPx, so they use the application
        // context's density with rounding. Start and end are set instead of left and right, so
        // they swap in right-to-left layouts; views without margin layout params are left
        // untouched.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = dpToPx(top);
            layoutParams.bottomMargin = dpToPx(bottom);
            layoutParams.setMarginStart(dpToPx(left));
            layoutParams.setMarginEnd(dpToPx(right));
            v.requestLayout();
        }
    }

    /**
     * set The Size Of view
     *
     * @param v      view
     * @param width  view width
     * @param height view height
     */
    public static void setLayoutSize(View v, int width, int height) {
        // Width and height are applied as given, with no dp conversion, so pass pixels or the
        // MATCH_PARENT and WRAP_CONTENT constants. Layout params are cast by the parent's type,
        // and a view under any other parent is only logged.
        if (v.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        } else if (v.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        } else if (v.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            v.setLayoutParams(layoutParams);
            v.requestLayout();
        } else {
            LogUtils.d("DensityUtils", "view.getParent() instanceof not xxLayout");
        }
    }

    /**
     * adaptDensity
     *
     * @param activity    activity
     * @param onWidthAxis true/on width axis; false/on height axis
     */
    public static void adaptDensity(@NonNull final Activity activity, boolean onWidthAxis) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The original densities and the callback are captured once, from the first activity
        // passed in. The callback is held by the application context only.
        if (initialDensity == 0) {
            initialDensity = displayMetrics.density;
            initialScaledDensity = displayMetrics.scaledDensity;
            final Context appContext = activity.getApplicationContext();
            appContext.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // After a configuration change with a positive font scale, scaledDensity is
                    // read again so the font ratio used below follows the user's font size.
                    if (newConfig != null && newConfig.fontScale > 0) {
                        initialScaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        float targetDensity;
        // Scales density so the screen spans 360dp across its width or 780dp along its height.
        // Example: 1080px wide gives 1080/360 = 3.0, and densityDpi becomes 480.
        if (onWidthAxis) {
            targetDensity = displayMetrics.widthPixels / 360F;
        } else {
            targetDensity = displayMetrics.heightPixels / 780F;
        }
        // Keeps the original font ratio: initial density 3.0 with scaled density 3.3 is a ratio of
        // 1.1, so a target density of 2.5 gives 2.75.
        float targetScaledDensity = (DensityUtils2.initialScaledDensity / DensityUtils2.initialDensity) * targetDensity;
        // These writes change the resources' DisplayMetrics object in place, so dp and sp
        // conversions through those resources use the new values until restoreDensity.
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = (int) (160 * targetDensity);
    }

    /**
     * restoreDensity
     *
     * @param activity activity
     */
    public static void restoreDensity(@NonNull Activity activity) {
        // Writes back the captured densities and rebuilds densityDpi as density*160, so 2.75 gives
        // 440.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        displayMetrics.density = initialDensity;
        displayMetrics.scaledDensity = initialScaledDensity;
        displayMetrics.densityDpi = (int) (initialDensity * 160);
    }

    public static int getInitialDensity() {
        try {
            // Gets the window manager service by reflection and asks it for the initial density of
            // display 0, the default display. Any reflection failure prints the stack trace and
            // returns -1, which callers must treat as unknown.
            Class wmgClazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = wmgClazz.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object iwm = method.invoke(wmgClazz);

            Method method1 = iwm.getClass().getMethod("getInitialDisplayDensity", int.class);  //第一个参数类型
            method1.setAccessible(true);
            return (int) method1.invoke(iwm, 0);//第一个参数的值
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据屏幕宽度获取屏幕尺寸等级
     *
     * @param widthPixels 屏幕宽度
     * @return 屏幕尺寸等级：4/8/12
     */
    public static int getScreenSizeLevel(final int widthPixels) {
        // Thresholds are inclusive: 840 gives 12, 600 gives 8, 479 gives 4. The width unit is
        // whatever the caller passes, since nothing is converted here.
        if (widthPixels >= 840) {
            return 12;
        }
        if (widthPixels >= 480) {
            return 8;
        }
        return 4;
    }
}
