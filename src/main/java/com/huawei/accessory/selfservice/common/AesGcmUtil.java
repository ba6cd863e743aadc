/*
 * Encrypts and decrypts strings with AES-GCM under a 16-byte key taken from a Base64 token, and
 * writes the result as lowercase hex. encrypt packs a 4-byte IV length, the 12-byte IV and the
 * ciphertext into one buffer; decrypt reads that same layout back. decryptWithEncodedKey builds a
 * token in three steps: it XORs three hex key parts, stretches the result with a PBKDF2-style
 * HMAC-SHA256 loop salted with the caller's string, and hex-encodes it. It then hands that token
 * to decrypt along with a built-in payload. Failures are logged and returned as an empty string,
 * not thrown.
 */
package com.huawei.accessory.selfservice.common;

import android.util.Base64;

import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmUtil {

    private static final String TAG = "AesGcmAppUtil";

    /**
     * Returns "" for empty plaintext or any caught failure, otherwise hex text of 4 + 12 + n + 16
     * bytes. For a 5-byte plaintext that is 37 bytes, or 74 hex characters.
     */
    public static String encrypt(String plaintext, String token) {
        try {
            if (StringUtils.isEmpty(plaintext)) {
                return "";
            }

            //compound AES key
            byte[] key = loadKey(token);
            // loadKey always returns exactly 16 bytes, so this is AES-128 no matter how long the
            // token is.
            SecretKeySpec aeskey = new SecretKeySpec(key, 0, 16, "AES");

            // encrypt plaintext
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] bPt = plaintext.getBytes(StandardCharsets.UTF_8);
            // No IV is passed, so the provider chooses one; the check below returns "" unless it
            // is 12 bytes, because decrypt reads exactly 12.
            cipher.init(Cipher.ENCRYPT_MODE, aeskey);
            byte[] iv = cipher.getIV();
            if (iv == null || iv.length != 12) {
                return "";
            }
            // With the default 128-bit tag, the output is the ciphertext followed by a 16-byte
            // authentication tag.
            byte[] encryptedBytes = cipher.doFinal(bPt);
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 + iv.length + encryptedBytes.length);
            // putInt is big-endian, so a 12-byte IV is stored as 00 00 00 0c.
            byteBuffer.putInt(iv.length);
            byteBuffer.put(iv);
            byteBuffer.put(encryptedBytes);

            byte[] result = byteBuffer.array();
            return bytesToHex(result);

        } catch (InvalidKeyException | IllegalArgumentException | NoSuchAlgorithmException | NoSuchPaddingException |
                IllegalBlockSizeException | BadPaddingException e) {
            LogUtils.logDebug(TAG, "AesGCMUtil encrypt exception");
        }

        // Reached only after one of the listed exceptions has been logged.
        return "";
    }

    /**
     * Returns "" for empty ciphertext or token, or for any caught failure. A wrong key or altered
     * data fails the GCM tag check in doFinal, which throws a BadPaddingException subtype and so
     * also yields "".
     */
    public static String decrypt(String ciphertext, String token) {
        try {
            if (StringUtils.isEmpty(ciphertext) || StringUtils.isEmpty(token)) {
                return "";
            }

            // hexToBytes does not reject bad input: non-hex characters become zero nibbles and an
            // odd final character fills only the high nibble.
            byte[] decodedBytes = hexToBytes(ciphertext);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // If the input is shorter than 16 bytes, getInt or get throws
            // BufferUnderflowException, which is caught below and turned into "".
            ByteBuffer byteBuffer = ByteBuffer.wrap(decodedBytes);
            // skip the stored IV length, the IV is always 12 bytes
            byteBuffer.getInt();
            // The stored length read above is discarded; the IV is always taken as the next 12
            // bytes.
            byte[] iv = new byte[12];
            byteBuffer.get(iv);
            // What remains is the ciphertext plus its 16-byte tag, matching the layout encrypt
            // writes.
            byte[] cipherText = new byte[byteBuffer.remaining()];
            byteBuffer.get(cipherText);

            // Compound AES key
            byte[] key = loadKey(token);

            // The 128-bit tag length must match the default used by encrypt, or the tag check
            // fails.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"),
                    new GCMParameterSpec(128, iv));

            byte[] plaintext = cipher.doFinal(cipherText);
            return new String(plaintext, StandardCharsets.UTF_8);

        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException |
                InvalidAlgorithmParameterException | IllegalBlockSizeException | IllegalArgumentException |
                BadPaddingException | BufferUnderflowException e) {
            LogUtils.logDebug(TAG, "decrypt exception");
        }
        return "";
    }

    /**
     * Derives keySize bytes with a PBKDF2 scheme over HMAC-SHA256, keyed by key and salted by
     * salt. It returns an empty array for null or empty key, null salt, non-positive keySize or
     * zero iterCount.
     */
    private static byte[] pbkdf2(byte[] key, byte[] salt, int iterCount, int keySize)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (key == null || key.length == 0 || salt == null || keySize <= 0 || iterCount == 0) {
            return new byte[0];
        }
        SecretKeySpec spk = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(spk);
        int digestSize = mac.getMacLength();
        if (digestSize == 0) {
            return new byte[0];
        }

        // Ceiling division: keySize 128 with a 32-byte digest gives 4 blocks and no trimming,
        // while keySize 40 gives 2 blocks (64 bytes) trimmed to 40 below.
        int blocksCount = (keySize + digestSize - 1) / digestSize;
        byte[] enckey = new byte[blocksCount * digestSize];
        int offset = 0;
        // Carries the iteration count and the 1-based block index into pbkdf2Block; it is cleared
        // and refilled for each block.
        Map<String, Integer> extraData = new HashMap<String, Integer>(10);

        for (int i = 1; i <= blocksCount; i++) {
            extraData.clear();
            extraData.put("iteratorCount", iterCount);
            extraData.put("blockNumIndex", i);
            pbkdf2Block(mac, enckey, offset, salt, extraData);
            offset += digestSize;
        }
        if (keySize % digestSize != 0) {
            byte[] result = new byte[keySize];
            System.arraycopy(enckey, 0, result, 0, keySize);
            return result;
        }
        return enckey;
    }

    /**
     * Fills one digest-sized block of out at outOffset. The first MAC is over salt followed by the
     * big-endian block index, each later MAC is over the previous MAC output, and every output is
     * XORed in. out must start as zeros there, which the fresh array in pbkdf2 provides.
     */
    private static void pbkdf2Block(Mac mac, byte[] out, int outOffset, byte[] salt,
            Map<String, Integer> extraData) {
        if (mac == null || salt == null || extraData == null) {
            return;
        }

        int digestLength = mac.getMacLength();
        byte[] current = new byte[salt.length + 4];
        System.arraycopy(salt, 0, current, 0, salt.length);
        // Block 1 appends 00 00 00 01 after the salt bytes.
        writeBigEndianInt(current, salt.length, extraData.get("blockNumIndex"));
        int iterCount = extraData.get("iteratorCount");
        for (int i = 0; i < iterCount; i++) {
            // Mac.doFinal resets the Mac, so the same instance can be reused each round; from the
            // second round on, the input is the previous 32-byte MAC rather than the salt.
            current = mac.doFinal(current);
            xorInto(out, outOffset, current, digestLength);
        }
    }

    /**
     * Writes value most significant byte first into buf[outOffset..outOffset+3]; the caller must
     * reserve those four bytes.
     */
    private static void writeBigEndianInt(byte[] buf, int outOffset, int value) {
        if (buf == null) {
            return;
        }
        buf[outOffset + 0] = (byte) (value >> 24);
        buf[outOffset + 1] = (byte) (value >> 16);
        buf[outOffset + 2] = (byte) (value >> 8);
        buf[outOffset + 3] = (byte) (value >> 0);
    }

    /**
     * XORs the first sourceLength bytes of source into sb from outOffset on; if either array is
     * too short it returns without changing anything.
     */
    private static void xorInto(byte[] sb, int outOffset, byte[] source, int sourceLength) {
        if (sb == null || source == null || source.length < sourceLength
                || sb.length < sourceLength + outOffset) {
            return;
        }

        for (int i = 0; i < sourceLength; i++) {
            sb[i + outOffset] ^= source[i];
        }
    }

    /**
     * Returns the smallest argument, e.g. (32, 32, 16) gives 16.
     */
    private static int minOfThree(int varOne, int varTwo, int varThree) {
        int result = 0;
        if (varOne < varTwo) {
            result = varOne;
        } else {
            result = varTwo;
        }

        if (varThree < result) {
            result = varThree;
        }
        return result;
    }

    private static boolean isKeyLongEnough(byte[] workKey) {
        return workKey.length >= 16;
    }

    private static boolean isAtLeastSixteen(int returnLength) {
        return returnLength >= 16;
    }

    /**
     * The non-short-circuit & evaluates both checks. A key is accepted only when the shortest
     * decoded hex part and the salt string's UTF-8 bytes are each at least 16 bytes long.
     */
    private static boolean isKeyValid(int returnLength, byte[] workKey) {
        return isAtLeastSixteen(returnLength) & isKeyLongEnough(workKey);
    }


    /**
     * Convert hex String to byte[].
     *
     * @param hex String
     * @return byte[]: result.
     */
    private static byte[] hexToBytes(String hex) {
        // A null input yields an empty array.
        if (hex == null) {
            return new byte[0];
        }
        final int len = hex.length();
        final byte[] result = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // check nibble if it can match two nibble to byte,if not ,fill zero to low 4bit
            if ((len % 2 == 1) && (i == len - 1)) {
                // For "abc", len is 3 and result has 2 bytes: 0xab, then 'c' alone gives 0xc0.
                result[result.length - 1] = (byte) (nibbleValue(hex.charAt(i)) << 4);
            } else {
                result[i / 2] = (byte) ((nibbleValue(hex.charAt(i)) << 4) | nibbleValue(hex.charAt(i + 1)));
            }
        }
        return result;
    }

    /**
     * Convert hex char to dec number
     *
     * @param c char hex
     * @return int
     */
    private static int nibbleValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }

        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }

        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }

        // Any other character counts as 0, so no input is rejected here.
        return 0;
    }

    /**
     * Format token,
     * if token length < 16, Keep his length;
     * if token length > 16, truncated to 16 bytes.
     *
     * @param digits token
     * @return byte[16]
     */
    private static byte[] loadKey(String digits) {
        // Decoded bytes beyond 16 are dropped and shorter results are zero-filled by padKey; a
        // 10-byte token leaves key bytes 10 to 15 at zero.
        final byte[] token = Base64.decode(digits, Base64.DEFAULT);
        // With offset 0, boundedLength always returns token.length.
        int tokenLen = boundedLength(0, token.length);
        if (tokenLen > 16) {
            tokenLen = 16;
        }
        return padKey(token, tokenLen);
    }

    /**
     * Returns offset when it lies in 1..length, otherwise length.
     */
    private static int boundedLength(final int offset, final int length) {
        if (offset > 0 && offset <= length) {
            return offset;
        }
        return length;
    }

    /**
     * Copies the first tokenLen bytes into a 16-byte buffer; tokenLen must not exceed 16 or
     * token.length.
     */
    private static byte[] padKey(byte[] token, int tokenLen) {
        byte[] keyStore = new byte[16];
        for (int i = 0; i < keyStore.length; i++) {
            keyStore[i] = (byte) 0;
        }
        System.arraycopy(token, 0, keyStore, 0, tokenLen);
        return keyStore;
    }

    /**
     * byte to hex String.
     *
     * @param buf byte[]
     * @return String
     */
    private static String bytesToHex(byte[] buf) {
        if (buf == null) {
            return "";
        }

        final int length = buf.length;
        final StringBuilder result = new StringBuilder(2 * length);

        for (int i = 0; i < length; i++) {
            // The byte is sign-extended, but masking with 0x0F keeps each nibble right: byte 0xAB
            // (-85) becomes "ab".
            int bt = buf[i];
            result.append("0123456789abcdef".charAt((bt >> 4) & 0x0F));
            result.append("0123456789abcdef".charAt(bt & 0x0F));
        }
        return result.toString();
    }

    /**
     * Base64 text whose decoded form is read as the first hex key part, XORed with the two parts
     * given by the caller.
     */
    private static final String FIXED_KEY_PART =
            "ZWQxNWY2ODg2OTBhYTA5Y2FmNDBiYzEwMmY4MzczOWI0ODcyYjg4YzljMGI5MTQ3MGVkZGYzNDhi"
                    + "MDY0ODNhZA==";

    /**
     * After Base64 decoding, this is passed to decrypt as hex ciphertext in the layout encrypt
     * writes.
     */
    private static final String ENCRYPTED_PAYLOAD =
            "MDAwMDAwMGNlYjY4YTg2ODFjMWMyOTgwM2Y1MzZkY2UyNGE0YjllNDIwNjIzNWI2MzY2Yzc0MzQyYjc0ZmZmZGQ4MmI3ZmQ4OWQwZGY4ZGE2ZTA4NmJk"
                    + "MjMyZjk2Y2EwMWIwZmQ1NjE3OTM1NjQzMTg2ZDRhMGRkMWZlNGEwNWIzODRjZGZjMWRkMzk5NDU3YmUwOGZlMzIzYTU0YzdjMWQzNTE0MWU1NTZjOTU5ZGU3N"
                    + "zdiYWJlN2U4NTNmZjYw";

    /**
     * Derives a work key from the fixed key part and the two given Base64 encoded hex key parts,
     * salted with originStr, and decrypts the built-in payload with it.
     */
    public static String decryptWithEncodedKey(String projectId, String dictId, String originStr) {
        String aK = decodeBase64Text(FIXED_KEY_PART);
        String aI = decodeBase64Text(projectId);
        String aN = decodeBase64Text(dictId);
        String encryptedText = decodeBase64Text(ENCRYPTED_PAYLOAD);
        // If any key step fails, getWorkKey returns "", and decrypt then returns "" because the
        // token is empty.
        return decrypt(encryptedText, getWorkKey(aK, aI, aN, originStr));
    }

    /**
     * arg must be non-null; arg.getBytes on null throws, and nothing here catches it.
     */
    private static String decodeBase64Text(String arg) {
        byte[] bytes = Base64.decode(arg.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Stretches the XORed key with 10000 rounds, using workKeyOri's UTF-8 bytes as the salt, into
     * 128 bytes and returns 256 hex characters. decrypt's loadKey reads these as Base64, since hex
     * digits are valid Base64 characters, giving 192 bytes of which it uses the first 16.
     */
    private static String getWorkKey(String aK, String aI, String aN, String workKeyOri) {
        byte[] derivedKey = new byte[0];
        try {
            byte[] workKey = xorHexKeys(aK, aI, aN, workKeyOri);
            derivedKey = pbkdf2(workKey, workKeyOri.getBytes(StandardCharsets.UTF_8), 10000, 128);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LogUtils.logDebug(TAG, "AesSecret getWorkKey error");
        }
        return bytesToHex(derivedKey);
    }

    /**
     * Strict decoder: an odd character count throws before any decoding, and each pair of
     * characters forms one byte.
     */
    private static byte[] decodeHex(final char[] data) throws CryptoException {

        final int len = data.length;
        if ((len & 0x01) != 0) {
            throw new CryptoException("Number of characters illegal.");
        }

        final byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // Character.digit returns -1 for a character that is not a hex digit in radix 16.
            int f = Character.digit(data[j], 16);
            if (f == -1) {
                throw new CryptoException("Illegal hexadecimal character " + data[j]
                        + " at index " + j);
            }
            j++;
            f = f << 4;
            f |= Character.digit(data[j], 16);
            if (f == -1) {
                throw new CryptoException("Illegal hexadecimal character " + data[j]
                        + " at index " + j);
            }
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    /**
     * A null string gives an empty array instead of an exception.
     */
    private static byte[] decodeHex(String input) throws CryptoException {
        return input == null ? new byte[0] : decodeHex(input.toCharArray());
    }

    /**
     * XORs the three decoded parts byte by byte up to the shortest length. Each XOR value is
     * sign-extended into a char, so 0x41 becomes 'A' and one UTF-8 byte, while 0x90 becomes char
     * 0xFF90 and three bytes EF BE 90. Surrogate chars never arise here. Returns an empty array on
     * invalid hex or a short key.
     */
    private static byte[] xorHexKeys(String aK, String aI, String aN, String workKeyOri) {
        try {
            byte[] aK1 = decodeHex(aK);
            byte[] aI1 = decodeHex(aI);
            byte[] aN1 = decodeHex(aN);

            final int returnLength = minOfThree(aK1.length, aI1.length, aN1.length);
            // workKeyOri must be non-null, since its UTF-8 length is measured here.
            if (isKeyValid(returnLength, workKeyOri.getBytes(StandardCharsets.UTF_8))) {
                char[] workKeyC = new char[returnLength];
                for (int i = 0; i < returnLength; i++) {
                    workKeyC[i] = (char) (aK1[i] ^ aI1[i] ^ aN1[i]);
                }
                return encodeUtf8(workKeyC);
            } else {
                LogUtils.logDebug(TAG, "key length must be more than 128bit.");
            }
        } catch (CryptoException ce) {
            LogUtils.logDebug(TAG, "AesSecret getWorkKey error, there is Aegis decode error.");
        }

        return new byte[0];
    }

    /**
     * ByteArrayOutputStream.write does not throw IOException, so the catch only satisfies
     * writeUtf8's signature; an IllegalStateException is not caught.
     */
    private static byte[] encodeUtf8(char[] chars) {
        final ByteArrayOutputStream cacheStream = new ByteArrayOutputStream();
        try {
            writeUtf8(chars, cacheStream);
        } catch (IOException ex) {
            LogUtils.logDebug(TAG, "cannot encode string to byte array!");
        }
        return cacheStream.toByteArray();
    }

    /**
     * Writes chars as UTF-8: below 0x80 one byte, below 0x800 two bytes, a surrogate pair four
     * bytes, anything else three bytes.
     */
    private static void writeUtf8(char[] chars, OutputStream stream) throws IOException {
        char c;
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            if (c < 0x80) {
                stream.write(c);
            } else if (c < 0x800) {
                stream.write(0xc0 | (c >> 6));
                stream.write(0x80 | (c & 0x3f));
            } else if (c >= 0xd800 && c <= 0xdfff) {
                i++;
                if (i >= chars.length) {
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }
                char lowSurrogate = chars[i];
                if (c > 0xdbff) {
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }
                // For the pair D83D DE00 this gives (0x3D << 10 | 0x200) + 0x10000 = 0x1F600,
                // written as F0 9F 98 80.
                int codePoint = ((c & 0x3ff) << 10 | lowSurrogate & 0x3ff) + 0x10000;
                stream.write(0xf0 | (codePoint >> 18));
                stream.write(0x80 | ((codePoint >> 12) & 0x3f));
                stream.write(0x80 | ((codePoint >> 6) & 0x3f));
                stream.write(0x80 | (codePoint & 0x3f));
            } else {
                stream.write(0xe0 | (c >> 12));
                stream.write(0x80 | ((c >> 6) & 0x3f));
                stream.write(0x80 | (c & 0x3f));
            }
        }
    }

}
