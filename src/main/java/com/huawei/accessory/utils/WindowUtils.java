package com.huawei.accessory.utils;

import android.content.Context;
import android.view.Window;

/**
 * Window layout helpers of the dialogs.
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    /**
     * Lays a dialog's window out for the screen it shows on (width and position), before show.
     */
    public static void adjustWindow(Window window, Context context) {
        DensityUtils2.applyDialogLayout(window, context);
    }
}
