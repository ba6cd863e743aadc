/*
 * Builds form-encoded HTTP request bodies and signatures, reads error codes from JSON responses,
 * and offers small file, array and text helpers. createFormBody and joinSortedParams turn a
 * parameter map into a sorted "key=value&key=value" string. buildRequestBody wraps such a string
 * as an OkHttp request body. generateSignature signs the method, URI, body, app ID and timestamp
 * with HmacSigner.signWithSha256. All methods are static and share only the log tag and the error
 * key list.
 */
package com.huawei.accessory.selfservice.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.accessory.selfservice.ui.remotedetection.model.KeyValuePair;
import com.huawei.accessory.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestUtils {
    private static final String TAG = "o";

    /**
     * The media type is fixed to form-urlencoded, and formBody is sent as given, so it must
     * already be in "key=value&..." form, such as the output of createFormBody.
     */
    public static RequestBody buildRequestBody(String formBody) {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), formBody);
    }

    public static String removeWhitespace(String input) {
        if (input != null) {
            // The first alternative, \s*, already matches every run of whitespace, including tabs
            // and line breaks, so all whitespace is removed. A null input yields an empty string.
            return Pattern.compile("\\s*|\t|\r|\n").matcher(input).replaceAll("");
        }
        return "";
    }

    @SuppressLint("AvoidInHardConnectInStrings")
    public static String generateSignature(String uri, String appId, byte[] channelSecret, String body, long timestamp)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // When EmptyChecker reports the secret empty, nothing is signed and an empty string is
        // returned instead of throwing.
        if (EmptyChecker.isEmpty(channelSecret)) {
            Log.e(TAG, "no channel secret, failed to generate signature");
            return "";
        }
        // The text to sign has the form POST&uri&body&appID=<appId>&timestamp=<timestamp>. For uri
        // "/v1/x", body "a=1", appId "7" and timestamp 100 it is
        // "POST&/v1/x&a=1&appID=7&timestamp=100".
        StringBuilder sb = new StringBuilder(512);
        sb.append("POST");
        sb.append("&");
        sb.append(uri);
        sb.append("&");
        sb.append(body);
        sb.append("&");
        sb.append("appID=" + appId);
        sb.append("&");
        sb.append("timestamp=" + timestamp);

        LogUtils.logDebug(TAG, "builder: " + sb.toString());

        String generatedHash = HmacSigner.signWithSha256(sb.toString(), channelSecret);
        // The caller's secret array is zeroed after signing, so the same array cannot be reused
        // for a second signature. Each call needs its own copy.
        Arrays.fill(channelSecret, (byte) 0);
        return generatedHash;
    }

    /**
     * Values are URL-encoded as UTF-8 but keys are appended unchanged, so "x y" becomes "x+y".
     * Pairs with a null or empty value are dropped, and a null or empty map gives an empty string.
     */
    public static String createFormBody(Map<String, String> map) throws UnsupportedEncodingException {
        List arrayList = new ArrayList(10);
        if (!(map == null || map.isEmpty())) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                KeyValuePair keyValuePair = new KeyValuePair();
                keyValuePair.setKey(entry.getKey());
                keyValuePair.setValue(entry.getValue());
                arrayList.add(keyValuePair);
            }
        }
        // The list is sorted in place by KeyValuePair.compareTo, so the returned reference is not
        // needed.
        sortByKey(arrayList);
        StringBuffer stringBuffer = new StringBuffer(16);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            KeyValuePair keyValuePair2 = (KeyValuePair) it.next();
            if (!(keyValuePair2 == null || TextUtils.isEmpty(keyValuePair2.getValue()))) {
                stringBuffer.append(keyValuePair2.getKey());
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(keyValuePair2.getValue(), "UTF-8"));
                stringBuffer.append("&");
            }
        }
        // This guard keeps deleteCharAt from failing when every pair was skipped. Otherwise it
        // strips the trailing '&'.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * Sorts the given list in place by KeyValuePair's own ordering and returns that same list.
     */
    private static List sortByKey(List<KeyValuePair> list) {
        Collections.sort(list, new Comparator<KeyValuePair>() {

            public int compare(KeyValuePair keyValuePair, KeyValuePair keyValuePair2) {
                return keyValuePair.compareTo(keyValuePair2);
            }
        });
        return list;
    }

    /**
     * Unlike createFormBody, keys are compared as plain strings, values are not URL-encoded, and
     * empty values are kept. A null value is appended as "null". For {b=2, a=1} the result is
     * "a=1&b=2".
     */
    public static String joinSortedParams(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder(16);
        if (!(map == null || map.isEmpty())) {
            List<Map.Entry<String, String>> arrayList = new ArrayList<>(map.entrySet());
            Collections.sort(arrayList, (entry, entry2) -> entry.getKey().compareTo(entry2.getKey()));
            for (Map.Entry<String, String> entry3 : arrayList) {
                String key = entry3.getKey();
                String value = entry3.getValue();
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(value);
                stringBuilder.append("&");
            }
            // Only reached for a non-empty map, so at least one pair and its trailing '&' were
            // appended.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns an empty string both for a null file and when the canonical path cannot be resolved,
     * so callers cannot tell these two cases apart.
     */
    public static String canonicalPathOf(File file) {
        if (file == null) {
            return "";
        }
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getCanonicalPath error");
            canonicalPath = "";
        }
        return canonicalPath;
    }

    public static String dataDirPath(Context context) {
        if (context != null) {
            // Context.getDataDir exists from API 24; older versions use the parent of the files
            // directory. A null context returns null, not an empty string.
            return Build.VERSION.SDK_INT >= 24 ? context.getDataDir().getPath() : context.getFilesDir().getParent();
        } else {
            return null;
        }
    }

    /**
     * Duplicates collapse, and the result order follows HashSet iteration rather than either
     * input. Null or empty input gives an empty array. For {"a","b","b"} and {"b","c"} the result
     * is {"b"}.
     */
    public static String[] intersectArrays(String[] first, String[] second) {
        if (first == null || second == null || first.length == 0 || second.length == 0) {
            return new String[0];
        }
        Set hashSet = new HashSet();
        hashSet.addAll(Arrays.asList(first));
        Set hashSet2 = new HashSet();
        hashSet2.addAll(Arrays.asList(second));
        hashSet.retainAll(hashSet2);
        String[] result = new String[hashSet.size()];
        int i = 0;
        for (Object next : hashSet) {
            result[i] = (String) next;
            i++;
        }
        return result;
    }

    // Passes what is left after removing whitespace and the given text to onFailure if it has at least 4 characters.
    public static void checkDetection(String detectResult, String excludedText, StatusCallback callback) {
        if (TextUtils.isEmpty(detectResult)) {
            callback.onSuccess();
            return;
        }
        // Whitespace is stripped before excludedText is removed, so an excludedText containing
        // whitespace never matches. Example: "ab 12 cd" with "12" leaves "abcd" (length 4) and
        // goes to onFailure. "a 12 b" leaves "ab" and counts as success.
        String remainder = removeWhitespace(detectResult);
        remainder = remainder.replace(excludedText, "");
        if (TextUtils.isEmpty(remainder) || remainder.length() < 4) {
            callback.onSuccess();
            return;
        }
        LogUtils.logDebug("Detect", remainder);
        callback.onFailure(remainder);
    }

    /**
     * Two spellings of the error code key, passed together to JsonUtils.getFirstValue.
     */
    private static String[] ERROR_CODE_KEYS = { "errorCode", "error_code" };

    /**
     * Extracts the "error" member of the JSON response, turns it into a map, and reads the code
     * from it with ERROR_CODE_KEYS. Behaviour on missing members comes from JsonUtils.
     */
    public static String decodeError(String responseBody) {
        return JsonUtils.getFirstValue(JsonUtils.jsonToMap(JsonUtils.getJsonString(responseBody, "error")), ERROR_CODE_KEYS);
    }
}
