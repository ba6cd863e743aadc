package com.huawei.accessory.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the language the plug-in shows. The host passes a language code (see
 * MainActivity.setHostLanguage): 0 follows the system, 1 is English (UK), 2 is simplified Chinese.
 * The chosen locale is applied to the application's resources.
 */
public class LocaleManager {
    private static final String TAG = "LocaleManager";

    private static final int LANGUAGE_SYSTEM = 0;

    private static final int LANGUAGE_ENGLISH = 1;

    private static final int LANGUAGE_CHINESE = 2;

    private static volatile LocaleManager instance;

    private final Context context;

    private final Locale systemLocale;

    private Locale currentLocale;

    private LocaleManager(Context context) {
        this.context = context;
        this.systemLocale = context.getResources().getConfiguration().getLocales().get(0);
        this.currentLocale = systemLocale;
    }

    /**
     * Creates the manager from the application context, recording the system locale. Later calls
     * keep the first manager.
     */
    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            instance = new LocaleManager(context.getApplicationContext() == null
                    ? context : context.getApplicationContext());
        }
    }

    /**
     * init must have been called, else this returns null.
     */
    public static LocaleManager getInstance() {
        return instance;
    }

    /**
     * The locale of the system at start, used where numbers follow the phone's own settings.
     */
    public Locale getLocale() {
        return systemLocale;
    }

    /**
     * The locale the plug-in shows, as chosen by the last setLanguage.
     */
    public Locale getCurrentLocale() {
        return currentLocale;
    }

    /**
     * Switches the plug-in's language and updates the application's resources to it. Unknown
     * codes follow the system.
     */
    public synchronized void setLanguage(int language) {
        switch (language) {
            case LANGUAGE_ENGLISH:
                currentLocale = Locale.UK;
                break;
            case LANGUAGE_CHINESE:
                currentLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case LANGUAGE_SYSTEM:
            default:
                currentLocale = systemLocale;
                break;
        }
        LogUtils.logInfo(TAG, "setLanguage " + language + " -> " + currentLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(currentLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
