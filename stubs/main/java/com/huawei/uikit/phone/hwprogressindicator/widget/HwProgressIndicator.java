package com.huawei.uikit.phone.hwprogressindicator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the Huawei UI kit progress indicator
 * (com.huawei.uikit.phone.hwprogressindicator.widget.HwProgressIndicator): a ProgressBar that
 * either spins while waiting or shows its progress.
 */
public class HwProgressIndicator extends ProgressBar {
    public HwProgressIndicator(Context context) {
        super(context);
    }

    public HwProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches between the waiting animation (no known progress) and the progress display.
     *
     * @param enabled true to show the waiting animation
     */
    public void setWaitingAnimationEnabled(boolean enabled) {
        setIndeterminate(enabled);
    }
}
