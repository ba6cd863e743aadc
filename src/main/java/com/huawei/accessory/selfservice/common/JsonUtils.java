package com.huawei.accessory.selfservice.common;

import android.text.TextUtils;

import com.google.gson.Gson;

import com.huawei.accessory.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json通用工具类
 */
public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();

    private final Gson gson = new Gson();

    /**
     * The shared instance, for turning request beans into JSON.
     *
     * @return the instance
     */
    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 对象转json字符串
     *
     * @param object the bean; its fields become the JSON keys
     * @return the JSON text
     */
    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 从Map集合中取值
     *
     * @param map  集合
     * @param keys 键
     * @return 返回值
     */
    public static String getFirstValue(Map map, String[] keys) {
        // Keys are tried in order, and the first key present wins even if its value is null. A
        // null value, or the text "null", gives "". A null keys array throws once the map is
        // non-empty.
        String result = "";
        if (map == null || map.isEmpty()) {
            return result;
        }

        for (String key : keys) {
            if (map.containsKey(key)) {
                result = result + map.get(key);
                break;
            }
        }
        return result.equals("null") ? "" : result;
    }


    /**
     * json字符串 转map集合
     *
     * @param json json字符串
     * @return map集合
     */
    public static Map jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            // This empty map is immutable, so callers must not add to it.
            return Collections.emptyMap();
        }
        Map map = null;
        try {
            // Invalid JSON leaves this map empty and returns it rather than null. Nested values
            // are stored as their JSON text.
            map = new HashMap<String, String>(16);
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, jsonObject.get(key).toString());
            }
        } catch (JSONException e) {
            LogUtils.logDebug("ResultUtils", "jsonToMap json exception");
        }
        return map;
    }

    /**
     * 根据key去获取对应的获取jsonString
     *
     * @param source json字符串
     * @param key    对应key
     * @return 对应key的值
     */
    public static String getJsonString(String source, String key) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        String value = "";
        try {
            JSONObject resultObject = new JSONObject(source);
            // A missing key or invalid JSON is logged and yields "".
            value = resultObject.getString(key);
        } catch (JSONException e) {
            LogUtils.logDebug("ResultUtils", "getResult json exception");
        }
        return value;
    }
}
