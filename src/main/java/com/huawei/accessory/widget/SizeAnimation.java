/*
 * Animates a view's layout size: the constructor turns the target dp into pixels, initialize
 * records the view's size when the animation starts, and each frame sets width and height a linear
 * step between them by the interpolated time, then asks for a new layout.
 */
package com.huawei.accessory.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.huawei.accessory.utils.DensityUtils2;

/**
 * Resizes a view from its size at the start to the given size in dp over the animation's
 * duration, by its layout params.
 */
public class SizeAnimation extends Animation {
    private final View view;

    private final int targetWidth;

    private final int targetHeight;

    private int startWidth;

    private int startHeight;

    public SizeAnimation(View view, int widthDp, int heightDp) {
        this.view = view;
        this.targetWidth = DensityUtils2.dpToPx(view.getContext(), widthDp);
        this.targetHeight = DensityUtils2.dpToPx(view.getContext(), heightDp);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startWidth = width;
        startHeight = height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no layout params is left as it is for this frame.
        if (params == null) {
            return;
        }
        // E.g. from 100 px to 200 px at time 0.5 gives 150 px; the cast truncates toward zero.
        params.width = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
        params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
