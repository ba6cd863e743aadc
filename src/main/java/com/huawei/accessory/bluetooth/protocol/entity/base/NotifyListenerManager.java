package com.huawei.accessory.bluetooth.protocol.entity.base;

import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notification listeners of one device, one per view tag; a second listener under the same
 * tag replaces the first.
 */
public class NotifyListenerManager {
    private final Map<String, MessageListener> listeners = new ConcurrentHashMap<>();

    public void addListener(String viewTag, MessageListener listener) {
        listeners.put(viewTag, listener);
    }

    public void removeListener(String viewTag) {
        listeners.remove(viewTag);
    }

    public Map<String, MessageListener> getListeners() {
        return listeners;
    }
}
