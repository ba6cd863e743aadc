/*
 * Holds one set result as a byte; it is -1 until set, so an unset result differs from a reported
 * 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * 耳塞贴合度检测设置结果
 */
public class EarplugFitCheckSettingsResult {
    private byte result = -1;

    public byte getResult() {
        return result;
    }

    public void setResult(byte result) {
        this.result = result;
    }
}
