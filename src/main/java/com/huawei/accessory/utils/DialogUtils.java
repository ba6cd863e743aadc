package com.huawei.accessory.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window placement of the app's custom dialogs.
 */
public class DialogUtils {
    private static final int SIDE_MARGIN_DP = 12;

    private static final int BOTTOM_MARGIN_DP = 16;

    /**
     * Places the dialog at the bottom of the screen, as wide as the screen less a margin on each
     * side, over a dimmed background.
     */
    public static void adjustDialogWindow(Window window, Activity activity) {
        if (window == null || activity == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = metrics.widthPixels - (int) (2 * SIDE_MARGIN_DP * metrics.density);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = (int) (BOTTOM_MARGIN_DP * metrics.density);
        params.dimAmount = 0.2f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
    }
}
