package com.huawei.accessory.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.huawei.accessory.DeviceInfoManager;

import java.util.Locale;

/**
 * LanguageUtil class provider functions to get language or country from config.
 */
public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    /**
     * Any string that parses to a non-zero int enables the flag. The initial "0", empty text and
     * non-numeric text all leave it disabled.
     */
    private static String languageFlag = "0";
    private static String pendingLocale = "";

    /**
     * Gets languageFlag.
     *
     * @return languageFlag
     */
    public static String getLanguageFlag() {
        return languageFlag;
    }

    /**
     * Get Language data
     *
     * @return The language of the system locale
     */
    public static String getLanguage() {
        Locale locale = getSystemLocale();
        if (locale == null) {
            // This fallback is used when no system locale is found, and its form differs from the
            // bare language code returned below.
            return "zh-rCN";
        }
        String language = locale.getLanguage();
        return language;
    }

    /**
     * get system locale value.
     *
     * @return system locale value.
     */
    public static Locale getSystemLocale() {
        // This reads the system resources, not the app's, so locale changes applied by
        // updateLocale never feed back into this value. From N on, the first entry of the locale
        // list is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().locale;
        } else {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /**
     * if local is chinese.
     *
     * @return true if locale is a Chinese one or the unflagged Uyghur locale.
     */
    public static boolean isChineseLocale() {
        Locale locale = LocaleUtils.getLocale();
        if (locale == null) {
            return false;
        }
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // Country and language must both match. For example, zh_TW and bo_CN qualify, while en_CN
        // and zh_SG do not.
        boolean isChina =
                TextUtils.equals(country, "CN") || TextUtils.equals(country, "TW") || TextUtils.equals(country, "HK");
        boolean isChinese = TextUtils.equals(language, "bo") || TextUtils.equals(language, "zh");
        return (isChina && isChinese) || isUyghurLocaleNotFlagged(locale.toString());
    }

    /**
     * if local is Simplified chinese.
     *
     * @param context Context.
     * @return true if locale is simplified Chinese.
     */
    public static boolean isSimplifiedChinese(Context context) {
        // With the flag enabled, the answer comes from isChineseLocale, which also accepts TW, HK
        // and bo and reads LocaleUtils instead of this context.
        if (isLanguageFlagEnabled()) {
            return isChineseLocale();
        }
        Configuration cfg = (context == null || context.getResources() == null)
                ? null
                : context.getResources().getConfiguration();
        Locale locale = null;
        if (cfg != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = cfg.locale;
            } else {
                if (cfg.getLocales() != null && cfg.getLocales().size() > 0) {
                    locale = cfg.getLocales().get(0);
                }
            }
        }
        if (locale == null) {
            return false;
        }
        String country = locale.getCountry();
        String language = locale.getLanguage();
        boolean isCNCountry = TextUtils.equals(country, "CN");
        boolean isCNLanguage = TextUtils.equals(language, "zh");
        // Is it a Simplified Chinese?
        if (isCNCountry && isCNLanguage && locale.toString().contains("Han")) {
            return locale.toString().contains("Hans");
        }
        return isCNCountry && isCNLanguage;
    }

    /**
     * Gets the country of the current locale.
     *
     * @return country
     */
    public static String getCountry() {
        Locale locale = LocaleUtils.getLocale();
        return locale != null ? locale.getCountry() : "";
    }

    /**
     * check if it is Uyghur locale.
     *
     * @param locale resource locale value to check.
     * @return true if it is Uyghur locale.
     */
    public static boolean isUyghurLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }

        // Only these exact strings match. Locale.toString() never yields the hyphen form, and a
        // script suffix such as ug_CN_#Arab fails.
        return TextUtils.equals(locale, "ug_CN") || TextUtils.equals(locale, "ug-CN");
    }

    /**
     * check if it is Uyghur locale while the language flag is not enabled.
     *
     * @param locale resource locale value to check.
     * @return true if it is Uyghur locale and the language flag is not enabled.
     */
    public static boolean isUyghurLocaleNotFlagged(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }

        return isUyghurLocale(locale) && !isLanguageFlagEnabled();
    }

    /**
     * Maps the unflagged Uyghur locale to simplified Chinese.
     *
     * @param locale resource locale value to check.
     * @return simplified Chinese for the unflagged Uyghur locale, else the given locale.
     */
    public static Locale toSimplifiedChinese(Locale locale) {
        // A null locale passes through unchanged.
        if (locale == null) {
            return locale;
        }
        String localeString = locale.toString();
        // Only the unflagged Uyghur locale maps to Locale.SIMPLIFIED_CHINESE (zh_CN), and every
        // other locale is returned as given.
        if (localeString != null && isUyghurLocaleNotFlagged(localeString)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    /**
     * Gets configuration parameter status.
     *
     * @return configuration parameter status
     */
    public static boolean isLanguageFlagEnabled() {
        int flag = 0;
        String value = getLanguageFlag();
        if (!TextUtils.isEmpty(value)) {
            try {
                flag = Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                LogUtils.logError(TAG, "NumberFormatException");
            }
        }
        return flag != 0;
    }

    /**
     * wrapContext
     *
     * @param context Context
     * @return context Context
     */
    public static Context wrapContext(Context context) {
        // updateLocale relies on LocaleList, which is available from N, so older versions get the
        // context back untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateLocale(context);
        }
        return context;
    }

    /**
     * Applies the system locale to the context's resources configuration.
     *
     * @param context Context
     * @return context Context
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context updateLocale(Context context) {
        if (context == null) {
            // This falls back to the application context, so a null argument still updates the
            // app-wide resources.
            context = DeviceInfoManager.getInstance().getAppContext();
        }
        if (context == null) {
            return context;
        }
        Resources res = context.getResources();
        if (res == null) {
            return context;
        }
        // The configuration object is changed in place and then applied, so every holder of these
        // resources sees the new locale.
        Configuration cfg = res.getConfiguration();
        final Locale configLocale = getSystemLocale();
        cfg.setLocale(toSimplifiedChinese(configLocale));
        // The locale list is reduced to the single system locale, and any further preferred
        // languages are dropped.
        cfg.setLocales(new LocaleList(toSimplifiedChinese(configLocale)));
        res.updateConfiguration(cfg, res.getDisplayMetrics());
        return context;
    }

    /**
     * getAttachedContext
     *
     * @param baseContext Context
     * @return context Context
     */
    public static Context getAttachedContext(Context baseContext) {
        LogUtils.logDebug(TAG, "getAttachedContext");
        return wrapContext(baseContext);
    }
}
