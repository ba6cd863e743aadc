/*
 * Describes one sleep-duration option with a display name, a type that is either fixed (1) or
 * custom (0), a numeric value, and support and selection flags. The flags default to false. Only
 * the three-argument constructor sets name, type and value together.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 睡眠时长数据实体
 **/
public class SleepTimeBean {
    /**
     * 固定时长
     */
    public static final int TYPE_OPTIONS = 1;

    /**
     * 自定义时长
     */
    public static final int TYPE_CUSTOM = 0;

    /**
     * 是否支持
     */
    private boolean isSupport;

    /**
     * 显示的名称
     */
    private String showName;

    /**
     * 时长类型
     */
    private int settingType;

    /**
     * 时长数值
     */
    private int settingValue;

    /**
     * 是否选中
     */
    private boolean isSelected;

    /**
     * Leaves showName null and type and value at 0. Since 0 equals TYPE_CUSTOM, a bean built this
     * way reads as custom until setSettingType is called.
     */
    public SleepTimeBean() {
    }

    public SleepTimeBean(String showName, int settingType, int settingValue) {
        this.showName = showName;
        this.settingType = settingType;
        this.settingValue = settingValue;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public int getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(int settingValue) {
        this.settingValue = settingValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
