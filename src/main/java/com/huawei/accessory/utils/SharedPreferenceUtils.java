/*
 * Wraps one process-wide SharedPreferences file behind static put, get, remove, clear and contains
 * calls. init must run first; until then every call only logs an error, get returns its default
 * and contains returns false. On write, the value's simple class name picks the matching typed
 * accessor; on read, the default's does. Other objects are stored as Base64 of their Java
 * serialization.
 */
package com.huawei.accessory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences工具类
 */
public class SharedPreferenceUtils {
    /**
     * Null until init; every public method reads it.
     */
    private static SharedPreferences sp;


    /**
     * 初始化
     *
     * @param context    上下文
     * @param fileSuffix 文件后缀
     */
    public static void init(Context context, String fileSuffix) {
        // A later init switches all methods to another file. For example, suffix "_a" opens
        // "preferences_a", and a null suffix gives "preferencesnull" through string concatenation.
        sp = context.getSharedPreferences("preferences" + fileSuffix, Context.MODE_PRIVATE);
    }


    /**
     * put
     *
     * @param key   key
     * @param value value
     */
    public static void put(String key, Object value) {
        if (sp != null) {
            putValue(sp, key, value);
        } else {
            LogUtils.logError("SharedPreferenceUtils", "Please init AppSP first!");
        }
    }


    /**
     * get
     *
     * @param key          key
     * @param defaultValue defaultValue
     * @param <T>          T
     * @return T value
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        T t = defaultValue;
        if (sp != null) {
            // The cast is unchecked: the caller's T must match the type of what comes back, or a
            // ClassCastException occurs at the call site.
            t = (T) getValue(sp, key, defaultValue);
        } else {
            LogUtils.logError("SharedPreferenceUtils", "Please init AppSP first!");
        }
        return t;
    }

    /**
     * 删除一个键及其关联的值
     *
     * @param key 键
     */
    public static void remove(String key) {
        if (sp != null) {
            removeKey(sp, key);
        } else {
            LogUtils.logError("SharedPreferenceUtils", "Please init AppSP first!");
        }
    }


    /**
     * 清除所有键值对
     */
    public static void clear() {
        if (sp != null) {
            clearAll(sp);
        } else {
            LogUtils.logError("SharedPreferenceUtils", "Please init AppSP first!");
        }
    }


    /**
     * 判断是否存在此键
     *
     * @param key 键
     * @return boolean
     */
    public static boolean contains(String key) {
        boolean result = false;
        if (sp != null) {
            result = containsKey(sp, key);
        } else {
            LogUtils.logError("SharedPreferenceUtils", "Please init AppSP first!");
        }
        return result;
    }


    /**
     * putValue
     *
     * @param sharedPreferences sharedPreferences
     * @param key               键
     * @param value             值
     */
    private static void putValue(SharedPreferences sharedPreferences, String key, Object value) {
        // A null value is ignored and the key keeps its old value; remove is the way to delete a
        // key.
        if (value == null) {
            return;
        }
        // Only Integer, Boolean, String, Float and Long get typed storage, so a Double or a Short
        // falls through to serialization.
        String simpleName = value.getClass().getSimpleName();
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if ("Integer".equals(simpleName)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(simpleName)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("String".equals(simpleName)) {
            edit.putString(key, (String) value);
        } else if ("Float".equals(simpleName)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(simpleName)) {
            edit.putLong(key, (Long) value);
        } else {
            // putSerializable commits the editor synchronously, and the apply that follows then
            // runs on the same editor.
            putSerializable(edit, key, value);
        }
        // apply updates the in-memory map at once and writes to disk in the background.
        edit.apply();
    }


    /**
     * getValue
     *
     * @param sharedPreferences sharedPreferences
     * @param key               键
     * @param defaultValue      默认值
     * @return Object
     */
    private static Object getValue(SharedPreferences sharedPreferences, String key, Object defaultValue) {
        // A null default returns null whatever is stored, because no type can be inferred from it.
        if (defaultValue == null) {
            return null;
        }
        String simpleName = defaultValue.getClass().getSimpleName();
        Object result = null;
        // The stored value must have the same type as the default; Android's typed getters throw
        // ClassCastException otherwise, for example when an int key is read with a String default.
        if ("Integer".equals(simpleName)) {
            result = sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(simpleName)) {
            result = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("String".equals(simpleName)) {
            result = sharedPreferences.getString(key, (String) defaultValue);
        } else if ("Float".equals(simpleName)) {
            result = sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(simpleName)) {
            result = sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            // Other types are not read back: the default is returned unchanged even when
            // putSerializable has stored a string for the key.
            result = defaultValue;
        }
        return result;
    }


    /**
     * removeKey
     *
     * @param sharedPreferences sharedPreferences
     * @param key 键
     */
    private static void removeKey(SharedPreferences sharedPreferences, String key) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        edit.apply();
    }


    /**
     * clearAll
     *
     * @param sharedPreferences sharedPreferences
     */
    private static void clearAll(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
    }


    /**
     * containsKey
     *
     * @param sharedPreferences sharedPreferences
     * @param key               键
     * @return boolean
     */
    private static boolean containsKey(SharedPreferences sharedPreferences, String key) {
        return sharedPreferences.contains(key);
    }


    /**
     * putSerializable
     *
     * @param editor editor
     * @param key key
     * @param obj obj
     */
    private static void putSerializable(SharedPreferences.Editor editor, String key, Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Base64.DEFAULT inserts line breaks, and these become part of the stored string.
            String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            editor.putString(key, productBase64);
            editor.commit();
        } catch (IOException exception) {
            // On IOException the key is not written; this includes NotSerializableException,
            // raised for objects that are not Serializable.
            exception.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

}
