/*
 * Holds an EQ preset's name and level, plus an enabled flag that can only be set; DEFAULT has a
 * null name and level 0.
 */
package com.huawei.productfeature.eqadjust.model;

/**
 * EQ adjust preset object.
 */

public class EqAdjustPreset {
    public static final EqAdjustPreset DEFAULT = new EqAdjustPreset();

    private String name;
    private int level;
    private boolean enabled;

    public EqAdjustPreset() {
        this(null, 0);
    }

    public EqAdjustPreset(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled  = isEnabled;
    }

}
