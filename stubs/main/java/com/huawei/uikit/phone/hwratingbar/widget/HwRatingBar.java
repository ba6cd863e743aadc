package com.huawei.uikit.phone.hwratingbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for the Huawei UI kit rating bar (com.huawei.uikit.phone.hwratingbar.widget.HwRatingBar):
 * a plain RatingBar.
 */
public class HwRatingBar extends RatingBar {
    public HwRatingBar(Context context) {
        super(context);
    }

    public HwRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
