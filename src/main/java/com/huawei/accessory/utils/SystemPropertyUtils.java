package com.huawei.accessory.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through reflection
 */
public class SystemPropertyUtils {
    /**
     * android.os.SystemProperties is not in the public SDK, so it is looked up by reflection once
     * at class load. If the lookup fails, the Methods are null and every read falls back through
     * UnsupportedOperationException.
     */
    private static final Class<?> systemPropertiesClass =
            ReflectionUtils.classForName("android.os.SystemProperties");
    private static final Method getMethod =
        ReflectionUtils.findMethod(systemPropertiesClass, "get", String.class, String.class);
    private static final Method setMethod =
            ReflectionUtils.findMethod(systemPropertiesClass, "set",
                    String.class, String.class);
    private static final Method getBooleanMethod =
            ReflectionUtils.findMethod(systemPropertiesClass, "getBoolean",
                    String.class, boolean.class);

    /**
     * get system property interface
     *
     * @param key Get key
     * @param defaultValue Default value
     * @return Returns the objects obtained from the system property
     */
    public static String getProperty(String key, String defaultValue) {
        Object result;
        String resultValue;
        try {
            result = ReflectionUtils.invokeMethod(null, getMethod, key, defaultValue);
            if (result instanceof String) {
                resultValue = (String) result;
            } else {
                resultValue = defaultValue;
            }
        } catch (UnsupportedOperationException e) {
            // On a reflection failure this returns defaultValue, as does a non-String result.
            resultValue = defaultValue;
        }
        return resultValue;
    }

    /**
     * Get a boolean system property
     *
     * @param key Access key
     * @param defaultValue Default value
     * @return Property value, or the default value if it cannot be read
     */
    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        Object result;
        boolean resultValue;
        try {
            result = ReflectionUtils.invokeMethod(null, getBooleanMethod, key, defaultValue);
            if (result instanceof Boolean) {
                resultValue = (boolean) result;
            } else {
                resultValue = defaultValue;
            }
        } catch (UnsupportedOperationException e) {
            // As in getProperty, a failure here returns defaultValue.
            resultValue = defaultValue;
        }
        return resultValue;
    }

    /**
     * Whether the ro.config.hw_tint property is set
     *
     * @return value of ro.config.hw_tint, false by default
     */
    public static boolean isHwTintEnabled() {
        return getBooleanProperty("ro.config.hw_tint", false);
    }
}
