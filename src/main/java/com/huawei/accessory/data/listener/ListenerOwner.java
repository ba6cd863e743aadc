package com.huawei.accessory.data.listener;

/**
 * The key a listener is registered under; only listeners whose owner is active are called.
 */
public interface ListenerOwner {
    /**
     * @return true while the owner wants to be called
     */
    boolean isActive();
}
