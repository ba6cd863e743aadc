/*
 * Applies an activity's theme. On a landscape pad without magic window it switches to a
 * half-screen layout; otherwise it restores the application theme and sets the status bar from the
 * current dark mode. It also forwards short toasts.
 */
package com.huawei.accessory.utils;

import android.app.Activity;

public class ThemeHelper {

    private static volatile ThemeHelper sInstance;

    private ThemeHelper() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when the first
     * calls run concurrently.
     */
    public static ThemeHelper getInstance() {
        if (sInstance == null) {
            synchronized (ThemeHelper.class) {
                if (sInstance == null) {
                    sInstance = new ThemeHelper();
                }
            }
        }
        return sInstance;
    }

    public void applyTheme(Activity activity) {
        HalfScreenUtils halfScreen = new HalfScreenUtils();
        if (DensityUtils2.isLandscapePad(activity) && !DensityUtils2.getMagicWinEnabled()) {
            halfScreen.applyHalfScreen(activity);
            // Only activities whose simple class name contains "DetailActivity" get
            // onHalfScreenReady after the half-screen layout is applied.
            if (activity.getClass().getSimpleName().contains("DetailActivity")) {
                halfScreen.onHalfScreenReady(activity);
            }
        } else {
            activity.setTheme(activity.getApplicationInfo().theme);
            getInstance().updateStatusBarStyle(activity);
        }
    }

    public void updateStatusBarStyle(Activity activity) {
        // Passes true when dark mode is off and false when it is on.
        StatusBarStyleManager.getInstance().setStatusBarDark(activity, !DarkModeUtils.isDarkMode());
    }

    public void showToast(String toast) {
        // Concatenating with "" turns a null toast into the text "null".
        ToastUtil.showShortToastText("" + toast);
    }

    public void showToastById(int toastId) {
        ToastUtil.showShortToastResApp(toastId);
    }
}
