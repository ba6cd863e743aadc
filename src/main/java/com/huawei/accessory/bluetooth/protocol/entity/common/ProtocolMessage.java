package com.huawei.accessory.bluetooth.protocol.entity.common;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;
import com.huawei.accessory.utils.CommonUtils;

import java.io.Serializable;

/**
 * One application-layer message taken out of the link frames of a device: the first byte is the
 * service id, the second the command id, then the TLV items. getAppData returns all of it,
 * ids included, which is where the codec's parsers start (they skip two bytes).
 */
public class ProtocolMessage implements Serializable {
    private final byte sof;

    private final byte[] appData;

    private final String mac;

    public ProtocolMessage(byte sof, byte[] appData, String mac) {
        this.sof = sof;
        this.appData = appData == null ? new byte[0] : appData;
        this.mac = mac;
    }

    public byte getSof() {
        return sof;
    }

    public byte[] getAppData() {
        return appData;
    }

    public String getMac() {
        return mac;
    }

    public byte getServiceID() {
        return appData.length > 0 ? appData[0] : 0;
    }

    public byte getCommandID() {
        return appData.length > 1 ? appData[1] : 0;
    }

    /**
     * A message needs at least its service and command id to be read.
     */
    public boolean isSuccess() {
        return appData.length >= 2;
    }

    /**
     * The tag pairs a reply with its request: the service and command id in hex, as
     * HearingModel.getTag gives them for the request.
     */
    public String getTag() {
        return ByteUtils.toHexString(new byte[]{getServiceID(), getCommandID()});
    }

    public String getCommandString() {
        return ByteUtils.toHexString(appData);
    }

    @Override
    public String toString() {
        return "ProtocolMessage{mac=" + CommonUtils.convertMac(mac) + ", data=" + getCommandString() + "}";
    }
}
