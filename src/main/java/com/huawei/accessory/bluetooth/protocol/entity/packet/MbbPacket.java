package com.huawei.accessory.bluetooth.protocol.entity.packet;

import com.huawei.accessory.bluetooth.protocol.entity.common.ProtocolMessage;

/**
 * A device message as the packet listeners receive it: the same service id, command id and TLVs
 * as the ProtocolMessage it was read from.
 */
public class MbbPacket extends ProtocolMessage {
    public MbbPacket(ProtocolMessage message) {
        super(message.getSof(), message.getAppData(), message.getMac());
    }
}
