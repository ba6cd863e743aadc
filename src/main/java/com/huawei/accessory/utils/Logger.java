package com.huawei.accessory.utils;

/**
 * Short names for the app's logging: each level writes through LogUtils, so the debug switch and
 * the log format are the same.
 */
public class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String message) {
        LogUtils.logVerbose(tag, message);
    }

    public static void debug(String tag, String message) {
        LogUtils.logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        LogUtils.logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        LogUtils.logWarn(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtils.logError(tag, message);
    }

    /**
     * Logs the values under the name, e.g. "fileSize: [1024]".
     */
    public static void logValues(String name, String[] values) {
        LogUtils.logInfo(name, java.util.Arrays.toString(values));
    }
}
