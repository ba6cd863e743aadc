package com.huawei.accessory.selfservice.model;

/**
 * One row of the local self-test list: the test's name and icon, the ear side it ran on and its
 * status (1 running, 2 passed, 3 failed).
 */
public class DetectItem {
    private String name;
    private int iconId;
    private String side;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "{name=" + name + ", side=" + side + ", status=" + status + "}";
    }
}
