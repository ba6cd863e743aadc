package com.huawei.accessory.selfservice.ui.remotedetection.bean;

import java.util.TreeSet;

/**
 * The times (milliseconds, as text) of the recent wrong verification codes, kept as JSON in the
 * shared preferences.
 */
public class VerificationTimeSet {
    private TreeSet<String> timeSet;

    public VerificationTimeSet(TreeSet<String> timeSet) {
        this.timeSet = timeSet;
    }

    public TreeSet<String> getTimeSet() {
        return timeSet == null ? new TreeSet<>() : timeSet;
    }
}
