/*
 * Decrypts an AES-GCM encrypted raw resource with a key derived on the device from bundled assets.
 * decryptRawResource reads the resource, and deriveWorkKey XORs three equally long asset parts and
 * runs PBKDF2 with HMAC-SHA256 over a salt asset. decryptPayload then splits the resource into IV,
 * tag length and ciphertext, and aesGcmDecrypt runs the cipher. Read, key-derivation and cipher
 * failures are logged and become an empty byte array. The derived key is zeroed once decryption
 * returns.
 */
package com.huawei.accessory.selfservice.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.accessory.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

    private static final String TAG = "SecureUtils";

    /**
     * Size of each length prefix in the payload; both the IV length and the tag length are stored
     * as 4-byte integers.
     */
    private static final int LENGTH_LEN_BYTES = 4;

    /**
     * Salt assets shorter than 16 bytes are rejected by deriveWorkKey.
     */
    private static final int SALT_LEN_MIN = 16;

    private static final int PBKDF2_ITERS = 10000;

    /**
     * Derived key length in bits; 256 bits gives a 32-byte AES key after 10000 PBKDF2 iterations.
     */
    private static final int DK_LEN_BITS = 256;

    /**
     * Returns the plaintext, or an empty array if the resource is empty or unreadable, the work
     * key cannot be derived, or decryption fails.
     */
    public static byte[] decryptRawResource(int rawResourceId, Context context) {
        byte[] content = SecureUtils.readRawResource(rawResourceId, context);
        if (EmptyChecker.isEmpty(content)) {
            return new byte[0];
        }

        byte[] secureComponent = SecureUtils.deriveWorkKey(context);
        if (EmptyChecker.isEmpty(secureComponent)) {
            LogUtils.logError(TAG, "work key is null");
            return new byte[0];
        }

        byte[] ret = SecureUtils.decryptPayload(content, secureComponent);
        // The key is wiped whether or not decryption succeeded, because cipher errors are returned
        // as an empty array rather than thrown.
        Arrays.fill(secureComponent, (byte) 0);
        return ret;
    }

    // The work key is derived with PBKDF2 from the XOR of three equally long asset parts and a salt asset.
    private static byte[] deriveWorkKey(Context context) {
        byte[] key = new byte[0];
        byte[] cA = SecureUtils.readAssetBytes(context, "user");
        byte[] cB = SecureUtils.readAssetBytes(context, "feedback");
        byte[] cC = SecureUtils.readAssetBytes(context, "connection");
        if (!SecureUtils.areComponentsValid(cA, cB, cC)) {
            LogUtils.logError(TAG, "invalid component");
            return key;
        }

        // areComponentsValid has checked that all three lengths are equal, so indexing cB and cC
        // by cA's length stays in bounds. Each byte is cA[i]^cB[i]^cC[i]; for example,
        // 0x0F^0xF0^0x01 gives 0xFE.
        int len = cA.length;
        byte[] equalLen = new byte[len];
        for (int i = 0; i < len; i++) {
            equalLen[i] = (byte) (cA[i] ^ cB[i]);
            equalLen[i] ^= cC[i];
        }

        byte[] salt = SecureUtils.readAssetBytes(context, "color");
        if (EmptyChecker.isEmpty(salt) || salt.length < SALT_LEN_MIN) {
            LogUtils.logError(TAG, "invalid salt");
            return key;
        }

        key = SecureUtils.deriveKey(equalLen, salt);
        return key;
    }

    /**
     * Reads the whole asset in 1 KB chunks, and try-with-resources closes both streams. A missing
     * or unreadable asset, or a null AssetManager, yields an empty array.
     */
    private static byte[] readAssetBytes(Context context, String assetName) {
        byte[] ret = new byte[0];
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            LogUtils.logError(TAG, "AssetManager is null");
            return ret;
        }

        try (InputStream inputStream = assetManager.open(assetName);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length = inputStream.read(buffer);
            while (length != -1) {
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
            ret = outputStream.toByteArray();
        } catch (IOException exp) {
            LogUtils.logError(TAG, "read bytes form asset fail");
        }
        return ret;
    }

    /**
     * Rejects empty parts and parts of unequal length; the XOR loop in deriveWorkKey depends on
     * both checks.
     */
    private static boolean areComponentsValid(byte[] cA, byte[] cB, byte[] cC) {
        boolean invalid = EmptyChecker.isEmpty(cA) || EmptyChecker.isEmpty(cB) || EmptyChecker.isEmpty(cC);
        if (invalid) {
            return false;
        }
        return cA.length == cB.length && cA.length == cC.length;
    }

    private static byte[] deriveKey(byte[] cAcBcC, byte[] salt) {
        byte[] ret = new byte[0];
        // PBEKeySpec takes a char password, so the XOR bytes are decoded as UTF-8 to produce one.
        ByteBuffer pw = ByteBuffer.allocate(cAcBcC.length);
        pw.put(cAcBcC).flip();
        CharBuffer charBuffer = StandardCharsets.UTF_8.decode(pw);
        PBEKeySpec spec = new PBEKeySpec(charBuffer.array(), salt, PBKDF2_ITERS, DK_LEN_BITS);
        try {
            // If the PBKDF2WithHmacSHA256 factory is unavailable or rejects the spec, the empty
            // array is returned.
            ret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException exp) {
            LogUtils.logError(TAG, "derivation fail");
        }
        return ret;
    }

    /**
     * Uses the same chunked read as readAssetBytes, but also turns an unknown resource id
     * (Resources.NotFoundException) into an empty array.
     */
    private static byte[] readRawResource(int resId, Context context) {
        byte[] ret = new byte[0];
        Resources r = context.getResources();
        if (r == null) {
            LogUtils.logError(TAG, "resources is null");
            return ret;
        }

        try (InputStream inputStream = r.openRawResource(resId);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length = inputStream.read(buffer);
            while (length != -1) {
                outputStream.write(buffer, 0, length);
                length = inputStream.read(buffer);
            }
            ret = outputStream.toByteArray();
        } catch (IOException | Resources.NotFoundException exp) {
            LogUtils.logError(TAG, "read raw fail");
        }
        return ret;
    }

    // Layout: iv length (4 bytes, little endian) | iv | tag length in bytes (4 bytes, little endian) | ciphertext
    private static byte[] decryptPayload(byte[] asd, byte[] key) {
        // Example: leading bytes 0C 00 00 00 give ivLen 12, so the IV is bytes 4 to 15. The next
        // bytes 10 00 00 00 give a tag length of 16. Everything from offset 20 onward is passed on
        // as ciphertext.
        byte[] buffer = new byte[LENGTH_LEN_BYTES];
        int startOffset = LENGTH_LEN_BYTES;
        System.arraycopy(asd, 0, buffer, 0, LENGTH_LEN_BYTES);
        int ivLen = SecureUtils.readLittleEndianInt(buffer);

        byte[] ivBytes = new byte[ivLen];
        System.arraycopy(asd, startOffset, ivBytes, 0, ivLen);
        startOffset += ivLen;
        System.arraycopy(asd, startOffset, buffer, 0, LENGTH_LEN_BYTES);
        startOffset += LENGTH_LEN_BYTES;
        int ctLen = SecureUtils.readLittleEndianInt(buffer);

        // The ciphertext length is not stored; it is whatever remains after the two prefixes and
        // the IV.
        byte[] ctBytes = new byte[asd.length - startOffset];
        System.arraycopy(asd, startOffset, ctBytes, 0, ctBytes.length);

        return SecureUtils.aesGcmDecrypt(ctBytes, key, ivBytes, ctLen);
    }

    /**
     * Reads the first four bytes as a little-endian int, so {0x0C, 0x00, 0x00, 0x00} is 12.
     */
    private static int readLittleEndianInt(byte[] buffer) {
        return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static byte[] aesGcmDecrypt(byte[] ctBytes, byte[] key, byte[] ivBytes, int ctLen) {
        byte[] ptBytes = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            // GCMParameterSpec takes the tag length in bits, so a 16-byte tag becomes 128. The JCE
            // GCM cipher expects the tag at the end of ctBytes.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(ctLen * 8, ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
            ptBytes = cipher.doFinal(ctBytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException
                | IllegalBlockSizeException | BadPaddingException exp) {
            // Authentication failures arrive as AEADBadTagException, a BadPaddingException, so a
            // wrong key or altered data also ends here with an empty result.
            LogUtils.logError(TAG, "aes decrypt fail");
        }
        return ptBytes;
    }

}
