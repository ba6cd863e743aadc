/*
 * Collects device and app facts as display strings: the app's version name, free memory, free
 * data-partition storage and CPU usage. Byte counts go through Formatter.formatFileSize and then
 * removeDirectionMarks, which strips the left-to-right and right-to-left marks on Android Q and
 * later. CPU usage comes from reading the first line of /proc/stat twice, 100 ms apart, with
 * readCpuStat. sumCpuTimes gives the total time, and the field at index 3 is taken as idle time.
 * No state is shared, but getCpuUsage blocks the calling thread for the sleep.
 */
package com.huawei.accessory.selfservice.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;

import com.huawei.accessory.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Optional;

/**
 * 获取设备一些信息
 */
public class DeviceInfo2 {
    private static final String TAG = "DevicesInfoUtils";

    /**
     * 获取APP版本名称
     *
     * @param context 上下文对象
     * @return 版本名称
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package data; only versionName is read from the result.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtils.logError(TAG, "Package Name Not Found.");
        }
        // Returns null, not an empty string, when the package lookup failed.
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * 获取可用内存大小，并格式化成字符串
     *
     * @param context 上下文对象
     * @return 返回可用内存大小
     */

    public static String getAvailableMemoryText(Context context) {
        // The check guards the call to safeCast, which is annotated as needing API N because it
        // returns Optional; older releases get an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ActivityManager activityManager =
                    safeCast(context.getSystemService(Context.ACTIVITY_SERVICE), ActivityManager.class)
                            .orElse(null);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // If no ActivityManager is obtained, memoryInfo keeps its default availMem of 0, so
            // the text shows a zero size rather than failing.
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
            }
            return removeDirectionMarks(Formatter.formatFileSize(context, memoryInfo.availMem));
        } else {
            return "";
        }
    }

    /**
     * 安全类型转换，转换失败时返回空的 Optional
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static <T, V> Optional<T> safeCast(V object, Class<T> clazz) {
        // Null input gives an empty Optional; an object of the wrong type is logged and also gives
        // an empty Optional, so callers only have to handle absence.
        T result = null;
        if (object == null) {
            return Optional.empty();
        }
        try {
            result = clazz.cast(object);
        } catch (ClassCastException e) {
            LogUtils.logError(TAG, "safeTypeConvert error: " + clazz.getSimpleName());
        }
        return Optional.ofNullable(result);
    }

    /**
     * 获取可用存储空间大小，并格式化成字符串
     *
     * @param context 上下文对象
     * @return 可用存储空间 大小
     */
    public static String getAvailableStorageText(Context context) {
        return removeDirectionMarks(Formatter.formatFileSize(context, getAvailableStorageBytes()));
    }

    /**
     * 获取可用存储空间字节数
     *
     * @return 可用存储空间字节数
     */
    public static long getAvailableStorageBytes() {
        // Measures the file system holding the data directory, not external storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * 将字节大小格式化为带合适单位的字符串
     *
     * @param context   上下文对象
     * @param sizeBytes 字节大小
     * @return 字符串
     */
    public static String formatFileSize(Context context, long sizeBytes) {
        return removeDirectionMarks(Formatter.formatFileSize(context, sizeBytes));
    }

    /**
     * 去除字符串中的从左到右、从右到左方向标记
     */
    private static String removeDirectionMarks(String inputStr) {
        String outputStr = inputStr;
        // Empty input and releases before Q are returned unchanged, without looking for marks.
        if (TextUtils.isEmpty(inputStr) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return outputStr;
        }
        if (outputStr.contains("\u200E")) {
            LogUtils.logInfo(TAG, "contain ltr mark");
            outputStr = outputStr.replaceAll("\u200E", "");
        }

        if (outputStr.contains("\u200F")) {
            LogUtils.logInfo(TAG, "contain rtl mark");
            outputStr = outputStr.replaceAll("\u200F", "");
        }

        return outputStr;
    }

    /**
     * 获取CPU 利用率
     *
     * @return CPU 利用率字符串，无法计算时为 N/A
     */
    public static String getCpuUsage() {
        // Example: start total 1000 and idle 800, end total 1100 and idle 850, gives (100 - 50) /
        // 100 * 100 = 50, formatted as "50 %".
        double usage;
        long totalTimeStart = 0;
        long idleTimeStart = 0;
        long totalTimeEnd = 0;
        long idleTimeEnd = 0;
        String cpu = "N/A";
        String[] timeFirstCut;
        String[] timeSecondCut;
        try {
            timeFirstCut = readCpuStat();
            // If a read fails, its start or end values stay 0. A failed first read makes the
            // deltas equal the end totals, so the figure covers all time since boot.
            if (timeFirstCut != null && timeFirstCut.length > 3) {
                totalTimeStart = sumCpuTimes(timeFirstCut);
                idleTimeStart = Long.parseLong(timeFirstCut[3]);
            }

            // The 100 ms gap is the sampling window, and the difference between the two reads is
            // measured over it.
            Thread.sleep(100);
            timeSecondCut = readCpuStat();
            if (timeSecondCut != null && timeSecondCut.length > 3) {
                totalTimeEnd = sumCpuTimes(timeSecondCut);
                idleTimeEnd = Long.parseLong(timeSecondCut[3]);
            }

            // A zero total delta, which happens when both reads fail, leaves the result "N/A" and
            // avoids dividing by zero.
            if ((totalTimeEnd - totalTimeStart) != 0L) {
                usage = (double) ((totalTimeEnd - totalTimeStart) - (idleTimeEnd - idleTimeStart));
                usage /= totalTimeEnd - totalTimeStart;
                usage *= 100.0;
                cpu = String.format(Locale.ROOT, "%.0f %%", usage);
            }
        } catch (NumberFormatException exception) {
            LogUtils.logError(TAG, "occur number format error.");
        } catch (IllegalFormatConversionException exception) {
            LogUtils.logInfo(TAG, "occur illegal format conversion error.");
        } catch (InterruptedException exception) {
            LogUtils.logError(TAG, "occur interrupted error.");
        }

        return cpu;
    }

    /**
     * 累加各项 CPU 时间
     */
    public static long sumCpuTimes(String[] stats) {
        // Sums every field, including idle. A field that fails to parse stops the loop, and the
        // partial sum is returned.
        long totalTime = 0L;
        if (stats == null) {
            return totalTime;
        }
        try {
            for (String item : stats) {
                totalTime += Long.parseLong(item);
            }
        } catch (NumberFormatException exception) {
            LogUtils.logError(TAG, "occur number format error.");
        }
        return totalTime;
    }

    /**
     * 读取 /proc/stat 首行的 CPU 时间字段
     */
    public static String[] readCpuStat() {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String cpuInfo = null;
        String[] tmpCpuInfo = null;
        try {
            fileInputStream = new FileInputStream("/proc/stat");
            inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            cpuInfo = bufferedReader.readLine();
            // Only a first line starting with "cpu" in any letter case is split; otherwise the
            // method returns null. The prefix removed is "cpu" followed by two spaces, leaving the
            // numeric columns at index 0 onward.
            if (cpuInfo != null && cpuInfo.toLowerCase(Locale.ENGLISH).startsWith("cpu")) {
                tmpCpuInfo = cpuInfo.replace("cpu  ", "").split(" ");
            }
        } catch (FileNotFoundException exception) {
            LogUtils.logError(TAG, "occur file not found exception.");
        } catch (IOException exception) {
            LogUtils.logError(TAG, "IO exception");
        } finally {
            // Each stream is closed in its own try block, so a failed close does not skip the
            // others.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException exception) {
                    LogUtils.logError(TAG, "occur fileInputStream io exception.");
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException exception) {
                    LogUtils.logError(TAG, "occur inputStreamReader io exception.");
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException exception) {
                    LogUtils.logError(TAG, "occur bufferedReader io exception.");
                }
            }
        }
        return tmpCpuInfo;
    }

}
