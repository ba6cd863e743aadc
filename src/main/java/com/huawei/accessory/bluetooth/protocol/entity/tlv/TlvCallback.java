package com.huawei.accessory.bluetooth.protocol.entity.tlv;

/**
 * Receives each type-length-value item that ByteUtils.parseTlv reads from an app data frame.
 */
public interface TlvCallback {
    /**
     * One TLV item.
     *
     * @param type   类型
     * @param length 值长度
     * @param value  值
     */
    void onTlv(byte type, int length, byte[] value);
}
