package com.huawei.otter.ui.mine.anchor;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.huawei.puffer.widget.AnchorView;

/**
 * Animates the touch points drawn on the headset picture of the touch settings: a double pulse
 * for double-tap, a slow swell for press-and-hold, played when the screen sets the point up.
 * ImageAnim.release clears them.
 */
public final class AnchorUtils {
    private static final long TAP_DURATION = 150L;

    private static final long HOLD_DURATION = 800L;

    private AnchorUtils() {
    }

    /**
     * Shows a double-tap on the lower touch point.
     */
    public static void setDoubleClickAnchorBottom(AnchorView anchor) {
        if (anchor == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(pulse(0, TAP_DURATION));
        set.addAnimation(pulse(TAP_DURATION * 2, TAP_DURATION));
        anchor.startAnimation(set);
    }

    /**
     * Shows a press-and-hold on the lower touch point.
     */
    public static void setLongClickAnchorBottom(AnchorView anchor) {
        startHold(anchor);
    }

    /**
     * Shows a press-and-hold on the upper touch point.
     */
    public static void setLongClickAnchorTop(AnchorView anchor) {
        startHold(anchor);
    }

    private static void startHold(AnchorView anchor) {
        if (anchor == null) {
            return;
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(pulse(0, HOLD_DURATION));
        anchor.startAnimation(set);
    }

    /**
     * Grows the point and shrinks it back over twice the duration.
     */
    private static Animation pulse(long offset, long duration) {
        ScaleAnimation scale = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setStartOffset(offset);
        scale.setDuration(duration);
        scale.setRepeatMode(Animation.REVERSE);
        scale.setRepeatCount(1);
        return scale;
    }
}
