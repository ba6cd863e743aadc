/*
 * Holds one capability query answer; it is -1 until set, so an unset answer differs from a
 * reported 0.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

/**
 * Dora能力支持查询结果
 */
public class DoraSuportResult {
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
