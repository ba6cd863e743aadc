package com.huawei.accessory.base.bean.honor;

/**
 * Honor getCountryInfo request: the user's country and language.
 */
public class HonorNpsCountryBean {
    private String countryCode;

    private String langCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }
}
