package com.huawei.accessory.utils;

import android.util.Log;
import android.util.SparseArray;

/**
 * Every level uses the same Android tag, PluginLogUtils. The caller's tag is put in brackets at
 * the start of the message.
 */
public class LogUtils {

    private static final String TAG = "PluginLogUtils";

    private static SparseArray<String> levelNames = new SparseArray<String>();

    private static boolean debugEnabled = false;

    static {
        if (levelNames == null) {
            levelNames = new SparseArray<String>();
        }
        levelNames.put(Log.VERBOSE, "V");
        levelNames.put(Log.DEBUG, "D");
        levelNames.put(Log.INFO, "I");
        levelNames.put(Log.WARN, "W");
        levelNames.put(Log.ERROR, "E");
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Verbose log method
     *
     * @param tag Current printed position
     * @param messages Log content to be printed
     */
    public static void logVerbose(String tag, String... messages) {
        // All levels, including error, are written only when debug is enabled or PluginLogUtils is
        // loggable at VERBOSE. Otherwise nothing is written and the messages are never joined.
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String text = joinMessages(messages);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "[" + tag + "]" + text);
            }
        }
    }

    /**
     * Print log level
     *
     * @param tag Current printed location
     * @param messages Log content
     */
    public static void logDebug(String tag, String... messages) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String text = joinMessages(messages);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.d(TAG, "[" + tag + "]" + text);
            }
        }
    }

    /**
     * Info log method
     *
     * @param tag Current printed position
     * @param messages Log content to be printed
     */
    public static void logInfo(String tag, String... messages) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String text = joinMessages(messages);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.i(TAG, "[" + tag + "]" + text);
            }
        }
    }

    /**
     * Warn log method
     *
     * @param tag Current printed position
     * @param messages Log content to be printed
     */
    public static void logWarn(String tag, String... messages) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String text = joinMessages(messages);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.w(TAG, "[" + tag + "]" + text);
            }
        }
    }

    /**
     * Error log method
     *
     * @param tag Current printed position
     * @param messages Log content to be printed
     */
    public static void logError(String tag, String... messages) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String text = joinMessages(messages);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.e(TAG, "[" + tag + "]" + text);
            }
        }
    }

    /**
     * Short names some callers use: d/debug log at debug, i/info at info, w at warn, e/error at
     * error level, each as the log method of the same level.
     */
    public static void d(String tag, String... messages) {
        logDebug(tag, messages);
    }

    public static void debug(String tag, String... messages) {
        logDebug(tag, messages);
    }

    public static void i(String tag, String... messages) {
        logInfo(tag, messages);
    }

    public static void info(String tag, String... messages) {
        logInfo(tag, messages);
    }

    public static void w(String tag, String... messages) {
        logWarn(tag, messages);
    }

    public static void e(String tag, String... messages) {
        logError(tag, messages);
    }

    public static void error(String tag, String... messages) {
        logError(tag, messages);
    }

    /**
     * The throwable must be non-null, because its getMessage() is called while building the line.
     * Only the message is logged, not the stack trace.
     */
    public static void logThrowable(String tag, String message, Throwable throwable) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            String msg = joinMessages(message);
            if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.e(TAG, "[" + tag + "]" + msg + "[Throwable]" + throwable.getMessage());
            }
        }
    }

    /**
     * Connect array data into a string
     *
     * @param messages Connected data content
     * @return String after data connection
     */
    private static String joinMessages(String... messages) {
        // A null array yields "". A null element is appended as the text "null", so ("a", null)
        // gives "anull". Elements are joined with no separator.
        if (messages == null) {
            return "";
        }
        StringBuilder msg = new StringBuilder();
        for (String text : messages) {
            msg.append(text);
        }
        return msg.toString();
    }
}
