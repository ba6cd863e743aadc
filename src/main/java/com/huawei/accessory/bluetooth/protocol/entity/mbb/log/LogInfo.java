/*
 * Holds a device log file's size and CRC bytes; size starts at -1 rather than 0 until assigned,
 * and toString prints the CRC through ByteUtils as hex.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb.log;

import com.huawei.accessory.bluetooth.protocol.entity.link.ByteUtils;

/**
 * 设备日志文件信息
 *
 */
public class LogInfo {
    public int size;

    public byte[] crc;

    public LogInfo() {
        size = -1;
    }

    @Override
    public String toString() {
        return "size: " + size
                + " crc: "
                + ByteUtils.toHexString(crc);
    }
}
