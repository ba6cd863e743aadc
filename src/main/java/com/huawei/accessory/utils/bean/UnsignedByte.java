package com.huawei.accessory.utils.bean;

/**
 * Converts between a signed Java byte and its unsigned value 0..255.
 */
public final class UnsignedByte {
    private UnsignedByte() {
    }

    public static int toUnsignedByte(byte value) {
        return value & 0xFF;
    }

    /**
     * The low eight bits of the value as a byte: 255 gives (byte) 0xFF.
     */
    public static byte toByte(int value) {
        return (byte) (value & 0xFF);
    }
}
