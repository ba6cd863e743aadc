package com.huawei.accessory.selfservice.ui.remotedetection.bean;

/**
 * What one ear reported for one diagnosis item: the item's class ("class_hardware",
 * "class_sensor"), its name, the raw reply and the ear ("left" or "right"; "" for a placeholder).
 */
public class EarInfo {
    private String mainName;
    private String itemName;
    private String datas;
    private String direction;

    public EarInfo(String mainName, String itemName, String datas, String direction) {
        this.mainName = mainName;
        this.itemName = itemName;
        this.datas = datas;
        this.direction = direction;
    }

    public String getMainName() {
        return mainName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getDatas() {
        return datas;
    }

    public String getDirection() {
        return direction;
    }
}
