/*
 * Reads and writes one on/off switch under a fixed preference key through SharedPreferenceUtils,
 * using a single eager instance that holds no state, so every call goes straight to the store.
 */
package com.huawei.accessory.utils.config;

import com.huawei.accessory.utils.SharedPreferenceUtils;

/**
 * The quick reminder (smart voice) switch, kept in the plug-in's preferences.
 */
public class SmartVoiceConfig {
    private static final String KEY_SMART_VOICE = "smart_voice_enabled";

    private static final SmartVoiceConfig INSTANCE = new SmartVoiceConfig();

    private SmartVoiceConfig() {
    }

    public static SmartVoiceConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSmartVoiceEnabled() {
        // The false passed here is what a never-set key reads as, so the switch starts off.
        return SharedPreferenceUtils.get(KEY_SMART_VOICE, false);
    }

    public void setSmartVoiceEnabled(boolean enabled) {
        SharedPreferenceUtils.put(KEY_SMART_VOICE, enabled);
    }
}
