/*
 * Static helpers that read the host app's SharedPreferences through the RePlugin host context,
 * check and mask Bluetooth MAC strings, and read hidden system properties and Bluetooth metadata
 * by reflection. They also handle files and the cache, compare version strings, format text for
 * the locale and convert charsets. The methods do not depend on each other, with two exceptions:
 * getMccCountryCode and getCountryCode share one lazily opened preferences object, and
 * formatNumber reads getCountryCode. Most helpers turn a missing context, a failed reflection call
 * or bad input into "", null, false or 0 rather than throwing, so callers must check for those
 * values.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.selfservice.model.CountryGroup;
import com.huawei.accessory.selfservice.model.Faq;
import com.huawei.accessory.selfservice.model.FaqHome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtils {
    private static final String TAG = "k";
    /**
     * Opened from the host context on first use and then reused. getMccCountryCode and
     * getCountryCode both read it and are both synchronized on the class, so the first open cannot
     * happen twice at once.
     */
    private static SharedPreferences countryPrefs;
    /**
     * Separate cache for the domain store, filled on the first getDomain call that finds a host
     * context.
     */
    private static SharedPreferences domainPrefs;

    /**
     * Returns the name unchanged when it resolves inside intendedDir and throws
     * IllegalStateException otherwise; a null name is logged and returned as null. Example: name
     * "sub/a.txt" with dir "/data/x" canonicalises to "/data/x/sub/a.txt", which starts with
     * "/data/x", so "sub/a.txt" comes back.
     */
    public static String sanitizeFileName(String name, String intendedDir) throws IOException {
        if (name == null) {
            com.huawei.accessory.utils.LogUtils.logDebug(" sanitzeFileName : invalid param");
            return name;
        }
        if (name.contains("../")) {
            throw new IllegalStateException("unsecurity zipfile!");
        }

        // Both paths are made canonical so that "./" segments, repeated separators and symlinks
        // cannot slip past the prefix test; an IOException from getCanonicalPath propagates to the
        // caller.
        File file = new File(intendedDir, name);
        String canonicalPath = file.getCanonicalPath();
        String iDir = new File(intendedDir).getCanonicalPath();
        if (!canonicalPath.startsWith(iDir)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }

        return name;
    }

    /**
     * The store is opened through the RePlugin host context. Returns "" when there is no host
     * context or the key is absent.
     */
    public static synchronized String getMccCountryCode(Context context) {
        Context hostContext = com.qihoo360.replugin.RePlugin.getHostContext();
        if (hostContext == null){
            LogUtils.logDebug(TAG, "hostContext is null");
            return "";
        }
        if (countryPrefs == null) {
            countryPrefs = hostContext.getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE);
        }
        if (countryPrefs == null) {
            return "";
        }
        return countryPrefs.getString("mcc_country_code", "");
    }

    /**
     * Same store and caching as getMccCountryCode, reading a different key; formatNumber uses this
     * value to choose its formatting branch.
     */
    public static synchronized String getCountryCode(Context context) {
        Context hostContext = com.qihoo360.replugin.RePlugin.getHostContext();
        if (hostContext == null){
            LogUtils.logDebug(TAG, "hostContext is null");
            return "";
        }
        if (countryPrefs == null) {
            countryPrefs = hostContext.getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE);
        }
        if (countryPrefs == null) {
            return "";
        }
        return countryPrefs.getString("country_code", "");
    }

    /**
     * Looks the key up in the host's domain store; returns "" when there is no host context or the
     * key is missing.
     */
    public static String getDomain(Context context, String key) {
        Context hostContext = com.qihoo360.replugin.RePlugin.getHostContext();
        if (hostContext == null) {
            LogUtils.logDebug(TAG, "hostContext is null");
            return "";
        }
        if (domainPrefs == null) {
            domainPrefs = hostContext.getSharedPreferences("ailife_domains", Context.MODE_PRIVATE);
        }
        if (domainPrefs == null) {
            return "";
        }
        return domainPrefs.getString(key, "");
    }

    /**
     *
     * @param mac device bluetooth MAC address
     * @param dic prefix placed before the MAC tail
     * @return the prefix followed by the last two bytes of the MAC, or "" if the input is invalid
     */
    public static String appendMacTail(String mac, String dic) {
        // Empty input returns "" before the address check. checkBluetoothAddress accepts only
        // upper-case, colon-separated six-byte addresses, so a lower-case MAC also yields "".
        // Example: ("AA:BB:CC:DD:EE:FF", "Dev_") splits into six parts and returns "Dev_EEFF".
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(dic)) {
            return "";
        }
        if (BluetoothAdapter.checkBluetoothAddress(mac)) {
            String[] split = mac.split(":");
            return new StringBuffer().append(dic).append(split[4]).append(split[5]).toString();
        } else {
            return "";
        }
    }

    /**
     * Keeps the first two bytes and the last byte of a MAC and masks the rest; unlike
     * appendMacTail, the pattern also accepts lower-case hex.
     */
    public static String convertMac(String mac) {
        try {
            if (mac == null || "".equals(mac)) {
                return "";
            }
            String regex = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mac);
            boolean isMacAddress = matcher.matches();

            if (!isMacAddress) {
                return "";
            }

            // Example: "AA:BB:CC:DD:EE:FF" gives startStr "AA:BB" and endStr "FF", so the result
            // is "AA:BB:*:*:FF". A successful match guarantees 17 characters, so these substrings
            // stay in range.
            String startStr = mac.substring(0, 5);
            String endStr = mac.substring(mac.length() - 2);

            return new StringBuffer().append(startStr).append(":*:*:").append(endStr).toString();
        } catch (IndexOutOfBoundsException e) {
            LogUtils.logError(TAG, "convertMac error == IndexOutOfBoundsException");
        } catch (PatternSyntaxException e) {
            LogUtils.logError(TAG, "convertMac error == PatternSyntaxException");
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Builds a query-string fragment from system properties read through the hidden
     * SystemProperties.get by reflection. Every value starts as "", so if the class or method
     * cannot be found the result is "&EMUI=&Vendorcountry=_&BaseVersion=".
     */
    public static String buildEmuiParams() {
        String emuiVersion = "";
        String country = "";
        String vendorCountry = "";
        String baseVersion = "";
        Class<?> classType = null;
        Method method = null;
        try {
            classType = Class.forName("android.os.SystemProperties");
            method = classType.getDeclaredMethod("get", String.class);
            if (method != null) {
                // Passing classType as the receiver does no harm, because Method.invoke ignores
                // the receiver for static methods. The property is split on "_" and its second
                // piece kept: "Name_11.0.0" gives "11.0.0", while a value without "_" leaves
                // emuiVersion empty.
                Object emuiObj = method.invoke(classType, "ro.build.version.emui");
                String emuiCache = emuiObj instanceof String ? (String) emuiObj : "";
                if (emuiCache == null || TextUtils.isEmpty(emuiCache)) {
                    emuiCache = "";
                }
                String[] result = emuiCache.split("_");
                if (result != null && result.length > 1) {
                    emuiVersion = result[1];
                }
            }
        } catch (NoSuchMethodException e) {
            LogUtils.logError(TAG, "getSystemParam emui error == NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            LogUtils.logError(TAG, "getSystemParam emui error == ClassNotFoundException");
        } catch (IllegalAccessException e) {
            LogUtils.logError(TAG, "getSystemParam emui error == IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.logError(TAG, "getSystemParam emui error == InvocationTargetException");
        }
        // Each remaining property is read in its own try, so a failure on one still lets the
        // others be read. method is non-null whenever the lookup itself succeeded, even if the
        // first invoke threw.
        if (method != null) {
            try {
                Object tempvendor = method.invoke(classType, "ro.hw.vendor");
                vendorCountry = tempvendor instanceof String ? (String) tempvendor : "";
            } catch (IllegalAccessException ex1) {
                com.huawei.accessory.utils.LogUtils.logError(TAG, "error illegalAccess");
            } catch (InvocationTargetException ex2) {
                com.huawei.accessory.utils.LogUtils.logError(TAG, "error InvocationTarget");
            } catch (NullPointerException ex) {
                com.huawei.accessory.utils.LogUtils.logError(TAG, "error NullPointer");
            }
        }
        if (method != null) {
            try {
                Object tempCountry = method.invoke(classType, "ro.hw.country");
                country = tempCountry instanceof String ? (String) tempCountry : "";
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogUtils.logError(TAG, "error");
            }
        }
        if (method != null) {
            try {
                Object tempVersion = method.invoke(classType, "ro.comp.hl.product_base_version.real");
                baseVersion = tempVersion instanceof String ? (String) tempVersion : "";
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogUtils.logError(TAG, "error");
            }
        }
        // The second base-version property is read only when the first one gave an empty string.
        if ("".equals(baseVersion) && method != null) {
            try {
                Object tempVersion = method.invoke(classType, "ro.comp.hl.product_base_version");
                baseVersion = tempVersion instanceof String ? (String) tempVersion : "";
            } catch (IllegalAccessException | InvocationTargetException e) {
                LogUtils.logError(TAG, "error");
            }
        }
        LogUtils.logDebug(TAG, "emuiVersion = " + emuiVersion);
        LogUtils.logDebug(TAG, "vendor = " + vendorCountry);
        LogUtils.logDebug(TAG, "country = " + country);
        LogUtils.logDebug(TAG, "baseVersion = " + baseVersion);
        // Vendor and country are joined with "_", so two empty values still produce "_".
        return "&EMUI=" + emuiVersion + "&Vendorcountry=" + vendorCountry + "_" + country + "&BaseVersion=" + baseVersion;
    }


    /**
     * Checks only the shape: exactly six colon-separated parts, with no hex check. "1:2:3:4:5:6"
     * is true, while "a:b:c:d:e:" has five parts and is false, because String.split drops trailing
     * empty strings.
     */
    public static boolean isColonSeparatedMac(String mac) {

        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        String[] parts = mac.split(":");
        if (parts.length != 6) {
            return false;
        }

        return true;
    }


    /**
     * 删除文件夹和文件
     */
    public static void deleteAllFiles(File root) {
        // Empties root recursively; the root directory itself is kept. Deletion is depth first, so
        // each subdirectory is emptied before its own delete, which File.delete needs for
        // directories. listFiles returns null for a plain file or an unreadable directory, and
        // that ends the recursion.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (SecurityException e) {
                        LogUtils.logDebug("CommonUtils","deleteAllFiles error");
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file this call does nothing, since its listFiles returns
                        // null.
                        deleteAllFiles(f);
                        try {
                            // File.delete reports failure by returning false, which is ignored
                            // here; only a SecurityException is caught.
                            f.delete();
                        } catch (SecurityException e) {
                            LogUtils.logDebug("CommonUtils","deleteAllFiles error");
                        }
                    }
                }
            }
    }


    /**
     * 判断缓存是否存在
     * @param headUrl 被缓存的地址
     * @return  如果本地存在返回true, 否则false
     */
    public static boolean isCachedFileExists(String headUrl){
        // The cache location comes from StringUtils.getCacheFilePath; only the file's existence is
        // checked, not its contents or age.
        if (TextUtils.isEmpty(headUrl)){
            return false;
        }
        String fileName = StringUtils.getCacheFilePath(headUrl);
        File cacheFile = new File(fileName);
        if (cacheFile.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Copies an asset into the app cache once and returns its canonical path. An existing cache
     * file with the same name is reused without reading the asset again, and any failure returns
     * "".
     */
    public static String copyAssetToCache(Context context, String fileName){
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try{
                inputStream =  context.getAssets().open(fileName);
                byte[] buffer = new byte[1024];
                fileOutputStream = new FileOutputStream(file);
                int len = 0;
                // Copies in 1 KB chunks until read signals end of stream with -1.
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy deletes the partial file, so the next call retries the copy
                // instead of reusing a truncated file.
                file.delete();
                return "";
            } finally {
                try{
                    if (fileOutputStream != null){
                        fileOutputStream.close();
                    }
                    if (inputStream != null){
                        inputStream.close();
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    // A return in finally overrides the outcome of the try, so a failed close also
                    // gives "", while the copied file stays on disk and is reused by later calls.
                    return "";
                }

            }
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns from cast to type to. It returns null when to is null, when from is null (isInstance
     * is false for null) or when from is not an instance of to.
     */
    public static <T> T castTo(Object from, Class<T> to){
        T result = null;
        if (to != null && to.isInstance(from)) {
            try{
                result = to.cast(from);
            }catch(ClassCastException e){
                LogUtils.logError(TAG, "ClassCastException convert excep");
            }
        }
        return result;
    }

    /**
     * Copies the host app's log-collection preference into DeviceInfoManager's notification flag,
     * and forces the flag to false when there is no host context. The value is stored as a string:
     * Boolean.parseBoolean gives true only for "true" in any case, so a missing key or any other
     * text gives false.
     */
    public static void loadUserPlanSwitch(){
        Context context = com.qihoo360.replugin.RePlugin.getHostContext();
        if (context == null) {
            LogUtils.logDebug(TAG, "hostContext is null");
            DeviceInfoManager.getInstance().setNotificationEnabled(false);
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        boolean value = Boolean.parseBoolean(preferences.getString("logcollection", "false"));
        DeviceInfoManager.getInstance().setNotificationEnabled(value);
        LogUtils.logDebug(TAG, "userPlanSwitch == " + value);
    }

    /*
     *多语言环境下获取string ,statics
     */
    public static String getStringById(int id){
        // Prefers the context returned by LanguageUtil.getAttachedContext, so the string is
        // resolved under that context's configuration. It falls back to the plain app context, and
        // returns "" when neither exists.
        Context context = LanguageUtil.getAttachedContext(DeviceInfoManager.getInstance().getAppContext());
        if (context != null){
            return context.getString(id);
        } else if (DeviceInfoManager.getInstance().getAppContext() != null) {
            return DeviceInfoManager.getInstance().getAppContext().getString(id);
        }
        return "";
    }

    /**
     * Tries contexts in the same order as getStringById; Color.BLACK is returned only when no
     * context is available.
     */
    public static int getColorById(int id){
        Context context = LanguageUtil.getAttachedContext(DeviceInfoManager.getInstance().getAppContext());
        int color = Color.BLACK;
        if (context != null){
            return context.getResources().getColor(id);
        } else if (DeviceInfoManager.getInstance().getAppContext() != null) {
            return DeviceInfoManager.getInstance().getAppContext().getResources().getColor(id);
        }
        return color;
    }

    /**
     * Returns null when the app context is missing or the service is not a WindowManager; the
     * service is taken from the application context.
     */
    public static WindowManager getWindowManager(){
        Context context = DeviceInfoManager.getInstance().getAppContext();
        WindowManager windowManager = null;
        if (context == null) {
            LogUtils.logDebug(TAG, "getBluetoothManager context is null");
            return windowManager;
        }
        Object windowObj = context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowObj instanceof WindowManager) {
            windowManager = (WindowManager) windowObj;
            return windowManager;
        }
        return windowManager;
    }

    /**
     * Returns "" while DeviceInfoManager has no app context.
     */
    public static String getHostPackageName() {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            LogUtils.logDebug(TAG, "getPackageName context is null");
            return "";
        }
        return context.getPackageName();
    }

    /**
     * True only on API levels above 28 and only when DarkModeUtils.getUiNightMode returns 2; lower
     * API levels always give false.
     */
    public static boolean isQualifiedDevice() {
        if (Build.VERSION.SDK_INT <= 28) {
            return false;
        }
        if (DarkModeUtils.getUiNightMode() == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites uiMode on this Resources' configuration and applies it with updateConfiguration,
     * so later lookups through the same Resources resolve against the chosen night setting.
     */
    public static void setDarkMode(Context context, boolean isDark) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (isDark) {
            config.uiMode = Configuration.UI_MODE_NIGHT_YES | 0x20;
        } else {
            config.uiMode = Configuration.UI_MODE_NIGHT_NO | 0x10;
        }
        resources.updateConfiguration(config, dm);
    }

    public static String formatNumber(int number, Context context) {

        // Arabic goes through the locale's NumberFormat, which may apply that locale's digits and
        // grouping, so 1234 need not come out as "1234". The other branches give plain digits
        // without grouping; Locale.ROOT keeps String.format from switching to locale-specific
        // digits.
        if ("ar".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage())) {
            NumberFormat nf = NumberFormat.getInstance(context.getResources().getConfiguration().locale);
            return nf.format(number);
        } else {
            String countryCode = CommonUtils.getCountryCode(com.qihoo360.replugin.RePlugin.getHostContext());
            if ("OVERSEA".equalsIgnoreCase(countryCode) || "FOREIGNCLOUD".equalsIgnoreCase(countryCode)) {
                return String.format(Locale.ROOT,"%d", number);
            }
            return String.valueOf(number);
        }
    }
    //adapt for arabic

    public static boolean isBluetoothAddress(String address) {
        // Delegates to checkBluetoothAddress, which requires upper-case hex in the
        // "00:11:22:AA:BB:CC" form.
        boolean result = false;
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            result = true;
        }
        return result;
    }

    /**
     * A null context or any language other than exactly "ar" keeps "%"; "ar" swaps in the
     * character given by the escape.
     */
    public static String getPercentSign(Context context) {
        String percentSign = "%";
        if (context != null && "ar".equals(context.getResources().getConfiguration().locale.getLanguage())) {
            percentSign = String.valueOf('\u066a');
        }
        return percentSign;
    }

    /**
     * Parses the same property the same way as the first block of buildEmuiParams, but defaults to
     * "0" instead of "". Callers therefore get "0" when the property is missing, contains no "_",
     * or cannot be read.
     */
    public static String getEmuiVersion() {
        String emuiVersion = "0";
        Class<?> classType = null;
        try {
            classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            if (getMethod != null) {
                Object emuiObj = getMethod.invoke(classType, "ro.build.version.emui");
                String emuiCache = emuiObj instanceof String ? (String) emuiObj : "";
                if (emuiCache == null || TextUtils.isEmpty(emuiCache)) {
                    emuiCache = "";
                }
                String[] result = emuiCache.split("_");
                if (result != null && result.length > 1) {
                    emuiVersion = result[1];
                }
            }
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.logError(TAG, "error");
        }
        return emuiVersion;
    }

    /**
     * Returns "" when reflection fails or the value is not a String.
     */
    public static String getBrand() {
        String brand = "";
        Class<?> classType = null;
        try {
            classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);

            if (getMethod != null) {
                Object tmpBrand = getMethod.invoke(classType, "ro.product.brand");
                brand = tmpBrand instanceof String ? (String) tmpBrand : brand;

            }
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.logError(TAG, "error");
        }
        return brand;
    }

    private static String extractVersionPart(String versionStr) {
        String part = "";
        if (versionStr != null && versionStr.contains(".")) {
            String[] splitVerison = versionStr.split("\\.");
            if (splitVerison.length >= 4) {
                part = splitVerison[3];
                if (part.contains("(")) {
                    int index = part.indexOf("(");
                    if (index == -1) {
                        return "";
                    }
                    part = part.substring(0, index);
                }
            }
        }
        LogUtils.logDebug(TAG, "splitVerison == " + part);
        return part;
    }

    public static boolean isNewerVersion(String oldVersion, String newVersion) {
        boolean isShowUpdateDialog;
        try {
            String oldVersionString = stripNonDigits(extractVersionPart(oldVersion));
            String newVersionString = stripNonDigits(extractVersionPart(newVersion));

            if (TextUtils.isEmpty(oldVersionString) || TextUtils.isEmpty(newVersionString)) {
                return false;
            }

            int oldVersionInt = Integer.parseInt(oldVersionString);
            int newVersionInt = Integer.parseInt(newVersionString);
            isShowUpdateDialog = newVersionInt > oldVersionInt;

            LogUtils.logDebug(TAG, "compareVersion isShowUpdateDialog  ==  " + isShowUpdateDialog);
        } catch (PatternSyntaxException e) {
            LogUtils.logDebug(TAG, "String parseInt error PatternSyntaxException");
            return false;
        } catch (NumberFormatException e) {
            LogUtils.logDebug(TAG, "String parseInt error NumberFormatException");
            return false;
        }
        return isShowUpdateDialog;
    }

    /**
     * Removes every character outside 0-9, so "12a3" becomes "123"; null or empty input gives "".
     */
    private static String stripNonDigits(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("").trim();
    }

    /*
     *获取当前配置的语言
     */
    public static String getLanguage(Context context) {
        // Returns only the language code of the configuration locale, such as "en" without a
        // region; a null context gives "".
        if (context == null){
            return "";
        }
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language;
    }

    /**
     * Only an "http" scheme is rewritten, in any letter case. Other schemes and strings that URI
     * cannot parse come back unchanged, and empty input gives "".
     */
    public static String toHttpsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            URI uri = new URI(url);
            if ("http".equalsIgnoreCase(uri.getScheme())) {
                // only the scheme is replaced, the rest of the url stays untouched
                return "https" + url.substring(4);
            }
        } catch (URISyntaxException in) {
        }
        return url;
    }

    /**
     * Produces a 14-character string in the default time zone. A new SimpleDateFormat is built on
     * each call because instances are not thread-safe.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sbf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sbf.format(date);
    }

    /**
     * Reads a device metadata entry with a fixed key through the hidden getMetadata method, by
     * reflection. A null device gives an empty array, but a reflection failure or a value that is
     * not a byte[] gives null, so callers must handle both.
     */
    public static byte[] getHdRecordingState(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            LogUtils.logError(TAG, "Invalid bt device");
            return new byte[0];
        }
        byte[] result = null;
        try {
            Method method = BluetoothDevice.class.getMethod("getMetadata", int.class);
            Object obTemp = method.invoke(bluetoothDevice, 10011);
            if (obTemp instanceof byte[]) {
                result = (byte[]) obTemp;
            }
        } catch (NoSuchMethodException meetExp) {
            LogUtils.logThrowable(TAG, "getHdRecordingState meet NoSuchMethodException", meetExp);
        } catch (IllegalAccessException meetExp) {
            LogUtils.logThrowable(TAG, "getHdRecordingState meet IllegalAccessException", meetExp);
        } catch (InvocationTargetException meetExp) {
            LogUtils.logThrowable(TAG, "getHdRecordingState meet InvocationTargetException", meetExp);
        }
        return result;
    }

    /**
     * Writes data under the same fixed metadata key that getHdRecordingState reads. Returns the
     * Boolean from setMetadata, or false when the device is null, the result is not a Boolean, or
     * reflection fails.
     */
    public static boolean setHdRecordingState(BluetoothDevice bluetoothDevice, byte[] data) {
        if (bluetoothDevice == null) {
            LogUtils.logError(TAG, "Invalid bt device");
            return false;
        }
        boolean result = false;
        try {
            Method method = BluetoothDevice.class.getMethod("setMetadata", int.class, byte[].class);
            Object obTemp = method.invoke(bluetoothDevice, 10011, data);
            result = obTemp instanceof Boolean ? (Boolean) obTemp : false;
            LogUtils.logInfo(TAG, "setHdRecordingState ok" + result);
        } catch (NoSuchMethodException meetExp) {
            LogUtils.logThrowable(TAG, "setHdRecordingState meet NoSuchMethodException", meetExp);
        } catch (IllegalAccessException meetExp) {
            LogUtils.logThrowable(TAG, "setHdRecordingState meet IllegalAccessException", meetExp);
        } catch (InvocationTargetException meetExp) {
            LogUtils.logThrowable(TAG, "setHdRecordingState meet InvocationTargetException", meetExp);
        }
        return result;
    }

    public static Faq.FaqServing getTopFaqServing(Context context) {
        // Loads the top-FAQ config from the bundled asset and returns the serving for the current
        // country. Returns null when the asset is empty, does not parse, or matches no country.
        String strFromFile = SecretKeyUtils.normalizeString(SecretKeyUtils.readAssetFile("top_faq.json", context));
        if (TextUtils.isEmpty(strFromFile)) {
            return null;
        }
        FaqHome faqHome = CommonUtils.parseJson(strFromFile, FaqHome.class);
        if (faqHome == null) {
            return null;
        }
        Faq top = faqHome.getTopFaq();
        ArrayList<Faq.FaqServing> faqServings = top.getServings();
        ArrayList<CountryGroup> countryGroups = top.getCountryGroups();
        String country = LanguageUtil.getCountry();
        int idx = 0;
        // Groups are scanned in list order. For the first group that lists the country, the first
        // serving whose group id matches is returned. If that group has no serving, the search
        // goes on to later groups, so a country listed in two groups can fall through to the
        // second.
        while (idx < countryGroups.size()) {
            if (countryGroups.get(idx).getCountries().contains(country)) {
                int serdx = 0;
                while (serdx < faqServings.size()) {
                    if (faqServings.get(serdx).getCountryGroup().equals(countryGroups.get(idx).getId())) {
                        return faqServings.get(serdx);
                    }
                    serdx++;
                }
            }
            idx++;
        }
        return null;
    }

    /**
     * A missing setting reads as 0, so only a stored 1 counts as enabled.
     */
    public static boolean isSmartLearningEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "smartlearning_enabled", 0) == 1;
    }

    /**
     * Uses the first configured locale (getLocales on API 24 and above, the older locale field
     * below that) and falls back to English when resources or the locale are missing. NumberFormat
     * keeps at most three fraction digits by default, so 1234.56789 in an English locale gives
     * "1,234.568".
     */
    public static String formatDecimal(Context context, double number) {
        Locale locale = Locale.ENGLISH;
        Resources resources = context.getResources();
        if (resources != null) {
            Locale cueLocale;
            if (Build.VERSION.SDK_INT >= 24) {
                cueLocale = resources.getConfiguration().getLocales().get(0);
            } else {
                cueLocale = resources.getConfiguration().locale;
            }
            if (cueLocale != null) {
                locale = cueLocale;
            }
        }
        NumberFormat nf = NumberFormat.getInstance(locale);
        return nf.format(number);
    }

    /**
     * Reports whether the host app's own process is below foreground importance. The result starts
     * as true and stays true when no running process has the host's package name; otherwise the
     * matching process's importance decides. Only the four listed importance levels count as
     * foreground.
     */
    public static boolean isAppInBackground() {
        LogUtils.logInfo(TAG, "isAILifeInBackground");
        Context hostContext = com.qihoo360.replugin.RePlugin.getHostContext();
        if (hostContext == null) {
            LogUtils.logInfo(TAG, "host context is null");
            return false;
        }
        boolean isBackground = true;
        ActivityManager am = (ActivityManager) hostContext.getSystemService(hostContext.ACTIVITY_SERVICE);
        String currentPackageName = "empty";
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();


        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(hostContext.getPackageName())) {
                currentPackageName = appProcess.processName;
                LogUtils.logDebug(TAG, "appProcesses-loop:" + currentPackageName);
                LogUtils.logDebug(TAG, "appProcess.importance:" + appProcess.importance);

                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING
                        || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                    isBackground = false;
                } else {
                    isBackground = true;
                }
            }
        }
        if (isBackground) {
            LogUtils.logInfo(TAG, "后台:" + currentPackageName);
        } else {
            LogUtils.logInfo(TAG, "前台+" + currentPackageName);
        }
        return isBackground;
    }


    /**
     * Returns null when classType is null or when fastjson throws JSONException while parsing;
     * other runtime exceptions propagate.
     */
    public static <T> T parseJson(String jsonStr, Class<T> classType) {
        T obj = null;
        if (classType == null) {
            return obj;
        }
        try {

            obj = JSON.parseObject(jsonStr, classType);
        } catch (JSONException e) {
            LogUtils.logError(TAG, " FastJson parse error ,the reason is parseObject");
        }
        return obj;
    }

    /**
     * Reads the internal status_bar_height resource id by reflection and converts it to pixels;
     * returns 0 when any step fails.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId;
        Class<?> c = null;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // Field.get returns a boxed value, so the id is converted through toString and
            // parseInt.
            resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NullPointerException
                | NoSuchFieldException | NumberFormatException e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Reads version info from the plugin's own package file rather than an installed package.
     * Produces "versionName-version:versionCode", e.g. "1.2.0-version:120", or "" when the archive
     * cannot be parsed.
     */
    public static String getAppVersion(){
        PackageManager pm = com.qihoo360.replugin.RePlugin.getPluginContext().getPackageManager();

        String verInfo = null;
        PackageInfo packinfo = pm.getPackageArchiveInfo(com.qihoo360.replugin.RePlugin.getPluginContext().getPackageCodePath(), 0);
        if (packinfo != null) {
            verInfo = packinfo.versionName +"-"+ "version:" + packinfo.versionCode;
        }else{
            verInfo = "";
        }
        return verInfo;
    }

    /**
     * Returns the versionName of a fixed package, looked up through DeviceInfoManager's context,
     * or "" when that package is not installed.
     */
    public static String getSmartHomeVersion(){
        Context context = DeviceInfoManager.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = "com.huawei.smarthome";
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.logDebug(TAG, "package name not found : " + e.getMessage());
            return "";
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token. Does nothing for a null
     * activity or when the input service is not an InputMethodManager.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity == null){
            return;
        }
        View v = activity.getWindow().getDecorView();

        Object servivce = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final InputMethodManager imm;
        if (servivce instanceof InputMethodManager) {
            imm = (InputMethodManager) servivce;

            if (v != null && imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    }


    public static byte[] getUtf8Bytes(String source) {
        return encodeString("UTF-8", source);
    }

    /**
     * Uses a strict encoder, so unmappable or malformed input such as a lone surrogate gives an
     * empty array instead of replacement bytes. Charset.forName throws for an unknown encoding
     * name.
     */
    public static byte[] encodeString(String encoding, String source) {
        Charset charset = Charset.forName(encoding);
        CharsetEncoder encoder = charset.newEncoder();
        CharBuffer charBuffer = CharBuffer.wrap(source);
        byte[] result = null;
        ByteBuffer byteBuffer = null;
        try {
            byteBuffer = encoder.encode(charBuffer);
            if (byteBuffer != null) {
                // The array is sized by the buffer's limit, because the buffer's backing array can
                // be larger than the encoded data.
                result = new byte[byteBuffer.limit()];
                byteBuffer.get(result);
            }
        } catch (CharacterCodingException e) {
            LogUtils.logDebug(TAG, "character coding exception : " + e.getMessage());
        }
        return result != null ? result : new byte[0];
    }

    public static String decodeUtf8(byte[] rawData) {
        return decodeString("UTF-8", rawData);
    }

    /**
     * A new CharsetDecoder reports errors by default, so invalid input such as a lone 0xFF byte in
     * UTF-8 gives "" instead of text with replacement characters.
     */
    public static String decodeString(String encoding, byte[] rawData) {
        Charset charset = Charset.forName(encoding);
        CharsetDecoder decoder = charset.newDecoder();
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawData);
        CharBuffer charBuffer = null;
        try {
            charBuffer = decoder.decode(byteBuffer);
            if (charBuffer != null) {
                return charBuffer.toString();
            }
        } catch (CharacterCodingException e) {
            LogUtils.logDebug(TAG, "character coding exception : " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the second space-separated word: "Version 2.1" gives "2.1", while empty text or text
     * without a space gives "UNKNOWN". A double space produces an empty part, so "a  b" returns
     * "".
     */
    public static String getVersionToken(String versionText) {
        if (TextUtils.isEmpty(versionText)) {
            return "UNKNOWN";
        }

        String[] split = versionText.split(" ");
        if (split.length < 2) {
            return "UNKNOWN";
        }

        return split[1];
    }

    /**
     * A device id the host's device cloud never hands out: anything but letters, digits, '-' and
     * '_', or only zeros (an id that was never set).
     *
     * @param deviceId device id
     * @return true when it can't be a real id
     */
    public static boolean isInvalidDeviceId(String deviceId) {
        // Examples: "ab-12" passes the character check and is valid; "0-0_0" strips to "000" and
        // is invalid. "", "a.b" and a string made only of '-' and '_' are also invalid; the last
        // strips to an empty string, which matches "0*".
        if (deviceId == null || !deviceId.matches("[A-Za-z0-9_-]+")) {
            return true;
        }
        return deviceId.replace("-", "").replace("_", "").matches("0*");
    }

    /**
     * A path that file work may use: not empty and without ".." parts, so it cannot climb out of
     * the folder it was built under.
     */
    public static boolean isValidPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The path is split on the platform separator and only whole ".." parts are rejected, so
        // "a/../b" is invalid while "a/..b" is allowed. The separator is used as a regex; on
        // Android it is "/".
        for (String part : path.split(File.separator)) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
}
