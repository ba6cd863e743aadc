/*
 * Builds key material from asset JSON and from caller-supplied strings, all held in a shared
 * static cache. initKeys must run first: it loads two asset files through readAssetFile and stores
 * them together with the two caller keys. Until then getRootKey and getAesCbcKey return empty
 * results. getRootKey XORs fixed slices of four hex strings and stretches the result with
 * PbkdfKeyGenerator, using a salt from the cached work-key JSON. getAesCbcKey decrypts each cached
 * work-key entry with that root key, while normalizeString, sha256Hex and toHex form a separate
 * hashing path that never touches the cache.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.datatype.FirstRootKeyConstant;
import com.huawei.accessory.datatype.SecondRootKeyConstant;
import com.huawei.accessory.utils.crypto.AesCipher;
import com.huawei.accessory.utils.crypto.PbkdfKeyGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密钥实用程序类
 */
public class SecretKeyUtils {

    /**
     * Entries live for the whole process: each successful initKeys call replaces them and none are
     * ever removed.
     */
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>(16);

    /**
     * 从私钥库，四级根密钥初始化
     *
     * @param fourthRootKeyOld 私钥库中的四级根密钥 原key
     * @param fourthRootKeyNew 私钥库中的四级根密钥 新key
     * @param context 上下文
     */
    public static void initKeys(String fourthRootKeyOld, String fourthRootKeyNew, Context context) {
        // If either key is empty the cache is left untouched, so values from an earlier call stay
        // in effect.
        if (StringUtils.isEmpty(fourthRootKeyOld) || StringUtils.isEmpty(fourthRootKeyNew)) {
            return;
        }
        LogUtils.logWarn("SecretKeyUtils", "initReadFileFromAsset");
        // An asset read failure yields "" rather than an exception, so empty strings can be
        // cached; getRootKey and getAesCbcKey then return empty results.
        String workKeys = readAssetFile("fb_wk.json", context);
        String r3 = readAssetFile("fb_r3.json", context);
        cache.put("json_keys", workKeys);
        cache.put("third_root_key", r3);
        cache.put("fourth_root_key", fourthRootKeyOld);
        cache.put("fourth_new_root_key", fourthRootKeyNew);
    }


    /**
     * 获取默认根密钥
     *
     * @return 字节数组表示的根密钥
     */
    public static byte[] getRootKey() {
        String thirdRootKey;
        String fourthRootKeyNew;
        byte[] rootkeyByte = new byte[0];
        thirdRootKey = cache.get("third_root_key");
        fourthRootKeyNew = cache.get("fourth_new_root_key");
        // A missing third root key or new fourth key gives a zero-length array, which callers must
        // treat as no key.
        if (TextUtils.isEmpty(thirdRootKey) || TextUtils.isEmpty(fourthRootKeyNew)) {
            return rootkeyByte;
        }
        String firstRootKey = FirstRootKeyConstant.getFirstNewRootKey();
        String secondRootKey = SecondRootKeyConstant.getSecondNewRootKey();
        // Each slice is 24 hex characters (for example 9..33), which hexToBytes turns into 12
        // bytes. The third part is the trimmed "NF" field of the cached JSON. Strings that are too
        // short throw StringIndexOutOfBoundsException, which is caught below.
        try {
            // 直接截取封装
            rootkeyByte = xorKeys(
              firstRootKey.substring(9,33),
              secondRootKey.substring(11,35),
              new JSONObject(thirdRootKey).getString("NF").trim().substring(13,37),
              fourthRootKeyNew.substring(15,39));
            // xorKeys returns an empty array when any slice is empty or the lengths differ, and in
            // that case no derivation is attempted.
            if (rootkeyByte == null || rootkeyByte.length == 0) {
                return new byte[0];
            }
            // The salt is the hex "Y" field of the work-key JSON, passed to deriveKey together
            // with the fixed arguments 10000 and 128.
            return PbkdfKeyGenerator.deriveKey(rootkeyByte, StringUtils.hexToBytes(getSalt()), 10000, 128);
        } catch (JSONException e) {
            LogUtils.logError("SecretKeyUtils", "getRootKey JSONException");
        } catch (NoSuchAlgorithmException exception) {
            LogUtils.logError("SecretKeyUtils", "getRootKey JSONNoSuchAlgorithmExceptionException");
        } catch (InvalidKeyException exception) {
            LogUtils.logError("SecretKeyUtils", "getRootKey InvalidKeyException");
        } catch (StringIndexOutOfBoundsException exception) {
            LogUtils.logError("SecretKeyUtils", "getRootKey StringIndexOutOfBoundsException");
        }
        // Every caught failure ends here with an empty array.
        return new byte[0];
    }

    /**
     * xor
     *
     * @param firstRootKey firstRootKey
     * @param secondRootKey secondRootKey
     * @param thirdRootKey thirdRootKey
     * @param fourthRootKey fourthRootKey
     * @return key byte数组
     */
    private static byte[] xorKeys(String firstRootKey, String secondRootKey, String thirdRootKey, String fourthRootKey) {
        // All four inputs must be non-empty hex strings of equal length; otherwise a zero-length
        // array is returned.
        if (TextUtils.isEmpty(firstRootKey) || TextUtils.isEmpty(secondRootKey)
                || TextUtils.isEmpty(thirdRootKey) || TextUtils.isEmpty(fourthRootKey)) {
            return new byte[0];
        }
        // Equal character lengths give equal decoded lengths, so indexing the other three arrays
        // by the first array's length stays in bounds.
        if (firstRootKey.length() == secondRootKey.length()
                && secondRootKey.length() == thirdRootKey.length()
                && thirdRootKey.length() == fourthRootKey.length()) {
            byte[] firstRootKeyBytes = StringUtils.hexToBytes(firstRootKey);
            byte[] secondRootKeyBytes = StringUtils.hexToBytes(secondRootKey);
            byte[] thirdRootKeyBytes = StringUtils.hexToBytes(thirdRootKey);
            byte[] fourthRootKeyBytes = StringUtils.hexToBytes(fourthRootKey);
            int length = firstRootKeyBytes.length;
            byte[] resultBytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // XOR is applied byte by byte and its order does not matter; for example 0x0F ^
                // 0xF0 ^ 0x01 ^ 0x00 = 0xFE.
                resultBytes[i] = (byte) (firstRootKeyBytes[i] ^ secondRootKeyBytes[i]);
                resultBytes[i] ^= thirdRootKeyBytes[i];
                resultBytes[i] ^= fourthRootKeyBytes[i];
            }
            return resultBytes;
        }
        return new byte[0];
    }


    /**
     * Returns the trimmed "Y" string of the cached work-key JSON, or "" when that JSON is absent
     * or lacks the field.
     */
    private static String getSalt() {
        String jsonKeys = cache.get("json_keys");
        if (TextUtils.isEmpty(jsonKeys)) {
            return "";
        }
        String saltValue = "";
        try {
            saltValue = new JSONObject(jsonKeys).getString("Y").trim();
        } catch (JSONException e) {
            LogUtils.logError("SecretKeyUtils", "getSalt JSONException");
        }
        return saltValue;
    }


    /**
     * getAesCbcKey
     *
     * @return AesCbcKey
     */
    public static String getAesCbcKey() {
        String jsonKeys = cache.get("json_keys");
        if (TextUtils.isEmpty(jsonKeys)) {
            LogUtils.logWarn("SecretKeyUtils", "workKeys is empty");
            return "";
        }
        String aesCbcKey = "";
        try {
            // org.json's getJSONArray throws JSONException when "I" is missing or is not an array,
            // so that case is handled by the catch below.
            JSONArray keysArray = new JSONObject(jsonKeys).getJSONArray("I");
            if (keysArray == null) {
                return "";
            }
            // The root key is derived once and reused for every entry.
            byte[] rootKeys = getRootKey();
            StringBuilder allRawkeys = new StringBuilder(16);
            // Entries are converted with ConvertUtils.toByteArray, decrypted, and their UTF-8 text
            // is appended in array order. For example, entries decrypting to "ab" and "cd" give
            // "abcd", and an empty array gives "".
            for (int keyIndex = 0; keyIndex < keysArray.length(); keyIndex++) {
                byte[] rawKey = AesCipher.decrypt(
                        ConvertUtils.toByteArray(keysArray.getString(keyIndex)), 0, rootKeys, 0);
                allRawkeys.append(new String(rawKey, "UTF-8"));
            }
            aesCbcKey = allRawkeys.toString();
        } catch (JSONException e) {
            LogUtils.logError("SecretKeyUtils", "getAesCbcKey JSONException");
        } catch (UnsupportedEncodingException e) {
            LogUtils.logError("SecretKeyUtils", "getAesCbcKey UnsupportedEncodingException");
        }
        return aesCbcKey;
    }


    /**
     * readAssetFile
     *
     * @param fileName fileName
     * @param context context
     * @return String content
     */
    public static String readAssetFile(String fileName, Context context) {

        InputStream inputStream = null;
        ByteArrayOutputStream outStream = null;
        String content = "";
        try {
            // The guard checks the global app context, yet the asset is opened from the context
            // parameter, so both must be usable.
            if (DeviceInfoManager.getInstance().getAppContext() == null) {
                return "";
            }
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }
            inputStream = context.getResources().getAssets().open(fileName);
            outStream = new ByteArrayOutputStream();
            // The file is copied in 4096-byte chunks until read returns -1, so it is held whole in
            // memory.
            byte[] data = new byte[4096];
            int count;
            while ((count = inputStream.read(data, 0, data.length)) != -1) {
                outStream.write(data, 0, count);
            }
            LogUtils.logDebug("SecretKeyUtils", "read over");
            // The bytes are decoded as UTF-8; an IOException at any step leaves content as "".
            content = new String(outStream.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogUtils.logError("SecretKeyUtils", "readFile IOException");
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not skip
            // the other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logError("SecretKeyUtils", "readFile close inputStream IOException");
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    LogUtils.logError("SecretKeyUtils", "readFile close outputStream IOException");
                }
            }
        }
        return content;
    }


    /**
     * normalizeString
     *
     * @param srcString srcString
     * @return normalize String
     */
    public static String normalizeString(String srcString) {
        // Empty or null input gives null, and sha256Hex then returns null for it too.
        if (TextUtils.isEmpty(srcString)) {
            return null;
        } else {
            // NFKC folds compatibility forms (for example, fullwidth "Ａ" becomes "A"), so text
            // that looks the same hashes the same.
            return Normalizer.normalize(srcString, Normalizer.Form.NFKC);
        }
    }

    /**
     * sha256Hex
     *
     * @param normalizeString normalizeString
     * @return sha256Hex
     */
    public static String sha256Hex(String normalizeString) {
        if (normalizeString != null) {
            try {
                // The result is 64 lowercase hex characters, from the 32-byte SHA-256 digest.
                byte[] porCode = normalizeString.getBytes("UTF-8");
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(porCode);
                byte[] bytes = sha256.digest();
                return toHex(bytes);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                LogUtils.logDebug("SecretKeyUtils", "NoSuchAlgorithm or UnsupportedEncoding");
            }
        }
        return null;
    }

    /**
     * toHex
     *
     * @param base64Byte base64Byte
     * @return String
     */
    public static String toHex(byte[] base64Byte) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int p = 0; p < base64Byte.length; p++) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives "ff". Single
            // digits are zero-padded (10 gives "0a"), so every byte becomes exactly two
            // characters.
            String faultTempr = Integer.toHexString(0xFF & base64Byte[p]);
            if (faultTempr.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(faultTempr);
        }
        return stringBuilder.toString();
    }
}
