/*
 * Holds one touch board set result; it is -1 until set, so an unset result differs from a reported
 * 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 触控板设置结果
 */
public class RocTouchBoardSetBean {
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
