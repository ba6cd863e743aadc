package com.huawei.accessory.bluetooth.protocol.entity.link;

import com.huawei.accessory.bluetooth.protocol.entity.tlv.TlvCallback;
import com.huawei.accessory.utils.LogUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Byte helpers of the link and application layers: hex text, big-endian integers, the frame
 * CRC16 and the TLV reader of app data (one type byte, one unsigned length byte, the value).
 */
public class ByteUtils {
    private static final String TAG = "ByteUtils";

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) {
            return second == null ? new byte[0] : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Upper-case hex of every byte, two digits each; null gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * The value as four hex digits (two bytes, high byte first), as the link layer writes its
     * length field: 11 gives "000B".
     */
    public static String toHexString(int value) {
        return String.format(Locale.ROOT, "%04X", value & 0xFFFF);
    }

    public static String bytesToHex(byte[] data) {
        return toHexString(data);
    }

    public static String bytesToString(byte[] data) {
        return toHexString(data);
    }

    /**
     * Hex text to bytes; an odd length or a non-hex digit gives null.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * Unsigned big-endian value of two bytes.
     */
    public static int bytesToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int twoBytesToInt(byte high, byte low) {
        return bytesToInt(high, low);
    }

    /**
     * Big-endian value of four bytes.
     */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * Four bytes, high byte first.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * The eight bits of a byte as 0/1 values, lowest bit first.
     */
    public static byte[] byteToBits(byte value) {
        byte[] bits = new byte[Byte.SIZE];
        for (int i = 0; i < Byte.SIZE; i++) {
            bits[i] = (byte) ((value >> i) & 0x01);
        }
        return bits;
    }

    /**
     * Packs flags into a byte, the first flag in the lowest bit.
     */
    public static byte toByte(boolean[] flags) {
        int value = 0;
        for (int i = 0; i < flags.length && i < Byte.SIZE; i++) {
            if (flags[i]) {
                value |= 1 << i;
            }
        }
        return (byte) value;
    }

    public static byte[] subArray(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }

    /**
     * CRC16 (polynomial 0x1021, start 0) over the first length bytes.
     */
    public static short crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }

    /**
     * A link frame ends with the CRC16 of all earlier bytes, high byte first.
     */
    public static boolean checkCrc(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return false;
        }
        short crc = crc16(frame, frame.length - 2);
        return frame[frame.length - 2] == (byte) (crc >>> 8) && frame[frame.length - 1] == (byte) crc;
    }

    /**
     * Reads the TLV items from offset on and hands each to the callback. A length running past the
     * end stops the reading.
     */
    public static void parseTlv(byte[] data, int offset, TlvCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        int index = offset;
        while (index + 1 < data.length) {
            byte type = data[index];
            int length = data[index + 1] & 0xFF;
            if (index + 2 + length > data.length) {
                LogUtils.logError(TAG, "parseTlv: length out of range at " + index + " in " + toHexString(data));
                return;
            }
            byte[] value = Arrays.copyOfRange(data, index + 2, index + 2 + length);
            callback.onTlv(type, length, value);
            index += 2 + length;
        }
    }
}
