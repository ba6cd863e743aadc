/*
 * Two write-only string fields with no getters; each stays null until its setter is called, and
 * the setters store the value unchecked.
 */
package com.huawei.accessory.ui.nps.bean;

/**
 * getCountryInfo request: the user's country and language.
 */
public class NpsCountryBean {
    private String countryCode;

    private String langCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }
}
