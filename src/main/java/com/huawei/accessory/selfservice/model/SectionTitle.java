package com.huawei.accessory.selfservice.model;

/**
 * A full-width section heading of the help grid.
 */
public class SectionTitle {
    private String title;

    public SectionTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
