package com.huawei.roc.model;

/**
 * One row of the quality mode list: its title and whether it is the mode in use.
 */
public class QualityModeItem {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
