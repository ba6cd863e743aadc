package com.huawei.accessory.utils.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.crypto.DeviceIdEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 作用：持久化缓存. Keeps values by key in files of the app's "accessory" folder, one file per key
 * named by the key's SHA-256, so they outlive the process. Objects are stored as Gson JSON.
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    private static final Object LOCK = new Object();

    private final File cacheDir;

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The cache of the app the context belongs to; null without a context.
     */
    public static CacheManager from(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "context is null");
            return null;
        }
        return new CacheManager(new File(context.getDir("accessory", Context.MODE_PRIVATE), "cache"));
    }

    /**
     * Stores the object as JSON under the key, replacing what was there.
     */
    public static void put(String key, Object value, Context context) {
        CacheManager cacheManager = from(context);
        if (cacheManager != null) {
            cacheManager.put(key, new Gson().toJson(value));
        }
    }

    public static void saveObject(String key, Object value, Context context) {
        put(key, value, context);
    }

    /**
     * The object stored under the key, or null when there is none or it does not parse as the
     * class.
     */
    public static <T> T get(String key, Class<T> clazz, Context context) {
        CacheManager cacheManager = from(context);
        if (cacheManager == null) {
            return null;
        }
        byte[] bytes = cacheManager.getBytes(key);
        if (bytes == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), clazz);
        } catch (JsonSyntaxException e) {
            LogUtils.logError(TAG, "cached value is not a " + clazz.getSimpleName());
            return null;
        }
    }

    public static <T> T read(String key, Class<T> clazz, Context context) {
        return get(key, clazz, context);
    }

    public static <T> T getObject(String key, Class<T> clazz, Context context) {
        return get(key, clazz, context);
    }

    /**
     * Stores the text (UTF-8) under the key; a null text removes the key.
     */
    public void put(String key, String value) {
        put(key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the bytes under the key; null removes the key. The file is written aside and then
     * renamed, so a reader never sees half a value.
     */
    public void put(String key, byte[] value) {
        if (key == null) {
            return;
        }
        synchronized (LOCK) {
            File file = fileOf(key);
            if (value == null) {
                file.delete();
                return;
            }
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                LogUtils.logError(TAG, "cannot create cache folder");
                return;
            }
            File temp = new File(cacheDir, file.getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(value);
            } catch (IOException e) {
                LogUtils.logError(TAG, "put failed");
                temp.delete();
                return;
            }
            if (!temp.renameTo(file)) {
                LogUtils.logError(TAG, "put rename failed");
                temp.delete();
            }
        }
    }

    /**
     * The bytes stored under the key, or null when there are none.
     */
    public byte[] getBytes(String key) {
        if (key == null) {
            return null;
        }
        synchronized (LOCK) {
            File file = fileOf(key);
            if (!file.isFile()) {
                return null;
            }
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                LogUtils.logError(TAG, "getBytes failed");
                return null;
            }
        }
    }

    private File fileOf(String key) {
        return new File(cacheDir, DeviceIdEncoder.hash(key));
    }
}
