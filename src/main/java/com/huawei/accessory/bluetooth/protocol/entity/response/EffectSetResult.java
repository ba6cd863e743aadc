/*
 * Holds a single integer reply value; getValue returns -1 until setValue stores one.
 */
package com.huawei.accessory.bluetooth.protocol.entity.response;

public class EffectSetResult {
    private int value = -1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
