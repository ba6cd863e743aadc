/*
 * A TextView subclass adding no behaviour; each constructor only hands its arguments to TextView's
 * matching constructor, so layouts can inflate it.
 */
package com.huawei.accessory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the accessory pages.
 */
public class AccessoryTextView extends TextView {
    public AccessoryTextView(Context context) {
        super(context);
    }

    public AccessoryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessoryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
