package com.huawei.productfeature.hearing.base.util;

/**
 * Unpacks a byte made by ByteUtils.toByte(boolean[]) back into its eight flags, the lowest bit
 * first.
 */
public class FlagDecoder {
    private FlagDecoder() {
    }

    public static boolean[] decodeFlags(byte value) {
        boolean[] flags = new boolean[Byte.SIZE];
        for (int i = 0; i < Byte.SIZE; i++) {
            flags[i] = ((value >> i) & 0x01) == 1;
        }
        return flags;
    }
}
