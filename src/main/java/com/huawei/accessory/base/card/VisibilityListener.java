package com.huawei.accessory.base.card;

/**
 * VisibilityListener
 */
public interface VisibilityListener {
    /**
     * Notify if the visibility changed
     *
     * @param visible if visible
     */
    void onVisible(boolean visible);
}
