package com.huawei.accessory.bluetooth.protocol.entity.packet;

import com.huawei.accessory.bluetooth.protocol.entity.common.MessageListener;
import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;

/**
 * A notification listener (registered with MbbProtocolApi.registerNotifyListener like any
 * MessageListener) that takes each message as an MbbPacket.
 */
public interface PacketNotifyListener extends MessageListener {
    @Override
    default void onNotify(ProtocolMessage message) {
        onNotify(message instanceof MbbPacket ? (MbbPacket) message : new MbbPacket(message));
    }

    void onNotify(MbbPacket packet);
}
