/*
 * Computes the SHA-256 digest of a file and returns it as uppercase hexadecimal text. getHash
 * opens the file, and encodeByAlgorithm reads it in 1024-byte blocks into a MessageDigest obtained
 * through reflection, converts the digest with toHexString and closes the stream in every case.
 * Any failure after opening is logged and yields an empty string, so callers must treat an empty
 * result as an error.
 */
package com.huawei.accessory.utils.network;

import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

public class HashFile {
    private static final String TAG = "HashFile";

    private static char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String getHash(File file) throws FileNotFoundException {
        String hash = "";
        FileInputStream fileInputStream = new FileInputStream(file);
        // A SHA-256 digest is 32 bytes, so a successful result is always 64 characters long.
        hash = encodeByAlgorithm(fileInputStream, "SHA-256");
        return hash;
    }

    /**
     * Translate byte array to hexadecimal string
     *
     * @param b byte array
     * @return Returns hexadecimal string
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // High nibble first: byte -1 (0xFF) masks to 0xF0, shifts to 15 and gives F; the mask
            // keeps sign extension from producing a negative index.
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
            sb.append(hexChar[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static String encodeByAlgorithm(FileInputStream fis, String algorithmName) {
        try {
            Class<?> digestClass = Class.forName("java.security.MessageDigest");
            Method getInstanceMethod = digestClass.getMethod("getInstance", String.class);
            MessageDigest digest = (MessageDigest) getInstanceMethod.invoke(null, algorithmName);
            byte[] buffer = new byte[1024];
            int length = -1;
            // read returns -1 at end of file, ending the loop; each block updates the digest with
            // only the bytes actually read.
            while ((length = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
            Method digestMethod = digestClass.getMethod("digest");
            byte[] hash = (byte[]) digestMethod.invoke(digest);
            return toHexString(hash);
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet NoSuchMethodException");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet UnsupportedEncodingException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet InvocationTargetException");
        } catch (IOException e) {
            LogUtils.logError(TAG, "encodeByAlgorithm meet IOException");
        } finally {
            // Runs on success and failure alike, so the stream opened in getHash is closed here.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                LogUtils.logError(TAG, "HashFile encodeByAlgorithm meet IOException");
            }
        }
        return "";
    }
}
