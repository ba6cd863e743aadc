package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Huawei UI kit button (com.huawei.uikit.hwbutton.widget.HwButton): a Button
 * with a waiting state. The phone tree's HwButton extends it.
 */
public class HwButton extends Button {
    private CharSequence idleText;

    private boolean waiting = false;

    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the button into its waiting state, where it shows the waiting text and takes no
     * clicks, or back to its own text and clickable.
     *
     * @param enable true to wait
     * @param waitingText text shown while waiting; null keeps the button's text
     */
    public void setWaitingEnable(boolean enable, String waitingText) {
        if (enable) {
            if (!waiting) {
                idleText = getText();
            }
            waiting = true;
            if (waitingText != null) {
                setText(waitingText);
            }
            setEnabled(false);
        } else {
            if (waiting) {
                setText(idleText);
            }
            waiting = false;
            setEnabled(true);
        }
    }
}
