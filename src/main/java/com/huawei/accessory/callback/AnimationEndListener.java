package com.huawei.accessory.callback;

/**
 * Told when an animation has finished.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}
