/*
 * Indeterminate progress bar whose spinner is a ProgressDrawable tinted with a styled fill color.
 * Every constructor reads the HwProgressBar attributes, which fall back to Widget_Emui_ProgressBar
 * and then to 0xFF4D4D4D. It then installs the drawable, sized to the smaller minimum dimension,
 * together with a cubic Bezier interpolator.
 */
package com.huawei.accessory.widget.hwsubTabView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.huawei.accessory.R;
import com.huawei.accessory.animation.BezierInterpolator;

/**
 * HwProgressBar
 */
public class HwProgressBar extends ProgressBar {
    private int fillColor;

    public HwProgressBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public HwProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public HwProgressBar(Context context, AttributeSet attributeSet, int styleResId) {
        super(context, attributeSet, styleResId);
        initAttributes(context, attributeSet, styleResId);
    }

    private void initAttributes(Context context, AttributeSet attr, int defStyleAttr) {
        // The default style resource supplies values when neither the XML attributes nor the theme
        // style set them.
        TypedArray ta = context.obtainStyledAttributes(
                attr, R.styleable.HwProgressBar, defStyleAttr, R.style.Widget_Emui_ProgressBar);
        fillColor = ta.getColor(R.styleable.HwProgressBar_fillColor, 0xFF4D4D4D);
        // TypedArray is pooled and must be recycled once its values are read.
        ta.recycle();
        setupIndeterminateDrawable();
    }

    private void setupIndeterminateDrawable() {
        // The smaller of minimum width and height keeps the drawable square; a minimum of 48 by 36
        // gives 36.
        int size = getMinimumWidth() > getMinimumHeight() ? getMinimumHeight() : getMinimumWidth();
        ProgressDrawable drawable = new ProgressDrawable(getResources(), size, fillColor);
        setIndeterminateDrawable(drawable);
        // Control points of a cubic Bezier curve that shapes the speed of the indeterminate
        // animation.
        setInterpolator(new BezierInterpolator(0.38f, 0.1f, 0f, 0.93f));
    }
}
