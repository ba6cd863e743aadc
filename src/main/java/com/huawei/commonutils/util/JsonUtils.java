package com.huawei.commonutils.util;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * JSON helpers of the shared utilities.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Reads a JSON array of objects into a list of maps, one map per object with its values as
     * text. Empty or invalid text gives an empty list; entries that are not objects are skipped.
     */
    public static LinkedList<Map> toMapList(String json) {
        LinkedList<Map> list = new LinkedList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.get(key).toString());
                }
                list.add(map);
            }
        } catch (JSONException e) {
            Log.e(TAG, "toMapList json exception");
        }
        return list;
    }
}
