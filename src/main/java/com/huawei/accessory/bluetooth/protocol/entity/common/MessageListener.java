package com.huawei.accessory.bluetooth.protocol.entity.common;

/**
 * Receives the device messages that no pending request is waiting for (notifications).
 */
public interface MessageListener {
    /**
     * 设备上报消息
     *
     * @param message 消息
     */
    void onNotify(ProtocolMessage message);
}
