/*
 * A plain holder for one language's change-log lines, filled by setters and read by getters with
 * no checks.
 */
package com.huawei.accessory.utils.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The change log of one language of a version (one language element of changelog.xml).
 */
public class ChangeLogFile {
    private String language;

    private String countryCode;

    /**
     * Starts as an empty list, so getChangeLogs gives a list until setChangeLogs is passed null.
     */
    private List<String> changeLogs = new ArrayList<>();

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public List<String> getChangeLogs() {
        return changeLogs;
    }

    public void setChangeLogs(List<String> changeLogs) {
        this.changeLogs = changeLogs;
    }
}
