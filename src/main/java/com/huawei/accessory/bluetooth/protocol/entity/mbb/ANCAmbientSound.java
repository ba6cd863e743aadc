/*
 * Holds one ambient sound mode; it is -1 until set, so an unset mode differs from mode 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 环境音模式
 */
public class ANCAmbientSound {
    private int mode = -1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
