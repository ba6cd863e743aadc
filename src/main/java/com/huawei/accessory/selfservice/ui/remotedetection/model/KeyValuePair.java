package com.huawei.accessory.selfservice.ui.remotedetection.model;

/**
 * One request parameter. Pairs order by key, which is how signed query strings are sorted.
 */
public class KeyValuePair implements Comparable<KeyValuePair> {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compareTo(KeyValuePair other) {
        String mine = key == null ? "" : key;
        String theirs = other == null || other.key == null ? "" : other.key;
        return mine.compareTo(theirs);
    }
}
