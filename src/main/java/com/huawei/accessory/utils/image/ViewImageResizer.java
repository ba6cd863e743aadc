/*
 * Sizes an ImageView as a square derived from another view's size, posting the work so width and
 * height are read after the source view is laid out.
 */
package com.huawei.accessory.utils.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewImageResizer {
    public static void scaleImageToView(View sourceView, ImageView targetView) {
        if (sourceView == null || targetView == null) {
            return;
        }

        sourceView.post(() -> applyScaledSize(sourceView, targetView));
    }

    private static void applyScaledSize(View sourceView, ImageView targetView) {
        int sourceWidth = sourceView.getWidth();
        int sourceHeight = sourceView.getHeight();
        int maxSourceSide = Math.max(sourceWidth, sourceHeight);
        int minSourceSide = Math.min(sourceWidth, sourceHeight);
        // Caps the side at half the longer side and at the shorter one: 1000x600 gives min(500,
        // 600) = 500, then 80% of that is 400.
        int clampedSide = Math.min(maxSourceSide / 2, minSourceSide);
        // Square image at 80% of the clamped side
        int targetSize = clampedSide * 8 / 10;

        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        params.width = targetSize;
        params.height = targetSize;
        targetView.setLayoutParams(params);
    }
}
