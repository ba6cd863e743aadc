package com.huawei.accessory.utils.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts of one language of a version's notify file (custom_notify.xml): error code to the
 * message the device shows for it.
 */
public class NotifyFileBean {
    private String language;

    private final Map<String, String> errors = new HashMap<>();

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
