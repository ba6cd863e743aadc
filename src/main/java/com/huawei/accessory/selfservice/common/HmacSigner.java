/*
 * Produces Base64 HMAC signatures: signWithSha256 fixes the algorithm name, signToBase64 encodes
 * the bytes, and computeHmac does the keyed hash. An empty content or algorithm, or a null or
 * empty key, makes computeHmac return an empty array, which signToBase64 turns into an empty
 * string. Exceptions from the JCA lookup and key init are passed to the caller.
 */
package com.huawei.accessory.selfservice.common;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC sha256 签名
 *
 */
public final class HmacSigner {
    /**
     * 返回sha256加签字符串
     *
     * @param content   加签内容
     * @param secretKey 签名密钥
     * @return sign字符串base64编码
     * @throws InvalidKeyException      密钥不正确异常
     * @throws NoSuchAlgorithmException 不存在算法异常
     */
    public static String signWithSha256(String content, byte[] secretKey)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return signToBase64(content, secretKey, "HmacSHA256");
    }

    /**
     * 按指定算法加签，并返回base64编码的签名
     */
    public static String signToBase64(String params, byte[] secretKey, String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] digest = computeHmac(params, secretKey, algorithm);
        // The empty-array result from computeHmac's input checks ends up here as an empty
        // signature string.
        if (digest == null || digest.length == 0) {
            return "";
        }

        // NO_WRAP keeps the Base64 text on one line, with no trailing newline.
        byte[] result = Base64.encode(digest, Base64.NO_WRAP);
        return (result == null) ? "" : new String(result, Charset.forName("UTF-8"));
    }

    /**
     * 按指定算法计算HMAC，参数为空时返回空数组
     */
    public static byte[] computeHmac(String params, byte[] secretKey, String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException {
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(algorithm)) {
            return new byte[0];
        }

        if (secretKey == null || secretKey.length == 0) {
            return new byte[0];
        }
        // Content is hashed as UTF-8 bytes, so the same text gives the same signature on every
        // platform.
        byte[] msg = params.getBytes(Charset.forName("UTF-8"));

        SecretKeySpec signingKey = new SecretKeySpec(secretKey, algorithm);
        // An unknown algorithm name throws NoSuchAlgorithmException here; init can throw
        // InvalidKeyException.
        Mac mac = Mac.getInstance(signingKey.getAlgorithm());
        mac.init(signingKey);
        return mac.doFinal(msg);
    }
}
