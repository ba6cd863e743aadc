package com.huawei.apng;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the animated-PNG image view of the APNG library (not served): it shows the image
 * it is given, as a still picture.
 */
public class ApngImageView extends ImageView {
    public ApngImageView(Context context) {
        super(context);
    }

    public ApngImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApngImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
