package com.huawei.accessory.widget.hwsubTabView;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Easing and interpolation shared by the tab strip's scroll and indicator animations.
 */
public class TabAnimationUtils {
    /**
     * Fast out, slow in.
     */
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private TabAnimationUtils() {
    }

    /**
     * @return the value the given fraction of the way from start to end, rounded
     */
    public static int lerp(int start, int end, float fraction) {
        return start + Math.round(fraction * (end - start));
    }
}
