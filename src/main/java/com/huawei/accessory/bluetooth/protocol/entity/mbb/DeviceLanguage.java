/*
 * Holds the current language, a unit value and the list of supported languages parsed from raw
 * bytes. setSupportLanguages must run before getLanguagePosition, which walks that list looking
 * for the current language.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DeviceLanguage {
    public String language;
    public int uint;
    public String[] supportLanguages;

    /**
     * Returns the first matching position, or 0 when nothing matches, which looks the same as a
     * match at position 0.
     */
    public int getLanguagePosition() {
        for (int i = 0; i < supportLanguages.length; i++) {
            if (supportLanguages[i].equals(language)) {
                return i;
            }
        }
        return 0;
    }

    public void setSupportLanguages(byte[] value) {
        String languages = new String(value, StandardCharsets.UTF_8);
        // Decodes as UTF-8, cuts at the first NUL, then splits on commas, so the bytes of en,zh
        // followed by two NULs give [en, zh].
        if (languages.contains("\0")&&languages.indexOf(("\0"))<languages.length()) {
            languages = languages.substring(0, languages.indexOf(("\0")));
        }
        supportLanguages = languages.split(",");
    }

    public boolean isDataOK() {
      return language!=null || supportLanguages!=null;
    }

    @Override
    public String toString() {
        return "\n-----------------设备语言-------------------"
                + "\n[当前语言]:" + language
                + "\n[单位]    :" + uint
                + "\n[支持语言]:" + Arrays.toString(supportLanguages)
                + "\n--------------------------------------------";
    }
}
