package com.huawei.accessory.utils.crypto;

import android.util.Base64;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Turns device addresses, ids and serial numbers into the keys that the app stores them under
 * (preferences, files, database rows) and into the ids it reports. Hashes are SHA-256 in lower
 * case hex; encode/decode is a reversible Base64 form of the text.
 */
public class DeviceIdEncoder {
    private static final String TAG = "DeviceIdEncoder";

    private DeviceIdEncoder() {
    }

    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * SHA-256 of the bytes as hex; "" when the digest is unavailable.
     */
    public static String sha256(byte[] bytes) {
        try {
            return toHexString(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(TAG, "sha256 NoSuchAlgorithmException");
            return "";
        }
    }

    public static String hash(String text) {
        return sha256(toBytes(text));
    }

    public static String digest(String text) {
        return hash(text);
    }

    /**
     * SHA-256 of the text with the app's salt (DeviceInfoManager.getSalt) put in front.
     */
    public static String shaWithSalt(String text) {
        return hash(DeviceInfoManager.getInstance().getSalt() + text);
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(toBytes(text), Base64.NO_WRAP);
    }

    /**
     * The text that encode gave; "" for a value that is not encode's output.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "decode IllegalArgumentException");
            return "";
        }
    }

    public static String encodeToString(String encoded) {
        return decode(encoded);
    }

    public static String toDsn(String encoded) {
        return decode(encoded);
    }

    public static String toStorageKey(String address) {
        return hash(address);
    }

    public static String encodeDeviceId(String deviceId) {
        return hash(deviceId);
    }

    public static String encodeDeviceIdForeign(String deviceId) {
        return shaWithSalt(deviceId);
    }

    /**
     * A short numeric code of a serial number (its CRC-32), reported in place of the number.
     */
    public static long computeSnCode(String serialNumber) {
        CRC32 crc = new CRC32();
        crc.update(toBytes(serialNumber));
        return crc.getValue();
    }
}
