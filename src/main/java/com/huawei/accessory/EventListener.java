package com.huawei.accessory;

import com.huawei.accessory.base.EventMessage;

/**
 * Receives the messages posted on the EventBus.
 */
public interface EventListener {
    void onEvent(EventMessage message);
}
